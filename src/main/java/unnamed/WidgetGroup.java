/*
 * Message holding a fixed-size array of Buddy entries plus text; the three-argument form builds a
 * one-entry group.
 */
package unnamed;

public final class WidgetGroup extends Message {
    public WidgetGroup(Object sender, Buddy buddy, String text) {
        this(sender, 1);
        setItem(0, buddy);
        this.text = text;
    }

    public WidgetGroup(Object object, int items) {
        this.items = new Buddy[items];
    }

    public Buddy[] items;

    /**
     * index must be below the size given at construction.
     */
    public final void setItem(int index, Buddy buddy) {
        items[index] = buddy;
    }

    public final Buddy getFirstItem() {
        return items[0];
    }

    public final String getText() {
        return text;
    }
}
