/*
 * Waiting screen that shows a red status line over a green animated wave. startWaiting seeds one
 * wave segment at mid-width and sets busy. Each paintItems call draws the segments and, while
 * busy, moves them with stepWave, so the animation advances once per repaint. The "Hủy" command
 * closes the connection on a background thread, which then clears busy and pops the screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import main.Yamee;

public final class WaitScreen extends MessageScreen
{
    public String statusText;
    /**
     * Content size captured once in the constructor; paintItems places the status text and center
     * line with these values.
     */
    private int width;
    private int height;
    /**
     * Half-height of the first segment, two font heights after startWaiting; replacement segments
     * use this plus 9.
     */
    private int baseHeight;
    /**
     * Counts stepWave calls and wraps to 0 after passing 1000.
     */
    private int tickCount;
    public boolean busy;
    /**
     * Each element is an Object[2] of Integer values: the segment's x and its half-height.
     */
    private Vector bars;

    public WaitScreen(String title) {
        super(title);
        statusText = "Làm ơn đợi..";
        width = getContentWidth();
        height = getContentHeight();
        baseHeight = 0;
        bars = new Vector();
        tickCount = 0;
        busy = false;

        backColor = 0x000000;
        pixelScroll = true;
        rightCommand = ScreenCanvas.getCommand(2);
        commandListener = this;
    }

    public final void startWaiting(String message) {
        text = message;
        baseHeight = getFontHeight() * 2;
        // Drops all earlier segments before adding the first one, so repeated calls do not stack
        // old waves.
        bars.setSize(0);

        Object[] bar = new Object[2];
        bar[0] = new Integer(getContentWidth() / 2);
        bar[1] = new Integer(baseHeight);
        bars.addElement(bar);

        rightCommand = ScreenCanvas.getCommand(2);
        statusText = "Làm ơn đợi..";
        tickCount = 0;
        busy = true;
    }

    public final void stopWaiting() {
        busy = false;
    }

    public final void commandAction(Command command, Displayable displayable) {
        try {
            String label = command.getLabel();

            // "Lùi" only hides an overlay if one is shown and leaves the wait running.
            if ("Lùi".equals(label)) {
                if (ScreenCanvas.getOverlay() != null) {
                    super.display.updateOverlay(false);
                }
                return;
            }

            if ("Hủy".equals(label)) {
                leftCommand = null;
                rightCommand = null;
                statusText = "đang hủy...";
                cancelInBackground();
                return;
            }
        }
        catch (OutOfMemoryError e) {
            // An OutOfMemoryError during command handling is met with FrameRenderer.collectGarbage
            // and goes no further.
            FrameRenderer.collectGarbage();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Đóng kết nối trên luồng riêng rồi rời màn hình chờ
    private void cancelInBackground() {
        Thread disconnectThread = new Thread() {
            public final void run() {
                try {
                    // The connection is closed only when it and its session exist, followed by a
                    // one-second pause; with no session nothing waits.
                    if (Yamee.connection != null && Yamee.connection.session != null) {
                        Yamee.connection.close();
                        Thread.sleep(1000L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Inside finally, so the wait ends and the screen is popped even when closing
                    // throws.
                    stopWaiting();
                    display.popScreen();
                }
            }
        };

        disconnectThread.start();
    }

    public final void paintItems(Graphics g) {
        g.setColor(0xff0000);
        g.drawString(statusText, width / 2, height / 4, Graphics.BOTTOM | Graphics.HCENTER);

        int centerY = height / 2;
        g.setColor(0x00ff00);

        if (bars.size() < 0) {
            g.drawLine(0, centerY, width, centerY);
            return;
        }

        // Only the first segment's x sets where the wave starts; later segments are drawn end to
        // end after it, each 9 pixels wide.
        Object[] bar = (Object[])bars.firstElement();
        int endX = Integer.parseInt(bar[0].toString());
        g.drawLine(0, centerY, endX, centerY);

        for (int i = 0; i < bars.size(); ++i) {
            bar = (Object[])bars.elementAt(i);
            int halfLine = Integer.parseInt(bar[1].toString());

            int x1 = endX;
            // For x 60, half-height 24 and center 80 the strokes run (60,80)-(63,56),
            // (63,56)-(66,104), (66,104)-(69,80).
            endX = endX + 3;
            g.drawLine(x1, centerY, endX, centerY - halfLine);

            int x2 = endX;
            endX = endX + 3;
            g.drawLine(x2, centerY - halfLine, endX, centerY + halfLine);

            int x3 = endX;
            endX = endX + 3;
            g.drawLine(x3, centerY + halfLine, endX, centerY);
        }

        g.drawLine(endX, centerY, getContentWidth(), centerY);

        if (busy) {
            stepWave();
        }
    }

    // Dịch các đoạn sóng sang trái, thay đoạn đã ra khỏi màn hình bằng đoạn mới ở giữa
    private final void stepWave()
    {
        ++tickCount;

        if (tickCount > 1000) {
            tickCount = 0;
        }

        synchronized (bars) {
            int count = bars.size();

            for (int i = 0; i < count; ++i) {
                Object[] bar = (Object[])bars.elementAt(i);
                int x = Integer.parseInt(bar[0].toString());
                int halfLine = Integer.parseInt(bar[1].toString());

                if (halfLine < 0) {
                    halfLine = 0;
                }

                // Segments slide 10 pixels left per step; with content width 240 a segment starts
                // at 120 and its 13th step reaches -10.
                x -= 10;

                // The replacement is appended; with count fixed and i stepped back it is still
                // visited in this pass, so it starts 10 pixels left of center.
                if (x < 0 || halfLine <= 0) {
                    bars.removeElementAt(i);
                    --i;

                    int startY = baseHeight + 9;
                    if (startY < 0) {
                        startY *= -1;
                    }

                    bar = new Object[2];
                    bar[0] = new Integer(getContentWidth() / 2);
                    bar[1] = new Integer(startY);
                    bars.addElement(bar);
                } else {
                    bar = new Object[2];
                    bar[0] = new Integer(x);
                    bar[1] = new Integer(halfLine);
                    bars.setElementAt(bar, i);
                }
            }
        }
    }
}
