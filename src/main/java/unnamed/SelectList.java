/*
 * Draws a drop-down choice box that shows only the selected item when collapsed and every item
 * when expanded, and changes the selection from key actions or pointer positions. Toggling with
 * FIRE goes through resize, which recomputes the height, has the Menu2 listener invalidate and
 * asks the ScreenCanvas to repaint. paint records textTop, which selectAt later uses to turn a y
 * position into an item index.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SelectList extends Widget {
  public Menu2 listener;

  public int textTop = 0;

  private ScreenCanvas screen;

  private int lineHeight;

  private String[] items;
  public int selected = 0;
  public SelectList(int _width, String[] _items, ScreenCanvas c,
      Menu2 listener) {
    // The first item is passed to Widget, so an empty _items array makes this throw.
    super(_items[0]);
    listFont = Fonts.getPlainFont();
    lineHeight = listFont.getHeight();
    width = _width;
    screen = c;
    this.listener = listener;
    items = _items;
  }

  public boolean expanded = false;

  public final String getSelectedItem() {
    return items[selected];
  }

  public final Font getFont() {
    return listFont;
  }

  private Font listFont;

  /**
   * Height is one line when collapsed or one line per item when expanded, plus 10 pixels of
   * padding; for example, 4 expanded items with 12-pixel lines give 58.
   */
  public final int getHeight() {
    int numLines = 1;
    if (expanded) {
      numLines = items.length;
    }
    return lineHeight * numLines + 10;
  }

  /**
   * Line height follows the new font, so getHeight and selectAt stay in step with it.
   */
  public final void setListFont(Font arg) {
    listFont = arg;
    lineHeight = listFont.getHeight();
  }

  /**
   * @param g - Graphics for drawing
   * @param x - x
   * @param y - y
   * @param width - width
   * @param height - height
   * @param focused - focused widget
   */

  public final void paint(Graphics g, int x, int y, int width, int height,
      Widget focused) {
    g.setColor(0xFFFFFF);
    g.fillRect(x + 3, y + 3, width - 4, height - 4);

    // An unfocused box gets a bevelled border of grey lines; the focused one gets header-coloured
    // rectangles with corners and a pale outer ring.
    if (this != focused) {
      int bottom = y + height - 1;

      int top = y + 1;

      int right = x + width - 1;

      int left = x + 1;

      g.setColor(0xB3B3B3);
      g.drawLine(right, top, right, bottom);
      g.drawLine(left, bottom, right, bottom);

      g.setColor(0x808080);
      g.drawLine(left, top, right, top);
      g.drawLine(left, top, left, bottom);

      g.setColor(0xE7E7E7);
      bottom = y + height - 2;
      top = y + 2;
      right = x + width - 2;
      left = x + 2;

      g.drawLine(left, top, right, top);
      g.drawLine(left, top, left, bottom);

      g.setColor(0xD9D9D9);
      g.drawLine(left, top, left, top);
    } else {
      g.setColor(Settings.headerColor);

      g.drawRect(x + 1, y + 1, width - 2, height - 2);

      g.setColor(Settings.headerColor);
      g.drawRect(x, y, width, height);

      GraphicsUtil.drawCorners(g, Settings.headerColor, x, x + width,
          y, y + height);

      g.setColor(0xD5E4FD);
      g.drawRect(x - 1, y - 1, width + 2, height + 2);
    }

    g.setFont(listFont);
    int textY = y + 5;
    // Kept so that selectAt can map a pointer y back to the line drawn there.
    textTop = textY;
    if (expanded) {
      for (int i = 0; i < items.length; ++i) {
        if (i == selected) {
          g.setColor(Settings.headerColor);
          g.fillRect(x, textY, width, lineHeight);
          g.setColor(0xFFFFFF);
        } else {
          g.setColor(0x000000);
        }

        String itemText = items[i];
        // Text is cut to the widget's own width less 15, which leaves space at the right where the
        // arrow is drawn.
        itemText = GraphicsUtil.truncateText(itemText, listFont, this.width - 15);
        GraphicsUtil.drawText(g, itemText, x + 5, textY);
        textY += lineHeight;
      }

    } else {
      g.setColor(Settings.disabledColor);

      String itemText = items[selected];
      itemText = GraphicsUtil.truncateText(itemText, listFont, this.width - 15);
      GraphicsUtil.drawText(g, itemText, x + 5, textY);
    }

    GraphicsUtil.drawArrow(g, x + width - 10, y + 1 + (lineHeight) / 2,
        (lineHeight) / 2, 0, 6);
  }

  public final void resize() {
    height = getHeight();
    listener.invalidate();
    screen.needsRepaint = true;
    screen.repaint();
  }

  /**
   * When collapsed, any tap just expands the list. When expanded, the y offset from textTop picks
   * the line, clamped to the item range, and FIRE then collapses the list. For example, textTop
   * 20, line height 12 and y 45 select item 2.
   */
  public final void selectAt(int y) {
    if (expanded == false) {
      handleKey(0, Canvas.FIRE);
    } else {
      selected = (y - textTop) / lineHeight;
      if (selected < 0) {
        selected = 0;
      }
      if (selected >= items.length) {
        selected = items.length - 1;
      }
      handleKey(0, Canvas.FIRE);
    }
  }

  public final boolean handleKey(int keyCode, int action) {
    // With a single item FIRE is not consumed, so the list never expands.
    if (action == Canvas.FIRE && items.length > 1) {
      expanded = !expanded;
      resize();
      return true;
    } else if (action == Canvas.UP && expanded) {
      // UP and DOWN act only while expanded and wrap around at either end.
      selected--;
      if (selected < 0) {
        selected = items.length - 1;
      }
      screen.needsRepaint = true;
      screen.repaint();
      return true;
    } else if (action == Canvas.DOWN && expanded) {
      selected++;
      if (selected >= items.length) {
        selected = 0;
      }
      screen.needsRepaint = true;
      screen.repaint();
      return true;
    } else {
      return false;
    }
  }
}
