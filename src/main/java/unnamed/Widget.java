/*
 * Base on-screen item holding text, font, size, visibility and selectability. Subclasses override
 * paint and handleKey, which here draw nothing and report every key as unhandled. The text
 * constructors and setText size the item to the text width plus 4 by the font height plus 2. The
 * three-argument constructor instead gives a fixed-size, non-selectable item without text, as
 * addSpacer uses.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Widget {
    public int width;
    public int height;
    public boolean visible;

    public Widget(MessageScreen widget) {
        this.width = -1;
        this.height = -1;
        this.visible = true;
        this.selectable = true;
        updateText("", Fonts.getPlainFont());
    }

    public Widget(String text) {
        this.width = -1;
        this.height = -1;
        this.visible = true;
        this.selectable = true;
        updateText(text, Fonts.getPlainFont());
    }

    /**
     * Width and height come only from updateText in this form.
     */
    public Widget(String text, Font font) {
        this.visible = true;
        this.selectable = true;
        updateText(text, font);
    }

    /**
     * Text stays null in this form, and the size is exactly what was passed.
     */
    public Widget(MessageScreen widget, int _width, int _height) {
        this.visible = true;
        this.width = _width;
        this.height = _height;
        this.selectable = false;
        this.font = Fonts.getPlainFont();
    }

    public boolean selectable;
    public String text;
    public Font font;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * A null text becomes "", so measuring always has a string to work with.
     */
    private void updateText(String _text, Font _font) {
        this.text = _text == null ? "" : _text;
        this.font = _font;
        this.width = GraphicsUtil.stringWidth(_font, this.text) + 4;
        this.height = font.getHeight() + 2;
    }

    public final void setText(String _text) {
        updateText(_text, font);
    }

    /**
     * Changing the font does not resize the item; a later setText measures with the new font.
     */
    public void setFont(Font _font) {
        this.font = _font;
    }

    public Font getFont() {
        return this.font;
    }

    public void paint(Graphics g, int x, int y, int w, int h, Widget pane) {
    }

    public final void paintAt(Graphics g, Rect rc, Widget pane) {
        paint(g, rc.x, rc.y, rc.width, rc.height, pane);
    }

    public boolean handleKey(int keyCode, int action) {
        return false;
    }

    public boolean isSelectable() {
        return selectable;
    }
}
