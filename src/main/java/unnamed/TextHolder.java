/*
 * Mutable holder for one String reference that any code sharing the holder can reassign.
 */
package unnamed;

public final class TextHolder
{
    public String text;

    public TextHolder(String initial) {
        text = initial;
    }
}
