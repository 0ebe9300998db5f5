/*
 * Abstract widget that shows a label in labelFont with an optional icon after it and toggles
 * checked on FIRE. Its natural size is computed once at construction; setWidth caps the width and
 * wraps the text into lines, after which paintContent draws those lines instead of the single
 * label and icon. Subclasses implement paint and can use textInset and getBaselineY for
 * positioning.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class TextItem2 extends Widget {

    public int color = 0;

    public boolean checked = false;

    public Font labelFont = Fonts.getPlainFont();

    /**
     * -1 means no cap, and getWidth then returns the measured width.
     */
    private int maxWidth = -1;

    public int textInset;

    private String[] lines;

    private Image icon;

    public TextItem2(String text) {
        super(text);
        this.measure();
    }

    public TextItem2(String text, int color) {
        this(text);
        this.color = color;
    }

    /**
     * textInset is the font height minus 4. Width adds textInset, 1, the value
     * GraphicsUtil.findSuffixStart returns for the text and 5, plus the icon width and 5 more when
     * an icon is set; height is the font height, or the icon's if taller.
     */
    private void measure() {
        this.textInset = this.labelFont.getHeight() - 4;
        this.width = this.textInset + 1 + GraphicsUtil.findSuffixStart(this.text) + 5;
        this.height = this.labelFont.getHeight();
        if (this.icon != null) {
            this.width += this.icon.getWidth() + 5;
            this.height = Math.max(this.height, this.icon.getHeight());
        }

    }

    public final int getWidth() {
        return this.maxWidth > -1 ? this.maxWidth : this.width;
    }

    /**
     * The wrap width leaves room for textInset plus 6 pixels, e.g. a 16-pixel font and maxWidth
     * 100 wrap at 82; height becomes the line count times the font height, at least one line.
     */
    public final void setWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        this.lines = GraphicsUtil.wrapText(this.labelFont, this.text, maxWidth - 5 - 1 - this.textInset);
        this.height = Math.max(this.lines.length, 1) * this.labelFont.getHeight();
    }

    public final boolean handleKey(int keyCode, int action) {
        if (action == Canvas.FIRE) {
            this.checked = !this.checked;
            return true;
        } else {
            return false;
        }
    }

    public abstract void paint(Graphics g, int x, int y, int width, int height, Widget focused);

    public final void paintContent(Graphics g, int x, int y) {
        g.setFont(this.labelFont);
        g.setColor(this.color);
        if (this.lines != null) {
            for (int i = 0; i < this.lines.length; ++i) {
                GraphicsUtil.drawText(g, this.lines[i], x, y);
                y += this.labelFont.getHeight();
            }
        } else {
            // The single label is centred vertically within height.
            GraphicsUtil.drawText(g, this.text, x, y + (this.height - this.labelFont.getHeight()) / 2);
            if (this.icon != null) {
                int iconX = x + (GraphicsUtil.stringWidth(this.labelFont, this.text) + 5);
                int iconY = y + (this.height - this.icon.getHeight()) / 2;
                GraphicsUtil.drawImage(g, this.icon, iconX, iconY);
            }
        }

    }

    /**
     * Uses one line's height when the text wrapped to several lines, else the full height; e.g.
     * height 16 and textInset 12 give offsetY + 1.
     */
    public final int getBaselineY(int offsetY) {
        int boxHeight = this.lines != null && this.lines.length > 1 ? this.labelFont.getHeight() : this.height;
        return offsetY + (boxHeight - this.textInset) / 2 - 1;
    }

}
