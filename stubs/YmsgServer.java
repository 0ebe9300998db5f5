// YmsgServer: a stand-in for Yahoo!'s YMSG servers (long gone), for Yamee's tests and tries.
// Written from Yamee's callers and the YMSG notes Yamee and this server share (packet layout, service
// codes and keys, the YMSG9 login answer), not from any other server.
// Loopback only: it binds 127.0.0.1. Needs the project's built classes (Base64Codec, KeyedEncoder):
//   java -cp target/classes stubs/YmsgServer.java stubs/accounts.txt 5050     (port 0 = any free port)
// When ready it prints one line to stdout: "YMSG stand-in listening on 127.0.0.1:<port>".
// State (buddy lists, presence, offline messages, rooms) lives in memory until the server stops.

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;

import unnamed.Base64Codec;
import unnamed.KeyedEncoder;

public class YmsgServer {
    static final int LOGON = 0x01, LOGOFF = 0x02, ISAWAY = 0x03, ISBACK = 0x04, MESSAGE = 0x06,
            NEWMAIL = 0x0b, CONTACTNEW = 0x0f, CONFINVITE = 0x18, CONFLOGON = 0x19, CONFDECLINE = 0x1a,
            CONFLOGOFF = 0x1b, CONFMSG = 0x1d, NOTIFY = 0x4b, AUTHRESP = 0x54,
            LIST = 0x55, AUTH = 0x57, FRIENDADD = 0x83, FRIENDREMOVE = 0x84, CONTACTREJECT = 0x86;
    static final long OFFLINE = 0x5a55aa56L;   // header status of a stored offline message
    static final int INVISIBLE = 12;           // status code, and AUTHRESP header status of a hidden login
    static final String CRYPT_SALT = "$1$_2S43d5f";

    /** One account of the accounts file; its buddy list changes with FRIENDADD/FRIENDREMOVE. */
    static final class Account {
        final String id, password;
        final int mail;
        final LinkedHashMap<String, List<String>> groups = new LinkedHashMap<>();
        final List<Packet> waiting = new ArrayList<>();  // offline messages and add requests

        Account(String id, String password, int mail) { this.id = id; this.password = password; this.mail = mail; }

        boolean lists(String buddy) {
            for (List<String> g : groups.values()) if (g.contains(buddy)) return true;
            return false;
        }

        String listText() {
            StringBuilder sb = new StringBuilder();
            groups.forEach((g, buddies) -> sb.append(g).append(':').append(String.join(",", buddies)).append('\n'));
            return sb.toString();
        }
    }

    /** A conference room: who is in it, who was asked. */
    static final class Room {
        final String host;
        final Set<String> members = new LinkedHashSet<>(), invited = new LinkedHashSet<>();
        Room(String host) { this.host = host; members.add(host); }
    }

    /** A packet: service, header status and the ordered key/value pairs of its body. */
    static final class Packet {
        final int service;
        final long status;
        final List<String[]> pairs = new ArrayList<>();

        Packet(int service, long status) { this.service = service; this.status = status; }
        Packet(int service) { this(service, 0); }

        Packet add(int key, Object value) { pairs.add(new String[] { String.valueOf(key), String.valueOf(value) }); return this; }

        String get(int key) {
            for (String[] p : pairs) if (p[0].equals(String.valueOf(key))) return p[1];
            return null;
        }

        String get(int key, String dflt) { String v = get(key); return v == null ? dflt : v; }

        List<String> all(int key) {
            List<String> out = new ArrayList<>();
            for (String[] p : pairs) if (p[0].equals(String.valueOf(key))) out.add(p[1]);
            return out;
        }

        byte[] body() {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (String[] p : pairs) {
                for (String s : p) {
                    b.writeBytes(s.getBytes(StandardCharsets.UTF_8));
                    b.write(0xC0);
                    b.write(0x80);
                }
            }
            return b.toByteArray();
        }
    }

    static final Object lock = new Object();   // guards everything below and each Account's state
    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, Conn> online = new HashMap<>();
    static final Map<String, Room> rooms = new HashMap<>();
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java -cp target/classes stubs/YmsgServer.java <accounts file> <port, 0 = any>");
            System.exit(2);
        }
        loadAccounts(Paths.get(args[0]));
        ServerSocket server = new ServerSocket(Integer.parseInt(args[1]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("YMSG stand-in listening on 127.0.0.1:" + server.getLocalPort());
        System.out.flush();
        while (true) {
            Socket s = server.accept();
            Thread t = new Thread(new Conn(s), "ymsg-" + s.getPort());
            t.setDaemon(true);
            t.start();
        }
    }

    /** Reads the accounts file: "id password mail" lines, each followed by "Group: buddy,buddy" lines. */
    static void loadAccounts(Path file) throws IOException {
        Account current = null;
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            int colon = line.indexOf(':');
            if (colon >= 0) {
                if (current == null) throw new IOException("group line before any account: " + raw);
                List<String> buddies = current.groups.computeIfAbsent(line.substring(0, colon).strip(), g -> new ArrayList<>());
                for (String b : line.substring(colon + 1).split(","))
                    if (!b.isBlank() && !buddies.contains(norm(b))) buddies.add(norm(b));
            } else {
                String[] f = line.split("\\s+");
                if (f.length != 3) throw new IOException("expected 'id password mailcount': " + raw);
                current = new Account(norm(f[0]), f[1], Integer.parseInt(f[2]));
                accounts.put(current.id, current);
            }
        }
    }

    static String norm(String id) { return id == null ? "" : id.strip().toLowerCase(Locale.ROOT); }

    static long now() { return System.currentTimeMillis() / 1000; }

    static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The YMSG9 login answer for one hashed password (p or c): the seed picks a check character and an order. */
    static String answer(String seed, String user, String hashed) {
        int sv = seed.charAt(15) % 8 % 5;
        int[] pick = { 7, 9, 15, 1, 3 };
        char ch = seed.charAt(seed.charAt(pick[sv]) % 16);
        String[] order = {
            hashed + user + seed, user + seed + hashed, seed + hashed + user,
            user + hashed + seed, hashed + seed + user };
        return Base64Codec.encodeBase64(md5(ch + order[sv]));
    }

    static String newSeed() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 24; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /** Online connections of users who have this user in a list. Call with lock held. */
    static List<Conn> watchers(String user) {
        List<Conn> out = new ArrayList<>();
        for (Conn c : online.values())
            if (!c.user.id.equals(user) && c.user.lists(user)) out.add(c);
        return out;
    }

    /** Adds the 7/10/19/47 block of one user's presence (always all four keys, 19 may be empty). */
    static Packet presence(Packet p, Conn c) {
        return p.add(7, c.user.id).add(10, c.status).add(19, c.text).add(47, c.busy);
    }

    /** Sends packet p to user id if online. Call with lock held. */
    static void sendTo(String id, Packet p) {
        Conn c = online.get(id);
        if (c != null) c.send(p);
    }

    /** One client connection; its session fields are used with the lock held. */
    static final class Conn implements Runnable {
        final Socket socket;
        final int sessionId = random.nextInt(Integer.MAX_VALUE - 1) + 1;
        String seed, authName;
        Account user;          // set once logged in (and in `online`)
        int status = 0, busy = 0;
        String text = "";
        private DataOutputStream out;

        Conn(Socket socket) { this.socket = socket; }

        boolean visible() { return status != INVISIBLE; }

        public void run() {
            try (socket) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                Packet p;
                while ((p = read(in)) != null) {
                    synchronized (lock) {
                        if (!handle(p)) break;
                    }
                }
            } catch (IOException ignored) {
            } finally {
                synchronized (lock) { leave(); }
            }
        }

        /** Reads one packet: 20-byte header, then `length` bytes of key/value pairs; null at end of stream. */
        Packet read(DataInputStream in) throws IOException {
            byte[] h = new byte[20];
            try {
                in.readFully(h);
            } catch (EOFException e) {
                return null;
            }
            if (h[0] != 'Y' || h[1] != 'M' || h[2] != 'S' || h[3] != 'G') throw new IOException("not a YMSG header");
            int length = ((h[8] & 0xff) << 8) | (h[9] & 0xff);
            int service = ((h[10] & 0xff) << 8) | (h[11] & 0xff);
            long status = ((h[12] & 0xffL) << 24) | ((h[13] & 0xff) << 16) | ((h[14] & 0xff) << 8) | (h[15] & 0xff);
            byte[] body = new byte[length];
            in.readFully(body);
            List<String> parts = new ArrayList<>();
            int start = 0;
            for (int i = 0; i < body.length - 1; i++) {
                if ((body[i] & 0xff) == 0xC0 && (body[i + 1] & 0xff) == 0x80) {
                    parts.add(new String(body, start, i - start, StandardCharsets.UTF_8));
                    start = ++i + 1;
                }
            }
            if (start < body.length) parts.add(new String(body, start, body.length - start, StandardCharsets.UTF_8));
            Packet p = new Packet(service, status);
            for (int i = 0; i + 1 < parts.size(); i += 2) p.pairs.add(new String[] { parts.get(i), parts.get(i + 1) });
            return p;
        }

        /** Writes one packet with this connection's session id; a dead link is just closed. */
        synchronized void send(Packet p) {
            byte[] body = p.body();
            try {
                out.writeBytes("YMSG");
                out.writeShort(10);
                out.writeShort(0);
                out.writeShort(body.length);
                out.writeShort(p.service);
                out.writeInt((int) p.status);
                out.writeInt(sessionId);
                out.write(body);
                out.flush();
            } catch (IOException e) {
                try { socket.close(); } catch (IOException ignored) { }
            }
        }

        /** Handles one packet from the client; false to close the connection. */
        boolean handle(Packet p) {
            if (user != null && online.get(user.id) != this) return false;   // replaced by a newer login
            if (user == null) {
                if (p.service == AUTH) {
                    authName = p.get(1, "");
                    seed = newSeed();
                    send(new Packet(AUTH).add(1, authName).add(94, seed));
                    return true;
                }
                return p.service != AUTHRESP || login(p);
            }
            String me = user.id;
            switch (p.service) {
                case LOGOFF:
                    return false;
                case ISAWAY:
                case ISBACK:
                    setStatus(p);
                    break;
                case MESSAGE: {
                    String to = norm(p.get(5));
                    Packet m = new Packet(MESSAGE).add(4, me).add(5, to).add(14, p.get(14, ""))
                            .add(15, now()).add(97, p.get(97, "1"));
                    if (online.containsKey(to)) sendTo(to, m);
                    else if (accounts.containsKey(to)) {
                        Packet stored = new Packet(MESSAGE, OFFLINE);
                        stored.pairs.addAll(m.pairs);
                        accounts.get(to).waiting.add(stored);
                    }
                    break;
                }
                case NOTIFY: {
                    String to = norm(p.get(5));
                    sendTo(to, new Packet(NOTIFY).add(4, me).add(5, to).add(49, p.get(49, "TYPING"))
                            .add(13, p.get(13, "0")).add(14, p.get(14, " ")));
                    break;
                }
                case FRIENDADD:
                    addBuddy(p);
                    break;
                case FRIENDREMOVE: {
                    String buddy = norm(p.get(7)), group = p.get(65, "");
                    List<String> g = user.groups.get(group);
                    boolean removed = g != null && g.remove(buddy);
                    send(new Packet(FRIENDREMOVE).add(1, me).add(7, buddy).add(65, group).add(66, removed ? "0" : "3"));
                    break;
                }
                case CONTACTREJECT:
                    sendTo(norm(p.get(7)), new Packet(CONTACTREJECT).add(3, me).add(14, p.get(14, "")));
                    break;
                case CONFINVITE:
                    invite(p);
                    break;
                case CONFLOGON: {
                    String name = p.get(57, "");
                    Room r = rooms.get(name);
                    if (r == null) break;
                    r.invited.remove(me);
                    if (r.members.add(me))
                        for (String m : r.members)
                            if (!m.equals(me)) sendTo(m, new Packet(CONFLOGON).add(1, m).add(57, name).add(53, me));
                    break;
                }
                case CONFDECLINE: {
                    String name = p.get(57, "");
                    Room r = rooms.get(name);
                    if (r == null) break;
                    r.invited.remove(me);
                    for (String m : r.members)
                        sendTo(m, new Packet(CONFDECLINE).add(1, m).add(57, name).add(54, me).add(14, p.get(14, "")));
                    break;
                }
                case CONFLOGOFF:
                    leaveRoom(p.get(57, ""));
                    break;
                case CONFMSG: {
                    String name = p.get(57, "");
                    Room r = rooms.get(name);
                    if (r == null || !r.members.contains(me)) break;
                    for (String m : r.members)
                        if (!m.equals(me))
                            sendTo(m, new Packet(CONFMSG).add(1, m).add(57, name).add(3, me)
                                    .add(14, p.get(14, "")).add(97, "1"));
                    break;
                }
                default:
                    break;   // PING, keepalive and anything else: nothing to do
            }
            return true;
        }

        /** AUTHRESP: checks key 6 or 96 against the answers computed from the seed; true if logged in. */
        boolean login(Packet p) {
            String name = p.get(0, p.get(1, authName == null ? "" : authName));
            Account a = accounts.get(norm(name));
            if (a == null || seed == null) {
                send(new Packet(AUTHRESP).add(0, name).add(66, a == null ? "3" : "13"));
                return false;
            }
            String pHash = Base64Codec.encodeBase64(md5(a.password));
            String cHash = Base64Codec.encodeBase64(md5(KeyedEncoder.encode(a.password, CRYPT_SALT)));
            boolean ok = answer(seed, name, pHash).equals(p.get(6)) || answer(seed, name, cHash).equals(p.get(96));
            seed = null;   // one answer per challenge
            if (!ok) {
                send(new Packet(AUTHRESP).add(0, name).add(66, "13"));
                return false;
            }
            Conn old = online.get(a.id);
            if (old != null) {   // the same id logs in again: the old session is logged off
                old.send(new Packet(LOGOFF));
                old.leave();
                try { old.socket.close(); } catch (IOException ignored) { }
            }
            user = a;
            status = p.status == INVISIBLE ? INVISIBLE : 0;
            online.put(a.id, this);
            System.err.println("login " + a.id + (visible() ? "" : " (hidden)"));

            send(new Packet(LIST).add(87, a.listText()).add(89, a.id));
            Packet logon = presence(new Packet(LOGON), this);   // own entry first, then online buddies
            for (List<String> g : a.groups.values())
                for (String b : g) {
                    Conn c = online.get(b);
                    if (c != null && c.visible() && !logon.all(7).contains(b)) presence(logon, c);
                }
            send(logon);
            if (a.mail > 0)
                send(new Packet(NEWMAIL).add(9, a.mail));
            for (Packet w : a.waiting) send(w);
            a.waiting.clear();
            if (visible())
                for (Conn w : watchers(a.id)) w.send(presence(new Packet(LOGON), this));
            return true;
        }

        /** ISAWAY/ISBACK: store the status and tell the watchers (going invisible looks like a log off). */
        void setStatus(Packet p) {
            boolean wasVisible = visible();
            status = Integer.parseInt(p.get(10, "0").strip());
            text = p.get(19, "");
            busy = "1".equals(p.get(47)) ? 1 : 0;
            for (Conn w : watchers(user.id)) {
                if (!visible()) {
                    if (wasVisible) w.send(new Packet(LOGOFF).add(7, user.id));
                } else {
                    w.send(presence(new Packet(wasVisible ? p.service : LOGON), this));
                }
            }
        }

        /** FRIENDADD: put the buddy in the group, answer, and pass the request on (now or at its next login). */
        void addBuddy(Packet p) {
            String me = user.id, buddy = norm(p.get(7)), group = p.get(65, "Friends").strip(), msg = p.get(14, "");
            Account b = accounts.get(buddy);
            Packet answer = new Packet(FRIENDADD).add(1, me).add(7, buddy).add(65, group).add(14, msg);
            if (b == null || buddy.equals(me) || group.isEmpty()) {
                send(answer.add(66, "3"));
                return;
            }
            List<String> g = user.groups.computeIfAbsent(group, k -> new ArrayList<>());
            if (!g.contains(buddy)) g.add(buddy);
            send(answer.add(66, "0"));
            Packet request = new Packet(CONTACTNEW).add(3, me).add(14, msg).add(15, now());
            Conn c = online.get(buddy);
            if (c == null) {
                b.waiting.add(request);
                return;
            }
            c.send(request);
            if (c.visible()) send(presence(new Packet(LOGON), c));
        }

        /** CONFINVITE: open or grow the room, send the invitation to each online invitee. */
        void invite(Packet p) {
            String me = user.id, name = p.get(57, "");
            if (name.isEmpty()) return;
            Room r = rooms.computeIfAbsent(name, n -> new Room(me));
            r.members.add(me);
            List<String> asked = new ArrayList<>();
            for (String id : p.all(52))
                if (!norm(id).isEmpty() && !asked.contains(norm(id))) asked.add(norm(id));
            for (String id : asked) if (!r.members.contains(id)) r.invited.add(id);
            String textOf = p.get(58, "");
            for (String id : asked) {
                if (r.members.contains(id)) continue;
                Packet inv = new Packet(CONFINVITE).add(1, id).add(57, name).add(50, r.host);
                for (String i : r.invited) inv.add(52, i);
                sendTo(id, inv.add(58, textOf));
            }
        }

        /** Leaves one room, telling the members left in it. */
        void leaveRoom(String name) {
            Room r = rooms.get(name);
            if (r == null || !r.members.remove(user.id)) return;
            for (String m : r.members) sendTo(m, new Packet(CONFLOGOFF).add(1, m).add(57, name).add(56, user.id));
            if (r.members.isEmpty()) rooms.remove(name);
        }

        /** Ends the session (log off, closed link, or replaced by a new login). Call with lock held. */
        void leave() {
            if (user == null || online.get(user.id) != this) return;
            online.remove(user.id);
            for (String name : new ArrayList<>(rooms.keySet())) leaveRoom(name);
            if (visible()) for (Conn w : watchers(user.id)) w.send(new Packet(LOGOFF).add(7, user.id));
            System.err.println("logoff " + user.id);
        }
    }
}
