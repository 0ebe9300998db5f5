/*
 * A named, expandable group of Buddy entries kept in a Vector. Removal, copying and name lookup
 * lock the vector, so each runs as one step against other code holding that lock.
 */
package unnamed;

import java.util.Vector;

public final class NamedItemList
{
    public String name;
    public Vector items;
    public boolean expanded;

    /**
     * The public constructor passes true, so its groups start expanded.
     */
    private NamedItemList(String name, boolean enabled) {
        this.name = name;
        this.expanded = enabled;
        this.items = new Vector();
    }

    public NamedItemList(String name) {
        this(name, true);
    }

    public final void addItem(Buddy buddy) {
        items.addElement(buddy);
    }

    public final void removeItemAt(int index) {
        synchronized(items) {
            items.removeElementAt(index);
        }
    }

    public final boolean isEmpty()
    {
        return items.size() <= 0;
    }

    /**
     * Returns a separate vector of the same Buddy references, which callers can walk without
     * holding the lock.
     */
    public final Vector copyItems() {
        Vector copy = new Vector();
        if (!isEmpty()) {
            synchronized(items) {
                for(int index = 0; index < items.size(); index++)
                    copy.addElement(items.elementAt(index));
            }
        }

        return copy;
    }

    public final int indexOfName(String name) {
        synchronized(items) {
            for(int i = 0; i < items.size(); i++) {
                Buddy buddy = (Buddy)items.elementAt(i);
                if(buddy.name.equals(name))
                    return i;
            }
        }

        return -1;
    }
}
