/*
 * Holds fixed display-name arrays, with two entries for font sizes and four for colors.
 */
package unnamed;

/**
 * Display names for option values.
 */
public final class OptionNames {

	public static final String[] fontSizeNames = {
		"Nh\u1ecf", "Trunh b\u00ecnh"
	};

	public static final String[] colorNames = {
		"M\u1eb7c \u0111\u1ecbnh", "Xanh", "Xanh l\u00e1",
	"Cam" };
}
