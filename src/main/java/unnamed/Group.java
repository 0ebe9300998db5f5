/*
 * Runs one YMSG session over a stream connection. login sends the user id, starts the reader
 * thread (run) and blocks for up to 30 seconds while the reader answers the server's challenge and
 * receives the buddy list, which moves state from 1 to 2. The reader decodes each packet in
 * handle, updates the shared buddy, group and conference tables, and passes events to the
 * ContactList through fire. Outgoing requests all go through the synchronized send, and every
 * public request except sendNotification first requires state 2. close and disconnect set state 3,
 * which ends the reader without reporting a lost connection.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.StreamConnection;

import main.Yamee;

// Phiên YMSG: đăng nhập, danh sách bạn, tin nhắn, trạng thái và thảo luận.
public final class Group implements Runnable {
    /**
     * Used as a buddy's status once a logoff packet names them, and compared with a message
     * packet's status to mark stored messages. ConnectionManager.isOnline treats the same code as
     * not online.
     */
    private static final long OFFLINE = 0x5a55aa56L;
    /**
     * Keys whose values are merged when the buddy list arrives in several packets; readList reads
     * keys 87 and 89.
     */
    private static final String[] LIST_KEYS = { "87", "88", "89" };

    public String userId = "";
    // Trạng thái của mình: mã YMSG, và chữ khi mã là 99.
    public long status = 0;
    public String statusText = "";

    private final ContactList listener;
    private final StreamConnection link;
    private final YmsgInputStream in;
    private final OutputStream out;
    // 0 mới, 1 đang đăng nhập, 2 đã đăng nhập, 3 đã đóng.
    private int state = 0;
    /**
     * Set by the reader through loginFailed; login's wait loop stops as soon as it is non-null.
     */
    private String loginError;
    /**
     * Copied from any incoming packet with a non-zero id and written into every outgoing header,
     * so the first request goes out with 0.
     */
    private long sessionId = 0;
    /**
     * Holds the list packets received so far while the server marks them as having more parts;
     * null otherwise.
     */
    private KeyValueTable partialList;
    /**
     * One Buddy per name, so a name listed in two groups is the same object and a presence update
     * reaches both.
     */
    private final WidgetCache users = new WidgetCache();
    /**
     * Start empty rather than null, so getGroups and getContacts can be used before the list
     * arrives; readList replaces them as a whole.
     */
    private NamedItemList[] groups = new NamedItemList[0];
    private TextHolder[] contacts = new TextHolder[0];
    /**
     * Room name to PendingInvite. Entries are added by invites, by early packets and by
     * inviteConference, and removed on decline or leave.
     */
    private final Hashtable conferences = new Hashtable();
    private final MarkupParser markup = new MarkupParser();
    public final TypingNotifier notifier;

    /**
     * Only opens the streams; no thread runs until login is called.
     */
    public Group(StreamConnection link, ContactList listener) throws IOException {
        this.link = link;
        this.listener = listener;
        this.in = new YmsgInputStream(link.openInputStream());
        this.out = link.openOutputStream();
        this.notifier = new TypingNotifier(this);
    }

    public static ContactList getListener(Group g) {
        return g.listener;
    }

    public static int getState(Group g) {
        return g.state;
    }

    // Đăng nhập (chờ tối đa 30 giây); ném IOException với lý do khi bị từ chối.
    public final void login(String user, String password, boolean hidden) throws IOException {
        // password and hidden are kept for answerChallenge, which the reader calls later when the
        // challenge arrives.
        userId = user;
        this.password = password;
        this.hidden = hidden;
        state = 1;
        // The reader is started before the first request, so it is already reading when the server
        // answers with the challenge.
        new Thread(this).start();
        // The server answers with a 0x57 packet whose key 94 is the seed; handle passes it to
        // answerChallenge.
        send(0x57, 0, new String[] { "1", user });
        long end = System.currentTimeMillis() + 30000L;
        synchronized (this) {
            // The 500 ms timeout lets the deadline be checked even if nothing calls notifyAll. The
            // loop ends when the list sets state 2, when a rejection or a drop sets an error, or
            // after 30 seconds.
            while (state == 1 && loginError == null && System.currentTimeMillis() < end) {
                try {
                    wait(500L);
                } catch (InterruptedException e) {
                }
            }
        }
        // On a timeout the state is still 1 and no error is set, so the generic message is used.
        if (state != 2) {
            throw new IOException(loginError != null ? loginError : "Không kết nối được máy chủ");
        }
        // 12 is the code ConnectionManager.statusText shows as "Invisible", the same code sent in
        // the login header when hidden.
        status = hidden ? 12 : 0;
        statusText = "";
        new Thread(notifier).start();
    }

    private String password;
    private boolean hidden;

    /**
     * Synchronized because notifyAll needs the monitor that login waits on.
     */
    private synchronized void loginFailed(String reason) {
        loginError = reason;
        notifyAll();
    }

    public final void run() {
        try {
            KeyValueTable packet;
            while (state != 3 && (packet = in.readMessage()) != null) {
                if (packet.sessionId != 0) {
                    sessionId = packet.sessionId;
                }
                // A packet that throws a RuntimeException is reported as a 0xf02 error and
                // skipped, and reading goes on. An IOException or end of stream ends the loop.
                try {
                    handle(packet);
                } catch (RuntimeException e) {
                    fire(new ErrorNotice(this, new BadPacketException(String.valueOf(packet.service), false, e).getMessage(), e), 0xf02);
                }
            }
        } catch (IOException e) {
        }
        // state is still below 3 only if the stream ended on its own. close, disconnect, logout, a
        // login rejection and a server logoff all set 3 first.
        boolean dropped = state != 3;
        boolean wasOnline = state == 2;
        state = 3;
        close();
        if (!dropped) {
            return;
        }
        if (wasOnline) {
            // When ConnectionManager closes or replaces the session, it clears session before
            // closing, so an old session never reports a loss for the new one.
            if (Yamee.connection.session == this) {
                Yamee.connection.session = null;
                Yamee.connectionLost("Mất kết nối");
            }
        } else {
            // The drop happened during login; this wakes login's wait loop with a reason instead
            // of letting it run to the timeout.
            loginFailed("Mất kết nối");
        }
    }

    private void handle(KeyValueTable p) throws IOException {
        switch (p.service) {
        case 0x57:
            answerChallenge(p.getFirstValue("94"));
            break;
        // A 0x54 packet from the server means the login was refused. Reason "3" is an unknown
        // nick; any other reason is reported as a wrong password.
        case 0x54:
            String reason = p.getFirstValue("66");
            state = 3;
            loginFailed("3".equals(reason) ? "Nick không tồn tại" : "Sai mật khẩu");
            break;
        case 0x55:
            // A later part is merged into the held packet, and the merged packet is then checked
            // again.
            if (partialList != null) {
                partialList.mergeEntries(p, LIST_KEYS);
                p = partialList;
            }
            // Trạng thái 5: gói LIST còn phần tiếp theo.
            if (p.status == 5) {
                partialList = p;
                break;
            }
            partialList = null;
            readList(p);
            synchronized (this) {
                // Set under the lock so that notifyAll wakes login, which then sees state 2 and
                // returns.
                state = 2;
                notifyAll();
            }
            // An empty message tells the listener the list is ready to be drawn.
            fire(new Message(), 0x55);
            break;
        case 0x01:
        case 0x03:
        case 0x04:
            // Keys 7, 10, 19 and 47 repeat once per buddy, so the i-th value of each belongs to
            // the i-th name.
            String[] names = p.getAllValues("7");
            for (int i = 0; i < names.length; i++) {
                String code = p.getNthValue("10", i);
                Buddy buddy = users.getOrCreate(names[i]);
                buddy.parseAndSet(names[i], code, null);
                // Only custom status 99 carries text (key 19) and a busy flag (key 47), the same
                // keys setStatus(String, boolean) sends.
                if (buddy.statusCode == 99L) {
                    String text = p.getNthValue("19", i);
                    String busy = p.getNthValue("47", i);
                    buddy.setStatus(markup.render(text), busy);
                }
            }
            fire(new Message(), 3);
            break;
        case 0x02:
            String who = p.getFirstValue("7");
            // A logoff without a name is the server ending this session, so state 3 stops the
            // reader without a lost-connection report. A logoff with a name only marks that buddy
            // offline.
            if (who == null) {
                // Bị đăng xuất (đăng nhập ở nơi khác, máy chủ tắt).
                state = 3;
                fire(new Message(), 2);
            } else {
                users.getOrCreate(who).parseAndSet(who, String.valueOf(OFFLINE), null);
                fire(new Message(this, who, who), 2);
            }
            break;
        case 0x06:
            String from = p.getFirstValue("4");
            String text = p.getFirstValue("14");
            String time = p.getFirstValue("15");
            // Stored messages come as 0xf01, and the literal "<ding>" that sendBuzz sends comes as
            // 0xf03 without markup rendering. Everything else comes as a normal message, 6.
            if (p.status == OFFLINE) {
                fire(new Message(this, from, markup.render(text), null, time), 0xf01);
            } else if (text.equals("<ding>")) {
                fire(new Message(this, from, text), 0xf03);
            } else {
                fire(new Message(this, from, markup.render(text), null, time), 6);
            }
            break;
        case 0x0b:
            int count = Integer.parseInt(p.getFirstValue("9"));
            // A count of 0 raises no event.
            if (count > 0) {
                fire(new MailNotice(this, count), 11);
            }
            break;
        case 0x0f:
            String requester = p.getFirstValue("3");
            String note = p.getFirstValue("14");
            // The requester's name is both sender and text; rejectBuddy later reads it back
            // through getText. A blank note becomes null.
            fire(new Message(this, requester, requester, FrameRenderer.isEmpty(note) ? null : note), 15);
            break;
        case 0x86:
            String refuser = p.getFirstValue("3");
            fire(new Message(this, refuser, refuser, p.getFirstValue("14")), 0x86);
            break;
        case 0x83:
        case 0x84:
            changedBuddy(p);
            break;
        case 0x4b:
            if ("TYPING".equals(p.getFirstValue("49"))) {
                String typer = p.getFirstValue("4");
                // Key 13 "1" means typing started; anything else is passed as an empty type.
                fire(new TypingNotice(this, typer, "", "", "1".equals(p.getFirstValue("13")) ? "TYPING" : "", "0"), 0x4b);
            }
            break;
        case 0x18:
        case 0x19:
        case 0x1a:
        case 0x1b:
        case 0x1d:
            conferencePacket(p);
            break;
        default:
            break;
        }
    }

    // Trả lời thử thách đăng nhập (YMSG9).
    private void answerChallenge(String seed) throws IOException {
        String p = Base64Codec.encodeBase64(Base64Codec.md5(password));
        String c = Base64Codec.encodeBase64(Base64Codec.md5(Base64Codec.md5Crypt(password, "$1$_2S43d5f")));
        // The packet carries two answers to the same seed, one from each password hash, under keys
        // 6 and 96. The packet status is 12 when logging in hidden.
        send(0x54, hidden ? 12 : 0, new String[] { "0", userId, "6", loginAnswer(seed, p), "96", loginAnswer(seed, c), "1", userId });
    }

    private String loginAnswer(String seed, String hash) {
        int[] pick = { 7, 9, 15, 1, 3 };
        // The seed's 16th character picks one of five orders. For example, a character code of 67
        // gives 67 % 8 = 3, then 3 % 5 = 3, so the user id, hash and seed are concatenated.
        int order = seed.charAt(15) % 8 % 5;
        StringBuffer b = new StringBuffer();
        // The leading character is itself taken from the seed, at an index of 0 to 15 given by the
        // code of the character picked for this order.
        b.append(seed.charAt(seed.charAt(pick[order]) % 16));
        switch (order) {
        case 0: b.append(hash).append(userId).append(seed); break;
        case 1: b.append(userId).append(seed).append(hash); break;
        case 2: b.append(seed).append(hash).append(userId); break;
        case 3: b.append(userId).append(hash).append(seed); break;
        default: b.append(hash).append(seed).append(userId); break;
        }
        return Base64Codec.encodeBase64(Base64Codec.md5(b.toString()));
    }

    private void readList(KeyValueTable p) {
        String list = p.getFirstValue("87");
        Vector found = new Vector();
        int start = 0;
        // Key 87 holds lines of "group:name,name"; lines without a colon are skipped.
        while (list != null && start < list.length()) {
            int end = list.indexOf('\n', start);
            if (end < 0) {
                end = list.length();
            }
            String line = list.substring(start, end);
            start = end + 1;
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            NamedItemList group = new NamedItemList(line.substring(0, colon));
            String[] names = split(line.substring(colon + 1));
            for (int i = 0; i < names.length; i++) {
                group.addItem(users.getOrCreate(names[i]));
            }
            found.addElement(group);
        }
        NamedItemList[] all = new NamedItemList[found.size()];
        found.copyInto(all);
        groups = all;
        // Key 89 becomes the contact list that getContacts returns.
        String[] ids = split(p.getFirstValue("89"));
        contacts = new TextHolder[ids.length];
        for (int i = 0; i < ids.length; i++) {
            contacts[i] = new TextHolder(ids[i]);
        }
    }

    private static String[] split(String text) {
        Vector parts = new Vector();
        int start = 0;
        while (text != null && start < text.length()) {
            int end = text.indexOf(',', start);
            if (end < 0) {
                end = text.length();
            }
            // Empty pieces are dropped, so "a,,b," gives {a, b} and null gives an empty array.
            if (end > start) {
                parts.addElement(text.substring(start, end));
            }
            start = end + 1;
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    // Trả lời thêm (0x83) hoặc xóa (0x84) nick.
    private void changedBuddy(KeyValueTable p) {
        String name = p.getFirstValue("7");
        String groupName = p.getFirstValue("65");
        // A key 66 other than "0" is the server's error code. It is reported as 0xf00, and the
        // local lists are left unchanged.
        if (!"0".equals(p.getFirstValue("66"))) {
            fire(new StatusItem(this, new StringBuffer(p.service == 0x83 ? "Không thêm được nick " : "Không xóa được nick ").append(name).toString(), Integer.parseInt(p.getFirstValue("66"))), 0xf00);
            return;
        }
        NamedItemList group = findGroup(groupName);
        if (p.service == 0x84) {
            // Removing a name that is not listed, or from an unknown group, changes nothing but
            // still fires 0x84.
            if (group != null && group.indexOfName(name) >= 0) {
                group.removeItemAt(group.indexOfName(name));
            }
            fire(new Message(), 0x84);
            return;
        }
        // Adding to a group that is not known yet appends a new group at the end of the array.
        if (group == null) {
            group = new NamedItemList(groupName);
            NamedItemList[] more = new NamedItemList[groups.length + 1];
            System.arraycopy(groups, 0, more, 0, groups.length);
            more[groups.length] = group;
            groups = more;
        }
        Buddy buddy = users.getOrCreate(name);
        // A name already in the group is not added twice.
        if (group.indexOfName(name) < 0) {
            group.addItem(buddy);
        }
        fire(new WidgetGroup(this, buddy, groupName), 0x83);
    }

    /**
     * Exact, case-sensitive match on the group name; returns null when none matches.
     */
    private NamedItemList findGroup(String name) {
        for (int i = 0; i < groups.length; i++) {
            if (groups[i].name.equals(name)) {
                return groups[i];
            }
        }
        return null;
    }

    private void conferencePacket(KeyValueTable p) throws IOException {
        String room = p.getFirstValue("57");
        PendingInvite conf = (PendingInvite) conferences.get(room);
        if (p.service == 0x18) {
            String host = p.getFirstValue("50");
            Vector early = null;
            // An invite for an unknown room creates its entry. If packets already arrived for the
            // room, they are drained so they can be replayed after the invite.
            if (conf == null) {
                conf = new PendingInvite(users, new TextHolder(room), room, this, false);
                conferences.put(room, conf);
            } else if (!conf.isReceived()) {
                early = conf.drainPackets();
            }
            conf.addName(host);
            conf.addNames(p.getAllValues("52"));
            fire(new ChatItem(this, room, host, p.getFirstValue("58"), conf), 0x18);
            // Early packets are fed back through this method in arrival order, after the invite
            // event has been fired.
            for (int i = 0; early != null && i < early.size(); i++) {
                conferencePacket((KeyValueTable) early.elementAt(i));
            }
            return;
        }
        if (conf == null) {
            // Gói đến trước lời mời: giữ lại đến khi lời mời tới.
            conf = new PendingInvite(users, new TextHolder(room), room, this);
            conferences.put(room, conf);
        }
        // Join, decline, leave and message packets are held until the invite for the room has been
        // received.
        if (!conf.isReceived()) {
            conf.bufferPacket(p);
            return;
        }
        if (p.service == 0x19) {
            String who = p.getFirstValue("53");
            conf.addName(who);
            fire(new ChatItem(this, room, who, "", conf), 0x19);
        } else if (p.service == 0x1a) {
            String who = p.getFirstValue("54");
            conf.removeName(who);
            fire(new ChatItem(this, room, who, p.getFirstValue("14"), conf), 0x1a);
        } else if (p.service == 0x1b) {
            String who = p.getFirstValue("56");
            conf.removeName(who);
            fire(new ChatItem(this, room, who, "", conf), 0x1b);
        } else {
            fire(new ChatItem(this, room, p.getFirstValue("3"), markup.render(p.getFirstValue("14")), conf), 0x1d);
        }
    }

    /**
     * Every event goes through a new DispatchThread with the payload and an event code.
     */
    private void fire(Message payload, int code) {
        new DispatchThread(this).dispatch(payload, code);
    }

    /**
     * Synchronized so packets sent from the UI, the reader and the notifier never interleave on
     * the stream.
     */
    private synchronized void send(int service, long packetStatus, String[] pairs) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < pairs.length; i++) {
            // Each key and each value is written as UTF-8 followed by the two bytes 0xC0 0x80. For
            // example, {"1","bob"} gives a body of 1+2+3+2 = 8 bytes.
            byte[] bytes = pairs[i].getBytes("UTF-8");
            body.write(bytes, 0, bytes.length);
            body.write(0xC0);
            body.write(0x80);
        }
        DataOutputStream packet = new DataOutputStream(out);
        packet.write(new byte[] { 'Y', 'M', 'S', 'G' });
        // The header is 20 bytes: "YMSG", the short 10, the short 0, the body length, the service,
        // the status and the session id.
        packet.writeShort(10);
        packet.writeShort(0);
        packet.writeShort(body.size());
        packet.writeShort(service);
        packet.writeInt((int) packetStatus);
        packet.writeInt((int) sessionId);
        packet.write(body.toByteArray());
        packet.flush();
    }

    private void checkOnline() {
        // The check is unchecked, so callers that only catch IOException still see it as an
        // exception.
        if (state != 2) {
            throw new IllegalStateException("Chưa đăng nhập");
        }
    }

    public final NamedItemList[] getGroups() {
        return groups;
    }

    public final TextHolder[] getContacts() {
        return contacts;
    }

    /**
     * Only a name listed in some group is returned, even though users may also hold names known
     * only from presence or conference packets.
     */
    public final Buddy getBuddy(String name) {
        for (int i = 0; i < groups.length; i++) {
            if (groups[i].indexOfName(name) >= 0) {
                return users.get(name);
            }
        }
        return null;
    }

    public final void sendText(String to, String text) throws IOException {
        checkOnline();
        // Any pending typing notice is flushed before the message is sent.
        notifier.flushTyping();
        send(0x06, 0, new String[] { "1", userId, "5", to, "14", text, "97", "1" });
    }

    public final void sendText(PendingInvite conf, String text) throws IOException {
        checkOnline();
        send(0x1d, 0, new String[] { "1", userId, "57", conf.name, "3", userId, "14", text, "97", "1" });
    }

    public final void sendBuzz(String to) throws IOException {
        sendText(to, "<ding>");
    }

    // Trạng thái có sẵn (mã YMSG); 0 là "Available".
    public final void setStatus(long code) throws IOException {
        checkOnline();
        status = code;
        statusText = "";
        // Code 0 goes out as service 0x04; every other code goes out as 0x03.
        send(code == 0 ? 0x04 : 0x03, 0, new String[] { "10", String.valueOf(code) });
    }

    // Status tự viết, rảnh hoặc bận.
    public final void setStatus(String text, boolean busy) throws IOException {
        checkOnline();
        status = 99;
        statusText = text;
        send(0x03, 0, new String[] { "10", "99", "19", text, "47", busy ? "1" : "0" });
    }

    public final void sendNotification(String to, String from, boolean on, String msg, String type) throws IOException {
        send(0x4b, 0x16, new String[] { "4", from, "5", to, "14", msg, "13", on ? "1" : "0", "49", type });
    }

    public final void addToGroup(String name, String group) throws IOException {
        checkOnline();
        send(0x83, 0, new String[] { "1", userId, "7", name, "65", group, "14", "" });
    }

    public final void removeBuddy(String name, String group) throws IOException {
        checkOnline();
        send(0x84, 0, new String[] { "1", userId, "7", name, "65", group });
    }

    public final void rejectBuddy(Message request, String msg) throws IOException {
        checkOnline();
        send(0x86, 0, new String[] { "1", userId, "7", request.getText(), "14", msg });
    }

    public final void inviteConference(String[] names, String subject) throws IOException {
        checkOnline();
        // For example, user "bob" at a time whose milliseconds end in 12345 gets room "bob-12345".
        String room = new StringBuffer(userId).append('-').append(System.currentTimeMillis() % 100000L).toString();
        PendingInvite conf = new PendingInvite(users, new TextHolder(room), room, this, false);
        conf.addNames(names);
        conf.confirm();
        conferences.put(room, conf);
        // There are four fixed pairs, then one "52" pair per invitee; two names give 12 entries,
        // with indexes 8 to 11.
        String[] pairs = new String[8 + names.length * 2];
        pairs[0] = "1"; pairs[1] = userId;
        pairs[2] = "50"; pairs[3] = userId;
        pairs[4] = "57"; pairs[5] = room;
        pairs[6] = "58"; pairs[7] = subject;
        for (int i = 0; i < names.length; i++) {
            pairs[8 + i * 2] = "52";
            pairs[9 + i * 2] = names[i];
        }
        send(0x18, 0, pairs);
    }

    public final void acceptConference(PendingInvite conf) throws IOException {
        checkOnline();
        // Only a room whose invite has arrived can be accepted; otherwise an AppException is
        // thrown.
        if (conf == null || !conf.isReceived()) {
            throw new AppException("Không có lời mời");
        }
        conf.confirm();
        send(0x19, 0, new String[] { "1", userId, "3", userId, "57", conf.name });
    }

    public final void declineConference(PendingInvite conf, String msg) throws IOException {
        checkOnline();
        if (conf == null || !conf.isReceived()) {
            throw new AppException("Không có lời mời");
        }
        // The room is forgotten before the decline is sent, so later packets for it start a new
        // pending entry.
        conferences.remove(conf.name);
        send(0x1a, 0, new String[] { "1", userId, "3", userId, "57", conf.name, "14", msg });
    }

    public final void closePeer(PendingInvite conf) throws IOException {
        checkOnline();
        conferences.remove(conf.name);
        send(0x1b, 0, new String[] { "1", userId, "3", userId, "57", conf.name });
    }

    public final void logout() throws IOException {
        checkOnline();
        send(0x02, 0, new String[] { "0", userId });
        disconnect();
    }

    // Đánh dấu phiên đã đóng theo ý người dùng (không tự kết nối lại).
    public final void disconnect() {
        // State 3 makes the reader treat the end of its loop as intended, so no lost connection is
        // reported.
        state = 3;
        notifier.stopped = true;
    }

    public final void close() {
        disconnect();
        // An IOException on one stream skips the closes after it.
        try {
            in.close();
            out.close();
            link.close();
        } catch (IOException e) {
        }
    }
}
