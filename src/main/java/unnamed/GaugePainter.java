/*
 * Paints a five-pixel vertical gauge along the right of a Menu2 screen's content area, plus border
 * decorations chosen by bits in flags. paintGauge draws a gray gradient track, then a thumb
 * between two percentages, and records the thumb in bounds. getInset reports the room the border
 * bits take, so the gauge stays inside them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Yamee;

public final class GaugePainter
{
    public final Menu2 screen;
    /**
     * Bit 1 adds a light line along two edges in paintBorder; bit 8 adds a three-layer outline.
     */
    public int flags = 0;
    /**
     * One Rect is reused and overwritten by each paintGauge call.
     */
    public Rect bounds = new Rect();

    public GaugePainter(Menu2 parent) {
        this.screen = parent;
    }

    private int getScreenWidth() {
        return screen.getContentWidth();
    }

    private int getScreenHeight() {
        return screen.getContentHeight();
    }

    public final void paintGauge(Graphics g, int top, int bottom)
    {
        // The height loses the insets for sides 16 and 32 plus one pixel; with flags 9 that is 3 +
        // 4 + 1 = 8 pixels.
        int usableHeight = getScreenHeight() - getInset(16) - getInset(32) - 1;
        int gaugeWidth = getWidth();
        int startX = getScreenWidth() - gaugeWidth - getInset(8) - getInset(4);

        // top and bottom are percentages of that height; with usableHeight 200, top 25 and bottom
        // 60 give rows 50 and 120.
        int clampedTop = top * usableHeight / 100;
        int clampedBottom = bottom * usableHeight / 100;

        // The track fades by 131 / 5 = 26 per column, drawn from the right edge leftward: 255,
        // 229, 203, 177, 151.
        int grayStep = 131 / gaugeWidth;
        for (int i = 0; i < gaugeWidth; ++i) {
            int gray = 255 - i * grayStep;
            g.setColor(gray, gray, gray);
            int x = startX + gaugeWidth - 1 - i;
            g.drawLine(x, 0, x, usableHeight);
        }

        if (Yamee.config.theme == 0) {
            // Theme 0 shades the thumb from gray 153 down by 136 / 5 = 27 per column, left to
            // right.
            int shadowStep = 136 / gaugeWidth;

            for (int i = 0; i < gaugeWidth; ++i) {
                int shadow = 153 - i * shadowStep;
                g.setColor(shadow, shadow, shadow);
                int x = startX + i;
                g.drawLine(x, clampedTop, x, clampedBottom);
            }
        } else {
            for (int i = 0; i < gaugeWidth; ++i) {
                int[] shadowRgb = new int[3];
                FrameRenderer.splitRgb(Settings.shadowColor, shadowRgb);

                int[] accentRgb = new int[3];
                FrameRenderer.splitRgb(Settings.accentColor, accentRgb);

                int[] interpolated = new int[3];
                for (int channel = 0; channel < 3; ++channel) {
                    // Each channel moves linearly from the accent color at the left column toward
                    // the shadow color, getting 4/5 of the way at the last column.
                    interpolated[channel] = accentRgb[channel] + ((shadowRgb[channel] - accentRgb[channel]) * i) / gaugeWidth;
                }

                g.setColor(interpolated[0], interpolated[1], interpolated[2]);
                int x = startX + i;
                g.drawLine(x, clampedTop, x, clampedBottom);
            }
        }

        Rect gaugeRect = bounds;
        gaugeRect.x = startX;
        gaugeRect.y = clampedTop;
        gaugeRect.width = gaugeWidth;
        gaugeRect.height = clampedBottom - clampedTop;
    }

    public static int getWidth() {
        return 5;
    }

    public final void paintBorder(Graphics g, Rect area) {
        int originalColor = g.getColor();

        // The light line skips the corner pixel at each end of both edges.
        if ((flags & 1) != 0) {
            g.setColor(13421772);
            int right = area.x + area.width - 1;
            int bottom = area.y + area.height - 1;
            g.drawLine(right, area.y + 1, right, bottom - 1);
            g.drawLine(area.x + 1, bottom, right - 1, bottom);
        }

        if ((flags & 8) != 0) {
            int innerWidth = area.width;
            int innerHeight = area.height;

            // With bit 1 also set, the outline shrinks by one pixel so it ends inside that light
            // line.
            if ((flags & 1) != 0) {
                innerWidth--;
                innerHeight--;
            }

            int[] outlineColors = new int[] {6191249, 14280435, 15922939};
            int[] shadowColors = new int[] {10662335, 12703723, 15200503};
            int layers = 3;

            for (int i = 0; i < layers; i++) {
                g.setColor(outlineColors[i]);
                g.drawRect(area.x + i, area.y + i, innerWidth - i * 2 - 1, innerHeight - i * 2 - 1);
                g.setColor(shadowColors[i]);
                // Each layer's four corner pixels are repainted in its shadow color over the
                // outline.
                g.fillRect(area.x + i, area.y + innerHeight - i - 1, 1, 1);
                g.fillRect(area.x + innerWidth - i - 1, area.y + innerHeight - i - 1, 1, 1);
                g.fillRect(area.x + i, area.y + i, 1, 1);
                g.fillRect(area.x + innerWidth - i - 1, area.y + i, 1, 1);
            }
        }

        g.setColor(originalColor);
    }

    public final int getInset(int side) {
        int inset = 0;

        // Only sides 32 and 8 get the extra pixel from bit 1; bit 8 adds three pixels on every
        // side.
        if ((flags & 1) != 0 && (side == 32 || side == 8)) {
            inset++;
        }

        if ((flags & 8) != 0) {
            inset += 3;
        }

        return inset;
    }
}
