/*
 * Callback that takes one event at a time and may refuse it with EventHandlingException.
 */
package ncsa.tools.events;

import ncsa.tools.events.exceptions.EventHandlingException;
import ncsa.tools.events.types.events.LocalEvent;

public interface ILocalEventHandler {
	void handleEvent(LocalEvent le) throws EventHandlingException;
}
