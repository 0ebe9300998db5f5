package unnamed;

/**
 * A runtime error with a message.
 */
public final class UiException extends RuntimeException {
	
	/**
	 * Unchecked, so callers need no throws clause.
	 */
	public UiException(String msg) {
		super(msg);
	}
}
