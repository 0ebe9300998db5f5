/*
 * Drives conference invitations end to end. Bob uses the emulated phone, while alice and carol are
 * bare protocol clients (Peer) on the local server. The tests run in name order and share the one
 * login made in boot, so each test leaves the phone back on the contact list (screen 1) for the
 * next. Effects bob sends are checked by awaiting the packets the peers receive. Effects a peer
 * sends are polled for on the phone's screens and in its conversation list.
 */
package yamee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static yamee.Phone.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Yamee;
import unnamed.ContactList;
import unnamed.KeyValueTable;
import unnamed.ScreenCanvas;

/** Conferences: bob is the Yamee user, alice and carol are peers on the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConferenceTest {
    /**
     * Both are logged in once in boot and kept for all tests; alice sends the invitation that
     * tests b and c use.
     */
    private static Peer alice, carol;

    @BeforeClass
    public static void boot() throws Exception {
        startServer();
        start();
        alice = Peer.login("alice", "alice123");
        carol = Peer.login("carol", "carol123");
        login("bob", "bob123");
        // Screen 1 is the contact list, and "(2/2)" appears only once both peers are seen online,
        // so every test starts with their presence known.
        waitFor(() -> screenId() == 1 && shows("Friends (2/2)"), 10000);
    }

    private static String title() throws Exception {
        // Reads the private scroll buffer that holds the title bar's text.
        java.lang.reflect.Field f = ScreenCanvas.class.getDeclaredField("scrollBuffer");
        f.setAccessible(true);
        return f.get(canvas()).toString();
    }

    private static boolean chatShows(String room, String text) {
        // A conference window is named "Thảo luận:" followed by the room; a negative index means
        // no such window is open.
        int i = Yamee.indexOfConversation("Thảo luận:" + room);
        return i >= 0 && texts(Yamee.conversations[i]).contains(text);
    }

    /** The peer inviter's invitation reaches Yamee as a dialog; returns the room. */
    private static String invited(String room) throws Exception {
        // Service 0x18 is the invitation: key 57 carries the room, 58 the message, and each 52 one
        // invited member.
        alice.send(0x18, "1", "alice", "50", "alice", "57", room, "52", "bob", "52", "carol", "58", "Vao day");
        waitFor(() -> ScreenCanvas.getOverlay() != null, 5000);
        assertEquals("Thảo luận được mời từ alice", ScreenCanvas.getOverlay().getName());
        assertEquals("Cho phép", screen().leftCommand.getLabel());
        assertEquals("Không cho", screen().rightCommand.getLabel());
        return room;
    }

    @Test
    public void a_invitingMarksBuddiesAndSendsTheSubjectJoinsAndDeclinesAreTold() throws Exception {
        ContactList list = (ContactList) screen();
        menu(true, "Mời thảo luận");
        // The menu item switches the list into selection mode for an invitation, with a default
        // subject in the first field.
        assertTrue(list.inConference);
        assertEquals("Select contacts to invite for conference", title());
        assertEquals("Tham gia thao luan", field(0).getText());
        assertTrue(shows("Tiêu đề : "));
        right(); // Lùi
        // The back key leaves selection mode and removes the subject field again.
        assertFalse(list.inConference);
        assertFalse(shows("Tiêu đề : "));

        menu(true, "Mời thảo luận");
        fill(0, "Hop nhom");
        focus("alice");
        // Select on a focused buddy marks it for the invitation.
        fire();
        focus("carol");
        fire();
        left(); // OK
        // Both invitations name bob in key 50 and carry the same room name, which the phone
        // generates.
        KeyValueTable toAlice = alice.await(0x18, "50=bob");
        KeyValueTable toCarol = carol.await(0x18, "50=bob");
        assertEquals("Hop nhom", toAlice.getFirstValue("58"));
        String room = toAlice.getFirstValue("57");
        assertEquals(room, toCarol.getFirstValue("57"));
        assertFalse(list.inConference);

        // the inviter's window opens when the first member joins
        alice.send(0x19, "1", "alice", "3", "alice", "57", room);
        // The join (0x19), decline (0x1a) and leave (0x1b) notices each appear as a line in the
        // same conference window.
        waitFor(() -> chatShows(room, "alice đã tham gia thảo luận"), 5000);
        carol.send(0x1a, "1", "carol", "3", "carol", "57", room, "14", "");
        waitFor(() -> chatShows(room, "carol không tham gia thảo luận"), 5000);
        alice.send(0x1b, "1", "alice", "3", "alice", "57", room);
        waitFor(() -> chatShows(room, "alice đã rời thảo luận"), 5000);
        menu(true, "Đóng lại");
        waitFor(() -> screenId() == 1, 5000);
    }

    @Test
    public void b_acceptingOpensTheRoomWhoseMessagesReachEveryMemberAndClosingLeavesIt() throws Exception {
        String room = invited("alice-1");
        carol.send(0x19, "1", "carol", "3", "carol", "57", room);
        // Waiting until alice sees carol's join orders that join before bob's acceptance on the
        // server.
        alice.await(0x19, "53=carol"); // carol is in the room before bob
        left(); // Cho phép
        // Screen 3 is a conversation, here titled with the conference's name.
        waitFor(() -> screenId() == 3 && screen().text.equals("Thảo luận:" + room), 5000);
        assertEquals(null, ScreenCanvas.getOverlay());
        alice.await(0x19, "53=bob");
        carol.await(0x19, "53=bob");

        // Service 0x1d is a conference message, with key 57 the room, 3 the sender and 14 the
        // text.
        carol.send(0x1d, "1", "carol", "57", room, "3", "carol", "14", "xin chao", "97", "1");
        waitFor(() -> shows("carol: xin chao"), 5000);
        type("chao ca nha");
        fire();
        // Each await removes the packet it matches, so alice and carol each prove that their own
        // copy arrived.
        assertEquals("chao ca nha", alice.await(0x1d, "3=bob").getFirstValue("14"));
        assertEquals("chao ca nha", carol.await(0x1d, "3=bob").getFirstValue("14"));
        assertTrue(shows("bob: chao ca nha"));

        menu(true, "Đóng lại");
        // Closing the window sends every remaining member a leave (0x1b) that names bob in key 56.
        alice.await(0x1b, "56=bob");
        carol.await(0x1b, "56=bob");
        assertEquals(-1, Yamee.indexOfConversation("Thảo luận:" + room));
        assertEquals(1, screenId());
    }

    @Test
    public void c_decliningTellsTheOthersAndOpensNothing() throws Exception {
        String room = invited("alice-2");
        right(); // Không cho
        // The decline (0x1a) names bob in key 54 and carries the room back in key 57.
        assertEquals(room, alice.await(0x1a, "54=bob").getFirstValue("57"));
        assertEquals(null, ScreenCanvas.getOverlay());
        assertEquals(-1, Yamee.indexOfConversation("Thảo luận:" + room));
        assertEquals(1, screenId());
    }
}
