/*
 * Unchecked exception raised when a packet fails to parse; its message reads "Bad parse of <name>
 * packet".
 */
package unnamed;

public final class BadPacketException extends RuntimeException
{
    private BadPacketException(String name)
    {
        super("Bad parse of " + name + " packet");
    }

    public BadPacketException(String name, boolean noRethrow, Throwable cause) {
        this(name);
    }
}
