package yamee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static yamee.Phone.*;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Yamee;
import unnamed.CheckBoxItem;
import unnamed.Fonts;
import unnamed.KeyCodes;
import unnamed.ScreenCanvas;
import unnamed.SelectList;
import unnamed.Settings;
import unnamed.SettingsStore;
import unnamed.Widget;

/** Settings, help, about, hide, exit and new-mail notices (issue 8). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    @BeforeClass
    public static void boot() throws Exception {
        startServer();
        start();
    }

    /** Paints the screen once into an off-screen image, as the phone would (lays the screen out). */
    private static void paint() {
        canvas().paint(javax.microedition.lcdui.Image.createImage(canvas().getWidth(), canvas().getHeight()).getGraphics());
    }

    // the form's check boxes (all but Tự động đăng nhập, which would log in at the restart), in Settings' order below
    private static final String[] BOXES = { "Ghi nhớ", "Đăng nhập ẩn", "Tự động kết nối lại", "Nhảy đến cửa sổ", "Rung", "Tiếng",
            "Sáng màn hình", "Báo có email", "Lịch sử chat", "Bàn phím Qwerty", "Chế độ Numpad" };

    /** The saved options as 0/1, then 1 for small fonts, then the theme. */
    private static String saved() {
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
        for (String label : BOXES) {
            s.append(((CheckBoxItem) item(label)).checked ? '1' : '0');
        }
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

    /** Opens a chooser (by its first item) and picks the item at index. */
    private static void choose(String first, int index) {
        SelectList list = (SelectList) item(first);
        seek(w -> w == list);
        fire();
        while (list.selected != index) {
            down();
        }
        fire();
    }

    private static void logout() {
        menu(false, "Đăng xuất");
        waitFor(() -> screenId() == 0, 5000);
    }

    @Test
    public void a_settingsShowTheSavedValuesOkSavesAppliesAndReturnsLuiDoesNotTheyOutliveARestart() throws Exception {
        login("bob", "bob123");
        waitFor(() -> screenId() == 1, 10000);
        menu(false, "Cài đặt");
        assertEquals(2, screenId());
        assertEquals("0011010110010", shown());
        toggleAll();
        choose("Nhỏ", 1);
        choose("Mặc định", 1);
        left(); // OK
        assertEquals(1, screenId());
        assertEquals("1100101001101", saved());
        assertEquals(0xBBDAFB, Settings.panelColor);
        assertEquals(0xBBDAFB, screen().backColor);
        assertEquals(Fonts.plainFont, Fonts.getPlainFont());
        assertEquals(15, SettingsStore.readRecord("db_set").length);

        menu(false, "Cài đặt");
        assertEquals("1100101001101", shown());
        toggleAll();
        choose("Mặc định", 2);
        right(); // Lùi
        assertEquals(1, screenId());
        assertEquals("1100101001101", saved());

        // Thoát from the list logs off first; the values survive the restart
        Peer alice = Peer.login("alice", "alice123");
        Yamee yamee = Yamee.getInstance();
        menu(false, "Thoát");
        alice.await(0x02, "7=bob");
        alice.close();
        waitFor(() -> org.microemu.MIDletBridge.getMIDletContext(yamee) == null, 5000);
        restart();
        assertEquals("1100101001101", saved());
        assertEquals(0xBBDAFB, Settings.panelColor);
        assertEquals(Fonts.plainFont, Fonts.getPlainFont());

        // from the login screen OK returns there; the keypad setting is applied at once
        menu(true, "Cài đặt");
        assertEquals("1100101001101", shown());
        toggleAll();
        choose("Mặc định", 0);
        left();
        assertEquals(0, screenId());
        assertEquals("0011010110000", saved());
        assertEquals(0xF8F8F8, Settings.panelColor);
        assertFalse(KeyCodes.enterSeen);
        KeyCodes.enterSeen = true; // the harness's qwerty phone again
    }

    @Test
    public void b_helpScrollsAndHelpAndAboutReturnToTheList() {
        // with the Trunh bình font (a) the help is longer than the screen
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
        menu(false, "Tác giả");
        assertEquals(5, screenId());
        assertTrue(shows("Yamee"));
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
        menu(true, "Chạy ẩn ");
        // (MicroEmulator keeps showing the canvas after Display.setCurrent(null); a phone hides it)
        assertFalse(Yamee.active);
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
        // the defaults, in the record's slot order (the eighth is the theme byte)
        SettingsStore.saveSettings(new Settings());
        assertArrayEquals(new byte[] { 0, 0, 0, 1, 1, 0, 1, 0, 0, 1, 1, 0, 0, 0, 1 }, SettingsStore.readRecord("db_set"));
        // each option changed alone comes back, alone changed
        for (Field f : Settings.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            Settings s = new Settings();
            if (f.getType() == boolean.class) {
                f.setBoolean(s, !f.getBoolean(s));
            } else {
                f.setByte(s, (byte) 3);
            }
            SettingsStore.saveSettings(s);
            Settings t = SettingsStore.loadSettings();
            for (Field g : Settings.class.getFields()) {
                if (!Modifier.isStatic(g.getModifiers())) {
                    assertEquals(f.getName() + " changed, " + g.getName(), g.get(s), g.get(t));
                }
            }
        }
        // a record cut short keeps what it holds, defaults for the rest, and is written again whole
        SettingsStore.writeStore(new byte[] { 1, 1 }, "db_set");
        Settings t = SettingsStore.loadSettings();
        assertTrue(t.rememberLogin && t.autoLogin && !t.hiddenLogin && t.autoReconnect && t.useSmallFonts);
        assertArrayEquals(new byte[] { 1, 1, 0, 1, 1, 0, 1, 0, 0, 1, 1, 0, 0, 0, 1 }, SettingsStore.readRecord("db_set"));
    }
}
