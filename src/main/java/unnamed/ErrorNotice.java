package unnamed;

public final class ErrorNotice extends Message {

    public ErrorNotice(Object obj, String msg, Exception e) {
        ((Message) this).detail = msg;
    }
}
