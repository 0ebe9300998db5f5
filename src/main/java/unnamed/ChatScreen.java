/*
 * Shows a fixed about box: the MIDlet's name, version and vendor attributes in one wrapped text
 * item. Its command pops the screen, unless a menu button press is active, in which case it only
 * closes the menus.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import main.Yamee;

// Màn hình 5, "Tác giả": tên, phiên bản và tác giả lấy từ thuộc tính của MIDlet.
public final class ChatScreen extends MessageScreen {

    public ChatScreen() {
        super("Tác giả");
        rightCommand = ScreenCanvas.getCommand(1);
        commandListener = this;
        addGap(5);
        // String.valueOf and StringBuffer.append both turn a missing attribute into the text
        // "null".
        TextItem textItem = new TextItem(new StringBuffer(String.valueOf(Yamee.getInstance().getAppProperty("MIDlet-Name")))
                .append("\nPhiên bản: ").append(Yamee.getInstance().getAppProperty("MIDlet-Version"))
                .append("\nTác giả: ").append(Yamee.getInstance().getAppProperty("MIDlet-Vendor")).toString(), width - 7);
        textItem.setColor(0);
        addItem(textItem, 2);
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (isButtonPressed()) {
            closeMenus();
        } else {
            display.popScreen();
        }
    }
}
