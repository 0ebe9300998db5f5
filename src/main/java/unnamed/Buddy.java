package unnamed;

public final class Buddy {
	public String name;
	public long lastSeen;
	public String status;
	public boolean online;
	private int counter = 0;
	public boolean visible = false;

	private Buddy(String name, long lastSeen, boolean highFlag, boolean lowFlag) {
		this.init(name, lastSeen, highFlag, lowFlag);
	}

	public Buddy(String name) {
		this(name, 1515563606L, false, false);
	}

	public final void setStatus(String status, String onlineText) {
		this.status = status;
		this.online = onlineText.charAt(0) == '1';
	}

	public final void addCounter(int amount) {
		this.counter += amount;
	}

	public final void parseAndSet(String name, String lastSeenText, String flagsText) {
		int flags = flagsText == null ? 0 : Integer.parseInt(flagsText);
		this.init(name, Long.parseLong(lastSeenText),
				(((flags & 2) > 0) ? true : false), (((flags & 1) > 0) ? true : false));
	}

	public final void parseAndSetFlags(String name, String lastSeenText, String highFlagText,
			String lowFlagText) {
		this.init(name, Long.parseLong(lastSeenText), highFlagText != null && highFlagText.charAt(0) == '1',
				lowFlagText != null && lowFlagText.charAt(0) == '1');
	}

	private void init(String name, long lastSeen, boolean highFlag, boolean lowFlag) {
		this.name = name;
		this.lastSeen = lastSeen;
		if (this.lastSeen != 99L) {
			this.status = null;
			this.online = false;
		}

	}
}
