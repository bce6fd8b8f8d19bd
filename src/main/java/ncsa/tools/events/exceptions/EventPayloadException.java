/*
 * Checked exception whose only constructor takes both a message and a cause.
 */
package ncsa.tools.events.exceptions;

public class EventPayloadException extends Exception {
	private static final long serialVersionUID = 1L;

	public EventPayloadException(String message, Throwable cause) {
		super(message, cause);
	}
}
