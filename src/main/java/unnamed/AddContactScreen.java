/*
 * Builds the add-contact form: a label and input for the Yahoo ID, then a label and input for the
 * group, which is prefilled with the session's first group name or "Friends". On OK, the trimmed
 * ID and group go to the session's addToGroup and the screen is popped. If that throws, an error
 * naming the ID is shown and the form stays open.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import main.Yamee;

// Màn hình 4, "Thêm nick": Yahoo ID và nhóm; OK thêm nick.
public final class AddContactScreen extends MessageScreen {
    private ChatInput idField;
    private ChatInput groupField;

    public AddContactScreen() {
        super("Thêm nick");
        rowGap = 4;
        commandListener = this;
        leftCommand = ScreenCanvas.getCommand(4);
        rightCommand = ScreenCanvas.getCommand(1);
        // Builds the form with an empty ID. Calling setup again with a request rebuilds the form
        // with the requester's name in the ID field.
        setup(null);
    }

    // request: lời xin thêm nick (getText() là người xin), hoặc null.
    public final void setup(Message request) {
        clear();
        // Both inputs share this width, which leaves room for the gauge plus a 5 pixel margin.
        int fieldWidth = display.getWidth() - GaugePainter.getWidth() - 5;
        appendItem(new TextItem("Yahoo ID : ", Fonts.getPlainFont()));
        idField = new ChatInput(this, 1, fieldWidth, "Yahoo ID", display, Yamee.getDisplay());
        idField.configure(false, this);
        idField.setInputMode(TextField.ANY, false);
        if (request != null) {
            idField.setInputText(request.getText());
        }
        appendItem(idField);
        appendItem(new TextItem("Nhóm : ", Fonts.getPlainFont()));
        groupField = new ChatInput(this, 1, fieldWidth, "Nhóm", display, Yamee.getDisplay());
        groupField.configure(false, this);
        groupField.setInputMode(TextField.ANY, false);
        // The session is null when offline, and the group list can be empty before a list arrives.
        // Both cases fall back to "Friends".
        NamedItemList[] groups = Yamee.connection.session != null ? Yamee.connection.session.getGroups() : null;
        groupField.setInputText(groups != null && groups.length > 0 ? groups[0].name : "Friends");
        appendItem(groupField);
        focusItem(idField);
    }

    public final void commandAction(Command command, Displayable displayable) {
        try {
            if ("OK".equals(command.getLabel())) {
                String id = idField.getText().trim();
                Yamee.connection.session.addToGroup(id, groupField.getText().trim());
            } else if (isButtonPressed()) {
                closeMenus();
                return;
            }
            display.popScreen();
        } catch (Exception e) {
            e.printStackTrace();
            // This catches the not-logged-in check in addToGroup as well as send errors, so the
            // form stays open for another try.
            display.showMessage("Không thêm được nick " + idField.getText().trim(), this, 3);
        }
    }
}
