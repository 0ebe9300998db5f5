/*
 * Measures and paints a row with an optional icon, a label and an optional check box that FIRE
 * toggles. Each public constructor sets the icon and checkable flag and then calls measure again,
 * because the private constructor measures before they are assigned. getWidth prefers fixedWidth,
 * which starts at screen width minus one, so the measured width is used only when fixedWidth is
 * negative.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Yamee;

/**
 * A label with an optional icon and an optional check box.
 */
public final class IconItem extends Widget {
	private boolean checkable = false;
	/**
	 * Static, so changing it alters the spacing of every item measured or painted afterwards.
	 */
	public static int gap = 5;
	
	/** Whether the item is checked. */
	public boolean checked = false;

	public Font labelFont = Fonts.getPlainFont();
	
	/** Size of the inset rectangle in the check box. */
	public int     boxSize;
	
	private String[] lines;
		
	private Image     icon;
	/** The item width, if not -1. */
	private int fixedWidth = Yamee.getScreens().getWidth() - 1;
	

	private IconItem(String text) {
		super(text);
		
		measure();
	}
	
	public IconItem(String text, Image icon) {
		this(text);
		this.icon = icon;
		measure();
	}
	
	public IconItem(String text, Image icon, boolean checkable) {
		this(text);
		this.icon = icon;
		this.checkable = checkable;
		measure();
	}
	
	private void measure() {
		// boxSize is the font height minus 4, so a 16-pixel font gives 12 and a row height of 18.
		boxSize = labelFont.getHeight() - 4;
		width   = boxSize + 1 + GraphicsUtil.findSuffixStart(text) +
		          gap;
		height  = labelFont.getHeight() + 2;
		if (icon != null) {
			width += icon.getWidth() + gap;
			height = Math.max(height, icon.getHeight() + 2);
		}
	}
	
	/** Finds the text width. */
	public final int getWidth() {
		if (fixedWidth > -1)
			return fixedWidth;
		return width;
	}
	
	/** Toggles the check box on action 8, if the item is checkable. */
	public final boolean handleKey(int keyCode, int action) {
		if (action == Canvas.FIRE && checkable) {
			checked = !checked;
			return true;
		}
		return false;
	}

	public final void paint(Graphics graphics, int x, int y,
	                         int w, int h, Widget focused)
	{
		if (this == focused) {
			graphics.setColor(Settings.headerColor);
			graphics.fillRect(x, y, w, h);
		}
		
		paintIcon(graphics, x, y);
		// The label starts 5 + boxSize + gap pixels from x, which is 22 with boxSize 12 and gap 5.
		paintText(graphics, x + 5 + boxSize + IconItem.gap, y);
		
		// The box is placed from getWidth rather than x. A screen width of 240 gives fixedWidth
		// 239 and, with boxSize 12, a box x of 215, centred 3 pixels down in an 18-pixel row.
		if (checkable)
			GraphicsUtil.drawCheckBox(graphics, getWidth() - boxSize * 2,
		                          y + (height - boxSize) / 2, 
		                          boxSize, checked, true);
	}

	private void paintText(Graphics graphics, int x, int y) {
		graphics.setFont(labelFont);
		graphics.setColor(Settings.disabledColor);
		
		if (lines == null) {
			GraphicsUtil.drawText(graphics, text, x, y +
			                      (height - labelFont.getHeight()) / 2);
			return;
		} else {
			int lineY = y;
		
			for (int i = 0; i < lines.length; i++) {
				GraphicsUtil.drawText(graphics, lines[i], x, lineY);
				lineY += labelFont.getHeight();
			}
		}
	}
	
	private void paintIcon(Graphics graphics, int x, int y) {
		if (icon != null)
			graphics.drawImage(icon, x, y +
			                   (height - icon.getHeight()) / 2,
			                   Graphics.LEFT |
			                   Graphics.TOP);
	}
	
}
