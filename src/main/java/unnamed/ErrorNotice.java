/*
 * Message notice that keeps only the given text as its detail.
 */
package unnamed;

public final class ErrorNotice extends Message {

    public ErrorNotice(Object obj, String msg, Exception e) {
        this.detail = msg;
    }
}
