package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Acts as a factory for fonts.
 */
public final class Fonts {
	/** Whether small fonts are being used. */
	private static boolean useSmallFonts = true;
	
	/** Cached fonts. */
	public static final Font boldSmallFont = Font.getFont(0, Font.STYLE_BOLD,
	    Font.SIZE_SMALL);
    /**
     * Face 0 is Font.FACE_SYSTEM; all four fonts are built once at class load and shared.
     */
    public static final Font boldFont = Font.getFont(0, Font.STYLE_BOLD,
	    Font.SIZE_MEDIUM);
	public static final Font smallFont = Font.getFont(0, Font.STYLE_PLAIN,
	    Font.SIZE_SMALL);
    public static final Font plainFont = Font.getFont(0, Font.STYLE_PLAIN,
	    Font.SIZE_MEDIUM);

	static {
		Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_SMALL);
		Font.getFont(0, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	}
	
	/**
	 * Sets whether small fonts should be used.
	 */
	public static void setUseSmallFonts(boolean useSmallFonts2) {
		// Affects only later getBoldFont and getPlainFont calls; a widget that already stored a
		// font keeps the old one.
		useSmallFonts = useSmallFonts2;
	}
	
	/** Gets the bold font for the current size setting. */
	public static final Font getBoldFont() {
		// Small fonts are the default, since useSmallFonts starts as true.
		if (useSmallFonts)
			return boldSmallFont;
		return boldFont;
	}
	
	/** Gets the plain font for the current size setting. */
	public static final Font getPlainFont() {
		if (useSmallFonts) {
			return smallFont;
		}
		return plainFont;
	}
	
}
