package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Yamee;

/**
 * Small helpers shared by the screens: text checks, time stamps,
 * gradient frames, colours, key tests, images and the smiley table.
 */
public final class FrameRenderer {

    /**
     * Yahoo! smiley codes. Row i is cell i of /ss.png (16x16 cells,
     * 8 a row); column 0 is the code the picker inserts, the other
     * columns are other spellings of the same smiley.
     */
    public static final String[][] smileTable = {
        { ":)", ":-)" },
        { ":(", ":-(" },
        { ";)", ";-)" },
        { ":D", ":-D" },
        { ";;)" },
        { ">:D<" },
        { ":-/", ":-\\" },
        { ":x", ":X", ":-x", ":-X" },
        { ":\">" },
        { ":P", ":p", ":-P", ":-p" },
        { ":*", ":-*" },
        { "=((" },
        { ":O", ":-O", ":-o" },
        { "X(", "X-(" },
        { ":>", ":->" },
        { "B-)" },
        { ":-S", ":-s" },
        { "#:-S", "#:-s" },
        { ">:)" },
        { ":((", ":-((" },
        { ":))", ":-))" },
        { ":|", ":-|" },
        { "/:)", "/:-)" },
        { "=))" },
        { "O:)", "O:-)" },
        { ":-B" },
        { "=;" },
        { "I-)", "|-)" },
        { "8-|" },
        { "L-)" },
        { ":-&" },
        { ":-$" },
        { "[-(" },
        { ":O)" },
        { "8-}" },
        { "=D>" },
        { "(:|" },
        { "=P~", "=p~" },
        { ":-?" },
        { "#-o", "#-O" }
    };

    /** Cropped smiley images, filled lazily (same length as smileTable). */
    public static Image[] smileIcons = new Image[smileTable.length];

    /** The whole smiley sheet, /ss.png, loaded lazily. */
    public static Image smileSheet;

    /** Colours of the title ticker, by colour index. */
    private static final int[] PALETTE = { 0xFFFFFF, 0xFFD700 };

    private static final Image[] icons = new Image[8];

    private FrameRenderer() {
    }

    /** True for null, empty or blank text. */
    public static boolean isEmpty(String s) {
        // Unlike Yamee.isEmpty, whitespace-only text also counts as empty here.
        return s == null || s.trim().length() == 0;
    }

    /** "HH:mm" of the given time. */
    public static String formatTime(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(millis));
        // 24-hour, zero-padded: 9:05 becomes "09:05".
        StringBuffer sb = new StringBuffer(5);
        appendTwoDigits(sb, c.get(Calendar.HOUR_OF_DAY));
        sb.append(':');
        appendTwoDigits(sb, c.get(Calendar.MINUTE));
        return sb.toString();
    }

    private static void appendTwoDigits(StringBuffer sb, int n) {
        if (n < 10) {
            sb.append('0');
        }
        sb.append(n);
    }

    /** The line shown at the bottom centre of the screen: the current time. */
    public static String footerText() {
        return formatTime(System.currentTimeMillis());
    }

    /** Fills the area with a vertical gradient from topColor to bottomColor. */
    public static void drawFrame(Graphics g, int topColor, int bottomColor, int x, int y, int w, int h) {
        int[] top = new int[3];
        int[] bottom = new int[3];
        splitRgb(topColor, top);
        splitRgb(bottomColor, bottom);
        // Dividing by h - 1 makes the last row exactly bottomColor. For h = 1 the divisor is 1,
        // avoiding division by zero, and one row in topColor is drawn. Example: red from 0 to 255
        // over h = 4 gives 0, 85, 170, 255.
        int steps = h > 1 ? h - 1 : 1;
        for (int i = 0; i < h; i++) {
            int r = top[0] + (bottom[0] - top[0]) * i / steps;
            int gr = top[1] + (bottom[1] - top[1]) * i / steps;
            int b = top[2] + (bottom[2] - top[2]) * i / steps;
            g.setColor(r, gr, b);
            g.drawLine(x, y + i, x + w - 1, y + i);
        }
    }

    /** Corner arc size for rounded boxes drawn around text of this font. */
    public static int cornerArc(Font font) {
        return font.getHeight() / 2;
    }

    /** The colour of a title ticker colour index. */
    public static int paletteColor(int i) {
        // Only 0 and 1 are valid, the same as EventWorker's colour indices.
        return PALETTE[i];
    }

    /** Splits 0xRRGGBB into out[0] = red, out[1] = green, out[2] = blue. */
    public static void splitRgb(int rgb, int[] out) {
        out[0] = (rgb >> 16) & 0xFF;
        out[1] = (rgb >> 8) & 0xFF;
        out[2] = rgb & 0xFF;
    }

    /** True for the '*' and '#' keys. */
    public static boolean isSpecialKey(int keyCode) {
        return keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND;
    }

    /** Out of memory: drop the caches and the screens not in use, then collect. */
    public static void collectGarbage() {
        // Guarded so that System.gc() still runs if dropping the caches fails.
        try {
            for (int i = 0; i < smileIcons.length; i++) {
                smileIcons[i] = null;
            }
            ScreenCanvas canvas = Yamee.getScreens();
            if (canvas != null) {
                canvas.releaseInactive();
            }
        } catch (Throwable t) {
        }
        System.gc();
    }

    /** Contact-list icon i (2 group closed, 3 group open, 4 offline, 5 online, 6 busy, 7 idle), cached. */
    public static synchronized Image loadIcon(int i) {
        // i must be 0..7. A failed load leaves null and is tried again on the next call.
        // Synchronized so each icon loads once.
        if (icons[i] == null) {
            icons[i] = createImage(new StringBuffer("/i").append(i).append(".png").toString());
        }
        return icons[i];
    }

    /** Other images: 1 is the login logo. */
    public static Image loadImage(int i) {
        if (i == 1) {
            // Not cached: every call loads the logo again.
            return createImage("/logo.png");
        }
        return null;
    }

    private static Image createImage(String name) {
        try {
            return Image.createImage(name);
        } catch (IOException e) {
            // A missing resource gives null, so callers must allow for no image.
            return null;
        }
    }
}
