/*
 * Receiver setup: a filter that chooses which events arrive, and the callback for them.
 */
package ncsa.tools.events;

import ncsa.tools.events.types.filters.LocalEventFilter;

public interface ILocalEventReceiver {
	void setFilter(LocalEventFilter filter);

	void setCallback(ILocalEventHandler handler);
}
