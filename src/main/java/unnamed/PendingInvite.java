package unnamed;

import java.util.Vector;

/**
 * A pending client side group invite.
 */
public final class PendingInvite  {
	/**
	 * Null means received; non-null means packets are still being buffered.
	 */
	private Vector pendingPackets;
	
	private Group owner;
	
	private WidgetCache factory;
	
	/** The group's text identifier. */
	public TextHolder contact;
	
	/** The group's human readable name. */
	public String   name;
	
	/** The group's member list. */
	public Vector items;
	
	/** Whether this invite has been confirmed. */
	public boolean  confirmed;
	
	/**
	 * Creates a new pending invite for a group with the given
	 * identifier.
	 */
	public PendingInvite(WidgetCache factory, TextHolder contact, String name,
	                     Group owner, boolean pending) {
		this.factory = factory;
		this.contact = contact;
		this.items   = new Vector();
		this.owner   = owner;
		this.name    = name;
		confirmed    = false;
		
		// A non-pending invite starts out already received.
		if (pending) {
			// The pending packets vector holds packets for the
			// invite until it is received.
			pendingPackets = new Vector();
		} else {
			pendingPackets = null;
		}
	}
	
	public PendingInvite(WidgetCache factory, TextHolder contact, String name,
		            Group owner) {
		this(factory, contact, name, owner, true);
	}
	
	/** Marks this pending invite as confirmed. */
	public final void confirm() {
		// Confirmation is independent of whether the invite has been received.
		confirmed = true;
	}
	
	/** Whether this pending group has been received. */
	public final boolean isReceived() {
		return pendingPackets == null;
	}
	
	/**
	 * Returns the buffered pending packets, setting the pending
	 * list to null. */
	public final Vector drainPackets() {
		// Afterwards isReceived is true and bufferPacket throws; a second call returns null.
		Vector oldPackets = pendingPackets;
		pendingPackets = null;
		return oldPackets;
	}
	
	/**
	 * Buffers a packet for this pending invite.
	 */
	public final void bufferPacket(KeyValueTable packet) {
		// Buffering after drainPackets, or on an invite created as not pending, fails.
		if (pendingPackets == null) {
			throw new IllegalStateException("Cannot buffer packets, " +
			                                "invite already received");
		}
		pendingPackets.addElement(packet);
	}
	
	public final synchronized void addNames(String[] newNames) {
		// Duplicates within newNames are skipped by addName; a null array throws.
		for (int i = 0; i < newNames.length; i++)
			addName(newNames[i]);
	}
	
	public final synchronized void addName(String name) {
		// Names already listed or among the owner's contacts are skipped.
		if (!containsItem(name) && !inRoster(name))
			items.addElement(factory.getOrCreate(name));
	}
	
	/**
	 * Removes a name from this pending group. */
	public final synchronized void removeName(String name) {
		// Removes only the first entry with that name.
		for (int i = 0; i < items.size(); i++)
			if (getItem(i).name.equals(name)) {
				items.removeElementAt(i);
				break;
			}
	}
	
	private Buddy getItem(int index) {
		return (Buddy) items.elementAt(index);
	}
	
	/**
	 * Not synchronized itself; it is only called from the synchronized addName.
	 */
	private boolean containsItem(String name) {
		for (int i = 0; i < items.size(); i++)
			if (getItem(i).name.equals(name))
				return true;
		return false;
	}
	
	/**
	 * Checks whether the given name is among the owner's contacts.
	 */
	private boolean inRoster(String groupId) {
		TextHolder[] rosterIds = owner.getContacts();
		for (int i = 0; i < rosterIds.length; i++)
			if (rosterIds[i].text.equals(groupId))
				return true;
				
		return false;
	}
}
