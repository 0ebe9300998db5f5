package unnamed;

/**
 * An item of a Menu2 with its layout flags and the place the layout gave it.
 */
public final class MenuEntry {
  public Widget item;
  public int flags;
  /**
   * Each entry owns its own Rect, which layout overwrites in place.
   */
  public Rect bounds = new Rect();

  public MenuEntry(Widget item, int flags) {
    this.item = item;
    this.flags = flags;
  }
}
