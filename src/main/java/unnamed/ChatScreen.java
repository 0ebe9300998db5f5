package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import main.Yamee;

/**
 * Screen 5, "Tác giả": the about text, from the MIDlet's own name,
 * version and vendor properties.
 */
public final class ChatScreen extends MessageScreen {

    public ChatScreen() {
        super("T\u00e1c gi\u1ea3");
        cyclic = true;
        rightCommand = ScreenCanvas.getCommand(1);
        commandListener = this;

        scrollPage(5);

        TextItem textItem = new TextItem(aboutText(), width - 7);
        textItem.setColor(0);
        addItem(textItem, 2);
    }

    private static String property(String key, String fallback) {
        String value = null;
        try {
            if (Yamee.getInstance() != null) {
                value = Yamee.getInstance().getAppProperty(key);
            }
        } catch (Exception e) {
            value = null;
        }
        if (value == null || value.trim().length() == 0) {
            return fallback;
        }
        return value.trim();
    }

    /** The about text: name, version and vendor of this MIDlet. */
    public static String aboutText() {
        StringBuffer sb = new StringBuffer();
        sb.append(property("MIDlet-Name", "Yamee"));
        sb.append("\nPhi\u00ean b\u1ea3n: ");
        sb.append(property("MIDlet-Version", "?"));
        sb.append("\nT\u00e1c gi\u1ea3: ");
        sb.append(property("MIDlet-Vendor", "?"));
        sb.append("\n\nChat Yahoo! Messenger tr\u00ean \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng.");
        return sb.toString();
    }

    public final void commandAction(Command cmd, Displayable d) {
        try {
            String label = cmd.getLabel();
            if ("L\u00f9i".equals(label) || "H\u1ee7y".equals(label)) {
                if (isButtonPressed()) {
                    release();
                    ((Canvas) Yamee.getScreens()).repaint();
                } else if (ScreenCanvas.getOverlay() != null && ScreenCanvas.getOverlay().owner == this) {
                    display.updateOverlay(false);
                } else {
                    display.popScreen();
                }
            }
        } catch (OutOfMemoryError error) {
            FrameRenderer.collectGarbage();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
}
