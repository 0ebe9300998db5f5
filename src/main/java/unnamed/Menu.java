package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.Yamee;

/**
 * A {@link Menu2} containing {@link unnamed.SubmenuItem}s. It may
 * be shown flipped or as a popup, and its items may open submenus.
 */
public final class Menu extends Menu2  {

	/** Whether the menu is drawn at the left edge. */
	public boolean    flipped = false;
	
	public String     title;
	
	private SubmenuListener listener;
	
	public int selectedIndex;

	private int areaHeight;
	
	private int areaWidth;
	
	/** Whether this menu is shown as a popup. */
	private boolean popup;
	
	private Menu openSubmenu = null;

	/** Font height of a selectable item, used to adjust pointer positions. */
	private int itemHeight = 12;
	
	/**
	 * Creates a new submenu with the given title, submenu list,
	 * and selection listener.
	 */
	public Menu(String title, Vector entries, SubmenuListener listener) {
		// Non-popup menu spanning the screen width; its height leaves room for the bar area and
		// two bars.
		this(title, entries, Yamee.getScreens().getWidth(),
		              Yamee.getScreens().getHeight() - getBarAreaHeight() - getBarHeight() * 2,
		              listener, Yamee.getScreens());
	}
	
	public Menu(String title, Vector entries, int width, int height,
	                    SubmenuListener listener, boolean popup, ScreenCanvas canvas)
	{
		super(canvas, width, height);
		// Menu2 gets the unadjusted height, while areaHeight gets the adjusted one, 10 less for
		// popups.
		setup(title, entries, width, adjustHeight(height, popup), listener, popup);
	}
	
	private Menu(String title, Vector entries, int width,
	                     int height, SubmenuListener listener, ScreenCanvas canvas)
	{
		this(title, entries, width, height, listener, false,
		     canvas);
	}
	
	private static int adjustHeight(int height, boolean popup) {
		// Popup menus are made 10 pixels shorter.
		if (popup)
			return height - 10;
		return height;
	}
	
	/** Converts a pointer event into actions. */
	public final void handlePointer(int x, int y) {
		// Close the menu when the pointer is outside the content bounds.
		int minX = flipped ? 0 : areaWidth - getContentWidth();
		int maxX = areaWidth;
		// Content is anchored to the bottom of the area, so a tap above it or beside it closes a
		// non-popup menu.
		if (!popup && openSubmenu == null &&
		    (x < minX || x > maxX || y < areaHeight - getContentHeight()))
		{
			close();
			return;
		}
		
		// Test whether the pointer is within the dialog bounds.
		if (popup && (x < 0 || x > getContentWidth() ||
		              y < 0 || y >= getContentHeight()))
		{
			close();
			return;
		}

		// Position relative to the menu contents.
		int px = x;
		int py = y;
		
		// Converts screen to content coordinates: right aligned unless flipped, always bottom
		// aligned. With areaWidth 240 and content width 200, x = 100 gives px = 60.
		if (!popup) {
			// Position relative to the menu contents or its submenu's,
			// whichever is open.
			int cw = openSubmenu == null ?
			         getContentWidth() : openSubmenu.getContentWidth();
		
			int ch = openSubmenu == null ?
			         getContentHeight() : openSubmenu.getContentHeight();
		
			if (!flipped)
				px = x + cw - areaWidth;
			
			py = y + ch - areaHeight;
		}
	
		// Delegate to the open submenu, if one exists.
		if (openSubmenu != null) {
			// Any tap while a submenu is open is passed on 5 pixels further right, then closes
			// this whole menu.
			openSubmenu.handlePointer(px+5, py);
			close();
			return;
		}
		
		// Taps below the first quarter of an item are moved up by a quarter item height: with
		// itemHeight 12, py 20 becomes 17, while py 2 stays 2.
		super.handlePointer(px, py < itemHeight/4 ? py : py - itemHeight/4);
		// Sends a synthetic select key, so a tap focuses and activates in one step.
		handleKey(KeyCodes.selectKey, KeyCodes.mapKeyToAction(display, KeyCodes.selectKey));
	}
	
	private void setup(String title, Vector entries, int width,
	                   int height, SubmenuListener listener, boolean popup) {
		this.title     = title;
		this.areaHeight     = height;
		this.areaWidth      = width;
		this.listener = listener;
		this.popup    = popup;
		active = false;
		
		scrollBar = new GaugePainter(this);

		setBorder(9);
		backColor = 0xffffff;
		wrapFocus = true;
		clear();
		
		// Compute the maximum preferred content width.
		bounds = new Rect(0, 0, areaWidth, areaHeight);
		contentWidth  = 0;
		contentHeight = 0;
		// Two passes: the first measures all entries, the second fixes the width and re-adds only
		// SubmenuItems, so other widget types are dropped.
		setLimits(true, true);
		
		if (entries != null)
			for (int i = 0; i < entries.size(); i++)
				appendItem((Widget) entries.elementAt(i));

		bounds = computeLayout();
		bounds.width = getMenuWidth();
		setLimits(false, false);
		
		// Add the submenu items again, now that the width is known.
		clear();
		if (entries != null)
			for (int i = 0; i < entries.size(); i++) {
				Widget item = (Widget) entries.elementAt(i);
				
				if (item instanceof SubmenuItem){
					((SubmenuItem) item).setWidth(bounds.width);
					appendItem(item);
				}
			}
		
		// Take the item height from the font of the first selectable item.
		int index;
		Widget item;
		// itemHeight stays at 12 when there is no selectable item or it has no font.
		if ((index = getFirstSelectable()) != -1 && index >= 0 &&
		    index < items.size() && (item = getItem(index)) != null &&
		    item.getFont() != null)
			itemHeight = item.getFont().getHeight();
	}
	
	public final void setBorder(int amount) {
		super.setBorder(amount);
	}

	/**
	 * The menu is drawn bottom aligned, just above the bar area.
	 */
	private final int getTop() {
		return Yamee.getScreens().getHeight() -
			                getBarAreaHeight() - getContentHeight();
	}

	public final void paint(Graphics graphics) {
		paintContent(graphics, getTop());
	}

	/**
	 * With areaWidth 240 a plain menu is 205 wide at left 35; a popup is 171 wide at left 64;
	 * flipped, left is 0, or -5 for a popup.
	 */
	private final int getLeft() {
		// Compute the right/left offset of the menu.
		int left = areaWidth - getMenuWidth();
		if (flipped)
			left = 0;
		if (popup)
			left -= 5;
		return left;
	}
	
	/**
	 * Integer division truncates: 240 * 6 / 7 is 205.
	 */
	private int getMenuWidth() {
		if (popup)
			return areaWidth * 5 / 7;
		return areaWidth * 6 / 7;
	}
	
	private void paintContent(Graphics graphics, int height)
	{
		// Parent items draw as pressed while any submenu is open.
		boolean hasSubmenu = openSubmenu != null;

		for (int i = 0; i < getItemCount(); i++) {
			Widget item = getItem(i);
			
			if (item instanceof SubmenuItem)
				((SubmenuItem) item).pressed = hasSubmenu;
		}

		int offset = getLeft();
		bounds = new Rect(0, 0, getContentWidth(), getContentHeight());
		graphics.translate(offset, height);
		super.paint(graphics);
		
		// The translation must be undone before the submenu paints, because it places itself from
		// screen coordinates.
		graphics.translate(-offset, -height);
	
		if (openSubmenu != null) {
			// Get the focused entry and find where it starts drawing.
			MenuEntry selectedEntry = getEntry(focusIndex);
			int startY = selectedEntry != null ? selectedEntry.bounds.y : 0;
			paintSubmenu(graphics, openSubmenu, startY);
		}
	}
	
	private void paintSubmenu(Graphics graphics, Menu submenu, int zeroY) {
		int subHeight = submenu.getContentHeight();
		int subPosY4  = 0;
		
		// Keep the submenu on the screen, above the bars.
		int offset = getTop();
		// Aligns the submenu with the focused entry, then clamps it: screen 320, bar area 40,
		// height 100 and a start of 205 move it up to 175; a negative start becomes 5.
		subPosY4 = zeroY + offset + 5;
		if (subPosY4 + subHeight >= display.getHeight() - getBarAreaHeight() - 5)
			subPosY4 = display.getHeight() - getBarAreaHeight() - subHeight - 5;
		if (subPosY4 < 0)
			subPosY4 = 5;
	
		if (selectedIndex == -1)
			submenu.getContentWidth();

		submenu.paintContent(graphics, subPosY4);
	}

	/**
	 * Closes the menu: closes an open submenu, deactivates the
	 * menu, clears the focus and resets the scroll offset.
	 */
	public final void close() {
		if (openSubmenu != null)
			closeSubmenu();
		active = false;
		setFocus(-1);
		resetScroll();
	}

	private SubmenuItem getFocusedItem() {
		return (SubmenuItem) getFocusedContent();
	}
	
	public final boolean handleKey(int keyCode, int action) {
		boolean consumed;
		// On a flipped menu the second soft key backs out one level: an open submenu first,
		// otherwise the whole menu.
		if (keyCode == KeyCodes.softKey2 && flipped) {
			consumed = true;
			if (openSubmenu != null)
				closeSubmenu();
			else
				close();
		} else if (keyCode != KeyCodes.softKey1 && action != Canvas.LEFT) {
			// Navigation keys go to the frontmost menu; select, RIGHT and, when unflipped, the
			// second soft key fall to the else branch.
			if (!KeyCodes.isSelectKey(display, keyCode) &&
			    (keyCode != KeyCodes.softKey2 || flipped) &&
			    action != Canvas.RIGHT)
			{
				if (action == Canvas.LEFT)
					consumed = true;
				else if (openSubmenu != null)
					consumed = openSubmenu.processKey(keyCode);
				else
					consumed = super.processKey(keyCode);
			} else {
				// With a submenu open, select picks its focused item. RIGHT only opens a submenu,
				// never selects, and leaves its earlier focus as is.
				if (openSubmenu != null && action != Canvas.RIGHT)
					notifySelect(openSubmenu, openSubmenu.getFocusedItem());
				else {
					// Open the submenu of the focused item, or select it.
					int index = focusIndex;
					if (index >= 0 && index < items.size()) {
						Widget clickItem = getItem(index);
						
						if (clickItem instanceof SubmenuItem)
							openSubmenu = ((SubmenuItem) clickItem).submenu;
						
						if (openSubmenu == null && action != Canvas.RIGHT)
							notifySelect(this, getFocusedItem());
						else if (openSubmenu != null && action != Canvas.RIGHT) {
							openSubmenu.setFocus(-1);
							openSubmenu.resetScroll();
						}
					}
				}
				consumed = true;
			}
		} else if (flipped && action != Canvas.LEFT) {
			if (openSubmenu != null && action != Canvas.RIGHT)
				notifySelect(openSubmenu, openSubmenu.getFocusedItem());
			else {
				int index = focusIndex;
				if (index >= 0 && index < items.size()) {
					Widget clickItem = getItem(index);
						
					if (clickItem instanceof SubmenuItem)
						openSubmenu = ((SubmenuItem) clickItem).submenu;
					if (openSubmenu == null && action != Canvas.RIGHT)
						notifySelect(this, getFocusedItem());
					else if (openSubmenu != null && action != Canvas.RIGHT) {
						openSubmenu.setFocus(-1);
						openSubmenu.resetScroll();
					}
				}
			}
			consumed = true;
		} else {
			// The first soft key or LEFT on an unflipped menu, or LEFT on a flipped one: backs out
			// one level; LEFT never closes the top menu.
			consumed = true;
			if (openSubmenu != null)
				closeSubmenu();
			else if (action != Canvas.LEFT)
				close();
		}
		
		// Only the navigation branch can return false, from processKey.
		return consumed;
	}
	
	/**
	 * Focus and scroll are reset before the reference is dropped, so a reopened submenu starts at
	 * the top.
	 */
	private void closeSubmenu() {
		openSubmenu.active = false;
		openSubmenu.setFocus(-1);
		openSubmenu.resetScroll();
		openSubmenu = null;
	}
	
	private void notifySelect(Menu menu, SubmenuItem item) {
		// close runs even when no listener is notified.
		if (listener != null && item != null && menu != null)
			listener.onItemSelected(menu, item);
		close();
	}
}
