/*
 * Unchecked exception that carries only a message string.
 */
package unnamed;

/**
 * Application-specific non-checked exception.
 */
public final class AppException extends RuntimeException {

    public AppException(String msg) {
        super(msg);
    }
}
