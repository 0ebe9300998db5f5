/*
 * A message that also carries the PendingInvite it refers to; both constructors pass sender, nick,
 * display name and text to Message and keep the target.
 */
package unnamed;

public final class ChatItem extends Message {
    public PendingInvite target;

    public ChatItem(Object sender, String nick, String displayName, String message, PendingInvite target) {
        super(sender, nick, displayName, message);
        this.target = target;
    }

    public ChatItem(Object sender, String nick, String displayName, String message, PendingInvite target, Buddy[] extra) {
        this(sender, nick, displayName, message, target);
    }
}
