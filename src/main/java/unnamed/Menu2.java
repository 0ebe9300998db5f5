/*
 * Lays out a list of widgets in rows, scrolls a viewport over them, and routes key and pointer
 * input to them. Entries are MenuEntry pairs of widget and layout flags kept in a Vector that most
 * mutators lock; each structural change sets layoutDirty, and the next paint or size query runs
 * computeLayout, which places the entries through layoutItems and may scroll the focused one into
 * view. paint draws the border through the GaugePainter, clips and translates by the viewport
 * offset so items draw at their layout coordinates, then draws the scroll gauge. handleKey lets
 * the optional left and right popup Menus claim a key first, then soft-key commands, then the
 * focused widget, and finally uses arrow keys to move focus or page. focusIndex, viewport.y and
 * contentHeight are the shared state that the movement methods read, change and then clamp.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

public class Menu2 {

    /**
     * Action codes compared with the result of KeyCodes.mapKeyToAction; moveFocus, moveSelection
     * and scrollPage also take them as directions.
     */
    public static final int UP_KEY = 1;

    public static final int DOWN_KEY = 6;

    /**
     * Visible window in content coordinates: x and y are the scroll offset, and width and height
     * are refreshed on every paint from the layout minus border insets. It stays null until setup
     * runs.
     */
    public Rect viewport = null;

    public CommandListener commandListener;

    public int width;

    public int height;

    public int backColor = Settings.panelColor;

    public boolean active = true;

    public int columnGap = 2;

    public int rowGap = 0;

    public int padding = 0;

    /**
     * Index into items of the focused entry, or -1 for none; paint picks the first selectable
     * entry while it is -1.
     */
    public int focusIndex = -1;

    /**
     * Holds MenuEntry objects rather than bare widgets.
     */
    public Vector items = new Vector();

    public ScreenCanvas display;

    /**
     * Popup menus bound to the soft keys; while one is active, handleKey passes it every key.
     */
    public Menu leftButton;

    public Menu rightButton;

    public Command leftCommand;

    public Command rightCommand;

    public boolean layoutDirty = true;

    /**
     * When set through setLimits, computeLayout shrinks the returned height or width to the
     * content plus insets and padding instead of filling the bounds.
     */
    private boolean limitHeight;

    private boolean limitWidth;

    /**
     * Draws the border and scroll gauge and supplies the border insets used by layout and paint;
     * setup creates it, so the no-argument constructor leaves it null.
     */
    public GaugePainter scrollBar = null;

    /**
     * Area offered by the owner; paintIn replaces it and marks the layout stale when it changes.
     */
    public Rect bounds = new Rect();

    /**
     * Result of the last computeLayout: the bounds, possibly shrunk by setLimits.
     */
    public Rect layout = new Rect();

    /**
     * Enables LEFT/RIGHT paging in handleKey.
     */
    public boolean cyclic = false;

    /**
     * When true, up/down scroll by one plain-font line until the focused entry's edge is in view
     * before focus moves, and paging scrolls by pixels.
     */
    public boolean pixelScroll = false;

    /**
     * When true, every layout pass scrolls the view to keep the focused entry visible.
     */
    public boolean fitHeight = true;

    /**
     * Extent of the laid-out items measured from the layout origin; written by layoutItems.
     */
    public int contentWidth = 0;

    public int contentHeight = 0;

    /**
     * Lets moveSelection jump from the last selectable entry to the first and back.
     */
    public boolean wrapFocus = false;

    /**
     * Set by handleKey when some stage consumed the key; processKey returns it.
     */
    public boolean handled = false;

    public boolean repaintNeeded = false;

    public Menu2(ScreenCanvas display, int width, int height) {
        this.setup(display, width, height);
    }

    /**
     * Leaves display, scrollBar and viewport null, so setup must run before paint, layout or key
     * handling.
     */
    public Menu2() {
        this.repaintNeeded = true;
    }

    public final void setLimits(boolean width, boolean height) {
        this.limitHeight = height;
        this.limitWidth = width;
    }

    /**
     * Replaces the painter's flags and marks the layout stale, so the next paint measures again
     * with the new border.
     */
    public void setBorder(int offset) {
        this.scrollBar.flags = offset;
        this.invalidate();
    }

    /**
     * Sets the popup's selectedIndex to 1, while setRightButton sets -1 on its popup.
     */
    public final void setLeftButton(Menu button) {
        this.leftButton = button;
        if (this.leftButton != null) {
            this.leftButton.selectedIndex = 1;
        }
    }

    public final void setRightButton(Menu button) {
        this.rightButton = button;
        if (this.rightButton != null) {
            this.rightButton.selectedIndex = -1;
        }
    }

    /**
     * True while either popup is open; paintSoftKeys then keeps its two fixed labels instead of
     * showing titles or command labels.
     */
    public final boolean isButtonPressed() {
        if ((this.leftButton != null && this.leftButton.active) || (this.rightButton != null && this.rightButton.active)) {
            return true;
        }
        return false;
    }

    // 16 searches forward from the first entry, 32 backward from the last.
    public final int findSelectable(int direction) {
        // Any other direction returns -1 without searching. Example: with entries 0 and 1 not
        // selectable and 2 selectable, 16 returns 2; with nothing selectable both directions
        // return -1.
        if (direction == 16 || direction == 32) {
            int index = direction != 16 ? this.items.size() - 1 : 0;
            byte step = (byte) (direction != 16 ? -1 : 1);
            int i = index;

            while (i < this.items.size() && i >= 0) {
                if (this.isSelectable(i)) {
                    return i;
                }

                i += step;
            }
        }

        return -1;
    }

    public final int getLastSelectable() {
        return this.findSelectable(32);
    }

    public final int getFirstSelectable() {
        return this.findSelectable(16);
    }

    /**
     * Creates the gauge painter and a viewport at scroll offset zero sized to the given area, so
     * calling it again also resets the scroll position.
     */
    public final void setup(ScreenCanvas display, int width, int height) {
        this.display = display;
        this.bounds.width = width;
        this.width = width;
        this.bounds.height = height;
        this.height = height;
        this.scrollBar = new GaugePainter(this);
        this.viewport = new Rect(0, 0, this.width, this.height);
        this.repaintNeeded = true;
    }

    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * The index must be in range, or removeElementAt throws. If focusIndex is left past the end,
     * moveSelection(UP_KEY) tries to step focus back; the layout is marked stale either way.
     */
    public final void removeItem(int index) {
        synchronized (this.items) {
            this.items.removeElementAt(index);
            if (this.focusIndex >= this.items.size()) {
                this.moveSelection(1);
            }

            this.layoutDirty = true;
        }
    }

    /**
     * Removes end - start + 1 entries, always at position start because later entries shift down
     * after each removal; e.g. start 2, end 4 removes the original entries 2, 3 and 4. Focus is
     * checked again after each removal.
     */
    public final void removeRange(int start, int end) {
        synchronized (this.items) {
            for (int i = start; i <= end; ++i) {
                this.items.removeElementAt(start);
                if (this.focusIndex >= this.items.size()) {
                    this.moveSelection(1);
                }
            }

            this.layoutDirty = true;
        }
    }

    public final void addItem(Widget item, int flags) {
        // An entry with neither flag 2 nor 4 is forced onto a new row, so it joins the previous
        // row only when the caller asks for the column gap; e.g. flags 8 becomes 10, a
        // right-aligned new row.
        if ((flags & 4) == 0 && (flags & 2) == 0) {
            flags |= 2;
        }

        synchronized (this.items) {
            this.items.addElement(new MenuEntry(item, flags));
            this.layoutDirty = true;
        }
    }

    /**
     * Adds the widget as a new row and also requests a repaint.
     */
    public final void appendItem(Widget item) {
        this.addItem(item, 2);
        this.repaintNeeded = true;
    }

    public final void insertItem(Widget item, int index) {
        this.insertItemAt(item, index, true);
    }

    /**
     * An index past the end is ignored without notice, and an index equal to the size appends. New
     * entries always start a new row. With update false the layout is not marked stale, so the
     * entry gets no bounds until something calls invalidate.
     */
    public final void insertItemAt(Widget item, int index, boolean update) {
        synchronized (this.items) {
            if (index > this.items.size()) {
                return;
            }

            if (index == this.items.size()) {
                this.items.addElement(new MenuEntry(item, 2));
            } else {
                this.items.insertElementAt(new MenuEntry(item, 2), index);
            }

            if (update) {
                this.layoutDirty = true;
            }
        }
    }

    /**
     * The layout is recomputed only when the new area does not equal the old one, so repeated
     * paints at the same place do not measure every item again.
     */
    public void paintIn(Graphics g, int x, int y, int width, int height) {
        Rect bounds = new Rect(x, y, width, height);
        if (!this.bounds.equals(bounds)) {
            this.bounds = bounds;
            this.layoutDirty = true;
        }

        this.paint(g);
    }

    public void paint(Graphics g) {
        try {
            // Focus defaults to the first selectable entry before layout runs, so layoutItems can
            // scroll it into view.
            if (this.focusIndex == -1) {
                this.setFocus(this.findSelectable(16));
            }

            if (this.layoutDirty) {
                this.layout = this.computeLayout();
            }

            // The border wraps the full layout; the inner rectangle built next is what the
            // background, items and gauge use.
            this.scrollBar.paintBorder(g, this.layout);
            // Insets: 4 left, 8 right, 16 top, 32 bottom.
            Rect r = this.layout.copy();
            r.x += this.scrollBar.getInset(4);
            r.y += this.scrollBar.getInset(16);
            r.width -= this.scrollBar.getInset(4);
            r.width -= this.scrollBar.getInset(8);
            r.height -= this.scrollBar.getInset(16);
            r.height -= this.scrollBar.getInset(32);
            // The viewport size is taken from this inner rectangle on each paint, so scroll checks
            // made between paints use the size from the last paint.
            this.viewport.width = r.width;
            this.viewport.height = r.height;
            g.setColor(this.backColor);
            g.fillRect(r.x, r.y, r.width, r.height);
            // The clip is saved before narrowing and restored afterwards, so the owner's later
            // drawing is not confined to this menu.
            Rect oldClip = Rect.fromClip(g);
            g.clipRect(r.x, r.y, r.width, r.height);
            // Shifting the origin by the inner corner minus the scroll offset lets items draw at
            // their layout coordinates; the second translate undoes it exactly.
            g.translate(r.x - this.viewport.x, r.y - this.viewport.y);
            this.paintItems(g);
            g.translate(this.viewport.x - r.x, this.viewport.y - r.y);
            Rect.applyClip(g, oldClip);
            this.paintScrollBar(g, r);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static int getBorderWidth() {
        return 3;
    }

    /**
     * Bold font height plus 6 pixels; getBarAreaHeight returns the same value.
     */
    public static int getBarHeight() {
        return Fonts.getBoldFont().getHeight() + 6;
    }

    public static int getBarAreaHeight() {
        return getBarHeight();
    }

    /**
     * Does nothing for Menu instances. With a popup open the bar shows the two fixed labels,
     * swapped when the left popup is the open one; otherwise each side shows its button's title,
     * else its command's label, else nothing. Open popups are drawn over the bar afterwards, the
     * left one flipped.
     */
    public final void paintSoftKeys(Graphics g) {
        if (!(this instanceof Menu)) {
            String leftLabel = "Hủy";
            String rightLabel = "Chọn";
            if (this.leftButton != null && this.leftButton.active) {
                leftLabel = "Chọn";
                rightLabel = "Hủy";
            }

            if (!this.isButtonPressed()) {
                leftLabel = this.leftButton == null ? (this.leftCommand == null ? null : this.leftCommand.getLabel()) : this.leftButton.title;
                rightLabel = this.rightButton == null ? (this.rightCommand == null ? null : this.rightCommand.getLabel()) : this.rightButton.title;
            }

            // The bar sits along the bottom of the display and spans this menu's width.
            drawSoftKeyBar(g, 0, this.display.getHeight() - getBarAreaHeight(), this.width, getBarAreaHeight(), leftLabel, rightLabel);
            if (this.leftButton != null && this.leftButton.active) {
                this.leftButton.flipped = true;
                this.leftButton.paint(g);
            }

            if (this.rightButton != null && this.rightButton.active) {
                this.rightButton.flipped = false;
                this.rightButton.paint(g);
            }

        }
    }

    /**
     * Draws a framed bar with a line along its top and bottom edges. Each label is truncated to
     * just under half the width; the left one starts at x 2, the right one ends 2 pixels from the
     * right edge, e.g. width 240 and a 40-pixel label gives x 198.
     */
    public static void drawSoftKeyBar(Graphics g, int x, int y, int width, int totalHeight, String leftText, String rightText) {
        FrameRenderer.drawFrame(g, Settings.textColor, Settings.shadowColor, x, y, width, totalHeight + 1);
        g.setColor(Settings.linkColor);
        g.drawLine(x, y, width, y);
        g.setColor(Settings.selectionColor);
        g.drawLine(x, y + totalHeight, width, y + totalHeight);
        Font font = Fonts.getBoldFont();
        g.setFont(font);
        g.setColor(Settings.borderColor);
        // Text top sits getBorderWidth() + 1 = 4 pixels below y.
        int textY = y + (getBorderWidth() + 1);
        if (leftText != null) {
            leftText = GraphicsUtil.truncateText(leftText, font, width / 2 - 2);
            GraphicsUtil.drawText(g, leftText, 2, textY);
        }

        if (rightText != null) {
            rightText = GraphicsUtil.truncateText(rightText, font, width / 2 - 2);
            int textWidth = GraphicsUtil.stringWidth(font, rightText);
            GraphicsUtil.drawText(g, rightText, width - textWidth - 2, textY);
        }

    }

    /**
     * Runs with the graphics already translated into content coordinates. Only entries whose
     * bounds overlap the viewport and whose widget is visible are drawn, and each receives the
     * focused widget, or null when nothing is focused.
     */
    public synchronized void paintItems(Graphics g) {
        Widget focused = null;
        MenuEntry entry;
        if (this.focusIndex >= 0 && (entry = this.getEntry(this.focusIndex)) != null) {
            focused = entry.item;
        }

        for (int i = 0; i < this.items.size(); ++i) {
            if ((entry = this.getEntry(i)) != null && this.isItemVisible(entry)) {
                Rect itemBounds = entry.bounds;
                Widget item = entry.item;
                if (item.visible) {
                    item.paintAt(g, itemBounds, focused);
                }
            }
        }

    }

    public final Rect computeLayout() {
        // Lays out inside the bounds minus border insets and padding on every side, with the
        // origin at (padding, padding); e.g. bounds 176x200, no insets and padding 2 give a
        // 172x196 area at (2, 2).
        Rect measured = new Rect(this.padding, this.padding, this.bounds.width - this.scrollBar.getInset(4) - this.scrollBar.getInset(8) - this.padding * 2, this.bounds.height - this.scrollBar.getInset(16) - this.scrollBar.getInset(32) - this.padding * 2);
        this.layoutItems(measured);
        // When the content is taller than the area, layout runs again with the scroll-bar width
        // removed and the width is restored afterwards. getScrollBarWidth still depends on
        // needsScrollBar, which uses the viewport height from the last paint, so the width removed
        // can be 0.
        if (this.contentHeight > measured.height) {
            measured.width -= getScrollBarWidth();
            this.layoutItems(measured);
            measured.width += getScrollBarWidth();
        }

        // The returned rectangle starts as the full bounds; setLimits can shrink either dimension
        // to the content size.
        Rect result = this.bounds.copy();
        if (this.limitHeight) {
            result.height = Math.min(result.height, this.contentHeight + this.scrollBar.getInset(16) + this.scrollBar.getInset(32) + (this.padding << 1));
        }

        if (this.limitWidth) {
            result.width = Math.min(result.width, this.contentWidth + this.scrollBar.getInset(8) + this.scrollBar.getInset(4) + (this.padding << 1));
        }

        return result;
    }

    // Entry flags: 2 starts a new row, 4 adds the column gap, 8 aligns right, 0x20 centres.
    private synchronized void layoutItems(Rect bounds) {
        try {
            int lastEndX = 0;
            int rowY = bounds.y;
            int rowHeight = 0;
            this.contentWidth = 0;

            for (int i = 0; i < this.items.size(); ++i) {
                MenuEntry entry = this.getEntry(i);
                Rect itemBounds = entry != null ? entry.bounds : null;
                // An index that no longer maps to an entry yields null and is skipped.
                if (itemBounds != null) {
                    Widget item = entry.item;
                    // Hidden widgets get bounds at the current pen position but neither advance
                    // the pen nor grow the row.
                    if (!item.visible) {
                        itemBounds.x = bounds.x + lastEndX;
                        itemBounds.y = rowY;
                        itemBounds.width = item.getWidth();
                        itemBounds.height = item.getHeight();
                    } else {
                        int layoutFlags = entry.flags;
                        boolean atRight = (layoutFlags & 8) != 0;
                        boolean atCenter = (layoutFlags & 0x20) != 0;
                        // Right alignment ignores the pen and pins the item to the right edge;
                        // centring rounds the leftover space up, e.g. area width 101 and item
                        // width 40 put the item 31 pixels in.
                        int offsetRight = bounds.x + bounds.width - item.getWidth();
                        int offsetCenter = bounds.x + (bounds.width + 1 - item.getWidth()) / 2;
                        // Flag 2 on the first entry is ignored, since there is no previous row to
                        // close.
                        if ((layoutFlags & 2) != 0 && i > 0) {
                            // A new row starts below the tallest item of the previous row plus
                            // rowGap.
                            rowY += this.rowGap + rowHeight;
                            lastEndX = 0;
                            rowHeight = 0;
                        }

                        itemBounds.y = rowY;
                        if (atRight) {
                            itemBounds.x = offsetRight;
                        } else if (atCenter) {
                            itemBounds.x = offsetCenter;
                        } else {
                            itemBounds.x = bounds.x + lastEndX;
                            if (i > 0 && (layoutFlags & 4) != 0) {
                                itemBounds.x += this.columnGap;
                            }
                        }

                        // Width is clipped to the space left on the row; e.g. an area at x 2, 100
                        // wide, with an item at x 80 wanting 40 pixels gives 100 - 80 + 2 = 22.
                        itemBounds.width = Math.min(bounds.width - itemBounds.x + bounds.x, item.getWidth());
                        itemBounds.height = item.getHeight();
                        // lastEndX is relative to the area's left edge, so contentWidth ends up as
                        // the furthest row end.
                        lastEndX = itemBounds.x + itemBounds.width - bounds.x;
                        this.contentWidth = Math.max(this.contentWidth, lastEndX);
                        rowHeight = Math.max(rowHeight, itemBounds.height);
                    }
                }
            }

            // Measured from the area's top to the bottom of the last row; hidden items do not
            // count.
            this.contentHeight = rowY + rowHeight - bounds.y;
            if (this.fitHeight) {
                this.ensureFocusVisible();
            }

            this.layoutDirty = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An entry wholly outside the view is first scrolled to its top. Then, if its bottom is not
     * within the view it is aligned to the bottom, else if its top is not within the view it is
     * aligned to the top. clampScroll finally pulls the offset back inside the content.
     */
    private void ensureFocusVisible() {
        if (this.focusIndex >= 0) {
            MenuEntry entry = this.getEntry(this.focusIndex);
            if (entry != null && !this.isItemVisible(entry)) {
                this.alignFocus(16);
            }

            if (entry != null && !this.isItemFullyVisible(entry)) {
                this.alignFocus(32);
            } else if (entry != null && !this.isItemTopVisible(entry)) {
                this.alignFocus(16);
            }
        }

        this.clampScroll();
    }

    public final void resetScroll() {
        this.viewport.y = 0;
    }

    public final int getScrollBarWidth() {
        return this.needsScrollBar() ? GaugePainter.getWidth() : 0;
    }

    /**
     * True when the content plus padding on both sides is taller than the viewport; e.g. viewport
     * 100, content 96 and padding 4 give 104 > 100, so a bar is needed.
     */
    public final boolean needsScrollBar() {
        return this.viewport.height < this.contentHeight + (this.padding << 1);
    }

    public final void paintScrollBar(Graphics g, Rect bounds) {
        if (this.needsScrollBar()) {
            // The visible span goes to the painter as percentages of contentHeight: offset 50,
            // view 100 and content 400 give 12 and 37. The end value is capped at 100.
            int bottomValue = this.viewport.y * 100 / this.contentHeight;
            int topValue = (this.viewport.y + this.viewport.height) * 100 / this.contentHeight;
            if (topValue > 100) {
                topValue = 100;
            }

            // The gauge is drawn relative to the inner rectangle's corner, then the translation is
            // undone.
            g.translate(bounds.x, bounds.y);
            this.scrollBar.paintGauge(g, bottomValue, topValue);
            g.translate(-bounds.x, -bounds.y);
        }

    }

    // 16 scrolls the focused entry's top into view, 32 its bottom.
    private void alignFocus(int direction) {
        MenuEntry entry = this.getEntry(this.focusIndex);
        if (entry == null || direction != 16 && direction != 32) {
            return;
        }

        Rect newBounds;
        if (direction == 16) {
            newBounds = entry.bounds;
            // When the entry starts exactly at the padding, the first row, the offset snaps to 0
            // so the top padding shows.
            this.viewport.y = newBounds.y;
            if (this.viewport.y == this.padding) {
                this.viewport.y = 0;
                return;
            }
        } else {
            newBounds = entry.bounds;
            int bottom = newBounds.y + newBounds.height;
            // The entry's bottom is placed on the viewport's bottom, e.g. bottom 150 and view
            // height 100 give offset 50. For the last row, whose bottom equals contentHeight +
            // padding, the bottom padding is scrolled in too.
            this.viewport.y = bottom - this.viewport.height;
            if (bottom == this.contentHeight + this.padding) {
                this.viewport.y += this.padding;
                return;
            }
        }

    }

    /**
     * Page step for scrollPage: the view height, minus one plain-font line in pixel-scroll mode,
     * leaving one line of overlap.
     */
    private final int getVisibleHeight() {
        return this.viewport.height - (this.pixelScroll ? getFontHeight() : 0);
    }

    public static int getFontHeight() {
        return Fonts.getPlainFont().getHeight();
    }

    /**
     * True when any part overlaps; touching edges do not count, so an item at y 100 is not visible
     * in a view spanning 0 to 100.
     */
    private boolean isItemVisible(MenuEntry entry) {
        Rect bounds = entry.bounds;
        int viewportEnd = this.viewport.y + this.viewport.height;
        int itemEnd = bounds.y + bounds.height;
        return bounds.y < viewportEnd && itemEnd > this.viewport.y;
    }

    /**
     * Tests only the entry's bottom edge: true when it lies between viewport.y and viewport.y +
     * height, both inclusive.
     */
    public final boolean isItemFullyVisible(MenuEntry entry) {
        Rect bounds = entry.bounds;
        return bounds.y + bounds.height <= this.viewport.y + this.viewport.height && bounds.y + bounds.height >= this.viewport.y;
    }

    /**
     * Tests only the entry's top edge, both ends of the view inclusive.
     */
    public final boolean isItemTopVisible(MenuEntry entry) {
        Rect bounds = entry.bounds;
        return bounds.y >= this.viewport.y && bounds.y <= this.viewport.y + this.viewport.height;
    }

    public final void clear() {
        // Focus is reset before the entries go, so no stale index remains afterwards.
        this.setFocus(-1);
        this.items.removeAllElements();
        this.invalidate();
    }

    private MenuEntry getFocusedEntry() {
        return this.getEntry(this.focusIndex);
    }

    /**
     * Returns null for an empty list or an index out of range; the size check and the read share
     * one lock, so a removal elsewhere under the same lock cannot fall between them.
     */
    public final MenuEntry getEntry(int index) {
        MenuEntry entry = null;

        try {
            synchronized (this.items) {
                if (this.items.size() == 0 || index < 0 || index >= this.items.size()) {
                    return null;
                }

                entry = (MenuEntry) this.items.elementAt(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entry;
    }

    /**
     * Unlike getEntry, an index past the end throws inside the try; the exception is printed and
     * null is returned.
     */
    public final Widget getItem(int index) {
        Widget item = null;
        if (this.items.isEmpty() || index < 0) {
            return null;
        }

        try {
            synchronized (this.items) {
                item = ((MenuEntry) this.items.elementAt(index)).item;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Compares by identity and focuses the first match; when the widget is absent, focus is
     * unchanged.
     */
    public final void focusItem(Widget item) {
        for (int i = 0; i < this.items.size(); ++i) {
            if (item == this.getItem(i)) {
                this.setFocus(i);
                return;
            }
        }

    }

    private boolean isSelectable(int index) {
        if (index >= 0 && index < this.items.size()) {
            Widget item = this.getItem(index);
            if (item != null) {
                return item.visible && item.isSelectable();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Used for a tap on the already focused entry: a SelectList gets the tap's content y, anything
     * else is handled as a select key press.
     */
    private void dispatchPointer(Widget item, int x, int y) {
        if (item != null && item instanceof SelectList) {
            ((SelectList) item).selectAt(y);
        } else {
            this.handleKey(KeyCodes.selectKey);
        }

    }

    public final void invalidate() {
        this.layoutDirty = true;
    }

    public final boolean processKey(int event) {
        this.handled = false;
        this.handleKey(event);
        return this.handled;
    }

    /**
     * Returns the width of the layout rectangle, which setLimits may shrink, not contentWidth;
     * getContentHeight does the same for height.
     */
    public final int getContentWidth() {
        if (this.layoutDirty) {
            this.layout = this.computeLayout();
        }

        return this.layout.width;
    }

    public final int getContentHeight() {
        if (this.layoutDirty) {
            this.layout = this.computeLayout();
        }

        return this.layout.height;
    }

    public final int getViewHeight() {
        return this.viewport.height;
    }

    public void handleKey(int event) {
        this.handled = false;
        int key = KeyCodes.mapKeyToAction(this.display, event);
        Menu lb = this.leftButton;
        Menu rb = this.rightButton;
        // An open left popup takes every key. Soft key 1 opens it only while the right popup is
        // closed.
        if (lb != null) {
            if (lb.active) {
                lb.handleKey(event, key);
                this.handled = true;
            } else if (event == KeyCodes.softKey1 && (rb == null || !rb.active)) {
                this.handled = true;
                lb.active = true;
            }
        }

        // The right popup works the same way, and soft key 2 opens it.
        if (!this.handled && rb != null) {
            if (rb.active) {
                this.handled = true;
                rb.handleKey(event, key);
            } else if (event == KeyCodes.softKey2) {
                this.handled = true;
                rb.active = true;
            }
        }

        // With a listener set, soft keys are consumed even when the matching command is null.
        if (!this.handled && this.commandListener != null && event == KeyCodes.softKey1) {
            this.handled = true;
            if (this.leftCommand != null) {
                this.commandListener.commandAction(this.leftCommand, this.display);
            }
        }

        if (!this.handled && this.commandListener != null && event == KeyCodes.softKey2) {
            this.handled = true;
            if (this.rightCommand != null) {
                this.commandListener.commandAction(this.rightCommand, this.display);
            }
        }

        if (!this.handled) {
            // The focused widget gets the key next; if it consumes the key, the menu only asks for
            // a repaint.
            Widget content = this.getFocusedContent();
            if (content != null) {
                this.handled = content.handleKey(event, key);
            }

            if (this.handled) {
                this.repaintNeeded = true;
            } else {
                boolean active = false;
                // Navigation is skipped while the screen overlay belongs to this menu; with no
                // overlay, or one owned by something else, it proceeds.
                if (ScreenCanvas.getOverlay() == null || ScreenCanvas.getOverlay() != null && ScreenCanvas.getOverlay().owner != this) {
                    active = true;
                }

                if (key == DOWN_KEY && active) {
                    this.moveFocus(DOWN_KEY);
                    this.handled = true;
                } else if (key == UP_KEY && active) {
                    this.moveFocus(UP_KEY);
                    this.handled = true;
                } else if (key == Canvas.LEFT && this.cyclic && active) {
                    this.scrollPage(UP_KEY);
                    this.handled = true;
                } else if (key == Canvas.RIGHT && this.cyclic && active) {
                    this.scrollPage(DOWN_KEY);
                    this.handled = true;
                } else if (KeyCodes.isSelectKey(this.display, event) && active) {
                    this.handled = true;
                    // The select key sends List.SELECT_COMMAND with the display as the source.
                    this.commandListener.commandAction(List.SELECT_COMMAND, this.display);
                }
            }
        } else {
            // Reached when a popup or soft-key stage consumed the key.
            this.repaintNeeded = true;
        }

    }

    /**
     * Coordinates are relative to the viewport. Taps from 5 pixels left of the gauge rightwards
     * move focus one step when above or below the gauge bounds, and do nothing within its vertical
     * span.
     */
    public void handlePointer(int x, int y) {
        Rect scrollBarBounds = this.scrollBar.bounds;
        if (this.needsScrollBar() && scrollBarBounds.x > 0 && x >= scrollBarBounds.x - 5) {
            if (y < scrollBarBounds.y) {
                this.moveFocus(UP_KEY);
            } else if (y > scrollBarBounds.y + scrollBarBounds.height) {
                this.moveFocus(DOWN_KEY);
            }

        } else {
            // Other taps are shifted by the scroll offset into content coordinates and hit-tested,
            // edges inclusive, against each visible and selectable entry.
            int offsetX = x + this.viewport.x;
            int offsetY = y + this.viewport.y;

            for (int i = 0; i < this.items.size(); ++i) {
                MenuEntry entry = this.getEntry(i);
                Rect itemBounds = entry.bounds;
                Widget item = entry.item;
                if (item.visible && item.isSelectable() && itemBounds.y <= offsetY && offsetY <= itemBounds.y + itemBounds.height && itemBounds.x <= offsetX && offsetX <= itemBounds.x + itemBounds.width) {
                    // A SubmenuItem only takes focus; other entries take focus on the first tap
                    // and act through dispatchPointer on the next.
                    if (item instanceof SubmenuItem) {
                        this.setFocus(i);
                        return;
                    } else if (this.focusIndex != i) {
                        this.setFocus(i);
                        return;
                    } else {
                        this.dispatchPointer(item, offsetX, offsetY);
                        return;
                    }
                }
            }

        }
    }

    private void scrollPage(int direction) {
        if (!this.needsScrollBar()) {
            // Without a scroll bar, paging jumps focus to the last selectable entry going down and
            // the first going up.
            this.setFocus(this.findSelectable(direction != UP_KEY ? 32 : 16));
        } else {
            // Otherwise the target lies one visible height away: from the scroll offset in pixel
            // mode or when nothing is focused, else from the focused entry's top going down or its
            // bottom going up; e.g. focus at y 200, 20 high, visible 100, down gives 300.
            int delta = this.getVisibleHeight();
            if (direction == UP_KEY) {
                delta *= -1;
            }

            int scrollTarget;
            MenuEntry focusEntry;
            if (this.pixelScroll || (focusEntry = this.getFocusedEntry()) == null) {
                scrollTarget = this.viewport.y + delta;
            } else {
                Rect focusBounds = focusEntry.bounds;
                scrollTarget = focusBounds.y + (direction != UP_KEY ? 0 : focusBounds.height) + delta;
            }

            // Focus then steps one entry at a time: going down it stops once the entry's bottom
            // passes the target, going up once its top is above it, or when focus can no longer
            // move.
            while ((focusEntry = this.getFocusedEntry()) != null) {
                Rect focusBounds = focusEntry.bounds;
                if (direction != DOWN_KEY) {
                    if (focusBounds.y < scrollTarget || !this.moveSelection(UP_KEY)) {
                        break;
                    }
                } else if (focusBounds.y + focusBounds.height > scrollTarget || !this.moveSelection(DOWN_KEY)) {
                    break;
                }
            }

            // Pixel mode scrolls exactly to the target; otherwise the new focus is aligned to the
            // view's bottom going down or its top going up.
            if (this.pixelScroll) {
                this.viewport.y = scrollTarget;
            } else {
                this.alignFocus(direction != UP_KEY ? 32 : 16);
            }

            this.clampScroll();
        }
    }

    /**
     * In pixel mode focus moves only when the focused entry's leading edge is already in view;
     * otherwise, or when it cannot move, the view scrolls one plain-font line. In item mode a
     * successful move scrolls just enough to show the new entry, and a failed move falls back to
     * the one-line scroll.
     */
    public final void moveFocus(int direction) {
        int scrollRows = 1;
        MenuEntry focusEntry;
        Rect focusBounds;
        if (this.pixelScroll) {
            if ((focusEntry = this.getEntry(this.focusIndex)) != null) {
                focusBounds = focusEntry.bounds;
                if (direction != UP_KEY) {
                    if (focusBounds.y + focusBounds.height <= this.viewport.y + this.viewport.height) {
                        scrollRows = !this.moveSelection(direction) ? 1 : 0;
                    }
                } else if (focusBounds.y >= this.viewport.y) {
                    scrollRows = !this.moveSelection(direction) ? 1 : 0;
                }

                this.repaintNeeded = true;
            }
        } else if (this.moveSelection(direction)) {
            scrollRows = 0;
            if ((focusEntry = this.getEntry(this.focusIndex)) != null) {
                int targetDirection = direction;
                // After a wrap, focus lands at the opposite end, so alignment uses the opposite
                // edge: DOWN wrapping to the first entry aligns its top.
                if (this.wrapFocus) {
                    if (targetDirection == DOWN_KEY && this.focusIndex == this.getFirstSelectable()) {
                        targetDirection = UP_KEY;
                    } else if (targetDirection == UP_KEY && this.focusIndex == this.getLastSelectable()) {
                        targetDirection = DOWN_KEY;
                    }
                }

                if (targetDirection != UP_KEY ? !this.isItemFullyVisible(focusEntry) : !this.isItemTopVisible(focusEntry)) {
                    this.alignFocus(targetDirection != UP_KEY ? 32 : 16);
                }

                this.repaintNeeded = true;
            }
        }

        if (scrollRows != 0) {
            // E.g. with a 16-pixel font the offset changes by 16 in the pressed direction, then
            // clampScroll limits it.
            int descent = getFontHeight();
            if (direction == UP_KEY) {
                descent *= -1;
            }

            this.viewport.y += descent;
            this.repaintNeeded = true;
        }

        this.clampScroll();
    }

    /**
     * The offset resets to 0 when negative or when everything fits; past the end it is pinned so
     * the view's bottom meets the content plus both paddings: content 300, padding 2 and view 100
     * give 204.
     */
    private void clampScroll() {
        if (this.viewport.y < 0 || !this.needsScrollBar()) {
            this.viewport.y = 0;
        } else if (this.isScrolledToEnd()) {
            this.viewport.y = this.contentHeight + (this.padding << 1) - this.viewport.height;
        }

    }

    private boolean isScrolledToEnd() {
        return this.viewport.y + this.viewport.height >= this.contentHeight + (this.padding << 1);
    }

    /**
     * Returns true when focus changed. At the first selectable entry going UP, or the last going
     * DOWN, it wraps to the other end when wrapFocus is set and otherwise returns false.
     */
    public final boolean moveSelection(int direction) {
        boolean moved = false;
        int step = 0;
        if (direction == UP_KEY) {
            if (this.focusIndex != this.getFirstSelectable()) {
                step = -1;
            } else {
                if (this.wrapFocus) {
                    this.setFocus(this.getLastSelectable());
                    return true;
                }

                return false;
            }
        } else if (direction == DOWN_KEY) {
            if (this.focusIndex != this.getLastSelectable()) {
                step = 1;
            } else {
                if (this.wrapFocus) {
                    this.setFocus(this.getFirstSelectable());
                    return true;
                }

                return false;
            }
        }

        int nextIndex = this.focusIndex;
        // The scan stops at index 0 or at the second-to-last index, and focus changes only if the
        // index reached is selectable.
        do {
            nextIndex += step;
        } while (!this.isSelectable(nextIndex) && nextIndex > 0 && nextIndex + 1 < this.items.size());

        if (this.isSelectable(nextIndex)) {
            this.setFocus(nextIndex);
            moved = true;
        }

        return moved;
    }

    /**
     * Accepts -1 for no focus up to the last index; other values are ignored and focus keeps its
     * old value. It does not scroll; callers align afterwards.
     */
    public final void setFocus(int index) {
        try {
            if (index < -1 || index >= this.getItemCount()) {
                return;
            }

            this.focusIndex = index;
            this.getItem(index);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when nothing is focused or when focusIndex is past the end after removals.
     */
    public final Widget getFocusedContent() {
        Widget element = null;
        int numItems = this.items.size();
        if (this.focusIndex >= 0 && numItems > 0 && this.focusIndex < numItems) {
            element = this.getItem(this.focusIndex);
        }

        return element;
    }

}
