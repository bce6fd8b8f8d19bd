/*
 * Sender contract: send publishes one event or fails with EventHandlingException, and setFilter
 * supplies the filter it works under.
 */
package ncsa.tools.events;

import ncsa.tools.events.exceptions.EventHandlingException;
import ncsa.tools.events.types.events.LocalEvent;
import ncsa.tools.events.types.filters.LocalEventFilter;

public interface ILocalEventSender {
	void send(LocalEvent le) throws EventHandlingException;

	void setFilter(LocalEventFilter filter);
}
