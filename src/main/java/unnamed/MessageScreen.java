/*
 * Base screen with an optional title: the constructor takes the title bar's height out of the
 * available content height, and paintTitle draws the title as centred outlined text shortened to
 * fit, with optional arrows on either side. It also handles the back and options command labels
 * and gives subclasses helpers for spacing and for closing the soft-key menus.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import main.Yamee;

public class MessageScreen extends Menu2 implements CommandListener {

    public String text;
    public int leftSoftKeyEnd;
    public int rightSoftKeyStart;
    public boolean showLeftArrow;
    public boolean showRightArrow;
    public int scrollY;

    public MessageScreen(String title) {
        // Content height is the screens' content height, less the title bar (0 when there is no
        // title), less 5.
        super(Yamee.getScreens(), Yamee.getScreens().getWidth(), ((Yamee.getScreens().getContentHeight() - MessageScreen.reservedWidth(title)) - 5));
        showLeftArrow = false;
        showRightArrow = false;
        scrollY = 0;
        text = title;
        leftSoftKeyEnd = Yamee.getScreens().getWidth() / 2;
        rightSoftKeyStart = Yamee.getScreens().getWidth() / 2;
    }

    public final void setBackColor(int y) {
        backColor = y;
    }

    @Override
    public void commandAction(Command c, Displayable s) {
        String l = null;
        try {
            l = c.getLabel();
            if ("L\u00f9i".equals(l)) {
                Yamee.getScreens().popScreen();
            } else {
                if ("L\u1ef1a ch\u1ecdn".equals(l)) {
                    this.handleKey(KeyCodes.softKey2);
                    Yamee.getScreens().repaint();
                }
            }
        } catch (OutOfMemoryError e) {
            FrameRenderer.collectGarbage();
        }
    }

    /**
     * Returns the bar height when there is a title, otherwise 0.
     */
    public static int reservedWidth(String text) {
        int i = 0;
        if (text != null) {
            i = Menu2.getBarHeight();
        }
        return i;
    }

    /**
     * Newlines become spaces so the title stays on one line; ellipsize keeps a trailing " (...)"
     * part whole.
     */
    public final String fitTitle(int w) {
        String s = text;
        if (s == null) {
            s = "";
        }
        return GraphicsUtil.ellipsize(s.replace('\n', ' '), MessageScreen.defaultFont(), w);
    }

    public final void paintTitle(Graphics g, int x, int y, int w, int h) {
        // The title is centred on w/2 and fitted to w-20, leaving room for the arrows.
        GraphicsUtil.drawOutlinedText(g, fitTitle(w - 20), Settings.backColor, Settings.highlightColor, w / 2, y + Menu2.getBorderWidth(), Graphics.TOP | Graphics.HCENTER);
        paintArrows(g, x, y, w, h);
    }

    public void paintArrows(Graphics g, int x, int y, int w, int h) {
        // Arrow height and inset are half the font height; the left arrow uses drawArrow direction
        // 2 and the right one direction 5.
        int fh = Menu2.getFontHeight();
        int s = fh / 2;
        if (showLeftArrow) {
            GraphicsUtil.drawArrow(g, x + s, y + 2 + s, s, 0xff0000, 2);
        }
        if (showRightArrow) {
            GraphicsUtil.drawArrow(g, w - s, y + 2 + s, s, 0xff0000, 5);
        }
    }

    public static Font defaultFont() {
        return Fonts.getBoldFont();
    }

    public final void addSpacer(int width, int height) {
        GraphicsUtil.addSpacer(this, width, height);
    }

    public final void addGap(int height) {
        // The gap spans the screen width less the scroll bar.
        addSpacer((Yamee.getScreens().getWidth() - this.getScrollBarWidth()), height);
    }

    /**
     * Closes whichever soft-key menus exist and flags a repaint.
     */
    public final void closeMenus() {
        if (super.leftButton != null) {
            super.leftButton.close();
        }
        if (super.rightButton != null) {
            super.rightButton.close();
        }
        super.repaintNeeded = true;
    }

    public synchronized void refresh() {
        super.repaintNeeded = true;
    }

    public void showTitle() {
        super.display.setTitle("", "");
    }
}
