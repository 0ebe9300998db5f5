package unnamed;

/**
 * Keeps the canvas's message box ("Đang ..." with moving dots) up for a
 * while: advances the dots every half second, then hides the message.
 * millis <= 0 keeps it until cancel().
 */
public final class MessageTimer extends Thread {

    /**
     * The dots move once per step, so a run can end up to one step after millis.
     */
    private static final long STEP = 500L;

    private final ScreenCanvas canvas;
    private final long millis;
    /**
     * Volatile because cancel() runs on another thread than run().
     */
    private volatile boolean cancelled;

    public Menu2 owner;
    /**
     * Set both by cancel() and at the end of run(). ScreenCanvas starts a new timer only once this
     * is true.
     */
    public volatile boolean finished;

    public MessageTimer(ScreenCanvas canvas, Menu2 owner, int millis) {
        this.canvas = canvas;
        this.owner = owner;
        this.millis = millis;
    }

    public void cancel() {
        cancelled = true;
        finished = true;
        // Wakes the sleep so a cancel takes effect without waiting out the step.
        interrupt();
    }

    public void run() {
        long end = System.currentTimeMillis() + millis;
        try {
            while (!cancelled && (millis <= 0 || System.currentTimeMillis() < end)) {
                try {
                    // An interrupt just ends this sleep early; the loop re-checks cancelled.
                    Thread.sleep(STEP);
                } catch (InterruptedException e) {
                }
                if (!cancelled) {
                    canvas.advanceMessageDots();
                }
            }
            if (!cancelled) {
                // redraw what the box covered
                canvas.needsRepaint = true;
                if (owner != null) {
                    owner.repaintNeeded = true;
                }
                // This cancels the canvas's current timer, which may be this thread. The loop has
                // already ended, so the self-interrupt only sets a flag.
                canvas.hideMessage(true);
            }
        } catch (Throwable t) {
        }
        // Reached even after a Throwable, so the canvas can always replace this timer.
        finished = true;
    }
}
