package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import main.Yamee;

// Màn hình nhập chữ toàn màn hình (TextBox với OK và Hủy):
// mode 1/2 status riêng (rảnh/bận), mode 3 Yahoo ID để chat, hoặc một tin nhắn gửi đến nhiều nick.
public final class ChatInputScreen implements CommandListener, Runnable {
    private final int mode;
    private final TextBox textBox;
    private final Command okCommand = new Command("OK", Command.OK, 1);
    private String[] names;
    private String input;

    public ChatInputScreen(String title, int mode) {
        this.mode = mode;
        // Input is limited to 255 characters.
        this.textBox = new TextBox(title, "", 255, TextField.ANY);
        this.textBox.addCommand(okCommand);
        this.textBox.addCommand(new Command("Hủy", Command.CANCEL, 2));
        this.textBox.setCommandListener(this);
    }

    // Một tin nhắn gửi đến các nick names; text là tên những người nhận.
    public ChatInputScreen(String title, String text, String[] names) {
        this(title, 4);
        this.names = names;
    }

    public final void show() {
        Yamee.getDisplay().setCurrent(textBox);
    }

    public final void commandAction(Command c, Displayable d) {
        String text = textBox.getString().trim();
        // Any command other than OK, or no session, goes back to the canvas without sending.
        if (c != okCommand || Yamee.connection.session == null) {
            Yamee.getDisplay().setCurrent(Yamee.getScreens());
            return;
        }
        if (mode == 3) {
            Yamee.getDisplay().setCurrent(Yamee.getScreens());
            // Mode 3: the text is the Yahoo ID. The empty message only opens the chat window.
            Yamee.addMessage(text, Yamee.connection.session.userId, "", false);
            return;
        }
        // Status: từ màn hình chọn status về danh sách.
        if (mode != 4) {
            Yamee.getScreens().popScreen();
        } else {
            Yamee.getDisplay().setCurrent(Yamee.getScreens());
        }
        input = text;
        // Network sends run on a new thread, so commandAction returns at once.
        new Thread(this).start();
    }

    // Gửi ở luồng riêng, không trong commandAction.
    public final void run() {
        Group session = Yamee.connection.session;
        try {
            if (mode != 4) {
                // Mode 2 sends the custom status as busy, mode 1 as available.
                session.setStatus(input, mode == 2);
                return;
            }
            // nick nào không gửi được thì báo, vẫn gửi cho các nick còn lại
            String failed = "";
            // A failed nick does not stop the loop. Failed names are collected and reported
            // together.
            for (int i = 0; i < names.length; i++) {
                try {
                    session.sendText(names[i], input);
                    Yamee.addMessage(names[i], session.userId, input, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    failed += " " + names[i];
                }
            }
            Yamee.getScreens().pushScreen(1);
            if (failed.length() > 0) {
                Yamee.getScreens().showMessage("Không gửi được tin nhắn đến" + failed, Yamee.getScreens().getScreen(1), 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Yamee.getScreens().showMessage("Không đổi được status", Yamee.getScreens().getScreen(1), 3);
        }
    }
}
