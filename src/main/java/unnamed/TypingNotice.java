package unnamed;

public final class TypingNotice extends Message
{
    public String status;

    public TypingNotice(Object owner, String fromJid, String xmlns, String jid, String status, String time) {
        super(owner, fromJid, xmlns, jid);
        this.status = status;

        // parsed only so that a non-numeric time is rejected
        Integer.parseInt(time);
    }

    /**
     * Exact, case-sensitive match; a null status means not typing.
     */
    public final boolean isTyping()
    {
        return (status != null && status.equals("TYPING"));
    }
}
