/*
 * Paints a check box followed by its label. paintFrame draws the box at the label's baseline
 * position and, when focused, three outline rectangles around it. paint then fills a highlight
 * behind the label area and draws the inherited content shifted right past the box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A check box with a label on the right hand side.
 */
public final class CheckBoxItem extends TextItem2 {
	private boolean showFrame = true;
	
	public CheckBoxItem(String text, int align) {
		super(text, align);
	}
	
	
	public final boolean isSelectable() {
		return showFrame;
	}
	

	public final void paint(Graphics graphics, int x, int y,
	                         int w, int h, Widget focused)
	{
		paintFrame(graphics, x, y, this == focused);
		// With a 16-pixel font, boxSize is 12, so the highlight starts 17 pixels right of x and
		// the text starts 18 pixels right of x.
		int boxSize = font.getHeight() - 4;
		
		if (this == focused) {
			graphics.setColor(Settings.headerColor);
			graphics.fillRect(x + boxSize + 5, y, w - boxSize - 5, h);
		}
		
		super.paintContent(graphics, x + 1 + boxSize + 5, y);
	}

	private void paintFrame(Graphics graphics, int x, int y, boolean f) {
		int boxY = super.getBaselineY(y);
		
		GraphicsUtil.drawCheckBox(graphics, x + 1, boxY + 1, 
		                          textInset, checked, showFrame);	

		
		if (f) {
			graphics.setColor(Settings.headerColor);
			graphics.drawRect(x + 1, boxY + 1, textInset, textInset);
			
			graphics.setColor(Settings.headerColor);
			graphics.drawRect(x, boxY, textInset + 2, textInset + 2);
			
			graphics.setColor(0xd5e4fd);
			graphics.drawRect(x - 1, boxY - 1, textInset + 4, textInset + 4);
		}
	}

}
