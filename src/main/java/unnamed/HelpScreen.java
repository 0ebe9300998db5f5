/*
 * Cyclic message screen that shows a fixed block of Vietnamese help text about keypad use and acts
 * as its own command listener.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import main.Yamee;

public final class HelpScreen extends MessageScreen {
  
  public HelpScreen () {
    super("Giúp");
		cyclic = true;
		  
		rightCommand = ScreenCanvas.getCommand(1);
    commandListener = this;

    addGap(5);

    TextItem textItem = new TextItem("# : chuyen doi che do chu va so.\n* : chen ky tu dac biet.\n0 : an/hien nick offline.\n- Ban co the xem toan bo cac cua so dang chat bang cach nhap vao \"Th\u00eam -> \u00d0ang chat\". Ban co the bam nut trai hoac phai de chuyen doi giua cac cua so chat.\n- Neu may cua ban la ban phim Qwerty thi ban hay vao muc cai dat de chinh lai cho phu hop.", width-7);
	  textItem.setColor(0);
	  addItem(textItem, 2);
  }
  
  public final void commandAction (Command cmd, Displayable d) {
    try {
      String label = cmd.getLabel();

      // Either of the two labels unwinds one layer per press: open menus close first, then a
      // visible overlay is hidden, and only then is the screen popped.
      if ("Lùi".equals(label) || "Hủy".equals(label))  {
          if (isButtonPressed()) {
            closeMenus();
      		  Yamee.getScreens().repaint();
          }
          else if (ScreenCanvas.getOverlay() != null) {      
      		  display.updateOverlay(false);
          }
          else {
            display.popScreen();
          }
		  }
  	} catch (OutOfMemoryError error) {
  		// Running out of memory is answered with a FrameRenderer garbage collection pass instead
  		// of letting the error leave the handler; other exceptions are only printed.
  		FrameRenderer.collectGarbage();
  	} catch (Exception error) {
      error.printStackTrace();
    }
  }
}
