package ncsa.tools.events.types.filters;

import java.util.LinkedHashMap;
import java.util.Map;

import ncsa.tools.common.types.Property;

/**
 * Conditions on an event's key, timestamp and header properties; comparator codes are EQ, NE, GE,
 * GT, LE and LT. Callers put property comparators into the map by property name.
 */
public class LocalEventHeaderComparator {
	private String key;
	private Long timestamp;
	/**
	 * Applies to the timestamp. An unknown code such as ABOUT makes selector building throw
	 * JMSException.
	 */
	private String timestampComparator;
	/**
	 * All conditions set on one comparator must hold together.
	 */
	private Map<String, PropertyComparator> propertyComparators = new LinkedHashMap<String, PropertyComparator>();

	/**
	 * A condition on the header property of its name; the name, value and type are those of a
	 * Property.
	 */
	public static class PropertyComparator extends Property {
		/**
		 * Null means equality. The values NULL and NOT_NULL test for absence and presence instead
		 * of comparing.
		 */
		private String comparator;

		public String getComparator() {
			return comparator;
		}

		public void setComparator(String comparator) {
			this.comparator = comparator;
		}
	}

	public Map<String, PropertyComparator> getPropertyComparators() {
		return propertyComparators;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public String getTimestampComparator() {
		return timestampComparator;
	}

	public void setTimestampComparator(String timestampComparator) {
		this.timestampComparator = timestampComparator;
	}
}
