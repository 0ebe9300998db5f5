/*
 * Drives the app through logging in and out against a local YMSG server that the tests start and
 * stop at will, while Peer sessions stand in for buddies and watch the LOGON (0x01) and LOGOFF
 * (0x02) packets sent about bob. The tests run in name order and share one running app, its
 * settings and the server, so each test that stops the server starts it again before it ends. The
 * screen ids used are 0 for login, 1 for the contact list and 7 for the wait screen.
 */
package yamee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static yamee.Phone.*;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Yamee;
import unnamed.CheckBoxItem;
import unnamed.ContactList;
import unnamed.SettingsStore;

/** Logging in and out through the YMSG session against the stand-in server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionTest {
    @BeforeClass
    public static void boot() throws Exception {
        startServer();
        start();
    }

    /**
     * Brings the labelled check box to the wanted state, firing only when it differs, so calling
     * it twice with the same value changes nothing.
     */
    private static void check(String label, boolean on) {
        focus(label);
        if (((CheckBoxItem) screen().getFocusedContent()).checked != on) {
            fire();
        }
    }

    @Test
    public void a_loginErrorsComeBackToTheLoginScreenWithTheReason() throws Exception {
        login("bob", "wrong");
        waitFor(() -> shows("Sai mật khẩu"), 10000);
        assertEquals(0, screenId());
        // A failed login leaves no stored password.
        assertEquals("", Yamee.password);
        login("nobody", "secret");
        waitFor(() -> shows("Nick không tồn tại"), 10000);
        // With nothing listening, the third login can only fail to connect, and the app stays on
        // the login screen.
        stopServer();
        login("bob", "bob123");
        waitFor(() -> shows("Không kết nối được máy chủ"), 10000);
        assertEquals(0, screenId());
        startServer();
    }

    @Test
    public void b_loginShowsTheListAndLogoutTellsTheBuddies() throws Exception {
        Peer alice = Peer.login("alice", "alice123");
        login("bob", "bob123");
        waitFor(() -> screenId() == 1, 10000);
        // Alice is told of bob through a LOGON packet whose key 7 carries his id.
        alice.await(0x01, "7=bob");
        waitFor(() -> shows("Friends (1/2)"), 5000);
        // Headers count online over listed buddies: Friends shows 1/2 because only alice of alice
        // and carol is logged in, and Work shows 0/1 for dave.
        assertEquals("Friends (1/2) | alice | carol | Work (0/1) | dave | ", texts(screen()));
        logout();
        alice.await(0x02, "7=bob");
        alice.close();
    }

    @Test
    public void c_hiddenLoginIsNotSeenByBuddies() throws Exception {
        Peer alice = Peer.login("alice", "alice123");
        check("Đăng nhập ẩn", true);
        login("bob", "bob123");
        waitFor(() -> screenId() == 1, 10000);
        // This gives any LOGON time to arrive, so the next assertion shows that none was sent.
        pause(500);
        assertFalse(alice.got(0x01, "7", "bob"));
        logout();
        // Hidden login is turned off again so later tests log in visibly.
        check("Đăng nhập ẩn", false);
        alice.close();
    }

    @Test
    public void d_cancelOnTheWaitScreenReturnsToLogin() throws Exception {
        // a server that takes the connection and never answers: the login waits until Hủy
        stopServer();
        try (ServerSocket silent = new ServerSocket(port)) {
            login("bob", "bob123");
            // The read blocks until the app sends its first bytes, so the wait screen is up before
            // the check.
            silent.accept().getInputStream().read(); // Yamee asks to log in
            assertEquals(7, screenId());
            right(); // Hủy
            waitFor(() -> screenId() == 0, 5000);
            assertFalse(shows("Không kết nối được máy chủ"));
        }
        startServer();
    }

    @Test
    public void e_autoReconnectLogsInAgainWhenTheLinkDrops() throws Exception {
        assertTrue(Yamee.config.autoReconnect);
        login("bob", "bob123");
        waitFor(() -> screenId() == 1, 10000);
        stopServer();
        waitFor(() -> screenId() == 7, 5000);
        // The server stays down longer than the first retry, so that retry fails and the app keeps
        // trying.
        pause(6000); // the first retry fails too
        startServer();
        waitFor(() -> screenId() == 1 && Yamee.connection.session != null, 20000);
        // without the option the login screen comes back
        Yamee.config.autoReconnect = false;
        stopServer();
        waitFor(() -> screenId() == 0, 5000);
        assertTrue(shows("Mất kết nối"));
        Yamee.config.autoReconnect = true;
        startServer();
        // Hủy while it tries again: the login screen, not the lost session, even after the next try
        login("bob", "bob123");
        waitFor(() -> screenId() == 1, 10000);
        stopServer();
        waitFor(() -> screenId() == 7, 5000);
        right();
        waitFor(() -> screenId() == 0, 5000);
        pause(5500);
        assertEquals(0, screenId());
        assertEquals(null, Yamee.connection.session);
        startServer();
    }

    @Test
    public void f_rememberedLoginIsFilledInAtTheNextStartWithoutItNot() {
        check("Ghi nhớ", false);
        login("bob", "bob123");
        waitFor(() -> screenId() == 1, 10000);
        // With Ghi nhớ off, no login record is written.
        assertEquals(null, SettingsStore.readRecord("sq_Login"));
        logout();
        check("Ghi nhớ", true);
        login("bob", "bob123");
        waitFor(() -> screenId() == 1, 10000);
        menu(false, "Thoát");
        restart();
        assertEquals(0, screenId());
        assertEquals("bob", field(0).getText());
        assertEquals("bob123", field(1).getText());
    }

    @Test
    public void g_autoLoginLogsInAtTheStart() {
        // Auto login stays on after this last test.
        check("Tự động đăng nhập", true);
        login("bob", "bob123");
        waitFor(() -> screenId() == 1, 10000);
        menu(false, "Thoát");
        restart();
        waitFor(() -> screenId() == 1 && screen() instanceof ContactList && shows("Friends"), 10000);
    }
}
