/*
 * A settings screen that shows the global config as checkboxes and two choice lists, writes them
 * back on OK, and then returns to the login or contact list screen. buildForm creates every item
 * from the current config. commandAction copies each item into the config, saves it, and
 * re-applies keypad mode, theme and settings. reload rebuilds the form and records where OK
 * returns; until it runs, returnScreen is 0, the login screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import main.Yamee;

public final class SettingsForm extends MessageScreen implements CommandListener {
	private CheckBoxItem rememberItem;
    private CheckBoxItem autoLoginItem;
    private CheckBoxItem hiddenLoginItem;
    private CheckBoxItem vibrateItem;
    private CheckBoxItem soundItem;
    private CheckBoxItem screenFlashItem;
    private CheckBoxItem notifyWindowItem;
    private CheckBoxItem emailItem;
    private CheckBoxItem chatHistoryItem;
    private CheckBoxItem qwertyItem;
    private CheckBoxItem numpadItem;
    private CheckBoxItem autoReconnectItem;
    private SelectList fontChooser;
    private SelectList themeChooser;
    private int selectedIndex = 0;
    private int returnScreen;

    /**
     * The OK and BACK soft commands come from ScreenCanvas and are routed to this form's
     * commandAction; the form is built once here.
     */
    public SettingsForm() {
        super("Cài đặt");
        super.leftCommand = ScreenCanvas.getCommand(Command.OK);
        super.rightCommand = ScreenCanvas.getCommand(Command.BACK);
        super.rowGap = 5;
        super.commandListener = this;
        this.buildForm();
    }

    /**
     * clear runs first because reload calls this again. Every item gets the same width: screen
     * width minus the gauge width minus 5. Items are grouped under headers with 5 pixel gaps, and
     * each checkbox starts from the current config value.
     */
    private void buildForm() {
        this.clear();
        int lineHeigth = super.display.getWidth() - GaugePainter.getWidth() - 5;
        this.appendItem(new TextItem("Đăng nhập và kết nối", lineHeigth));
        this.rememberItem = new CheckBoxItem("Ghi nhớ", this.selectedIndex);
        this.rememberItem.setWidth(lineHeigth);
        this.rememberItem.checked = Yamee.config.rememberLogin;
        this.appendItem(this.rememberItem);
        this.autoLoginItem = new CheckBoxItem("Tự động đăng nhập", this.selectedIndex);
        this.autoLoginItem.setWidth(lineHeigth);
        this.autoLoginItem.checked = Yamee.config.autoLogin;
        this.appendItem(this.autoLoginItem);
        this.hiddenLoginItem = new CheckBoxItem("Đăng nhập ẩn", 0);
        this.hiddenLoginItem.setWidth(lineHeigth);
        this.hiddenLoginItem.checked = Yamee.config.hiddenLogin;
        this.appendItem(this.hiddenLoginItem);
        this.autoReconnectItem = new CheckBoxItem("Tự động kết nối lại khi rớt mạng", 0);
        this.autoReconnectItem.setWidth(lineHeigth);
        this.autoReconnectItem.checked = Yamee.config.autoReconnect;
        this.appendItem(this.autoReconnectItem);
        super.addGap(5);
        this.appendItem(new TextItem("Khi nhận tin", lineHeigth));
        this.notifyWindowItem = new CheckBoxItem("Nhảy đến cửa sổ khi có người chat đến", 0);
        this.notifyWindowItem.setWidth(lineHeigth);
        this.notifyWindowItem.checked = Yamee.config.notifyWindow;
        this.appendItem(this.notifyWindowItem);
        this.vibrateItem = new CheckBoxItem("Rung", 0);
        this.vibrateItem.setWidth(lineHeigth);
        this.vibrateItem.checked = Yamee.config.vibrateEnabled;
        this.appendItem(this.vibrateItem);
        this.soundItem = new CheckBoxItem("Tiếng", 0);
        this.soundItem.setWidth(lineHeigth);
        this.soundItem.checked = Yamee.config.soundEnabled;
        this.appendItem(this.soundItem);
        this.screenFlashItem = new CheckBoxItem("Sáng màn hình khi có tin nhắn", 0);
        this.screenFlashItem.setWidth(lineHeigth);
        this.screenFlashItem.checked = Yamee.config.screenFlash;
        this.appendItem(this.screenFlashItem);
        super.addGap(5);
        this.appendItem(new TextItem("Khác", lineHeigth));
        this.emailItem = new CheckBoxItem("Báo có email", 0);
        this.emailItem.setWidth(lineHeigth);
        this.emailItem.checked = Yamee.config.email;
        this.appendItem(this.emailItem);
        this.chatHistoryItem = new CheckBoxItem("Lịch sử chat", 0);
        this.chatHistoryItem.setWidth(lineHeigth);
        this.chatHistoryItem.checked = Yamee.config.chatHistory;
        this.appendItem(this.chatHistoryItem);
        this.qwertyItem = new CheckBoxItem("Bàn phím Qwerty", 0);
        this.qwertyItem.setWidth(lineHeigth);
        this.qwertyItem.checked = Yamee.config.qwertyKeypad;
        this.appendItem(this.qwertyItem);
        this.numpadItem = new CheckBoxItem("Chế độ Numpad (sẽ không gõ được chữ nữa)", 0);
        this.numpadItem.setWidth(lineHeigth);
        this.numpadItem.checked = Yamee.config.numpadMode;
        this.appendItem(this.numpadItem);
        super.addGap(5);
        this.appendItem(new TextItem("Cỡ Font", lineHeigth));
        // Font list index 0 means small fonts, and the theme list index is the theme number.
        this.fontChooser = new SelectList(lineHeigth, OptionNames.fontSizeNames, super.display, this);
        this.appendItem(this.fontChooser);
        super.addGap(5);
        this.appendItem(new TextItem("Giao diện", lineHeigth));
        this.themeChooser = new SelectList(lineHeigth, OptionNames.colorNames, super.display, this);
        this.appendItem(this.themeChooser);
        super.addGap(5);
    }

    public final void commandAction(Command cmd, Displayable d) {
        // Matches the command by its OK label, not by object; any other command, such as BACK,
        // pops the screen without saving.
        if ("OK".equals(cmd.getLabel())) {
            Yamee.config.rememberLogin = this.rememberItem.checked;
            Yamee.config.autoLogin = this.autoLoginItem.checked;
            Yamee.config.hiddenLogin = this.hiddenLoginItem.checked;
            Yamee.config.vibrateEnabled = this.vibrateItem.checked;
            Yamee.config.soundEnabled = this.soundItem.checked;
            Yamee.config.screenFlash = this.screenFlashItem.checked;
            Yamee.config.notifyWindow = this.notifyWindowItem.checked;
            Yamee.config.email = this.emailItem.checked;
            Yamee.config.chatHistory = this.chatHistoryItem.checked;
            // useSmallFonts is true only for list index 0; for example, index 1 stores false.
            Yamee.config.useSmallFonts = this.fontChooser.selected == 0;
            Yamee.config.theme = (byte) this.themeChooser.selected;
            Yamee.config.qwertyKeypad = this.qwertyItem.checked;
            Yamee.config.numpadMode = this.numpadItem.checked;
            Yamee.config.autoReconnect = this.autoReconnectItem.checked;
            SettingsStore.saveSettings(Yamee.config);
            // The keypad flag follows the qwerty setting immediately, switching
            // ChatInput.handleKey between multi-tap and direct character entry.
            KeyCodes.enterSeen = Yamee.config.qwertyKeypad;
            // The theme is applied before the current screen's background is set. The background
            // is set again after applySettings, using the panel colour from the theme.
            Settings.applyTheme(Yamee.config.theme);
            super.display.currentScreen().setBackColor(Settings.panelColor);
            Yamee.applySettings();
            super.display.currentScreen().setBackColor(Settings.panelColor);
            super.display.currentScreen().repaintNeeded = true;
            // A returnScreen of 0 rebuilds screen 0 as a LoginScreen and shows it; any other value
            // rebuilds the action menu of screen 1 as a ContactList and shows that.
            if (this.returnScreen == 0) {
                ((LoginScreen)super.display.getScreen(0)).buildForm();
                super.display.pushScreen(0);
                return;
            }
            ((ContactList)super.display.getScreen(1)).buildActionMenu();
            super.display.pushScreen(1);
        } else {
            super.display.popScreen();
        }
    }

    /**
     * offset becomes the screen OK returns to. buildForm already sets the checkboxes. The extra
     * step is setting the two lists' selection from the config, collapsing them, and resizing
     * them.
     */
    public final void reload(int offset) {
        this.returnScreen = offset;
        this.buildForm();
        this.rememberItem.checked = Yamee.config.rememberLogin;
        this.autoLoginItem.checked = Yamee.config.autoLogin;
        this.hiddenLoginItem.checked = Yamee.config.hiddenLogin;
        this.vibrateItem.checked = Yamee.config.vibrateEnabled;
        this.soundItem.checked = Yamee.config.soundEnabled;
        this.screenFlashItem.checked = Yamee.config.screenFlash;
        this.notifyWindowItem.checked = Yamee.config.notifyWindow;
        this.emailItem.checked = Yamee.config.email;
        this.chatHistoryItem.checked = Yamee.config.chatHistory;
        this.qwertyItem.checked = Yamee.config.qwertyKeypad;
        this.numpadItem.checked = Yamee.config.numpadMode;
        this.autoReconnectItem.checked = Yamee.config.autoReconnect;
        // A true useSmallFonts selects index 0, the reverse of the mapping in commandAction.
        this.fontChooser.selected = Yamee.config.useSmallFonts ? 0 : 1;
        this.themeChooser.selected = Yamee.config.theme;
        this.fontChooser.expanded = false;
        this.fontChooser.resize();
        this.themeChooser.expanded = false;
        this.themeChooser.resize();
    }
}
