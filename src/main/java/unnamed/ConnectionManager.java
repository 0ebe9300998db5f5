package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import main.Yamee;

// Kết nối tới máy chủ YMSG và phiên đăng nhập trên đó.
public final class ConnectionManager {
    // Địa chỉ máy chủ mặc định khi JAD/manifest không có Yamee-Server.
    private static final String DEFAULT_SERVER = "socket://scs.msg.yahoo.com:5050";

    public Group session;

    // Mở kết nối và đăng nhập; ném IOException với lý do khi không được.
    public final void open(String user, String password, boolean hidden) throws IOException {
        // Any previous session is closed first, so only one Group is ever current.
        close();
        String url = Yamee.getInstance().getAppProperty("Yamee-Server");
        if (FrameRenderer.isEmpty(url)) {
            url = DEFAULT_SERVER;
        }
        StreamConnection link;
        try {
            link = (StreamConnection) Connector.open(url);
        } catch (Exception e) {
            throw new IOException("Không kết nối được máy chủ");
        }
        Group group = new Group(link, (ContactList) Yamee.getScreens().getScreen(1));
        // Set before login, so a failed login leaves it set until the caller closes it;
        // Yamee.connect does that in its catch.
        session = group;
        group.login(user, password, hidden);
    }

    public final void close() {
        Group group = session;
        // Cleared before closing, so the Group's reader thread no longer sees itself as the
        // current session.
        session = null;
        if (group != null) {
            group.close();
        }
    }

    public static boolean isOnline(long code) {
        // The same value as Group.OFFLINE.
        return code != 0x5a55aa56L;
    }

    // Chữ của một mã trạng thái YMSG.
    public static String statusText(long code) {
        // Code 99 is a custom status whose text is kept in Group.statusText, so it gives "" here.
        // Unknown codes, including the offline value, give "Offline".
        switch ((int) code) {
        case 0: return "Available";
        case 1: return "Be right back";
        case 2: return "Busy";
        case 3: return "Not at home";
        case 4: return "Not at desk";
        case 5: return "Not in office";
        case 6: return "On the phone";
        case 7: return "On vacation";
        case 8: return "Out to lunch";
        case 9: return "Stepped out";
        case 12: return "Invisible";
        case 99: return "";
        case 999: return "Idle";
        default: return "Offline";
        }
    }
}
