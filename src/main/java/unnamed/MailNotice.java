package unnamed;

/**
 * New-mail event: how many unread mails.
 */
public final class MailNotice extends Message {
  /**
   * Unread mail count, stored exactly as passed in.
   */
  public int count;

  public MailNotice(Object source, int count) {
    this.count = count;
  }
}
