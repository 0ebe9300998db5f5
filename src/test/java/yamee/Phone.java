package yamee;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import main.Yamee;
import unnamed.KeyCodes;
import unnamed.Menu;
import unnamed.Menu2;
import unnamed.MessageScreen;
import unnamed.ScreenCanvas;
import unnamed.Widget;

/** Test helper: the stand-in server and the real MIDlet in MicroEmulator's headless mode, driven by keys. */
public final class Phone {
    public static int port;
    private static Process server;

    /** Starts the stand-in YMSG server (stubs/) on a free port. */
    public static void startServer() throws Exception {
        // port is 0 on the first start, so the server picks a free one; later starts reuse the
        // port read back below, which the MIDlet's server setting already holds.
        server = new ProcessBuilder("java", "-cp", "target/classes", "stubs/YmsgServer.java", "stubs/accounts.txt", String.valueOf(port))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the server prints its ready line, so no client connects before the socket
        // is bound.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // The port follows the last ':' of that line.
        port = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1).trim());
        // Kills the server if the JVM ends without stopServer.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
    }

    public static void stopServer() throws InterruptedException {
        server.destroy();
        // Waits for the process to end so its port is free for the next startServer or for a test
        // that binds it itself.
        server.waitFor();
    }

    /** A port where nothing listens. */
    public static int deadPort() throws Exception {
        // The socket closes on return, so the port has no listener but was free a moment ago.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Starts Yamee headless with its server setting pointed at the stand-in; waits for its first screen. */
    public static void start() throws Exception {
        File jad = new File("target/test-yamee.jad");
        try (FileWriter w = new FileWriter(jad)) {
            w.write("MIDlet-Name: Yamee\nMIDlet-Version: 1.0\nMIDlet-Vendor: Yamee\nMIDlet-1: Yamee, /logo.png, main.Yamee\n"
                    + "Yamee-Server: socket://127.0.0.1:" + port + "\n");
        }
        // Record stores live in memory, so they last only as long as this JVM and survive
        // restart() but not a new run.
        org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "main.Yamee",
                "--propertiesjad", jad.getPath() });
        // The first screen exists and the canvas is not paused before any key is sent.
        waitFor(() -> Yamee.getScreens() != null && !ScreenCanvas.paused, 10000);
        // a phone with a qwerty keypad: letters type straight into the fields
        KeyCodes.enterSeen = true;
    }

    public static ScreenCanvas canvas() {
        return Yamee.getScreens();
    }

    public static MessageScreen screen() {
        return canvas().currentScreen();
    }

    public static int screenId() {
        return canvas().currentScreenId();
    }

    /**
     * Press and release as one key on the event thread, then 30 ms for the MIDlet to react before
     * the next key.
     */
    public static void key(int code) {
        onEventThread(() -> {
            canvas().keyPressed(code);
            canvas().keyReleased(code);
        });
        pause(30);
    }

    /**
     * Runs r on the emulator's event thread, where the phone delivers its keys, and waits for it (a repaint asked
     * from another thread can meet MicroEmulator's own event thread clearing its pending paint, and fail).
     */
    public static void onEventThread(Runnable r) {
        // Exceptions thrown by r are rethrown on the test thread; a run longer than 10 s ends in a
        // RuntimeException wrapping the timeout.
        java.util.concurrent.CompletableFuture<Void> done = new java.util.concurrent.CompletableFuture<>();
        Yamee.getDisplay().callSerially(() -> {
            try {
                r.run();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        try {
            done.get(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            // Each char goes in as its own key code; this types letters only because start() set
            // enterSeen.
            key(text.charAt(i));
        }
    }

    public static void left() {
        key(KeyCodes.softKey1);
    }

    public static void right() {
        key(KeyCodes.softKey2);
    }

    public static void fire() {
        key(KeyCodes.selectKey);
    }

    public static void down() {
        key(keyFor(Canvas.DOWN));
    }

    public static void up() {
        key(keyFor(Canvas.UP));
    }

    /**
     * Maps a Canvas game action to this canvas's key code.
     */
    public static int keyFor(int action) {
        return canvas().getKeyCode(action);
    }

    /** Moves the focus of the current screen (up, then down) to the first widget that matches. */
    public static Widget seek(java.util.function.Predicate<Widget> match) {
        // The screen is read once; if a key changes the screen, the search keeps looking at the
        // old list.
        Menu2 list = screen();
        // last starts at -2 so the first up always runs; stops once up no longer moves the focus
        // (the top), or after 60 presses.
        for (int last = -2, i = 0; i < 60 && list.focusIndex != last; i++) {
            last = list.focusIndex;
            up();
        }
        // At most 60 downs from the top; a widget further down is not reached.
        for (int i = 0; i < 60; i++) {
            Widget w = list.getFocusedContent();
            if (w != null && match.test(w)) {
                return w;
            }
            down();
        }
        throw new AssertionError("not found in " + texts(list));
    }

    /** Moves the focus to the first widget whose text starts with label. */
    public static void focus(String label) {
        seek(w -> w.text.startsWith(label));
    }

    /** Opens the soft-key menu on the left (or right) and chooses the items of path, submenus first. */
    public static void menu(boolean leftMenu, String... path) {
        MessageScreen s = screen();
        if (leftMenu) {
            left();
        } else {
            right();
        }
        // The menu is taken from the screen shown before the soft key was pressed.
        Menu m = leftMenu ? s.leftButton : s.rightButton;
        for (int p = 0; p < path.length; p++) {
            Menu current = m;
            // Only moves down, at most 40 steps, from the item focused when the menu opens.
            for (int i = 0; i < 40; i++) {
                Widget w = current.getFocusedContent();
                if (w != null && w.text.equals(path[p])) {
                    break;
                }
                // Sent to the menu itself, not the canvas, so the open menu takes the key; there
                // is no pause between these steps.
                onEventThread(() -> current.processKey(keyFor(Canvas.DOWN)));
            }
            Widget w = current.getFocusedContent();
            if (w == null || !w.text.equals(path[p])) {
                throw new AssertionError("no menu item " + path[p] + " in " + texts(current));
            }
            // Every item but the last must be a submenu item, or the cast below throws.
            if (p < path.length - 1) {
                fire();
                m = ((unnamed.SubmenuItem) w).submenu;
            } else {
                fire();
            }
        }
    }

    /**
     * Each non-null item's text ends with " | ", trailing one included; tests compare against that
     * exact form.
     */
    public static String texts(Menu2 list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getItemCount(); i++) {
            Widget w = list.getItem(i);
            if (w != null) {
                b.append(w.text).append(" | ");
            }
        }
        return b.toString();
    }

    /**
     * The condition runs on the test thread every 50 ms; a timeout names the screen id and its
     * texts.
     */
    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on screen " + screenId() + ": " + texts(screen()));
            }
            pause(50);
        }
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Moves the focus down to the n-th text field (0 = first) of the current screen. */
    public static unnamed.ChatInput field(int n) {
        // Fields are counted in item order; with fewer than n+1 fields target stays null, and seek
        // then fails after 60 steps.
        Menu2 list = screen();
        int count = 0;
        Widget target = null;
        for (int i = 0; i < list.getItemCount() && target == null; i++) {
            if (list.getItem(i) instanceof unnamed.ChatInput && count++ == n) {
                target = list.getItem(i);
            }
        }
        Widget field = target;
        return (unnamed.ChatInput) seek(w -> w == field);
    }

    /** Replaces the text of the n-th field, with the clear key and then the keypad. */
    public static void fill(int n, String text) {
        unnamed.ChatInput f = field(n);
        while (f.getText().length() > 0) {
            key(KeyCodes.clearKey);
        }
        type(text);
    }

    /** Fills the login screen and presses Đăng nhập. */
    public static void login(String user, String password) {
        // Screen 0 is the login screen.
        waitFor(() -> screenId() == 0, 5000);
        fill(0, user);
        fill(1, password);
        // once the phone has shown its own clear key, Đăng nhập is the right soft key instead of a menu item
        if (screen().rightCommand != null && screen().rightCommand.getLabel().equals("Đăng nhập")) {
            right();
        } else {
            menu(true, "Đăng nhập");
        }
    }

    /** Đăng xuất from the list's menu, back on the login screen. */
    public static void logout() {
        menu(false, "Đăng xuất");
        waitFor(() -> screenId() == 0, 5000);
    }

    /** Whether a widget of the current screen shows that text. */
    public static boolean shows(String text) {
        return texts(screen()).contains(text);
    }

    /** Types text into the full-screen editor (TextBox) now shown and presses its command with that label. */
    public static void textBox(String text, String label) throws Exception {
        waitFor(() -> Yamee.getDisplay().getCurrent() instanceof javax.microedition.lcdui.TextBox, 5000);
        javax.microedition.lcdui.Displayable box = Yamee.getDisplay().getCurrent();
        ((javax.microedition.lcdui.TextBox) box).setString(text);
        // Reads MicroEmulator's non-public command list and listener of the Displayable through
        // reflection.
        java.lang.reflect.Method commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
        java.lang.reflect.Method listener = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        // The first command whose label matches is used; its action runs on the event thread, as a
        // key would.
        for (Object c : (java.util.Vector<?>) commands.invoke(box)) {
            if (((javax.microedition.lcdui.Command) c).getLabel().equals(label)) {
                javax.microedition.lcdui.CommandListener l = (javax.microedition.lcdui.CommandListener) listener.invoke(box);
                onEventThread(() -> l.commandAction((javax.microedition.lcdui.Command) c, box));
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /** Starts the MIDlet again in the same emulator (after Thoát), with the same record stores. */
    public static void restart() {
        // The old instance is kept so the wait below can tell the new MIDlet has started.
        Yamee old = Yamee.getInstance();
        ((org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // enterSeen is set again as in start().
        waitFor(() -> Yamee.getInstance() != old && Yamee.getScreens() != null && !ScreenCanvas.paused, 10000);
        KeyCodes.enterSeen = true;
    }
}
