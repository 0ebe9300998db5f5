/*
 * Acts as a second YMSG account for the tests. It connects to the local server, logs in with
 * challenge-response answers, and then sends packets and picks received ones out of a shared list.
 * A daemon reader thread appends every incoming packet to that list and wakes any waiters. await
 * removes the packet it returns, so each packet satisfies at most one await, while got only looks.
 * The session id of the last packet read goes into the header of every packet sent.
 */
package yamee;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import unnamed.Base64Codec;
import unnamed.KeyValueTable;
import unnamed.YmsgInputStream;

/** Test helper: a second account on the stand-in, a bare YMSG client that keeps every packet it gets. */
public final class Peer {
    public final String user;
    private final Socket socket;
    private final DataOutputStream out;
    /**
     * This list is shared between the reader thread and callers, and every access locks on it.
     */
    private final List<KeyValueTable> received = new ArrayList<>();
    /**
     * Taken from the last packet read and put in the header of each packet sent.
     */
    private int sessionId;

    private Peer(String user) throws IOException {
        this.user = user;
        socket = new Socket("127.0.0.1", Phone.port);
        out = new DataOutputStream(socket.getOutputStream());
        YmsgInputStream in = new YmsgInputStream(socket.getInputStream());
        Thread reader = new Thread(() -> {
            try {
                KeyValueTable p;
                // readMessage returns null at the end of the stream, which ends the loop; an
                // IOException, as when close shuts the socket, ends it silently too.
                while ((p = in.readMessage()) != null) {
                    synchronized (received) {
                        sessionId = (int) p.sessionId;
                        received.add(p);
                        // Wakes every thread blocked in await so it rescans the list.
                        received.notifyAll();
                    }
                }
            } catch (IOException e) {
            }
        });
        // As a daemon, the reader never keeps the test JVM alive on an open connection.
        reader.setDaemon(true);
        reader.start();
    }

    /** Logs in (status 12 in the header for a hidden login) and waits for the buddy list. */
    public static Peer login(String user, String password) throws IOException {
        Peer peer = new Peer(user);
        peer.send(0x57, "1", user);
        // Key 94 of the server's 0x57 reply is the challenge seed that both answers are built
        // from.
        String seed = peer.await(0x57, null).getFirstValue("94");
        String p = Base64Codec.encodeBase64(Base64Codec.md5(password));
        // The second hash goes through md5Crypt with a fixed salt before MD5 and Base64.
        String c = Base64Codec.encodeBase64(Base64Codec.md5(Base64Codec.md5Crypt(password, "$1$_2S43d5f")));
        // The 0x54 reply carries the two answers in keys 6 and 96; the 0x55 awaited next is the
        // buddy list.
        peer.send(0x54, "0", user, "6", answer(seed, user, p), "96", answer(seed, user, c), "1", user);
        peer.await(0x55, null);
        return peer;
    }

    private static String answer(String seed, String user, String hash) {
        int[] pick = { 7, 9, 15, 1, 3 };
        // The code of the seed's character at index 15 picks one of five orders. For code 97: 97 %
        // 8 = 1, then 1 % 5 = 1, so pick[1] = 9, and the prefix is the seed character at index
        // (code at 9) % 16.
        int order = seed.charAt(15) % 8 % 5;
        String ch = String.valueOf(seed.charAt(seed.charAt(pick[order]) % 16));
        String[] orders = { ch + hash + user + seed, ch + user + seed + hash, ch + seed + hash + user,
                ch + user + hash + seed, ch + hash + seed + user };
        // The chosen concatenation is hashed with MD5 and Base64-encoded.
        return Base64Codec.encodeBase64(Base64Codec.md5(orders[order]));
    }

    public void send(int service, String... pairs) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String s : pairs) {
            body.write(s.getBytes("UTF-8"));
            // Every key and value, the last included, is followed by the two-byte separator 0xC0
            // 0x80.
            body.write(0xC0);
            body.write(0x80);
        }
        // The lock keeps a header and body from two threads from interleaving on the socket.
        synchronized (out) {
            out.writeBytes("YMSG");
            // The header holds version 10, two zero bytes, the body length, the service, a zero
            // status and the session id.
            out.writeShort(10);
            out.writeShort(0);
            out.writeShort(body.size());
            out.writeShort(service);
            out.writeInt(0);
            out.writeInt(sessionId);
            out.write(body.toByteArray());
            out.flush();
        }
    }

    public void message(String to, String text) throws IOException {
        send(0x06, "1", user, "5", to, "14", text, "97", "1");
    }

    /** Waits (10 s at most) for a packet of that service whose key/value pairs include those given, and takes it. */
    public KeyValueTable await(int service, String key, String value) {
        long end = System.currentTimeMillis() + 10000;
        synchronized (received) {
            while (true) {
                for (KeyValueTable p : received) {
                    // A null key matches any packet of the service; otherwise the first value of
                    // that key must equal value.
                    if (p.service == service && (key == null || value.equals(p.getFirstValue(key)))) {
                        // Removing inside the loop is harmless because the method returns at once.
                        received.remove(p);
                        return p;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError(user + " got no packet 0x" + Integer.toHexString(service) + " with " + key + "=" + value);
                }
                try {
                    // Waits at most the time left; a notifyAll from the reader, or the deadline,
                    // wakes it to rescan.
                    received.wait(left);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public KeyValueTable await(int service, String key) {
        // "53=carol" gives key "53" and value "carol"; the limit of 2 keeps any further '=' in the
        // value.
        return await(service, key == null ? null : key.split("=")[0], key == null ? null : key.split("=", 2)[1]);
    }

    /** Whether a packet of that service with key=value has come (without waiting). */
    public boolean got(int service, String key, String value) {
        synchronized (received) {
            for (KeyValueTable p : received) {
                // Unlike await, this leaves the packet in the list, and value must not be null.
                if (p.service == service && value.equals(p.getFirstValue(key))) {
                    return true;
                }
            }
        }
        return false;
    }

    public void close() throws IOException {
        socket.close();
    }
}
