/*
 * Checked exception for events that could not be queued, sent or handled, with an optional cause.
 */
package ncsa.tools.events.exceptions;

public class EventHandlingException extends Exception {
	private static final long serialVersionUID = 1L;

	public EventHandlingException(String message) {
		super(message);
	}

	public EventHandlingException(String message, Throwable cause) {
		super(message, cause);
	}
}
