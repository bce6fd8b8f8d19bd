/*
 * Receives each event that EventQueue takes; whatever it throws is logged and the queue goes on.
 */
package ncsa.tools.events.util;

import ncsa.tools.events.exceptions.EventHandlingException;
import ncsa.tools.events.types.events.LocalEvent;

public interface IQueuedEventHandler {
	void handleEventFromQueue(LocalEvent event) throws EventHandlingException;
}
