/*
 * Drawing and text-layout helpers built on the platform Graphics and Font classes: outlined text,
 * check boxes, single-pixel corners and triangular arrows, plus measuring, wrapping and shortening
 * text with trailing dots. Wrapping works on a per-character width table from measureChars, and
 * there, as in drawStringLine, a character with code 1 is a marker whose own width is not counted
 * and whose following character is given no width. drawStringLines and drawStringLine accept a
 * null Graphics so a caller can measure without drawing. Every width query goes through
 * stringWidth or charWidth, so the given Font decides all layout results.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {

    /**
     * Draws the text four times in outlineColor, shifted one pixel left, up-left, right and
     * down-right, then once in textColor at (x, y); the plain copy must come last so it sits on
     * top of the outline.
     */
    public static void drawOutlinedText(Graphics g, String text, int textColor,
                                         int outlineColor, int x, int y, int anchor) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws a two-stroke tick inside a size-by-size square at (x, y), raised by offset, with both
     * strokes starting at one shared low vertex. For size 16 and offset 0, dx is -2 and dy is -4,
     * so the vertex is (x+6, y+12) and the strokes end at (x+14, y+4) and (x+2, y+8).
     */
    private static void drawCheckMark(Graphics g, int x, int y, int size, int offset) {
        int dx = -(size / 8);
        int dy = size / -4;
        int x2 = x + (size / 2);
        int y2 = y + size;
        g.drawLine(x2 + dx, dy + y2 - offset, (x + size) + dx, (y + (size / 2)) + dy - offset);
        g.drawLine(x2 + dx, dy + y2 - offset, (x + (size / 4)) + dx, (y + ((size * 3) / 4)) + dy - offset);
    }

    /**
     * Fills the square, optionally draws the tick, then draws the edges over the fill; the edges
     * run to x+size and y+size, so the drawn box covers size+1 pixels each way while size is what
     * is returned. highlighted only changes the tick colour.
     */
    public static int drawCheckBox(Graphics g, int x, int y, int size, boolean checked, boolean highlighted) {
        g.setColor(16777215);
        g.fillRect(x, y, size, size);

        if (checked) {
            g.setColor(highlighted ? 0 : 9211020);
            // Boxes of 20 pixels or more get a 2-pixel inset for the tick, smaller ones 1 pixel.
            byte border = (byte) (size >= 20 ? 2 : 1);
            // Thickens the tick by redrawing it at offsets 0, ±1 up to ±size/6; for size 12 that
            // is offsets 0, ±1 and ±2, five strokes in all. The i > 0 test keeps offset 0 from
            // being drawn twice.
            for (int i = 0; i <= size / 6; i++) {
                drawCheckMark(g, x + border, y + border, (size - 2 * border) - 1, i);
                if (i > 0) {
                    drawCheckMark(g, x + border, y + border, (size - 2 * border) - 1, -i);
                }
            }
        }

        // Bottom and right edges use one colour, top and left edges another.
        g.setColor(11776947);
        g.drawLine(x, y + size, x + size, y + size);
        g.drawLine(x + size, y, x + size, y + size);

        g.setColor(8421504);
        g.drawLine(x, y, x + size, y);
        g.drawLine(x, y, x, y + size);

        return size;
    }

    /** Plots a single pixel at each of the four corners of the given bounds. */
    public static void drawCorners(Graphics g, int color, int left, int right, int top, int bottom) {
        g.setColor(color);
        // A line whose two endpoints coincide draws exactly one pixel.
        g.drawLine(left, top, left, top);
        g.drawLine(left, bottom, left, bottom);
        g.drawLine(right, top, right, top);
        g.drawLine(right, bottom, right, bottom);
    }

    /**
     * Draws a filled triangle of height rows whose tip is moved half the height away from (x, y):
     * direction 1 points up, 2 left, 5 right and 6 down, and any other value draws nothing. Each
     * row lies one pixel further from the tip and is two pixels wider, so the base row is
     * 2*height-1 pixels long.
     */
    public static void drawArrow(Graphics g, int x, int y, int height, int color, int direction) {
        int halfHeight = height / 2;
        switch (direction) {
            case 1:
                y -= halfHeight;
                break;
            case 2:
                x -= halfHeight;
                break;
            case 5:
                x += halfHeight;
                break;
            case 6:
                y += halfHeight;
                break;
            default:
                return;
        }
        g.setColor(color);
        // For directions 1 and 2, width goes negative after the first row, so drawLine runs
        // backwards from the row start; every row still spans an odd number of pixels centred on
        // the original line. Example, direction 2 and height 3 at (10, 20): one pixel at (9, 20),
        // then x 10 covering y 19..21 and x 11 covering y 18..22.
        int width = 1;
        while (height-- > 0) {
            if (direction == 2 || direction == 5) {
                g.drawLine(x, y, x, (y + width) - 1);
            } else {
                g.drawLine(x, y, (x + width) - 1, y);
            }
            if (direction == 2 || direction == 1) {
                x++;
                y++;
                width -= 2;
            } else {
                x--;
                y--;
                width += 2;
            }
        }
    }

    /**
     * Draws one line left to right from (x, y), skipping each code-1 marker together with the
     * character after it, then writes the drawn width into outSizes[0] and the font height into
     * outSizes[1]; with a null g it only measures. Example: "ab", a marker, "X", then "cd" draws
     * "ab" followed directly by "cd".
     */
    private static void drawStringLine(Graphics g, Font font, String text, int x, int y, int[] outSizes) {
        int startX = 0;
        int lineHeight = font.getHeight();
        int textLen = text.length();
        int pos = 0;
        if (g != null) {
            g.setFont(font);
        }
        int nextMarker;
        while ((nextMarker = text.indexOf(1, pos)) >= 0) {
            String segment = text.substring(pos, nextMarker);
            if (g != null) {
                drawTextAnchored(g, segment, x + startX, y, Graphics.TOP | Graphics.LEFT);
            }
            startX += stringWidth(font, segment);
            // Adding 2 steps over the marker and the character that follows it.
            pos = nextMarker + 2;
        }
        // Handles the text after the last marker; with no marker at all pos is still 0 and the
        // original string is used whole.
        if (pos < textLen) {
            String rest = pos != 0 ? text.substring(pos) : text;
            if (g != null) {
                drawTextAnchored(g, rest, x + startX, y, Graphics.TOP | Graphics.LEFT);
            }
            startX += stringWidth(font, rest);
        }
        outSizes[0] = startX;
        outSizes[1] = lineHeight;
    }

    /**
     * Stacks lines downward, each at y plus the heights of the lines above it, and returns {widest
     * line, total height}; an empty array gives {0, 0}. result serves as scratch for every
     * drawStringLine call before the totals overwrite it.
     */
    public static int[] drawStringLines(Graphics g, Font font, String[] lines, int x, int y) {
        int[] result = new int[2];
        int maxWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < lines.length; i++) {
            drawStringLine(g, font, lines[i], x, y + totalHeight, result);
            maxWidth = Math.max(maxWidth, result[0]);
            totalHeight += result[1];
        }
        result[0] = maxWidth;
        result[1] = totalHeight;
        return result;
    }

    /**
     * Passes -1 as the line limit; wrapTextCore treats any limit of zero or less as unlimited.
     */
    public static String[] wrapText(Font font, String text, int maxWidth) {
        return wrapTextCore(font, text, maxWidth, -1, true);
    }

    /**
     * Stops once maxLines lines exist, and whatever text is left is dropped.
     */
    public static String[] wrapTextLimited(Font font, String text, int maxWidth, int maxLines) {
        return wrapTextCore(font, text, maxWidth, maxLines, true);
    }

    private static boolean isSpace(char c) {
        return c == ' ';
    }

    private static int indexOfSpace(String s) {
        return s.indexOf(' ');
    }

    private static int lastIndexOfSpace(String s) {
        return s.lastIndexOf(' ');
    }

    /**
     * Breaks text into lines no wider than maxWidth. A null font or text, a maxWidth of zero or
     * less, or empty text gives an empty array.
     */
    private static String[] wrapTextCore(Font font, String text, int maxWidth, int maxLines, boolean allowNewlines) {
        if (font == null || text == null || maxWidth <= 0 || text.length() == 0) {
            return new String[0];
        }
        int limit = maxLines <= 0 ? Integer.MAX_VALUE : maxLines;
        // charWidths[i] is the width of character i-1 and charWidths[0] the total, so cursor stays
        // one ahead of the index of the next character to place.
        int[] charWidths = measureChars(font, text);
        if (allowNewlines ^ true) {
            if (charWidths[0] <= maxWidth) {
                return new String[]{text};
            }
        }
        Vector result = new Vector();
        int textLen = text.length();
        int pos = 0;
        int cursor = 1;
        int spaceIdx = indexOfSpace(text);
        if (allowNewlines || spaceIdx >= 0 && result.size() <= limit) {
            boolean hasNewline;
            // Each pass produces one line, until every character is placed or limit lines exist.
            while (cursor < charWidths.length && result.size() < limit) {
                hasNewline = false;
                int lineWidth = 0;
                // Adds characters while the line still fits; a newline ends the line early and is
                // consumed instead of added.
                while (cursor < charWidths.length && lineWidth + charWidths[cursor] <= maxWidth) {
                    if (allowNewlines && (text.charAt(cursor - 1) == '\n')) {
                        hasNewline = true;
                        cursor++;
                        break;
                    }
                    lineWidth += charWidths[cursor++];
                }
                // breakPos is the index of the first character not placed; for a line ended by a
                // newline, that newline is cut off the line text.
                int breakPos = cursor - 1;
                String line = text.substring(pos, hasNewline && breakPos > pos ? breakPos - 1 : breakPos);
                // Spaces at the break are skipped so the next line does not start with them. With
                // 6-pixel characters and maxWidth 30, "hello world" fills "hello", the space is
                // skipped, and the next line starts at 'w'.
                while (breakPos < textLen && isSpace(text.charAt(breakPos))) {
                    breakPos++;
                }
                int lastSpace;
                // A break that fell inside a word (no newline, no spaces skipped, text still left)
                // moves back to the last space in the line, and that space is dropped. With
                // 6-pixel characters and maxWidth 30, "ab cdefg" first takes "ab cd", then moves
                // the break to give "ab" and "cdefg"; a line with no space is cut mid-word.
                if (!hasNewline && breakPos == cursor - 1 && cursor < charWidths.length && (lastSpace = lastIndexOfSpace(line)) >= 0) {
                    breakPos = pos + lastSpace;
                    line = text.substring(pos, breakPos);
                    breakPos++;
                }
                result.addElement(line);
                pos = breakPos;
                // Keeps cursor one ahead of pos, matching the 1-based width table.
                cursor = breakPos + 1;
            }
        }
        // With allowNewlines false, text that has no space or needs more than limit lines is
        // wrapped again using hard breaks only.
        if (!allowNewlines && (spaceIdx < 0 || result.size() > limit)) {
            pos = 0;
            cursor = 1;
            result.removeAllElements();
            while (cursor < charWidths.length) {
                int lineWidth = 0;
                while (cursor < charWidths.length && lineWidth + charWidths[cursor] <= maxWidth) {
                    lineWidth += charWidths[cursor++];
                }
                int breakPos = cursor - 1;
                String line = text.substring(pos, breakPos);
                while (breakPos < textLen && isSpace(text.charAt(breakPos))) {
                    breakPos++;
                }
                result.addElement(line);
                pos = breakPos;
                cursor = breakPos + 1;
            }
        }
        String[] output = new String[result.size()];
        result.copyInto(output);
        return output;
    }

    /**
     * Builds the width table: widths[i] is the width of character i-1 and widths[0] the sum. A
     * code-1 marker gets -1 and the character after it 0, which takes 1 off the total; a marker in
     * the last position gets 0.
     */
    private static int[] measureChars(Font font, String text) {
        int len = text.length();
        int[] widths = new int[len + 1];
        int totalWidth = 0;
        for (int i = 1; i <= len; i++) {
            char c;
            if ((c = text.charAt(i - 1)) != 1) {
                totalWidth += widths[i] = charWidth(font, c);
                continue;
            }
            if (i >= len) {
                widths[i] = 0;
                continue;
            }
            widths[i] = -1;
            totalWidth--;
            i++;
            widths[i] = 0;
        }
        widths[0] = totalWidth;
        return widths;
    }

    /**
     * Shortens text to maxWidth but keeps a trailing " (...)" part whole, as found by
     * findSuffixStart; "name (away)" keeps " (away)" and shortens only "name".
     */
    public static String ellipsize(String text, Font font, int maxWidth) {
        String suffix = "";
        int parenIdx = findSuffixStart(text);
        if (parenIdx > 0) {
            suffix = text.substring(parenIdx, text.length());
        }
        return ellipsizeWithSuffix(text, font, maxWidth, suffix);
    }

    /**
     * When text ends with suffix, the part before it is shortened to the width left after the
     * suffix and the suffix is appended unchanged; a suffix that is itself too wide is returned
     * cut to a fitting prefix. Text that does not end with suffix is shortened as a whole. An
     * empty suffix always matches and has width 0, so the whole text is then shortened against
     * maxWidth.
     */
    public static String ellipsizeWithSuffix(String text, Font font, int maxWidth, String suffix) {
        if (text.endsWith(suffix)) {
            int suffixWidth;
            if ((suffixWidth = stringWidth(font, suffix)) > maxWidth) {
                return fitPrefix(suffix, font, maxWidth);
            }
            String mainPart = text.substring(0, text.length() - suffix.length());
            return new StringBuffer(String.valueOf(ellipsizeCore(mainPart, font, maxWidth - suffixWidth, false))).append(suffix).toString();
        }
        return truncateText(text, font, maxWidth);
    }

    public static String truncateText(String s, Font font, int maxWidth) {
        return ellipsizeCore(s, font, maxWidth, false);
    }

    /**
     * Returns text unchanged when it is empty, when maxWidth is 0, or when it is strictly narrower
     * than maxWidth. Otherwise it appends characters one at a time, removes any character that
     * makes the result wider than the room left after the dots, and appends the dots at the end.
     * collapseSpaces turns each run of spaces into a single space.
     */
    private static String ellipsizeCore(String text, Font font, int maxWidth, boolean collapseSpaces) {
        if (text.length() == 0 || maxWidth == 0 || stringWidth(font, text) < maxWidth) {
            return text;
        }
        int textLen = text.length();
        StringBuffer dots = new StringBuffer();
        // The dot count is min(length, 3), so a two-character text gets two dots.
        for (int i = 0; i < Math.min(textLen, 3); i++) {
            dots.append('.');
        }
        int availWidth = maxWidth - stringWidth(font, dots.toString());
        StringBuffer result = new StringBuffer("");
        boolean prevWasSpace = false;
        int i = 0;
        while (true) {
            if (stringWidth(font, result.toString()) > availWidth) {
                result.deleteCharAt(result.length() - 1);
            } else if (i < textLen - 1) {
                char ch = text.charAt(i);
                if (collapseSpaces) {
                    if (ch == ' ') {
                        if (!prevWasSpace) {
                            prevWasSpace = true;
                            result.append(' ');
                        }
                    } else {
                        prevWasSpace = false;
                        result.append(ch);
                    }
                } else {
                    result.append(ch);
                }
                i++;
                continue;
            }
            break;
        }
        result.append(dots);
        return result.toString();
    }

    /**
     * Returns s unchanged when it is empty, when maxWidth is 0, or when it is narrower than
     * maxWidth; otherwise it returns the leading characters up to, but not including, the first
     * one that would make the width exceed maxWidth.
     */
    public static String fitPrefix(String s, Font font, int maxWidth) {
        if (s != null && s.length() == 0 || maxWidth == 0 || stringWidth(font, s) < maxWidth) {
            return s;
        }
        StringBuffer os = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            os.append(s.charAt(i));
            if (stringWidth(font, os.toString()) > maxWidth) {
                os.deleteCharAt(os.length() - 1);
                return os.toString();
            }
        }
        return os.toString();
    }

    /**
     * When s ends with ')', returns the index of the last space before the last '(', so "name
     * (away)" gives 4; otherwise, or when no such space exists, returns -1.
     */
    public static int findSuffixStart(String s) {
        int parenIdx = -1;
        if (s.endsWith(")")) {
            int openParen = s.lastIndexOf('(');
            parenIdx = s.lastIndexOf(' ', openParen);
        }
        return parenIdx;
    }

    public static int stringWidth(Font font, String text) {
        return font.stringWidth(text);
    }

    private static int charWidth(Font font, char c) {
        return font.charWidth(c);
    }

    public static void drawText(Graphics g, String text, int x, int y) {
        drawTextAnchored(g, text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawTextAnchored(Graphics g, String text, int x, int y, int anchor) {
        g.drawString(text, x, y, anchor);
    }

    public static void drawImage(Graphics g, Image img, int x, int y) {
        drawImageAnchored(g, img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawImageAnchored(Graphics g, Image img, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor);
    }

    /**
     * Appends a fixed-size, non-selectable Widget with no text to the screen as blank space.
     */
    public static void addSpacer(Menu2 screen, int width, int height) {
        screen.appendItem(new Widget(null, width, height));
    }
}
