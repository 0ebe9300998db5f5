/*
 * Drives the emulated phone as bob against a local test server, with alice and carol as protocol
 * peers. It covers keypad input, sent and received messages, buzz, typing notices, switching and
 * closing chats, the smiley picker, times, history, sending to several buddies and offline
 * messages. The lettered tests run in name order, and each starts on the screen the last one left.
 * The r_ tests drive single classes directly. Private fields of the canvas and chat screen are
 * read by reflection.
 */
package yamee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static yamee.Phone.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import main.Yamee;
import unnamed.ChatInput;
import unnamed.ChatScreen2;
import unnamed.EventWorker;
import unnamed.FrameRenderer;
import unnamed.KeyCodes;
import unnamed.MarkupParser;
import unnamed.MessageItem;
import unnamed.ScreenCanvas;
import unnamed.SettingsStore;
import unnamed.SmilePicker;
import unnamed.T9TextEditor;

/** Chat windows: messages, buzz, typing, smileys, history and the chat menu, as bob against the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {
    private static Peer alice;
    private static Peer carol;
    /**
     * Incremented by the device proxy each time the app calls vibrate.
     */
    private static int vibrations;

    @BeforeClass
    public static void boot() throws Exception {
        startServer();
        start();
        alice = Peer.login("alice", "alice123");
        carol = Peer.login("carol", "carol123");
        login("bob", "bob123");
        waitFor(() -> screenId() == 1 && shows("carol"), 10000);
        // count the phone's vibrations
        Device device = DeviceFactory.getDevice();
        // Every device call passes through to the original device, so behaviour is unchanged apart
        // from the count.
        DeviceFactory.setDevice((Device) java.lang.reflect.Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class<?>[] { Device.class }, (proxy, m, args) -> {
                    if (m.getName().equals("vibrate")) {
                        vibrations++;
                    }
                    return m.invoke(device, args);
                }));
    }

    private static Object canvasField(String name) {
        try {
            // Reads a private field of the current ScreenCanvas. Any reflection failure is
            // rethrown unchecked, so the test fails at once.
            java.lang.reflect.Field f = ScreenCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(canvas());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The notice shown at the bottom of the screen (showMessage), or null. */
    private static Object notice() {
        return canvasField("messageText");
    }

    /** The title bar: title and status. */
    private static String title() {
        StringBuilder b = new StringBuilder();
        // The first segment of the event worker is an array of parts, each an array whose second
        // element is text. Joining them gives, for example, "alice : Available".
        for (Object part : (Object[]) ((EventWorker) canvasField("eventWorker")).segments.elementAt(0)) {
            b.append(((Object[]) part)[1]);
        }
        return b.toString();
    }

    private static String input() throws Exception {
        java.lang.reflect.Field f = ChatScreen2.class.getDeclaredField("input");
        f.setAccessible(true);
        return ((ChatInput) f.get(screen())).getText();
    }

    private static ChatScreen2 chat(String name) {
        int i = Yamee.indexOfConversation(name);
        // A negative index means the nick has no chat window, and is returned as null.
        return i < 0 ? null : Yamee.conversations[i];
    }

    private static String lastText() {
        return screen().getItem(screen().getItemCount() - 1).text;
    }

    private static void arrow(int action) {
        // Sends whatever key code the canvas maps to the game action, so the tests never rely on a
        // device's arrow codes.
        key(keyFor(action));
    }

    @Test
    public void a_aChatIsTypedOnTheKeypadAndSent() throws Exception {
        focus("alice");
        fire();
        assertEquals(3, screenId());
        assertEquals("alice", ((ChatScreen2) screen()).target);
        assertEquals("alice : Available", title());
        // a phone keypad: 4 4 = h, a pause, 4 4 4 = i; # gives ABC, then 123, then abc; * a symbol
        KeyCodes.enterSeen = false;
        type("44");
        pause(1100);
        type("444");
        key('#');
        type("2");
        key('#');
        type("2");
        key('#');
        key('*');
        assertEquals("hiA2:", input());
        // Starting from "hiA2:", the clear key removes ':', two lefts put the cursor after "hi",
        // and 0 inserts a space, giving "hi A2".
        key(KeyCodes.clearKey);
        arrow(Canvas.LEFT);
        arrow(Canvas.LEFT);
        type("0");
        KeyCodes.enterSeen = true;
        Yamee.config.confirmExit = false; // the clear key made it a phone with its own clear key
        assertEquals("hi A2", input());
        fire();
        alice.await(0x06, "14=hi A2");
        assertEquals("bob: hi A2", lastText());
        assertEquals("", input());
        // select on an empty line opens the full-screen editor; Gửi tin nhắn sends
        fire();
        textBox("from the editor", "OK");
        assertEquals("from the editor", input());
        menu(true, "Gửi tin nhắn");
        // The message delivered to alice must carry alice in its field 5.
        assertEquals("alice", alice.await(0x06, "14=from the editor").getFirstValue("5"));
        assertEquals("bob: from the editor", lastText());
    }

    @Test
    public void b_incomingMessagesJumpToTheirWindowOrAreToldAsSet() throws Exception {
        menu(true, "Lùi");
        assertEquals(1, screenId());
        Yamee.config.vibrateEnabled = true;
        vibrations = 0;
        // The text mixes a bold tag, a colour escape and a font tag. All of them are stripped,
        // leaving "hi bob :)".
        alice.message("bob", "<b>hi</b> \033[31mbob<font face=\"Arial\" size=\"10\"> :)</font>");
        waitFor(() -> screenId() == 3, 5000);
        assertEquals("alice: hi bob :)", lastText());
        // With vibration on, the one message gives exactly one vibration. Vibration is then
        // switched off, so the count stays at 1.
        assertEquals(1, vibrations);
        // without "Nhảy đến cửa sổ...": a new window, the list stays, the user is told
        Yamee.config.vibrateEnabled = false;
        Yamee.config.notifyWindow = false;
        menu(true, "Lùi");
        carol.message("bob", "quiet");
        // With window jumping off, the list stays on screen and the message shows as the notice
        // instead.
        waitFor(() -> "carol: quiet".equals(notice()), 5000);
        assertEquals(1, screenId());
        assertEquals("carol: quiet | ", texts(chat("carol")));
        assertEquals(1, vibrations);
        Yamee.config.notifyWindow = true;
    }

    @Test
    public void c_buzzShowsOnBothSides() throws Exception {
        focus("alice");
        fire();
        menu(true, "Buzz");
        // Buzz goes out as the text "<ding>", and both sides show it as BUZZ!!!.
        alice.await(0x06, "14=<ding>");
        assertEquals("bob: BUZZ!!!", lastText());
        alice.message("bob", "<ding>");
        waitFor(() -> lastText().equals("alice: BUZZ!!!"), 5000);
        menu(true, "Lùi");
        focus("carol");
        menu(true, "Gửi Buzz");
        carol.await(0x06, "14=<ding>");
        // Gửi Buzz on the list also opens carol's chat.
        assertEquals(chat("carol"), screen());
        assertEquals("bob: BUZZ!!!", lastText());
    }

    @Test
    public void d_typingIsToldAndGoesAway() throws Exception {
        // The screen is still carol's chat from the c test, so the key goes to her input.
        type("x");
        carol.await(0x4b, "13=1");
        // five seconds without a key: stopped
        carol.await(0x4b, "13=0");
        right(); // Xóa
        assertEquals("", input());
        carol.send(0x4b, "4", "carol", "5", "bob", "14", " ", "13", "1", "49", "TYPING");
        // carol's typing notice shows as the notice, and her stop notice clears it.
        waitFor(() -> "carol đang gõ".equals(notice()), 5000);
        carol.send(0x4b, "4", "carol", "5", "bob", "14", " ", "13", "0", "49", "TYPING");
        waitFor(() -> notice() == null, 5000);
    }

    @Test
    public void e_severalChatsAreMovedBetweenListedAndClosed() throws Exception {
        up(); // done typing: the arrows and * move between the chats
        arrow(Canvas.LEFT);
        assertEquals(chat("alice"), screen());
        arrow(Canvas.RIGHT);
        assertEquals(chat("carol"), screen());
        key('*');
        assertEquals(chat("alice"), screen());
        // a tap on the ends of the name bar goes to the chat on that side; a tap on the messages stays in the chat
        int bar = unnamed.Fonts.getPlainFont().getHeight() + 2 + unnamed.Menu2.getBarAreaHeight();
        onEventThread(() -> canvas().pointerReleased(canvas().getWidth() - 5, bar - 2));
        assertEquals(chat("carol"), screen());
        onEventThread(() -> canvas().pointerReleased(5, bar + 20));
        assertEquals(chat("carol"), screen());
        onEventThread(() -> canvas().pointerReleased(5, bar - 2));
        assertEquals(chat("alice"), screen());
        menu(true, "Lùi");
        assertEquals(1, screenId());
        menu(false, "Đang chat", "carol");
        assertEquals(chat("carol"), screen());
        // Closing a chat shows the remaining one. Closing the last returns to the list with no
        // conversations.
        menu(true, "Đóng lại");
        assertNull(chat("carol"));
        assertEquals(chat("alice"), screen());
        menu(true, "Đóng lại");
        assertEquals(0, Yamee.getConversationCount());
        assertEquals(1, screenId());
    }

    @Test
    public void f_smileysArePickedWithTheArrowsOrThePointer() throws Exception {
        focus("carol");
        fire();
        menu(true, "Chèn Smile");
        SmilePicker picker = ScreenCanvas.getOverlay();
        assertEquals("Chèn Smile", picker.getName());
        arrow(Canvas.LEFT);
        // Left from cell 0 wraps to the last smiley.
        assertEquals(FrameRenderer.smileTable.length - 1, SmilePicker.selected);
        arrow(Canvas.RIGHT);
        arrow(Canvas.RIGHT);
        arrow(Canvas.DOWN);
        // From the last cell, right wraps to 0 then 1, and down adds a row of 8, giving 9. Up then
        // returns to 1, which Chọn inserts as ":(".
        assertEquals(9, SmilePicker.selected);
        arrow(Canvas.UP);
        left(); // Chọn
        assertNull(ScreenCanvas.getOverlay());
        assertEquals(":(", input());
        menu(true, "Chèn Smile");
        right(); // Hủy
        assertNull(ScreenCanvas.getOverlay());
        assertEquals(":(", input());
        // a tap on a cell inserts it; a tap just past the sheet's right edge only closes the picker
        int[][] taps = { { 3 * 16 + 5, 5 }, { 128, 5 } };
        for (int[] tap : taps) {
            menu(true, "Chèn Smile");
            SmilePicker shown = ScreenCanvas.getOverlay();
            onEventThread(() -> canvas().pointerReleased(shown.x + tap[0], shown.y + tap[1]));
            assertNull(ScreenCanvas.getOverlay());
            assertEquals(":(:D", input());
        }
        fire();
        carol.await(0x06, "14=:(:D");
    }

    @Test
    public void g_timesAreShownAndHiddenAndTheWindowCleared() throws Exception {
        menu(true, "Hiện thời gian");
        // With times on, each line reads nick (hh:mm): text.
        assertTrue(lastText(), lastText().matches("bob \\(\\d\\d:\\d\\d\\): :\\(:D"));
        menu(true, "Ẩn Thời gian");
        assertEquals("bob: :(:D", lastText());
        menu(true, "Xóa nội dung");
        // Only the window is cleared: the h test still finds these lines in the stored history.
        assertEquals(0, screen().getItemCount());
    }

    @Test
    public void h_historyIsKeptPerAccountShownHiddenAndDeleted() throws Exception {
        // History is kept in a record store named after the logged-in account.
        assertTrue(java.util.Arrays.asList(RecordStore.listRecordStores()).contains("bob_dbch"));
        // a line as the store keeps it: nick(time): text
        SettingsStore.saveChannelEntry("carol", "carol(09:05): a (b): c");
        menu(true, "Đóng lại");
        focus("carol");
        fire();
        carol.message("bob", "new");
        waitFor(() -> texts(screen()).equals("carol: new | "), 5000);
        menu(true, "Hiện thời gian");
        menu(true, "Lịch sử chat", "Hiện Lịch sử chat");
        String t = "\\(\\d\\d:\\d\\d\\): ";
        // Stored lines come first in their order, then the end marker, then the line received in
        // this window.
        assertTrue(texts(screen()), texts(screen()).matches("carol " + t + "quiet \\| bob " + t
                + ":\\(:D \\| carol \\(09:05\\): a \\(b\\): c \\| -- End History -- \\| carol " + t + "new \\| "));
        menu(true, "Lịch sử chat", "Ẩn Lịch sử chat");
        assertEquals(1, screen().getItemCount());
        menu(true, "Lịch sử chat", "Xóa Lịch sử chat");
        // The deletion is waited for rather than assumed done when the menu returns.
        waitFor(() -> SettingsStore.loadChannelEntries("carol") == null, 5000);
        menu(true, "Lịch sử chat", "Hiện Lịch sử chat");
        assertEquals("-- No History --", screen().getItem(0).text);
        // with Lịch sử chat off nothing is kept
        Yamee.config.chatHistory = false;
        type("off");
        fire();
        carol.await(0x06, "14=off");
        assertNull(SettingsStore.loadChannelEntries("carol"));
        Yamee.config.chatHistory = true;
    }

    @Test
    public void i_aNickOutsideTheListGetsAChat() throws Exception {
        menu(true, "Lùi");
        menu(true, "Gửi đến nick ngoài list");
        textBox("zoe", "OK");
        assertEquals(3, screenId());
        assertEquals("zoe", ((ChatScreen2) screen()).target);
        // A nick outside the buddy list gets this fixed title in place of name and status.
        assertEquals("Khong co trong list", title());
    }

    @Test
    public void j_oneMessageGoesToEachMarkedBuddyOrTheGroup() throws Exception {
        menu(true, "Lùi");
        // With marks shown, select on a buddy marks it, and Gửi tin sends one copy to each marked
        // buddy.
        menu(false, "Hiện đánh dấu");
        focus("alice");
        fire();
        focus("carol");
        fire();
        menu(true, "Gửi tin");
        textBox("to all", "OK");
        alice.await(0x06, "14=to all");
        carol.await(0x06, "14=to all");
        backOnTheList("to all");
        // On a group row, Gửi tin reaches every buddy in the group.
        focus("Friends");
        menu(true, "Gửi tin");
        textBox("to the group", "OK");
        alice.await(0x06, "14=to the group");
        carol.await(0x06, "14=to the group");
        backOnTheList("to the group");
    }

    /** The sending thread has put the text in carol's window and gone back to the list. */
    private static void backOnTheList(String text) {
        // The wait ends when the text appears in carol's window. The pause then gives the app time
        // to go back to the list before the screen id is checked.
        waitFor(() -> texts(chat("carol")).endsWith(text + " | "), 5000);
        pause(500);
        assertEquals(1, screenId());
    }

    @Test
    public void k_offlineMessagesComeAtTheNextLogin() throws Exception {
        menu(false, "Đăng xuất");
        waitFor(() -> screenId() == 0, 5000);
        alice.message("bob", "while you were away");
        login("bob", "bob123");
        // Messages kept while bob was logged out arrive in a window named "offline message".
        waitFor(() -> chat("offline message") != null && texts(chat("offline message")).equals("alice: while you were away | "), 10000);
    }

    @Test
    public void r_t9MultiTapAndModes() {
        T9TextEditor e = new T9TextEditor("");
        long now = System.currentTimeMillis();
        // Six quick presses of 7 cycle through p, q, r, s, 7 and back to p.
        for (int i = 0; i < 6; i++) {
            e.handleKey('7', now); // p q r s 7 p
        }
        e.handleKey('7', now - 2000); // after a pause: a new letter
        e.handleKey('0', now);
        // After that, 0 types a space and two quick presses of * give ";".
        e.handleKey('*', now);
        e.handleKey('*', now);
        assertEquals("pp ;", e.getText());
        // # (ABC) right after a letter of the same key starts a new letter
        e.handleKey('2', now);
        e.cycleInputMode();
        assertTrue(e.isUpperCase());
        // After 'a', the mode change makes the next press of 2 a new letter, so two presses give
        // B.
        e.handleKey('2', now);
        e.handleKey('2', now);
        e.cycleInputMode();
        assertTrue(e.isNumericMode());
        e.handleKey('9', now);
        e.handleKey('9', now);
        // In number mode 9 types digits, and two presses of * give "/".
        e.handleKey('*', now);
        e.handleKey('*', now);
        assertEquals("pp ;aB99/", e.getText());
        e.cycleInputMode();
        assertTrue(!e.isNumericMode() && !e.isUpperCase());
        e.moveLeft();
        // deleteChar removes the 9 before the cursor and 1 types '.'. After moving past '/', the 5
        // types j.
        e.deleteChar();
        e.handleKey('1', now);
        e.moveRight();
        e.handleKey('5', now);
        assertEquals("pp ;aB9./j", e.getText());
        // the text replaced by a shorter one: the cursor comes back to its end
        e.replaceAll("pp");
        // The cursor is moved to the end of the shorter text, so b is appended.
        e.handleKey('2', now);
        e.handleKey('2', now);
        assertEquals("ppb", e.getText());
        // keys without letters type nothing, pressed once or twice, in letters or in numbers
        e.handleKey('=', now);
        e.handleKey('=', now);
        e.handleKey(' ', now);
        e.cycleInputMode();
        e.cycleInputMode();
        e.handleKey(' ', now);
        assertEquals("ppb", e.getText());
        // a digit on an empty masked field has no letter to replace
        T9TextEditor masked = new T9TextEditor("");
        masked.masked = true;
        masked.handleKey('5', now);
        assertEquals("", masked.getText());
    }

    @Test
    public void r_aLimitedWrapStopsAtItsLineCount() {
        javax.microedition.lcdui.Font font = unnamed.Fonts.getPlainFont();
        String text = "one two three four five six seven eight";
        // Unlimited wrapping needs more than 2 lines at width 40, so a limit of 2 really does cut
        // the result.
        assertTrue(unnamed.GraphicsUtil.wrapText(font, text, 40).length > 2);
        assertEquals(2, unnamed.GraphicsUtil.wrapTextLimited(font, text, 40, 2).length);
    }

    @Test
    public void r_ymsgFormattingIsStripped() {
        MarkupParser p = new MarkupParser();
        assertEquals("bold it u", p.render("<b>bold</b> <I>it</I> <u>u</u>"));
        // Escape sequences with a number, a hex colour or an unknown code are all dropped.
        assertEquals("B red hex", p.render("\033[1mB\033[x1m \033[31mred\033[38m \033[#ff0000mhex"));
        // A quoted '>' inside a font attribute does not end the tag.
        assertEquals("F fade alt", p.render("<font face=\"A>B\" size=\"10\">F</font> <fade #f00,#0f0>fade</fade> <alt #f00,#0f0>alt</alt>"));
        assertEquals("hex link sp!", p.render("<#ff0000>hex <a href=\"u\">link</a> <span style=\"x\">sp</span>!"));
        assertEquals("a\nb", p.render("a<br>b"));
        // Text that does not form a recognised tag stays as typed, including a lone '<' at the
        // end.
        assertEquals("a < b <3 x<y>z tail<", p.render("a < b <3 x<y>z tail<"));
    }

    @Test(timeout = 10000)
    public void r_smileyCodesDrawAsIconsTheLongestFirst() {
        MessageItem item = new MessageItem("al", "", "a:)) >:) :-((:x", false);
        List<Object> drawn = new ArrayList<>();
        // Records each drawn string, and each drawn image as its index in smileIcons. All other
        // calls are ignored.
        Graphics g = new Graphics() {
            public void setColor(int rgb) {
            }

            public void setFont(javax.microedition.lcdui.Font font) {
            }

            public void fillRect(int x, int y, int w, int h) {
            }

            public void drawImage(Image img, int x, int y, int anchor) {
                drawn.add(java.util.Arrays.asList(FrameRenderer.smileIcons).indexOf(img));
            }

            public void drawString(String s, int x, int y, int anchor) {
                drawn.add(s);
            }
        };
        item.paint(g, 0, 0, 0, 0, null);
        // ":))" is drawn as one icon, not ":)" followed by ")". The text between smileys is drawn
        // as separate strings, including the empty one between ":-((" and ":x".
        assertEquals("[al:,  a, 20,  , 18,  , 19, , 7]", drawn.toString());
        // a sheet the icons can't be cut from: the smileys stay text, and the line is drawn to its end
        FrameRenderer.smileSheet = Image.createImage(1, 1);
        java.util.Arrays.fill(FrameRenderer.smileIcons, null);
        drawn.clear();
        try {
            new MessageItem("al", "", "a :) b :(", false).paint(g, 0, 0, 0, 0, null);
        } finally {
            // Resetting the sheet in finally keeps later painting unaffected even if this paint
            // throws.
            FrameRenderer.smileSheet = null;
        }
        // With no icons, everything from the first smiley onward is drawn as a single string.
        assertEquals("[al:,  a , :) b :(]", drawn.toString());
    }
}
