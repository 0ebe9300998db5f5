package unnamed;

/**
 * New-mail event: how many unread mails, and the newest one's sender and
 * subject (either may be null).
 */
public final class MailNotice extends Message {
  public int count;
  public String sender;
  public String subject;

  public MailNotice(Object source, int count, String sender, String subject) {
    super(source, subject, sender);
    this.count = count;
    this.sender = sender;
    this.subject = subject;
  }
}
