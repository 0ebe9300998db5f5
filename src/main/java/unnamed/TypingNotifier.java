/*
 * Sends typing start and stop notifications through the owning Group. startTyping sends a start
 * once per recipient, run polls every second and sends a stop after 5 seconds without a key, and
 * flushTyping stops at once. All three synchronize on this object.
 */
package unnamed;

import java.io.IOException;

public final class TypingNotifier implements Runnable {
    /**
     * Setting it ends run after the current sleep.
     */
    public boolean stopped;
    private long lastTypingTime;
    /**
     * Milliseconds of inactivity before run sends a stop.
     */
    private int typingTimeout;
    private boolean typingSent;
    private String toUser;
    private String fromUser;
	public Group owner;

    public TypingNotifier(Group owner) {
        this.owner = owner;
        this.typingTimeout = 5000;
    }

    // Báo "đang gõ" cho toUser; run() báo thôi gõ sau typingTimeout không gõ.
    public final synchronized void startTyping(String to, String from) throws IOException {
        this.lastTypingTime = System.currentTimeMillis();
        // A new recipient first gets the old one stopped; repeated calls for the same recipient
        // only refresh the time.
        if (!this.typingSent || !to.equals(this.toUser)) {
            flushTyping();
            this.toUser = to;
            this.fromUser = from;
            this.owner.sendNotification(to, from, true, " ", "TYPING");
            this.typingSent = true;
        }
    }

    public final void run() {
        while (!this.stopped) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {}
            synchronized (this) {
                // Acts only while the group state is 2. For example, a last key at 0 s is stopped
                // in the first check after 5 s, so between 5 and 6 s. Send errors are ignored and
                // the flag still clears.
                if (Group.getState(this.owner) == 2 && this.typingSent && System.currentTimeMillis() - this.lastTypingTime > this.typingTimeout) {
                    try {
                        this.owner.sendNotification(this.toUser, this.fromUser, false, " ", "TYPING");
                    } catch (IOException e2) {}
                    this.typingSent = false;
                }
            }
        }
    }

    /**
     * Sends a stop only if a start is outstanding; errors are ignored and the flag always clears.
     */
    public final synchronized void flushTyping() {
        if (this.typingSent) {
            try {
                this.owner.sendNotification(this.toUser, this.fromUser, false, " ", "TYPING");
            } catch (IOException e) {}
            this.typingSent = false;
        }
    }
}
