/*
 * Delivers one protocol event to a group's listener on its own thread. dispatch stores the payload
 * and a numeric event code and starts the thread. run then maps the code to one ContactList
 * callback, casting the payload to the type that callback takes. A Java thread starts only once,
 * so each event needs a fresh instance.
 */
package unnamed;

public final class DispatchThread extends Thread {
    public int eventCode;
    public Message payload;
    public final Group owner;
    
    public DispatchThread(Group owner) {
        this.owner = owner;
    }

    /**
     * Sets the fields and starts at once; a second call on an already started instance fails,
     * because a thread cannot be restarted.
     */
    public final void dispatch(Message payload, int eventCode) {
        this.payload = payload;
        this.eventCode = eventCode;
        this.start();
    }

    /**
     * Overrides Thread.start so nothing starts when the group has no listener; run then never
     * executes and the event is dropped.
     */
    public final void start() {
        if (Group.getListener(this.owner) != null) {
            super.start();
        }
    }

    /**
     * Reads the listener from the group again rather than relying on the check in start. Codes 3,
     * 85 and 132 ignore the payload, and 3842 and unknown codes do nothing. Any exception from a
     * callback, including a failed payload cast, is printed and ends the thread.
     */
    public final void run() {
        if (Group.getListener(this.owner) == null) {
            return;
        }
        ContactList session = Group.getListener(this.owner);
        try {
            switch (this.eventCode) {
                case 2: {
                    session.onLogoff(payload);
                    return;
                }
                case 3: {
                    session.onAwayStatus();
                    return;
                }
                case 6: {
                    session.onMessage(payload);
                    return;
                }
                case 11: {
                    session.onNewMail((MailNotice)payload);
                    return;
                }
                case 15: {
                    session.onNewContact(payload);
                    return;
                }
                case 24: {
                    session.onConferenceInvite((ChatItem)payload);
                    return;
                }
                case 25: {
                    session.onConferenceLogon((ChatItem)payload);
                    return;
                }
                case 26: {
                    session.onConferenceDecline((ChatItem)payload);
                    return;
                }
                case 27: {
                    session.onConferenceLogoff((ChatItem)payload);
                    return;
                }
                case 29: {
                    session.onConferenceMessage((ChatItem)payload);
                    return;
                }
                case 75: {
                    session.onTypingNotice((TypingNotice)payload);
                    return;
                }
                case 85: {
                    session.buildActionMenu();
                    return;
                }
                case 131: {
                    session.onAddBuddy((WidgetGroup)payload);
                    return;
                }
                case 132: {
                    session.onRemoveBuddy();
                    return;
                }
                case 134: {
                    session.onRejectContact(payload);
                    return;
                }
                case 3840: {
                    session.onStatusUpdate((StatusItem)payload);
                    return;
                }
                case 3841: {
                    session.onStatusChange(payload);
                    return;
                }
                case 3842: {
                    return;
                }
                case 3843: {
                    session.onBuddyInfo(payload);
                    return;
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
