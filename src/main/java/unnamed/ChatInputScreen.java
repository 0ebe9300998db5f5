package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import main.Yamee;

/**
 * A full-screen text entry (a TextBox with OK and Hủy).
 * <ul>
 * <li>mode 1: a custom status, free; mode 2: a custom status, busy</li>
 * <li>mode 3: a Yahoo ID to chat with</li>
 * <li>mode 4: one message to several buddies</li>
 * </ul>
 * Network work runs on a thread of its own, never in the command callback.
 */
public final class ChatInputScreen implements CommandListener, Runnable {

    public static final int MODE_STATUS = 1;
    public static final int MODE_STATUS_BUSY = 2;
    public static final int MODE_CHAT_ID = 3;
    public static final int MODE_MULTI_SEND = 4;

    private final int mode;
    private final TextBox textBox;
    private final Command okCommand;
    private final Command cancelCommand;
    /** The recipients of a multi-send (mode 4), else null. */
    private String[] names;
    /** The description of the recipients (mode 4), shown while sending. */
    private String recipients;
    /** The entered text, handed to the worker thread. */
    private String input;

    /**
     * @param title the TextBox title
     * @param mode 1 = custom status (free), 2 = custom status (busy),
     *             3 = a Yahoo ID to chat with
     */
    public ChatInputScreen(String title, int mode) {
        this.mode = mode;
        int size = mode == MODE_CHAT_ID ? 64 : 255;
        int constraints = mode == MODE_CHAT_ID ? (TextField.ANY | TextField.NON_PREDICTIVE) : TextField.ANY;
        this.textBox = createBox(title, size, constraints);
        this.okCommand = new Command("OK", Command.OK, 1);
        this.cancelCommand = new Command("H\u1ee7y", Command.CANCEL, 2);
        init();
    }

    /**
     * One message to several buddies.
     * @param title the TextBox title
     * @param text a description of the recipients
     * @param names the Yahoo IDs to send to
     */
    public ChatInputScreen(String title, String text, String[] names) {
        this.mode = MODE_MULTI_SEND;
        this.names = names;
        this.recipients = text;
        this.textBox = createBox(title, 1000, TextField.ANY);
        this.okCommand = new Command("OK", Command.OK, 1);
        this.cancelCommand = new Command("H\u1ee7y", Command.CANCEL, 2);
        init();
    }

    private static TextBox createBox(String title, int size, int constraints) {
        TextBox box;
        try {
            box = new TextBox(title, "", size, constraints);
        } catch (IllegalArgumentException e) {
            box = new TextBox(title, "", size, TextField.ANY);
        }
        return box;
    }

    private void init() {
        textBox.addCommand(okCommand);
        textBox.addCommand(cancelCommand);
        textBox.setCommandListener(this);
    }

    /** Shows the text entry. */
    public final void show() {
        Yamee.getDisplay().setCurrent(textBox);
    }

    /** Makes the ScreenCanvas current again, on the screen it was on. */
    private static void backToCanvas() {
        ScreenCanvas canvas = Yamee.getScreens();
        Yamee.getDisplay().setCurrent(canvas);
        canvas.needsRepaint = true;
        ((Canvas) canvas).repaint();
    }

    private static String ownId() {
        if (Yamee.connection != null && Yamee.connection.session != null
                && Yamee.connection.session.userId != null) {
            return Yamee.connection.session.userId;
        }
        return Yamee.userName != null ? Yamee.userName : "";
    }

    public final void commandAction(Command c, Displayable d) {
        try {
            if (c != okCommand) {
                backToCanvas();
                return;
            }
            String text = textBox.getString();
            text = text == null ? "" : text.trim();
            if (text.length() == 0) {
                backToCanvas();
                return;
            }
            switch (mode) {
            case MODE_STATUS:
            case MODE_STATUS_BUSY:
                // from the status chooser back to the list
                Yamee.getScreens().popScreen();
                if (Yamee.connection != null && Yamee.connection.session != null) {
                    startWorker(text);
                }
                break;
            case MODE_CHAT_ID:
                if (text.indexOf(' ') != -1) {
                    rejectId();
                    return;
                }
                backToCanvas();
                Yamee.addMessage(text, ownId(), "", false);
                break;
            case MODE_MULTI_SEND:
                backToCanvas();
                if (names != null && names.length > 0
                        && Yamee.connection != null && Yamee.connection.session != null) {
                    startWorker(text);
                }
                break;
            default:
                backToCanvas();
                break;
            }
        } catch (OutOfMemoryError e) {
            FrameRenderer.collectGarbage();
        } catch (Exception e) {
            e.printStackTrace();
            backToCanvas();
        }
    }

    /** A Yahoo ID with a space: say so, and stay in the box. */
    private void rejectId() {
        textBox.setTitle("Yahoo ID kh\u00f4ng \u0111\u01b0\u1ee3c c\u00f3 d\u1ea5u c\u00e1ch");
    }

    private void startWorker(String text) {
        input = text;
        new Thread(this).start();
    }

    /** The worker: sets the status, or sends the message to each name. */
    public final void run() {
        String text = input;
        try {
            if (mode == MODE_STATUS || mode == MODE_STATUS_BUSY) {
                Group session = Yamee.connection.session;
                if (session != null) {
                    session.setStatus(text, mode == MODE_STATUS_BUSY);
                }
            } else if (mode == MODE_MULTI_SEND) {
                sendToAll(text);
            }
        } catch (OutOfMemoryError e) {
            FrameRenderer.collectGarbage();
        } catch (Exception e) {
            e.printStackTrace();
            tell("L\u1ed7i: kh\u00f4ng g\u1eedi \u0111\u01b0\u1ee3c");
        }
    }

    private void sendToAll(String text) {
        String own = ownId();
        if (recipients != null && recipients.length() > 0) {
            tell(new StringBuffer("\u0110ang g\u1eedi \u0111\u1ebfn ").append(recipients).toString());
        }
        int failed = 0;
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            if (name == null || name.length() == 0) {
                continue;
            }
            Group session = Yamee.connection.session;
            if (session == null) {
                break;
            }
            try {
                session.sendText(name, text);
                Yamee.addMessage(name, own, text, false);
            } catch (java.io.IOException e) {
                e.printStackTrace();
                failed++;
            }
        }
        // addMessage may have switched to a chat window: back to the list
        Yamee.getScreens().pushScreen(1);
        if (failed > 0) {
            tell(new StringBuffer("Kh\u00f4ng g\u1eedi \u0111\u01b0\u1ee3c ").append(failed).append(" tin").toString());
        }
    }

    private static void tell(String message) {
        ScreenCanvas canvas = Yamee.getScreens();
        canvas.showMessage(message, canvas.currentScreen(), 3);
    }
}
