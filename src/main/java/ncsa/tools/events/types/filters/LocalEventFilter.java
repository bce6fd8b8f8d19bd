package ncsa.tools.events.types.filters;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic and the header comparators that select events on it; callers add to the list.
 */
public class LocalEventFilter {
	private String topic;
	/**
	 * Each comparator is an alternative, and an event matches if any one of them matches.
	 */
	private List<LocalEventHeaderComparator> headerComparators = new ArrayList<LocalEventHeaderComparator>();

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public List<LocalEventHeaderComparator> getHeaderComparators() {
		return headerComparators;
	}
}
