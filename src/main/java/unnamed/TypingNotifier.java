package unnamed;

import java.io.IOException;

public final class TypingNotifier implements Runnable {
    public boolean stopped;
    private long lastTypingTime;
    private int typingTimeout;
    private boolean typingSent;
    private String toUser;
    private String fromUser;
	public Group owner;

    public final void run() {
        while (!this.stopped) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {}
            if (Group.getState(this.owner) == 2 && this.typingSent && System.currentTimeMillis() - this.lastTypingTime > this.typingTimeout) {
                try {
                    this.owner.sendNotification(this.toUser, this.fromUser, false, " ", "TYPING");
                } catch (IOException e2) {}
                this.typingSent = false;
            }
        }
    }

    public final void flushTyping() {
        if (this.typingSent) {
            try {
                this.owner.sendNotification(this.toUser, this.fromUser, false, " ", "TYPING");
            } catch (IOException e) {}
            this.typingSent = false;
        }
    }
}
