package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import main.Yamee;

/**
 * A label wrapped to a width, whose leading lines can be painted in a highlight color.
 */
public final class TextItem extends Widget {
	private int backgroundColor = -1;
	
	/** The color of the text. */
	public int textColor;
	
	/** The color of the text for focused texts. */
	public int highlightTextColor;
	
	/** The {@link #text} of the label, broken into lines by the
	 * given width. */
	public String[] lines;
	
	/** A line index up until which the text should be painted with
	 * the highlight color, and after which it should be painted with
	 * the default color. */
	public int highlightIndex;
	
	/** The text alignment. */
	public int alignment = Graphics.LEFT;
	
	/** A width in pixels, if fixedWidth is <strong>not</strong>
	 * <code>-1</code>. */
	public int fixedWidth = -1;
	
	/** The amount of padding in pixels. */
	public int padding = 0;
	
	/** Creates a new text widget with the given text.
	 * @param text the contents of the text item */
	public TextItem(String text) {
		super(text, Fonts.getPlainFont());
		// Colors start at 0 and the item is not selectable; width is measured on the unwrapped
		// text.
		init(0, false);
	}
	
	/** Creates a new text widget with the given text and width. */
	public TextItem(String text, int width) {
		super(text, Fonts.getPlainFont());
		init(0, false);
		setWidth(width);
	}
	
	/** Creates a new text widget with the given font and text.
	 * @param font the font of the text item
	 * @param text the contents of the text item */
	public TextItem(String text, Font font) {
		super(text, font);
		init(0, false);
	}
	
	/** Initializes everything <em>except</em> {@link #font} and
	 * {@link #text}. */
	private void init(int color, boolean selectable) {
		this.textColor          = color;
		this.highlightTextColor = color;
		this.selectable         = selectable;

		// The whole text is a single line until setWidth wraps it.
		lines          = new String[] { text };
		highlightIndex = 0;

		width  = GraphicsUtil.stringWidth(font, text);
		height = font.getHeight();
	}

	/** {@inheritDoc} */
	public final int getHeight() {
		// Empty text falls back to the Widget height.
		if (text.length() == 0)
			return super.getHeight();
		return Math.max(super.getHeight(), font.getHeight() *
		                (lines == null ? 1 : lines.length));
	}
	
	/** Sets the label text color, which also affects the label focused
	 * text color. */
	public final void setColor(int color) {
		textColor          = color;
		highlightTextColor = color;
	}

	/** {@inheritDoc} */
	public final void paint(Graphics graphics, int x, int y,
	                         int w, int h, Widget focused)
	{

		if (backgroundColor != -1) {
			graphics.setColor(backgroundColor);
			// Both fills span the screen width from x, not w.
			graphics.fillRect(x, y, Yamee.getScreens().getWidth(), getHeight());
		}
		
		// init makes items non-selectable, so this fill needs selectable set elsewhere.
		if (this == focused && selectable) {
			graphics.setColor(Settings.headerColor);
			graphics.fillRect(x, y, Yamee.getScreens().getWidth(), getHeight());
		}
		graphics.setFont(font);

		int textX = x + 1;
		// Padding only shifts left aligned text; RIGHT anchors at x + 1 + w, anything else is
		// centered at x + 1 + w / 2.
		if (alignment == Graphics.RIGHT)
			textX += w;
		else if (alignment == Graphics.LEFT)
			textX += padding;
		else
			textX += w / 2;

		int textY = y + padding;
		for (int i = 0; i < lines.length; i++) {
			graphics.setColor(i > highlightIndex ?
			                  textColor : highlightTextColor);
			GraphicsUtil.drawTextAnchored(graphics, lines[i], textX, textY,
			                              Graphics.TOP | alignment);
			textY += font.getHeight();
		}
	}

	/** Finds the line width. */
	public final int getWidth() {
		if (fixedWidth > -1)
			return fixedWidth;
		return width;
	}
	
	/** Sets the label line wrap width. Recomputes the line wrapping. */
	public final void setWidth(int width) {
		this.width = width;
		// fixedWidth overrides the given width; width 100 with padding 4 wraps at 92.
		lines = GraphicsUtil.wrapText(font, text, getWidth() - padding * 2);
		
		// Recompute the highlight index.
		if (textColor != highlightTextColor) {
			String str = text;
			int nlIndex;
			if ((nlIndex = text.indexOf('\n')) > -1)
				str = str.substring(0, nlIndex);
			
			// Find the wrapped line at which the first text line ends.
			int accum = 0;
			// Sums wrapped widths until they cover the first paragraph: 150 pixels wrapped into 90
			// and 60 gives index 1. If never reached, the index is unchanged.
			for (int i = 0; i < lines.length; i++) {
				accum += GraphicsUtil.stringWidth(font, lines[i]);
				if (accum >= GraphicsUtil.stringWidth(font, str)) {
					highlightIndex = i;
					break;
				}
			}
		}

		// At least one line tall, plus padding on both sides: 3 lines of a 14 pixel font with
		// padding 4 give 50.
		height = (Math.max(lines.length, 1) * font.getHeight()) + (padding * 2);
	}
	
}
