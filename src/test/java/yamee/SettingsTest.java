package yamee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static yamee.Phone.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Yamee;
import unnamed.CheckBoxItem;
import unnamed.KeyCodes;
import unnamed.ScreenCanvas;
import unnamed.SelectList;
import unnamed.Settings;
import unnamed.SettingsStore;
import unnamed.Widget;

/** Settings, help, about, hide, exit and new-mail notices. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    @BeforeClass
    public static void boot() throws Exception {
        startServer();
        start();
    }

    /** Paints the screen once into an off-screen image, as the phone would (lays the screen out). */
    private static void paint() {
        // Layout happens in paint, so viewport values are only up to date after a paint.
        canvas().paint(javax.microedition.lcdui.Image.createImage(canvas().getWidth(), canvas().getHeight()).getGraphics());
    }

    // the form's check boxes (all but Tự động đăng nhập, which would log in at the restart), in Settings' order below
    private static final String[] BOXES = { "Ghi nhớ", "Đăng nhập ẩn", "Tự động kết nối lại", "Nhảy đến cửa sổ", "Rung", "Tiếng",
            "Sáng màn hình", "Báo có email", "Lịch sử chat", "Bàn phím Qwerty", "Chế độ Numpad" };

    /** The saved options as 0/1, then 1 for small fonts, then the theme. */
    private static String saved() {
        // The first 11 letters follow the order of BOXES, so saved() and shown() can be compared
        // as strings.
        Settings c = Yamee.config;
        boolean[] b = { c.rememberLogin, c.hiddenLogin, c.autoReconnect, c.notifyWindow, c.vibrateEnabled, c.soundEnabled,
                c.screenFlash, c.email, c.chatHistory, c.qwertyKeypad, c.numpadMode, c.useSmallFonts };
        StringBuilder s = new StringBuilder();
        for (boolean on : b) {
            s.append(on ? '1' : '0');
        }
        return s.append(c.theme).toString();
    }

    /** The first widget of the screen whose text starts with prefix (a chooser's text is its first item). */
    private static Widget item(String prefix) {
        for (int i = 0; i < screen().getItemCount(); i++) {
            Widget w = screen().getItem(i);
            if (w != null && w.text != null && w.text.startsWith(prefix)) {
                return w;
            }
        }
        throw new AssertionError("no " + prefix);
    }

    /** What the form shows, in the same form as saved(). */
    private static String shown() {
        StringBuilder s = new StringBuilder();
        // toggleAll only moves down, so BOXES must also follow the screen order.
        for (String label : BOXES) {
            s.append(((CheckBoxItem) item(label)).checked ? '1' : '0');
        }
        // A "1" for small fonts means the size chooser is at index 0; the theme is its chooser's
        // index.
        return s.append(((SelectList) item("Nhỏ")).selected == 0 ? '1' : '0').append(((SelectList) item("Mặc định")).selected).toString();
    }

    private static void toggleAll() {
        focus(BOXES[0]);
        for (String label : BOXES) {
            while (!screen().getFocusedContent().text.startsWith(label)) {
                down();
            }
            fire();
        }
    }

    /** The height of the current list's first row (the list is empty for a moment while an event rebuilds it). */
    private static int firstRowHeight() {
        // Polled until row 0 exists, since the list can be empty while an event rebuilds it.
        int[] height = new int[1];
        waitFor(() -> {
            Widget row = screen().getItem(0);
            height[0] = row != null ? row.getHeight() : 0;
            return row != null;
        }, 5000);
        return height[0];
    }

    /** Opens a chooser (by its first item) and picks the item at index. */
    private static void choose(String first, int index) {
        SelectList list = (SelectList) item(first);
        seek(w -> w == list);
        fire();
        // Down is pressed while the chooser is open until it reaches index; an index the chooser
        // lacks is never reached.
        while (list.selected != index) {
            down();
        }
        fire();
    }

    @Test
    public void a_settingsShowTheSavedValuesOkSavesAppliesAndReturnsLuiDoesNotTheyOutliveARestart() throws Exception {
        // Measured at the first start, with the default small font.
        int smallRow = item("Ghi nhớ").getHeight();
        login("bob", "bob123");
        waitFor(() -> screenId() == 1, 10000);
        int smallListRow = firstRowHeight();
        menu(false, "Cài đặt");
        assertEquals(2, screenId());
        // Defaults: 0011010110010 is autoReconnect, notifyWindow, soundEnabled, email, chatHistory
        // and small fonts on, theme 0.
        assertEquals("0011010110010", shown());
        toggleAll();
        choose("Nhỏ", 1);
        choose("Mặc định", 1);
        // Qwerty keypad is on in the toggled values, and OK must set enterSeen again.
        KeyCodes.enterSeen = false; // a phone whose qwerty keypad was not seen yet
        left(); // OK
        assertEquals(1, screenId());
        // Every box flipped (11001010011), then the size chooser at index 1 (0), then theme 1.
        assertEquals("1100101001101", saved());
        assertEquals(0xBBDAFB, screen().backColor);
        assertTrue(firstRowHeight() > smallListRow);
        assertTrue(KeyCodes.enterSeen);
        // The settings record is 15 bytes.
        assertEquals(15, SettingsStore.readRecord("db_set").length);

        menu(false, "Cài đặt");
        assertEquals("1100101001101", shown());
        toggleAll();
        choose("Mặc định", 2);
        // Lùi keeps the values saved by OK, not those just toggled.
        right(); // Lùi
        assertEquals(1, screenId());
        assertEquals("1100101001101", saved());

        // Thoát from the list logs off first; the values survive the restart
        Peer alice = Peer.login("alice", "alice123");
        menu(false, "Thoát");
        // LOGOFF to alice shows Thoát logged off before the MIDlet ended.
        alice.await(0x02, "7=bob");
        alice.close();
        restart();
        assertEquals("1100101001101", saved());
        assertEquals(0xBBDAFB, screen().backColor);
        assertTrue(item("Ghi nhớ").getHeight() > smallRow);

        // the defaults again for the tests after this one, with the Trung bình font (b: help longer than the screen)
        Settings defaults = new Settings();
        defaults.useSmallFonts = false;
        SettingsStore.saveSettings(defaults);
        menu(true, "Thoát");
        restart();
    }

    @Test
    public void b_helpScrollsAndReturnsToTheList() {
        login("bob", "bob123");
        waitFor(() -> screenId() == 1, 10000);
        menu(false, "Giúp");
        assertEquals(8, screenId());
        assertTrue(shows("an/hien nick offline"));
        paint();
        down();
        paint();
        assertTrue(screen().viewport.y > 0);
        right();
        assertEquals(1, screenId());
        logout();
    }

    @Test
    public void c_chayAnGoesToTheBackgroundAndKeepsTheSession() throws Exception {
        Peer alice = Peer.login("alice", "alice123");
        login("bob", "bob123");
        waitFor(() -> screenId() == 1, 10000);
        unnamed.Group session = Yamee.connection.session;
        // The label ends in a space, and menu() compares item texts whole.
        menu(true, "Chạy ẩn ");
        alice.message("bob", "con do khong");
        waitFor(() -> screenId() == 3 && shows("alice: con do khong"), 5000);
        assertFalse(alice.got(0x02, "7", "bob"));
        assertTrue(Yamee.connection.session == session);
        menu(true, "Đóng lại");
        logout();
        alice.close();
    }

    @Test
    public void d_newMailIsToldAfterLoginOnlyWithTheOption() {
        assertTrue(Yamee.config.email);
        login("alice", "alice123");
        waitFor(() -> ScreenCanvas.getOverlay() != null, 10000);
        assertEquals("Bạn có 2 email mới", ScreenCanvas.getOverlay().getName());
        right(); // Lùi
        assertNull(ScreenCanvas.getOverlay());
        logout();
        Yamee.config.email = false;
        login("dave", "dave123");
        waitFor(() -> screenId() == 1, 10000);
        pause(500);
        assertNull(ScreenCanvas.getOverlay());
        Yamee.config.email = true;
    }

    @Test
    public void e_settingsStoreKeepsEachOptionInItsSlotAndRecoversFromAShortRecord() throws Exception {
        // each option in its slot (the eighth is the theme byte)
        Settings s = new Settings();
        s.rememberLogin = s.hiddenLogin = s.confirmExit = true;
        s.notifyWindow = s.email = false;
        s.theme = 2;
        SettingsStore.saveSettings(s);
        // Eighth byte 2 is the theme; the other slots hold the options set above.
        assertArrayEquals(new byte[] { 1, 0, 1, 1, 0, 0, 1, 2, 0, 0, 1, 1, 0, 0, 1 }, SettingsStore.readRecord("db_set"));
        Yamee.config = SettingsStore.loadSettings(); // as the start loads them
        // 1110010010012: rememberLogin, hiddenLogin, autoReconnect, soundEnabled, chatHistory and
        // small fonts on, theme 2.
        assertEquals("1110010010012", saved());
        // a record cut short keeps what it holds, defaults for the rest, and is written again whole
        SettingsStore.writeStore(new byte[] { 1, 1 }, "db_set");
        // Two bytes: slot 0 is rememberLogin and slot 1 autoLogin, the rest are defaults.
        Settings t = SettingsStore.loadSettings();
        assertTrue(t.rememberLogin && t.autoLogin && !t.hiddenLogin && t.autoReconnect && t.useSmallFonts);
        // The short record is written back at the full 15 bytes.
        assertArrayEquals(new byte[] { 1, 1, 0, 1, 1, 0, 1, 0, 0, 1, 1, 0, 0, 0, 1 }, SettingsStore.readRecord("db_set"));
    }
}
