/*
 * Runs the app as bob against a local test server, with dave and carol logged in as protocol
 * peers. It checks adding and removing buddies, and both answers to an add request. Tests run in
 * name order and share the app's state, so each one sees the buddy list the earlier ones left.
 */
package yamee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static yamee.Phone.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ScreenCanvas;

/** Adding and removing buddies, and answering add requests, as bob with dave and carol on the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AddBuddyTest {
    private static Peer dave;
    private static Peer carol;

    @BeforeClass
    public static void boot() throws Exception {
        startServer();
        start();
        dave = Peer.login("dave", "dave123");
        carol = Peer.login("carol", "carol123");
        // bob logs in only after both peers are online. The wait ends on the list screen (id 1)
        // once it shows the row "Work (1/1)".
        login("bob", "bob123");
        waitFor(() -> screenId() == 1 && shows("Work (1/1)"), 10000);
    }

    /**
     * Returns the name of the overlay on screen, which for these dialogs is its prompt text, or
     * null when no overlay is shown.
     */
    private static String dialog() {
        return ScreenCanvas.getOverlay() == null ? null : ScreenCanvas.getOverlay().getName();
    }

    /** dave takes bob off his list and asks again (with a message, or none). */
    private static void daveAsks(String message) throws Exception {
        dave.send(0x84, "1", "dave", "7", "bob", "65", "Work");
        dave.send(0x83, "1", "dave", "7", "bob", "65", "Work", "14", message);
        // The prompt quotes the request's message on a second line only when a message was sent.
        String asked = "dave muốn thêm nick bạn" + (message.isEmpty() ? "" : "\n\"" + message + "\"");
        waitFor(() -> asked.equals(dialog()), 5000);
    }

    @Test
    public void a_themNickAddsTheBuddyToTheGroupOnTheServer() throws Exception {
        menu(true, "Thêm/Xóa nick", "Thêm nick");
        assertEquals(4, screenId());
        fill(0, "carol");
        fill(1, "Best");
        left(); // OK
        // The test server must forward bob's add to carol with field 3 naming bob.
        carol.await(0x0f, "3=bob");
        waitFor(() -> shows("Best (1/1) | carol | "), 5000);
        assertEquals(1, screenId());
    }

    @Test
    public void b_xoaNickRemovesTheBuddyAfterAskingButNotAGroupRow() {
        focus("dave");
        menu(true, "Thêm/Xóa nick", "Xóa nick");
        assertEquals("dave sẽ bị xóa đi, bạn có chắc không?", dialog());
        right(); // Hủy
        assertNull(dialog());
        menu(true, "Thêm/Xóa nick", "Xóa nick");
        left(); // Xóa
        waitFor(() -> shows("Work (0/0) | Best"), 5000);
        // Xóa nick on a group row shows no prompt and removes nothing. Afterwards carol is still
        // listed under both Friends and Best.
        focus("Best");
        menu(true, "Thêm/Xóa nick", "Xóa nick");
        assertNull(dialog());
        assertEquals("Friends (1/2) | alice | carol | Work (0/0) | Best (1/1) | carol | ", texts(screen()));
    }

    @Test
    public void c_choPhepOpensTheAddScreenUnlessTheRequesterIsInAGroup() throws Exception {
        daveAsks("");
        left(); // Cho phép
        waitFor(() -> screenId() == 4, 5000);
        assertEquals("dave", field(0).getText());
        fill(1, "Work");
        left();
        waitFor(() -> shows("Work (1/1) | dave | "), 5000);
        // dave is now in Work, so Cho phép opens no add screen and the list screen stays.
        daveAsks("hi");
        left();
        // There is no change to wait for, so a fixed pause gives the app time before checking that
        // nothing happened.
        pause(500);
        assertEquals(1, screenId());
        assertNull(dialog());
    }

    @Test
    public void d_khongChoTellsTheRequesterWhoseYameeShowsTheRefusal() throws Exception {
        daveAsks("");
        right(); // Không cho
        assertNull(dialog());
        // Refusing must reach dave as a packet naming bob in field 3.
        dave.await(0x86, "3=bob");
        // and the other way: carol refuses bob's request
        carol.send(0x86, "1", "carol", "7", "bob", "14", "");
        // When carol refuses bob's own request, bob sees a notice dialog that only Lùi closes.
        waitFor(() -> "carol không cho bạn thêm nick".equals(dialog()), 5000);
        right(); // Lùi
        assertNull(dialog());
        assertEquals(1, screenId());
    }
}
