/*
 * Starts the app with its port set to deadPort(), so that no server answers. It then checks the
 * login screen, the Cài đặt and Tác giả screens opened from its menu, and the form's input checks.
 * The zz prefix, together with name ordering, runs the Thoát test last, because that test destroys
 * the MIDlet.
 */
package yamee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static yamee.Phone.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Yamee;

/** The start: Yamee runs in MicroEmulator, shows the login screen, and its menu and form checks work. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    @BeforeClass
    public static void boot() throws Exception {
        port = deadPort();
        start();
    }

    @Test
    public void startsOnTheLoginScreenAndItsMenuOpensEachScreen() {
        waitFor(() -> screenId() == 0, 5000);
        assertEquals("Đăng nhập", screen().text);
        assertTrue(shows("Nick Yahoo của bạn") && shows("Mật khẩu") && shows("Ghi nhớ"));
        menu(true, "Cài đặt");
        assertEquals(2, screenId());
        left(); // OK
        assertEquals(0, screenId());
        menu(true, "Tác giả");
        assertEquals(5, screenId());
        assertTrue(shows("Yamee"));
        right();
        assertEquals(0, screenId());
    }

    @Test
    public void loginFormMistakesAreShown() {
        fill(0, "");
        fill(1, "");
        // Empty fields stop the login with the required-field message.
        menu(true, "Đăng nhập");
        assertTrue(shows("Please fill the required field"));
        fill(0, "bob smith");
        fill(1, "secret");
        menu(true, "Đăng nhập");
        // A space in the nick is refused before any connection, so the screen stays at 0.
        assertTrue(shows("Khong cho phep dau de khoang trang"));
        assertEquals(0, screenId());
    }

    @Test
    public void zzThoatEndsTheMidlet() {
        Yamee yamee = Yamee.getInstance();
        menu(true, "Thoát");
        // the emulator drops a destroyed MIDlet's context
        waitFor(() -> org.microemu.MIDletBridge.getMIDletContext(yamee) == null, 5000);
    }
}
