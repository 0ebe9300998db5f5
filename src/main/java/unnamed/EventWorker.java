package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * The ticker thread: holds the title line drawn in the bar at the top
 * (title and status in their own colours), scrolls it when it is wider
 * than the screen and repaints the canvas every repaintInterval ms when
 * something needs painting.
 */
public final class EventWorker extends Thread {

    private static final int TITLE_COLOUR = 0;
    private static final int STATUS_COLOUR = 1;

    private final ScreenCanvas canvas;

    /** Lines of parts: Object[]{ Integer((pixelWidth << 16) | colourIndex), text }. */
    public Vector segments;

    private int totalWidth;
    private long lastTick;
    private long lastRepaint;

    public EventWorker(ScreenCanvas canvas) {
        this.canvas = canvas;
    }

    public void setText(String title, String status) {
        Font font = Fonts.getPlainFont();
        Vector parts = new Vector();
        int width = 0;
        if (title != null && title.length() > 0) {
            width += addPart(parts, font, title, TITLE_COLOUR);
        }
        if (status != null && status.length() > 0) {
            // The leading space separates the status from the title only when a title is present.
            String s = width > 0 ? new StringBuffer(" ").append(status).toString() : status;
            width += addPart(parts, font, s, STATUS_COLOUR);
        }
        Object[] line = new Object[parts.size()];
        parts.copyInto(line);
        Vector lines = new Vector(1);
        lines.addElement(line);
        totalWidth = width;
        // Assigned last and in full, so the painting side never sees a half-built line.
        segments = lines;
    }

    private static int addPart(Vector parts, Font font, String text, int colour) {
        int w = GraphicsUtil.stringWidth(font, text);
        parts.addElement(new Object[] { new Integer((w << 16) | colour), text });
        return w;
    }

    public void run() {
        while (true) {
            try {
                if (!ScreenCanvas.paused) {
                    tick();
                }
                long interval = canvas.repaintInterval;
                // Falls back to 80 ms when the canvas interval is 0 or less.
                Thread.sleep(interval > 0 ? interval : 80L);
            } catch (InterruptedException e) {
            } catch (OutOfMemoryError e) {
                FrameRenderer.collectGarbage();
            } catch (Throwable t) {
            }
        }
    }

    private void tick() {
        long now = System.currentTimeMillis();
        // Scrolls on every tick only when the line is wider than the canvas.
        if (segments != null && totalWidth > canvas.getWidth()) {
            canvas.scrollBy(totalWidth, true);
            lastTick = now;
        } else if (now - lastTick >= 1000L) {
            // still call scrollBy now and then: it redraws the bar and stamps the footer clock
            canvas.scrollBy(totalWidth, false);
            lastTick = now;
        }
        MessageScreen screen = canvas.currentScreen();
        // Repaints at least every 400 ms, even when nothing is flagged.
        if (canvas.needsRepaint || (screen != null && screen.repaintNeeded) || now - lastRepaint >= 400L) {
            lastRepaint = now;
            canvas.repaint();
        }
    }
}
