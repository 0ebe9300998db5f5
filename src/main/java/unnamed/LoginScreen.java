/*
 * Login form screen: buildForm lays out a logo, name and password inputs with their labels, three
 * option check boxes and an info line, filling them from the global configuration, and buildMenu
 * attaches the options menu and the right command. Command events and menu selections both call
 * readFields first, which copies the inputs and check boxes into global state, and then dispatch
 * on the label text. login checks the copied values and starts a reconnect. Failed checks go
 * through showMessage, which rebuilds the form and appends a status line.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import main.Yamee;

public final class LoginScreen extends MessageScreen implements SubmenuListener {

    public LoginScreen() {
        super("\u0110\u0103ng nh\u1eadp");
        this.rowGap = 4;
        this.display.setListener(this);
        buildForm();
    }

    private CheckBoxItem rememberBox;
    private CheckBoxItem autoLoginBox;
    private CheckBoxItem hiddenLoginBox;
    private ChatInput nickField;
    private ChatInput passwordField;
    private TextItem statusLabel;
    private TextItem infoLabel;
    private Command menuCommand;

    /**
     * The screen is cleared first because showMessage and commandAction call this again to rebuild
     * the whole form.
     */
    public final void buildForm() {
        this.clear();
        Image logo = FrameRenderer.loadImage(1);
        if (logo != null) {
            this.addItem(new ImageItem(logo, false), 32);
        }
        addSpacer(this.display.getWidth(), 2);
        // Input width leaves room for the gauge plus a 5-pixel margin.
        int inputWidth = ((this.display.getWidth() - GaugePainter.getWidth()) - 5);
        Font labelFont = Fonts.getPlainFont();
        String lbl1 = "Nick Yahoo c\u1ee7a b\u1ea1n : ";
        String lbl2 = "M\u1eadt kh\u1ea9u : ";
        int lbl1w = GraphicsUtil.stringWidth(labelFont, lbl1);
        int lbl2w = GraphicsUtil.stringWidth(labelFont, lbl2);
        int labelWidth = Math.max(lbl1w, lbl2w);
        int actualLabelWidth = Math.min(labelWidth, inputWidth);
        // Labels wider than 60% of the screen are placed above full-width fields; otherwise each
        // field sits beside its label. Example with inputWidth 200 and width 240: a 150-pixel
        // label exceeds 144, so fields get all 200 pixels, while a 100-pixel label leaves 200 -
        // 104 = 96 pixels per field.
        boolean stackedLayout = actualLabelWidth > (this.width * 6) / 10;
        int fieldWidth = (!stackedLayout) ? actualLabelWidth + 4 : 0;
        int fieldWidth2 = inputWidth - fieldWidth;
        byte fieldInsets = (byte) (stackedLayout ? 2 : 4);
        int labelAlign = stackedLayout ? 4 : 8;
        // The label text is shortened to fit the label column.
        TextItem nickLabel = new TextItem(GraphicsUtil.ellipsizeWithSuffix(lbl1, labelFont, actualLabelWidth + 1, ":"), labelFont);
        nickLabel.fixedWidth = actualLabelWidth;
        nickLabel.alignment = labelAlign;
        this.appendItem(nickLabel);
        // The prompt given to the field is the label without its last character.
        nickField = new ChatInput(1, fieldWidth2, lbl1.substring(0, lbl1.length() - 1), this.display, Yamee.getDisplay());
        nickField.configure(false, this);
        nickField.setInputMode(TextField.ANY, false);
        // The stored name and password are filled in only when remembering the login is on.
        if (Yamee.config.rememberLogin) {
            nickField.setInputText(Yamee.userName);
        }
        nickField.refresh();
        this.addItem(nickField, fieldInsets);
        TextItem passwordLabel = new TextItem(GraphicsUtil.ellipsizeWithSuffix(lbl2, labelFont, actualLabelWidth + 1, ":"), labelFont);
        passwordLabel.fixedWidth = actualLabelWidth;
        passwordLabel.alignment = labelAlign;
        this.appendItem(passwordLabel);
        passwordField = new ChatInput(1, fieldWidth2, lbl2.substring(0, lbl2.length() - 1), this.display, Yamee.getDisplay());
        passwordField.configure(false, this);
        passwordField.setInputMode(TextField.PASSWORD, false);
        if (Yamee.config.rememberLogin) {
            passwordField.setInputText(Yamee.password);
        }
        passwordField.refresh();
        this.addItem(passwordField, fieldInsets);
        addSpacer(this.display.getWidth(), 5);
        this.display.setListener(this);
        // Check boxes use the screen width less the gauge and a 10-pixel margin.
        int checkboxWidth = ((this.display.getWidth() - GaugePainter.getWidth()) - 10);
        rememberBox = new CheckBoxItem("Ghi nh\u1edb", 0);
        rememberBox.setWidth(checkboxWidth);
        rememberBox.checked = Yamee.config.rememberLogin;
        this.appendItem(rememberBox);
        autoLoginBox = new CheckBoxItem("T\u1ef1 \u0111\u1ed9ng \u0111\u0103ng nh\u1eadp", 0);
        autoLoginBox.setWidth(checkboxWidth);
        autoLoginBox.checked = Yamee.config.autoLogin;
        this.appendItem(autoLoginBox);
        hiddenLoginBox = new CheckBoxItem("\u0110\u0103ng nh\u1eadp \u1ea9n", 0);
        hiddenLoginBox.setWidth(checkboxWidth);
        hiddenLoginBox.checked = Yamee.config.hiddenLogin;
        this.appendItem(hiddenLoginBox);
        addSpacer(this.display.getWidth(), 5);
        infoLabel = new TextItem("");
        infoLabel.fixedWidth = this.getContentWidth() - 10;
        infoLabel.setWidth(this.getContentWidth() - 10);
        this.appendItem(infoLabel);
        buildMenu();
    }

    /**
     * With confirmExit set, the menu leaves out the login entry and the right key gets command 5;
     * otherwise the menu starts with the login entry and the right key gets command 10.
     * onItemSelected matches entries by their text, so these labels must stay identical to the
     * ones compared there.
     */
    private void buildMenu() {
        Vector menuItems = new Vector();
        if (Yamee.config.confirmExit) {
            menuCommand = ScreenCanvas.getCommand(5);
        } else {
            menuItems.addElement(new SubmenuItem("\u0110\u0103ng nh\u1eadp"));
            menuCommand = ScreenCanvas.getCommand(10);
        }
        menuItems.addElement(new SubmenuItem("C\u00e0i \u0111\u1eb7t"));
        menuItems.addElement(new SubmenuItem("Gi\u00fap"));
        menuItems.addElement(new SubmenuItem("T\u00e1c gi\u1ea3"));
        menuItems.addElement(new SubmenuItem("Tho\u00e1t"));
        this.setLeftButton(new Menu("L\u1ef1a ch\u1ecdn", menuItems, this));
        this.rightCommand = menuCommand;
    }

    /**
     * True when either field is empty, as judged by FrameRenderer.isEmpty.
     */
    private boolean hasEmptyField() {
        boolean bothFilled = !FrameRenderer.isEmpty(nickField.getText()) && !FrameRenderer.isEmpty(passwordField.getText());
        return !bothFilled;
    }

    /**
     * Shows message under a freshly rebuilt form and deletes the stored "sq_Login" record each
     * time. clearPassword wipes the global password, and because buildForm fills the fields only
     * from those globals and only when remembering is on, the password field is then not filled
     * in. Focus goes to the name field when it is empty, otherwise to the password field.
     */
    public final void showMessage(String message, boolean clearPassword) {
        if (clearPassword) {
            Yamee.password = "";
        }
        SettingsStore.deleteStore("sq_Login");
        buildForm();
        // The info line is hidden so the status line appended below takes its place.
        infoLabel.visible = false;
        statusLabel = new TextItem(message, this.getContentWidth() - 5);
        statusLabel.selectable = false;
        this.appendItem(statusLabel);
        this.focusItem(FrameRenderer.isEmpty(nickField.getText()) ? nickField : passwordField);
        this.display.pushScreen(0);
        this.invalidate();
        this.display.repaint();
    }

    /**
     * readFields runs first so every command acts on what is currently typed; its result, true
     * when the typed name equals the previous one, is passed on to login.
     */
    public final void commandAction(Command command, Displayable displayable) {
        boolean nickChanged = readFields();
        String label = command.getLabel();
        if (!"\u0110\u0103ng nh\u1eadp".equals(label)) {
            // The back and cancel labels first close any open soft-key menu; otherwise they hide
            // an overlay if one is shown, and cancel then also disconnects and closes an existing
            // session. The form is rebuilt in both cases.
            if ("L\u00f9i".equals(label) || "H\u1ee7y".equals(label)) {
                if (this.isButtonPressed()) {
                    closeMenus();
                    this.display.repaint();
                } else {
                    if (ScreenCanvas.getOverlay() != null) {
                        this.display.updateOverlay(false);
                        if (Yamee.connection.session != null && "H\u1ee7y".equals(label)) {
                            Yamee.connection.session.disconnect();
                            try {
                                // Pauses 100 ms between disconnect and close; an interrupt just
                                // ends the pause early.
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                            }
                            Yamee.connection.session.close();
                        }
                    }
                }
                buildForm();
                this.display.repaint();
            } else {
                // The clear label is passed on as the clear key, and only when a text input has
                // focus.
                if ("X\u00f3a".equals(label)) {
                    Widget focused = this.getFocusedContent();
                    if (focused instanceof ChatInput) {
                        focused.handleKey(KeyCodes.clearKey, 0);
                    }
                }
            }
        } else {
            login(nickChanged);
        }
    }

    /**
     * Dispatches on the chosen entry's text; for the settings entry, screen 2 is cast to
     * SettingsForm and reloaded with 0 before it is pushed.
     */
    public final void onItemSelected(Menu menu, SubmenuItem item) {
        boolean nickChanged = readFields();
        if (item.text.equals("\u0110\u0103ng nh\u1eadp")) {
            login(nickChanged);
        } else {
            if (item.text.equals("Gi\u00fap")) {
                this.display.pushScreen(8);
            } else {
                if (item.text.equals("C\u00e0i \u0111\u1eb7t")) {
                    ((SettingsForm) this.display.getScreen(2)).reload(0);
                    this.display.pushScreen(2);
                } else {
                    if (item.text.equals("T\u00e1c gi\u1ea3")) {
                        this.display.pushScreen(5);
                    } else {
                        if (item.text.equals("Tho\u00e1t")) {
                            Yamee.getInstance().quit();
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the inputs and check boxes into global state. The name is compared before it is
     * overwritten, so the result is true only when the typed name equals the previous one.
     */
    private boolean readFields() {
        boolean nickUnchanged = false;
        if (nickField.getText().equals(Yamee.userName)) {
            nickUnchanged = true;
        }
        Yamee.userName = nickField.getText();
        Yamee.password = passwordField.getText();
        Yamee.config.rememberLogin = rememberBox.checked;
        Yamee.config.autoLogin = autoLoginBox.checked;
        Yamee.config.hiddenLogin = hiddenLoginBox.checked;
        return nickUnchanged;
    }

    /**
     * Synchronized, so concurrent calls run one after another. An empty field or a name containing
     * a space stops here with a message. Conversations are cleared only when the name differs from
     * the previous one, and state is saved before the reconnect starts.
     */
    private synchronized void login(boolean nickUnchanged) {
        if (hasEmptyField()) {
            showMessage("Please fill the required field", false);
            return;
        }
        if (Yamee.userName.indexOf(" ") != -1) {
            showMessage("Khong cho phep dau de khoang trang", false);
            return;
        }
        if (!nickUnchanged) {
            Yamee.clearConversations();
        }
        Yamee.getInstance().saveState();
        Yamee.reconnect();
    }

    /**
     * The back colour is set before the base class shows the title.
     */
    public final void showTitle() {
        super.setBackColor(Settings.panelColor);
        super.showTitle();
    }
}
