package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single item in a {@link Menu}. A submenu item is either
 * an item or a submenu navigator. As with normal widgets, a
 * submenu item can also be selection-disabled.
 */
public final class SubmenuItem extends Widget {
	private Image    icon;

	
	/** A submenu, if this is a submenu navigator. */
	public Menu      submenu;
	
	/** Whether the item is selected. */
	public boolean   pressed = false;
	
	
	public SubmenuItem(String text) {
		this(text, false);
	}

	public SubmenuItem(String text, Menu submenu) {
		this(text, submenu, false);
	}
	
	private SubmenuItem(String text, boolean disabled) {
		super(text);
		this.selectable = !disabled;
	}
	
	/**
	 * Creates a new submenu item, from the given text and submenu.
	 * If the submenu is not null, this item is considered to be
	 * a submenu navigator, otherwise it is treated as a regular
	 * menu item.
	 */
	private SubmenuItem(String text, Menu submenu, boolean disabled) {
		this(text, disabled);
		this.submenu = submenu;
	}

	/** Retrieves the item height. */
	public final int getHeight() {
		
		if ("\u0001-".equals(text))
			return Math.max(5, font.getHeight() / 3);
		
		int maxHeight = Math.max(font.getHeight() + 2, getArrowWidth());
		
		if (icon != null)
			maxHeight = Math.max(maxHeight, icon.getHeight() + 2);
		
		return maxHeight;
	}
	
	/** Computes the arrow width. */
	private static int getArrowWidth() {
		
		return 13;
	}
	
	public final void setWidth(int width) {
		this.width = width;
	}
	
	public final void paint(Graphics graphics, int x, int y,
	                         int w, int h, Widget focused)
	{
		graphics.setColor(focused != this ?
		       Settings.caretColor :
		       (pressed ? Settings.separatorColor :
		       Settings.footerColor));
		if (graphics.getColor() != 0xffffff)
			graphics.fillRect(x, y, w, h);
		
		int innerHeight = getHeight();
		if ("\u0001-".equals(text)) {
			// Separator line.
			graphics.setColor(Settings.warningColor);
			int half = innerHeight / 2;
			graphics.drawLine(x + half, y + half,
			                  x + w - half - 1, y + half);
			return;
		}
		
		graphics.setFont(font);
		graphics.setColor(focused != this ?
		                   (!pressed && selectable ?
			                    Settings.warningColor : Settings.mutedColor)
		        : Settings.foregroundColor);
      
		if (submenu != null) {
			// Draw the submenu arrow on the right hand side.
			GraphicsUtil.drawArrow(graphics, x + w - 5 -
			                       getArrowWidth() / 2 - 1,
			                       y + innerHeight / 2,
			                       5,
			                       graphics.getColor(),
			                       5);
		}
		
		x += 5;
		String text2;
		if ((text2 = text) != null)
			{
			// Shorten the text to leave room for the arrow and icon.
			int availWidth = w - 2 * 5;
			
			if (submenu != null)
				availWidth -= getArrowWidth();
				
			if (icon != null)
				availWidth -= icon.getWidth();

			if (availWidth < GraphicsUtil.stringWidth(font, text2))
				text2 = GraphicsUtil.ellipsize(text2, font, availWidth);
				
			GraphicsUtil.drawText(graphics, text2, x,
			                      (y + (innerHeight - font.getHeight()) / 2));			x += GraphicsUtil.stringWidth(font, text2) + 5;
		} 
		
		if (icon != null) { 
			GraphicsUtil.drawImage(graphics, icon, x,
			                      (y + (innerHeight - icon.getHeight()) / 2));
		}
	}
}
