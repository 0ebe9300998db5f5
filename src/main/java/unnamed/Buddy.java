/*
 * Holds one contact's name, numeric status code, optional status text and busy flag. Both
 * constructors and both parse methods route through init, which keeps the existing status text and
 * busy flag only when the new code is 99 and clears them for any other code.
 */
package unnamed;

public final class Buddy {
	public String name;
	public long statusCode;
	public String statusText;
	public boolean busy;
	private int counter = 0;
	public boolean marked = false;

	private Buddy(String name, long statusCode, boolean highFlag, boolean lowFlag) {
		this.init(name, statusCode, highFlag, lowFlag);
	}

	public Buddy(String name) {
		this(name, 1515563606L, false, false);
	}

	public final void setStatus(String text, String busyText) {
		this.statusText = text;
		// Busy is true only when busyText starts with '1'; an empty busyText throws
		// StringIndexOutOfBoundsException.
		this.busy = busyText.charAt(0) == '1';
	}

	public final void addCounter(int amount) {
		this.counter += amount;
	}

	public final void parseAndSet(String name, String statusCodeText, String flagsText) {
		// A null flagsText counts as 0; bit value 2 gives highFlag and bit value 1 gives lowFlag,
		// so "3" sets both and "2" sets only highFlag.
		int flags = flagsText == null ? 0 : Integer.parseInt(flagsText);
		this.init(name, Long.parseLong(statusCodeText),
				(((flags & 2) > 0) ? true : false), (((flags & 1) > 0) ? true : false));
	}

	public final void parseAndSetFlags(String name, String statusCodeText, String highFlagText,
			String lowFlagText) {
		this.init(name, Long.parseLong(statusCodeText), highFlagText != null && highFlagText.charAt(0) == '1',
				lowFlagText != null && lowFlagText.charAt(0) == '1');
	}

	private void init(String name, long statusCode, boolean highFlag, boolean lowFlag) {
		this.name = name;
		this.statusCode = statusCode;
		if (this.statusCode != 99L) {
			this.statusText = null;
			this.busy = false;
		}

	}
}
