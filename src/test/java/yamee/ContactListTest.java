/*
 * Checks the contact list as bob, with alice logged in through Peer and carol joining later in one
 * test. It covers group rows with their online/total counts, presence and status icons, hiding
 * offline buddies, opening and closing groups, check marks, the status screen and the profile
 * dialog. The tests run in name order on one shared session, so each ends on screen 1, and later
 * tests rely on earlier ones, for example on alice being Available again after c. Rows and icons
 * are read through reflection on private fields. Changes a peer sends are awaited by polling,
 * without pressing keys.
 */
package yamee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static yamee.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.FrameRenderer;
import unnamed.IconItem;
import unnamed.ScreenCanvas;
import unnamed.Widget;

/** The contact list, live presence, status and profile, as bob with alice (and carol) on the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactListTest {
    private static Peer alice;

    @BeforeClass
    public static void boot() throws Exception {
        startServer();
        start();
        alice = Peer.login("alice", "alice123");
        login("bob", "bob123");
        waitFor(() -> screenId() == 1 && shows("Friends (1/2)"), 10000);
        // Waiting for alice's 0x01 packet that names bob in key 7 consumes it here, so the same
        // await in test g cannot match this early packet.
        alice.await(0x01, "7=bob");
    }

    /** The title bar's text: title and status as the ticker was given them. */
    private static String title() {
        // String.valueOf turns an unset buffer into "null" instead of throwing, so waitFor
        // conditions can keep polling.
        return String.valueOf(get(canvas(), ScreenCanvas.class, "scrollBuffer"));
    }

    private static Object get(Object o, Class<?> c, String name) {
        try {
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // Reflection errors are rethrown unchecked so the helper can be called inside the
            // lambdas given to waitFor.
            throw new RuntimeException(e);
        }
    }

    /** The row of that buddy or group (null while the list is being rebuilt). */
    private static IconItem row(String label) {
        // Screen 1 is read directly, which works even while another screen is in front, as in test
        // b.
        unnamed.Menu2 list = canvas().getScreen(1);
        for (int i = 0; i < list.getItemCount(); i++) {
            Widget w = list.getItem(i);
            // Buddies match by exact name and groups by name followed by " (", so "Work" finds
            // "Work (0/1)" but not a buddy named "Workman".
            if (w != null && (w.text.equals(label) || w.text.startsWith(label + " ("))) {
                return (IconItem) w;
            }
        }
        return null;
    }

    /** Whether the row shows icon n (2 group closed, 3 group open, 4 offline, 5 online, 6 busy, 7 idle). */
    private static boolean icon(String label, int n) {
        IconItem row = row(label);
        // Icons are compared with ==, so the check holds only when the row keeps the very object
        // that loadIcon returns.
        return row != null && get(row, IconItem.class, "icon") == FrameRenderer.loadIcon(n);
    }

    private static boolean checkable(String label) {
        // The row must exist; the unboxed field tells whether a check box is drawn next to it.
        return (Boolean) get(row(label), IconItem.class, "checkable");
    }

    @Test
    public void a_theListShowsGroupsWithCountsBuddiesWithTheirStateAndTheFocusInTheTitle() {
        // Counts read online/total: Friends has alice online and carol offline, giving 1/2, and
        // Work's only buddy, dave, is offline, giving 0/1.
        assertEquals("Friends (1/2) | alice | carol | Work (0/1) | dave | ", texts(screen()));
        assertTrue(icon("Friends", 3) && icon("alice", 5) && icon("carol", 4) && icon("dave", 4));
        focus("alice");
        // A focused buddy puts "name :status" in the title bar, and a focused group puts "Nhóm
        // :name".
        assertEquals("alice :Available", title());
        focus("Work");
        assertEquals("Nhóm :Work", title());
    }

    @Test
    public void b_presenceChangesTheListWithoutAKey() throws Exception {
        focus("carol");
        Peer carol = Peer.login("carol", "carol123");
        // Carol's login alone, with no key pressed, must raise the count, change her icon and
        // refresh the title of the focused row.
        waitFor(() -> shows("Friends (2/2)") && icon("carol", 5) && title().equals("carol :Available"), 5000);
        // Service 0x03 with code 99 sets the custom text in key 19, and key 47 set to 1 shows it
        // as busy (icon 6).
        carol.send(0x03, "10", "99", "19", "Đang họp", "47", "1");
        waitFor(() -> icon("carol", 6) && title().equals("carol :Đang họp"), 5000);
        // another screen's title is left alone
        menu(false, "Tác giả");
        carol.send(0x04, "10", "0");
        waitFor(() -> icon("carol", 5), 5000);
        // The pause gives a stray title update time to appear before the empty title is asserted.
        pause(200);
        assertEquals("", title());
        right();
        // Closing carol's socket ends her session, so she drops back to offline and the count back
        // to 1/2.
        carol.close();
        waitFor(() -> shows("Friends (1/2)") && icon("carol", 4) && title().equals("carol :Offline"), 5000);
    }

    @Test
    public void c_statusCodesShowTheirTextAndIcon() throws Exception {
        focus("alice");
        alice.send(0x03, "10", "4");
        // Code 4 maps to "Not at desk" with the busy icon; an unknown code such as 999 falls to
        // Idle with icon 7.
        waitFor(() -> icon("alice", 6) && title().equals("alice :Not at desk"), 5000);
        alice.send(0x03, "10", "999");
        waitFor(() -> icon("alice", 7) && title().equals("alice :Idle"), 5000);
        // This is the custom-status packet from b, but with key 47 at 0, so the text shows with
        // the online icon instead of the busy one.
        alice.send(0x03, "10", "99", "19", "Rảnh", "47", "0");
        waitFor(() -> icon("alice", 5) && title().equals("alice :Rảnh"), 5000);
        // Service 0x04 with code 0 restores Available, the state the later tests expect alice in.
        alice.send(0x04, "10", "0");
        waitFor(() -> icon("alice", 5) && title().equals("alice :Available"), 5000);
    }

    @Test
    public void d_keyZeroAndTheMenuHideAndShowOfflineBuddies() {
        // The 0 key toggles hiding of offline buddies; carol and dave vanish while the group rows
        // keep their counts.
        key('0');
        assertEquals("Friends (1/2) | alice | Work (0/1) | ", texts(screen()));
        key('0');
        assertEquals("Friends (1/2) | alice | carol | Work (0/1) | dave | ", texts(screen()));
        menu(false, "Ẩn nick Offline");
        assertEquals("Friends (1/2) | alice | Work (0/1) | ", texts(screen()));
        menu(false, "Hiện nick Offline");
        assertEquals("Friends (1/2) | alice | carol | Work (0/1) | dave | ", texts(screen()));
    }

    @Test
    public void e_leftRightAndSelectCloseAndOpenTheFocusedGroup() {
        focus("carol");
        // Left on a buddy closes the group that contains it and changes its icon to 2; right
        // reopens it.
        key(keyFor(Canvas.LEFT));
        assertEquals("Friends (1/2) | Work (0/1) | dave | ", texts(screen()));
        assertTrue(icon("Friends", 2));
        key(keyFor(Canvas.RIGHT));
        assertEquals("Friends (1/2) | alice | carol | Work (0/1) | dave | ", texts(screen()));
        focus("Work");
        // Select on a group row toggles it, here closing Work, which hides dave.
        fire();
        assertEquals("Friends (1/2) | alice | carol | Work (0/1) | ", texts(screen()));
        // the counts go on counting closed groups and hidden offline buddies
        focus("Friends");
        fire();
        key('0');
        // With Friends closed and offline buddies hidden, both counts stay as before because they
        // count every member.
        assertEquals("Friends (1/2) | Work (0/1) | ", texts(screen()));
        key('0');
        // These steps undo the previous ones, leaving the list fully open for the next tests.
        fire();
        focus("Work");
        fire();
        assertEquals("Friends (1/2) | alice | carol | Work (0/1) | dave | ", texts(screen()));
    }

    @Test
    public void f_marksShowCheckBoxesThatSelectToggles() throws Exception {
        assertFalse(checkable("alice"));
        // The # key shows check boxes on every buddy row, and select then toggles the focused
        // row's mark.
        key('#');
        assertTrue(checkable("alice") && checkable("dave"));
        focus("carol");
        fire();
        assertTrue(row("carol").checked);
        fire();
        assertFalse(row("carol").checked);
        fire();
        // Hiding the check boxes also clears the mark that the third select put on carol.
        key('#');
        assertFalse(checkable("carol") || row("carol").checked);
        menu(false, "Hiện đánh dấu");
        assertTrue(checkable("carol"));
        menu(false, "Ẩn đánh dấu");
        assertFalse(checkable("carol"));
        assertEquals(1, screenId());
    }

    private static void chooseStatus(String choice) {
        menu(true, "Đổi Status");
        // Screen 6 is the status chooser; select on a row applies that status and returns to the
        // list.
        assertEquals(6, screenId());
        focus(choice);
        fire();
    }

    @Test
    public void g_theStatusScreenSetsTheStatusThatTheOtherAccountSees() throws Exception {
        menu(true, "Đổi Status");
        assertTrue(shows("Status Hiện tại: Available"));
        down();
        down();
        right(); // Hủy
        assertEquals(1, screenId());
        // built anew at each opening, the screen starts again on its first row
        menu(true, "Đổi Status");
        // A focus index of 0, after moving down twice and cancelling, shows the screen was built
        // anew rather than reused.
        assertEquals(0, screen().focusIndex);
        right();
        chooseStatus("Out to lunch");
        assertEquals(1, screenId());
        // Out to lunch reaches alice as a 0x03 status with code 8; Invisible reaches her as bob
        // going offline (0x02), and Available as bob coming online (0x01).
        alice.await(0x03, "10=8");
        chooseStatus("Invisible");
        alice.await(0x02, "7=bob");
        chooseStatus("Available");
        alice.await(0x01, "7=bob");
        // The custom busy row opens a full-screen editor, and its text goes out in key 19 with key
        // 47 set to 1.
        chooseStatus("<Viết status riêng (bận)>");
        textBox("Đang họp", "OK");
        assertEquals("1", alice.await(0x03, "19=Đang họp").getFirstValue("47"));
        waitFor(() -> screenId() == 1, 5000);
        menu(true, "Đổi Status");
        // The status screen then reports the custom text as the current status.
        assertTrue(shows("Status Hiện tại: Đang họp"));
        right();
    }

    @Test
    public void h_profileShowsTheIdAndStatusOrTheGroupUntilLui() {
        focus("alice");
        menu(true, "Xem Profile");
        // For a buddy, the dialog's name holds the ID and status on two lines; for a group, it
        // holds the group name and a trailing newline.
        assertEquals("ID : alice\nStatus : Available", ScreenCanvas.getOverlay().getName());
        right(); // Lùi
        assertNull(ScreenCanvas.getOverlay());
        focus("Work");
        menu(true, "Xem Profile");
        assertEquals("Tên nhóm : Work\n", ScreenCanvas.getOverlay().getName());
        right();
        assertNull(ScreenCanvas.getOverlay());
        assertEquals(1, screenId());
    }
}
