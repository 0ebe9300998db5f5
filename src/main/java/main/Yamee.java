package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ChatScreen2;
import unnamed.ConnectionManager;
import unnamed.ContactList;
import unnamed.Fonts;
import unnamed.KeyCodes;
import unnamed.LoginScreen;
import unnamed.MessageScreen;
import unnamed.PendingInvite;
import unnamed.ScreenCanvas;
import unnamed.Settings;
import unnamed.SettingsStore;
import unnamed.WaitScreen;
import unnamed.YameeTimerTask;

// MIDlet Yamee: khởi động, đăng nhập và các cửa sổ chat đang mở.
public final class Yamee extends MIDlet {
    /**
     * Loaded in startApp before anything reads it, so other code can rely on it only after the
     * first startApp.
     */
    public static Settings config;
    public static ConnectionManager connection = new ConnectionManager();
    public static String userName = "";
    public static String password = "";
    public static boolean active;
    /**
     * Index into conversations. removeConversation keeps it between 0 and length - 1, and at 0
     * when no window is left.
     */
    public static int currentIndex;
    // Các cửa sổ chat đang mở.
    public static ChatScreen2[] conversations = new ChatScreen2[0];

    private static Yamee instance;
    private static Display display;
    private static ScreenCanvas screens;
    private static Timer timer;
    /**
     * Set only by connectionLost when auto-reconnect is on. While it is true, connect() keeps
     * retrying on its own thread. reconnect() clears it, so a login the user starts fails once and
     * shows the reason.
     */
    private static boolean retrying;

    public static ScreenCanvas getScreens() {
        return screens;
    }

    public static Display getDisplay() {
        return display;
    }

    public static Yamee getInstance() {
        return instance;
    }

    protected final void startApp() {
        active = true;
        // startApp runs again after pauseApp on the same instance: show the canvas again and keep
        // the session.
        if (instance == this) {
            display.setCurrent(screens);
            return;
        }
        // Một MIDlet mới trong cùng máy ảo: bắt đầu lại từ đầu.
        ScreenCanvas.screens = new MessageScreen[9];
        ScreenCanvas.paused = true;
        clearConversations();
        instance = this;
        display = Display.getDisplay(this);
        KeyCodes.initKeys();
        config = SettingsStore.loadSettings();
        KeyCodes.enterSeen = config.qwertyKeypad;
        Settings.applyTheme(config.theme);
        Fonts.setUseSmallFonts(config.useSmallFonts);
        loadLogin();
        screens = new ScreenCanvas();
        display.setCurrent(screens);
        // Màn hình chào (/ff.png) trong lúc ScreenCanvas.paused.
        new Thread() {
            public final void run() {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
                // Auto-login needs both a saved nick and a saved password. Otherwise the login
                // screen (0) is shown.
                if (config.autoLogin && !isEmpty(userName) && !isEmpty(password)) {
                    reconnect();
                } else {
                    screens.pushScreen(0);
                }
                // Cleared only after the first real screen is pushed; EventWorker does not tick
                // while paused.
                ScreenCanvas.paused = false;
            }
        }.start();
    }

    protected final void pauseApp() {
        active = false;
    }

    protected final void destroyApp(boolean unconditional) {
        // The timer is cancelled before closing, so a pending task cannot open a new connection
        // afterwards.
        cancelReconnect();
        connection.close();
    }

    public final void quit() {
        destroyApp(true);
        notifyDestroyed();
    }

    // Lưu cài đặt và, khi "Ghi nhớ", nick và mật khẩu (record store sq_Login).
    public final void saveState() {
        SettingsStore.saveSettings(config);
        // With "remember" off, the stored login is deleted so loadLogin finds nothing on the next
        // start.
        if (!config.rememberLogin) {
            SettingsStore.deleteStore("sq_Login");
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            // Record layout: two writeUTF strings, nick then password, read back in this order by
            // loadLogin.
            output.writeUTF(userName);
            output.writeUTF(password);
            SettingsStore.writeStore(bytes.toByteArray(), "sq_Login");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No record leaves both fields "". An unreadable record is deleted so it does not fail again
     * on the next start.
     */
    private static void loadLogin() {
        byte[] data = SettingsStore.readRecord("sq_Login");
        if (data == null) {
            return;
        }
        try {
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            userName = input.readUTF();
            password = input.readUTF();
        } catch (Exception e) {
            SettingsStore.deleteStore("sq_Login");
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    // Đăng nhập ở nền, với màn hình chờ (màn hình 7, nút Hủy).
    public static void reconnect() {
        retrying = false;
        schedule(100L);
    }

    /**
     * Synchronized so two callers cannot create two timers. A new Timer is made after
     * cancelReconnect because a cancelled java.util.Timer cannot schedule again.
     */
    private static synchronized void schedule(long delay) {
        WaitScreen wait = (WaitScreen) screens.getScreen(7);
        wait.startWaiting("Đang kết nối..");
        screens.pushScreen(7);
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new YameeTimerTask(instance), delay);
    }

    // Đăng nhập; xong thì hiện danh sách (màn hình 1), lỗi thì quay về màn hình đăng nhập với lý do.
    public static void connect() {
        WaitScreen wait = (WaitScreen) screens.getScreen(7);
        while (true) {
            try {
                connection.open(userName, password, config.hiddenLogin);
                retrying = false;
                // Hủy trên màn hình chờ bỏ các lệnh của nó.
                if (wait.rightCommand == null) {
                    connection.close();
                    return;
                }
                wait.stopWaiting();
                screens.clearStack();
                ContactList list = (ContactList) screens.getScreen(1);
                list.refresh();
                screens.pushScreen(1);
                return;
            } catch (Exception e) {
                // Read before close(); a Cancel on the wait screen clears its rightCommand.
                boolean cancelled = wait.rightCommand == null;
                connection.close();
                // Tự kết nối lại: thử lại sau 5 giây trên chính luồng này, cho đến khi được hoặc người
                // dùng Hủy (timer của MicroEmulator không chạy task được đặt từ trong task của nó).
                if (retrying && !cancelled) {
                    try {
                        Thread.sleep(5000L);
                    } catch (InterruptedException ie) {
                    }
                    continue;
                }
                wait.stopWaiting();
                if (!cancelled) {
                    // Exceptions without a message fall back to toString().
                    String reason = e.getMessage() != null ? e.getMessage() : e.toString();
                    ((LoginScreen) screens.getScreen(0)).showMessage(reason, true);
                }
                return;
            }
        }
    }

    // Mất kết nối: tự kết nối lại, hoặc quay về màn hình đăng nhập.
    public static void connectionLost(String reason) {
        // The pushed screen 0 sits under the wait screen, so Cancel lands on login.
        if (config.autoReconnect) {
            retrying = true;
            // Hủy trên màn hình chờ quay về màn hình đăng nhập, không về phiên đã mất.
            screens.clearStack();
            screens.pushScreen(0, false);
            schedule(5000L);
        } else {
            cancelReconnect();
            screens.clearStack();
            ((LoginScreen) screens.getScreen(0)).showMessage(reason, false);
        }
    }

    // Đăng xuất: hủy lịch kết nối lại.
    public static void cancelReconnect() {
        if (timer != null) {
            timer.cancel();
            // Set to null so the next schedule() builds a fresh Timer.
            timer = null;
        }
    }

    // Áp dụng cài đặt (font, màu) cho mọi màn hình.
    public static void applySettings() {
        Fonts.setUseSmallFonts(config.useSmallFonts);
        for (int i = 0; i < conversations.length; i++) {
            conversations[i].refreshFonts();
        }
        for (int i = 0; i < ScreenCanvas.screens.length; i++) {
            if (ScreenCanvas.screens[i] != null) {
                ScreenCanvas.screens[i].setBackColor(Settings.panelColor);
                ScreenCanvas.screens[i].invalidate();
            }
        }
        screens.forcePaint = true;
    }

    // "Chạy ẩn": đưa MIDlet ra nền, phiên vẫn giữ.
    public static void runInBackground() {
        // A null Displayable asks the device to move the MIDlet to the background; the connection
        // stays open.
        display.setCurrent(null);
        active = false;
    }

    public static void clearConversations() {
        conversations = new ChatScreen2[0];
        currentIndex = 0;
        // Slot 3 holds the chat window on show; cleared so no stale window remains.
        ScreenCanvas.screens[3] = null;
    }

    public static int getConversationCount() {
        return conversations.length;
    }

    /**
     * Exact, case-sensitive match on target. Returns -1 when there is no window.
     */
    public static synchronized int indexOfConversation(String name) {
        for (int i = 0; i < conversations.length; i++) {
            if (conversations[i].target.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public static ChatScreen2 getCurrentConversation() {
        // Null when there are no windows, or the index is out of range.
        if (currentIndex < 0 || currentIndex >= conversations.length) {
            return null;
        }
        return conversations[currentIndex];
    }

    public static synchronized void selectConversation(int i) {
        if (i < 0 || i >= conversations.length) {
            return;
        }
        currentIndex = i;
        ScreenCanvas.screens[3] = conversations[i];
        screens.pushScreen(3);
    }

    // Cửa sổ chat kế tiếp (hoặc trước đó); từ danh sách thì mở cửa sổ hiện tại.
    public static void nextConversation(boolean forward) {
        if (conversations.length == 0) {
            return;
        }
        if (!forward) {
            selectConversation(currentIndex);
        } else {
            // Wraps around: with 3 windows, from index 2 it goes to 0.
            selectConversation((currentIndex + 1) % conversations.length);
        }
    }

    public static synchronized void removeConversation(String name) {
        int index = indexOfConversation(name);
        if (index < 0) {
            return;
        }
        // Example: removing index 1 of [a, b, c] copies a, then c into index 1, giving [a, c].
        ChatScreen2[] rest = new ChatScreen2[conversations.length - 1];
        System.arraycopy(conversations, 0, rest, 0, index);
        System.arraycopy(conversations, index + 1, rest, index, rest.length - index);
        conversations = rest;
        // Removing the last window gives length - 1 = -1, which the next check lifts to 0.
        if (currentIndex >= conversations.length) {
            currentIndex = conversations.length - 1;
        }
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        // Slot 3 follows the current window, and is null when none is left.
        ScreenCanvas.screens[3] = getCurrentConversation();
    }

    /**
     * An existing window is returned as is, so peer and setTarget apply only on the first open.
     * New windows are added at the end.
     */
    private static synchronized ChatScreen2 openConversation(String target, PendingInvite peer) {
        int index = indexOfConversation(target);
        if (index >= 0) {
            return conversations[index];
        }
        ChatScreen2 chat = new ChatScreen2(target);
        if (peer != null) {
            chat.setPeer(peer);
        }
        chat.setTarget(target, peer != null);
        ChatScreen2[] more = new ChatScreen2[conversations.length + 1];
        System.arraycopy(conversations, 0, more, 0, conversations.length);
        more[conversations.length] = chat;
        conversations = more;
        return chat;
    }

    // Buzz trong cửa sổ chat với target.
    public static void addMessage(String target, String sender, boolean incoming) {
        // A buzz is the text "<ding>" with the buzz flag, the same text Group sends and detects.
        addMessage(target, sender, "", "<ding>", null, incoming, true);
    }

    // Tin nhắn trong cửa sổ chat với target; text rỗng chỉ mở cửa sổ.
    public static void addMessage(String target, String sender, String text, boolean incoming) {
        addMessage(target, sender, "", text, null, incoming, false);
    }

    public static void addMessage(String target, String sender, String time, String text,
                                  PendingInvite peer, boolean incoming, boolean buzz) {
        ChatScreen2 chat = openConversation(target, peer);
        if (text.length() > 0) {
            chat.appendMessage(sender, time, text, incoming, buzz);
        }
        MessageScreen current = screens.currentScreen();
        // Outgoing text, the notifyWindow setting, or a window already on screen switches to the
        // chat. Otherwise a short notice shows over the contact list.
        if (!incoming || config.notifyWindow || current == chat) {
            selectConversation(indexOfConversation(target));
        } else {
            screens.showMessage(new StringBuffer(String.valueOf(target)).append(": ").append(text).toString(),
                    (ContactList) screens.getScreen(1), 3);
        }
        // Vibrate, backlight and sound are only for incoming messages.
        if (incoming) {
            if (config.vibrateEnabled) {
                display.vibrate(500);
            }
            if (config.screenFlash) {
                display.flashBacklight(500);
            }
            if (config.soundEnabled) {
                javax.microedition.lcdui.AlertType.INFO.playSound(display);
            }
        }
        // The chat may not be the current screen, so it is flagged for EventWorker as well as
        // repainted.
        chat.repaintNeeded = true;
        screens.repaint();
    }
}
