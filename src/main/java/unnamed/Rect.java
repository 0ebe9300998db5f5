/*
 * Mutable integer rectangle, also used to save and restore a Graphics clip through fromClip and
 * applyClip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Rect
{
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
        x = 0;
        y = 0;

        width = 0;
        height = 0;
    }

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static Rect fromClip(Graphics g)
    {
        return new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    }

    public static void applyClip(Graphics g, Rect rect)
    {
        g.setClip(rect.x, rect.y, rect.width, rect.height);
    }

    public final boolean equals(Object other)
    {
        if (this == other) {
            return true;
        }

        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        Rect rect = (Rect)other;

        // These four fields are exactly what hashCode mixes, so equal rectangles get equal hash
        // codes.
        return rect.x == x && rect.y == y && rect.width == width && rect.height == height;
    }

    /**
     * The copy is a separate object, so changing it leaves this one untouched.
     */
    public final Rect copy()
    {
        return new Rect(x, y, width, height);
    }

    public final int hashCode()
    {
        // Fields are mixed in the order x, width, y, height; Rect(1, 2, 3, 4) gives 29 + 3 = 32,
        // then 930, then 26974.
        int code = 29 * x + width;

        code = 29 * code + y;
        code = 29 * code + height;

        return code;
    }
}
