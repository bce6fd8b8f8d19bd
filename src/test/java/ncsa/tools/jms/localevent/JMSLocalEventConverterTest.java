/*
 * Pins down the JMS selector text that JMSLocalEventConverter.getSelector builds from a filter,
 * checks that ActiveMQ's selector parser accepts it, and expects an unknown comparator code to be
 * rejected with JMSException.
 */
package ncsa.tools.jms.localevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.jms.JMSException;

import ncsa.tools.events.types.filters.LocalEventFilter;
import ncsa.tools.events.types.filters.LocalEventHeaderComparator;
import ncsa.tools.events.types.filters.LocalEventHeaderComparator.PropertyComparator;

import org.apache.activemq.selector.SelectorParser;
import org.junit.Test;

public class JMSLocalEventConverterTest {

	private static PropertyComparator property(String name, String value, String type, String comparator) {
		PropertyComparator pc = new PropertyComparator();
		pc.setName(name);
		pc.setValue(value);
		pc.setType(type);
		pc.setComparator(comparator);
		return pc;
	}

	@Test
	public void selectorJoinsComparatorsWithOrAndConditionsWithAnd() throws Exception {
		LocalEventFilter filter = new LocalEventFilter();
		LocalEventHeaderComparator first = new LocalEventHeaderComparator();
		first.setKey("k");
		first.setTimestamp(10L);
		first.setTimestampComparator("GT");
		// Map insertion order fixes the order of the property conditions in the selector.
		first.getPropertyComparators().put("host", property("host", "h1", null, "NE"));
		first.getPropertyComparators().put("count", property("count", "3", "int", "LE"));
		// A null comparator gives '='; 'h1' with no type and 'u' typed java.lang.String are
		// quoted, while 3 typed int is not.
		first.getPropertyComparators().put("user", property("user", "u", "java.lang.String", null));
		LocalEventHeaderComparator second = new LocalEventHeaderComparator();
		// The values NULL and NOT_NULL become IS NULL and IS NOT NULL tests instead of
		// comparisons.
		second.getPropertyComparators().put("level", property("level", "NULL", null, null));
		second.getPropertyComparators().put("job", property("job", "NOT_NULL", null, null));
		filter.getHeaderComparators().add(first);
		filter.getHeaderComparators().add(second);

		String selector = JMSLocalEventConverter.getSelector(filter);
		// Each header comparator becomes one parenthesized AND of its conditions, key first, then
		// timestamp, then properties, and the groups are joined with OR.
		assertEquals("(key='k' AND timestamp>10 AND host<>'h1' AND count<=3 AND user='u')"
			+ " OR (level IS NULL AND job IS NOT NULL)", selector);
		SelectorParser.parse(selector);
		// A filter with no header comparators gives an empty selector.
		assertEquals("", JMSLocalEventConverter.getSelector(new LocalEventFilter()));
	}

	@Test
	public void unknownComparatorCodeThrows() {
		LocalEventFilter filter = new LocalEventFilter();
		LocalEventHeaderComparator c = new LocalEventHeaderComparator();
		c.setTimestamp(1L);
		c.setTimestampComparator("ABOUT");
		filter.getHeaderComparators().add(c);
		try {
			JMSLocalEventConverter.getSelector(filter);
			fail("no exception for an unknown comparator");
		} catch (JMSException e) {
		}
	}
}
