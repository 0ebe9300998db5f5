package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class TextItem2 extends Widget {

    public int color = 0;

    public boolean checked = false;

    public Font font5 = Fonts.getPlainFont();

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

    private void measure() {
        this.textInset = this.font5.getHeight() - 4;
        this.width = this.textInset + 1 + GraphicsUtil.findSuffixStart(this.text) + 5;
        this.height = this.font5.getHeight();
        if (this.icon != null) {
            this.width += this.icon.getWidth() + 5;
            this.height = Math.max(this.height, this.icon.getHeight());
        }

    }

    public final int getWidth2() {
        return this.maxWidth > -1 ? this.maxWidth : this.width;
    }

    public final void setWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        this.lines = GraphicsUtil.wrapText(this.font5, this.text, maxWidth - 5 - 1 - this.textInset);
        this.height = Math.max(this.lines.length, 1) * this.font5.getHeight();
    }

    public final boolean handleTouch(int variant, int event) {
        if (8 == event) {
            this.checked = !this.checked;
            return true;
        } else {
            return false;
        }
    }

    public abstract void paint(Graphics g, int x, int y, int width, int height, Widget focused);

    public final void paintContent(Graphics g, int x, int y) {
        g.setFont(this.font5);
        g.setColor(this.color);
        if (this.lines != null) {
            for (int i = 0; i < this.lines.length; ++i) {
                GraphicsUtil.drawText(g, this.lines[i], x, y);
                y += this.font5.getHeight();
            }
        } else {
            GraphicsUtil.drawText(g, this.text, x, y + (this.height - this.font5.getHeight()) / 2);
            if (this.icon != null) {
                int iconX = x + (GraphicsUtil.stringWidth(this.font5, this.text) + 5);
                int iconY = y + (this.height - this.icon.getHeight()) / 2;
                GraphicsUtil.drawImage(g, this.icon, iconX, iconY);
            }
        }

    }

    public final int getBaselineY(int offsetY) {
        int boxHeight = this.lines != null && this.lines.length > 1 ? this.font5.getHeight() : this.height;
        return offsetY + (boxHeight - this.textInset) / 2 - 1;
    }

}
