package unnamed;

/**
 * Listens for submenu item selections.
 */
public interface SubmenuListener {
	
	/** Called when a submenu item is selected. */
	public void onItemSelected(Menu menu, SubmenuItem item);
}
