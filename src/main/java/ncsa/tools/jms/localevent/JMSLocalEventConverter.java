/*
 * Translates between LocalEvent objects and JMS text messages, and turns a LocalEventFilter into a
 * JMS message selector. The outgoing convert puts the body XML in the text, the event's class name
 * in JMSType and the header fields in message properties, and the incoming convert reverses this
 * by building the class named in JMSType. getSelector ORs one parenthesised clause per header
 * comparator. processComparator builds each clause by ANDing its tests and takes the operators
 * from getJMSComparatorSymbol.
 */
package ncsa.tools.jms.localevent;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;

import ncsa.tools.common.eclipse.util.PluginInstantiationUtils;
import ncsa.tools.common.types.Property;
import ncsa.tools.common.util.XmlUtils;
import ncsa.tools.events.exceptions.EventPayloadException;
import ncsa.tools.events.types.events.LocalEvent;
import ncsa.tools.events.types.filters.LocalEventFilter;
import ncsa.tools.events.types.filters.LocalEventHeaderComparator;

public class JMSLocalEventConverter{

    private final static String IS_NULL = " IS NULL";
    private final static String NOT_NULL = " IS NOT NULL";

    private JMSLocalEventConverter(){}

    /**
     * The timestamp is written back to the event as well as the message, so the caller sees the
     * time that was sent. The TOPIC property carries the event's own topic when it has one, else
     * the topic passed in. Any failure, including a bad property value, becomes an
     * EventPayloadException.
     */
    public static TextMessage convert(LocalEvent le, String topic, Session session)
    throws EventPayloadException {
        TextMessage tm = null;
        try {
            tm = session.createTextMessage(le.getBody().asXML());
			tm.setJMSType(le.getClass().getName());
            Long timestamp = le.getTimestamp();
            if (timestamp == null) {
                // a missing timestamp is filled in with the current time
                timestamp = System.currentTimeMillis();
            	le.setTimestamp(timestamp);
            }
            tm.setLongProperty("timestamp", timestamp);
            Map<String, Property>props = le.getHeaderProperties();
            String key = le.getKey();
            if (key != null) {
                tm.setStringProperty("key", key);
            }
            String eventTopic = le.getTopic();
            if (eventTopic != null)
                tm.setStringProperty("TOPIC", eventTopic);
            else
                tm.setStringProperty("TOPIC", topic);
            if (props != null){
                for (String propName:props.keySet()){
                    maybeSetPropertyOnMessage(props.get(propName), tm);
                }
            }
        } catch (Throwable e){ throw new EventPayloadException(
        "failed to create message for " + le.asElement().asXML(), e);
        }
        return tm;
    }

    /**
     * JMSType must name a class that the plugin utilities can create as a
     * ncsa.tools.common.elementType. Headers are copied before the body is parsed from the message
     * text.
     */
    public static LocalEvent convert(TextMessage tm, Session session)
    throws EventPayloadException {
        LocalEvent le = null;
        try {
			le = (LocalEvent) PluginInstantiationUtils.getInstance(
					tm.getJMSType(),
                    "ncsa.tools.common.elementType");
            maybeSetPropertiesOnEvent(tm, le);
            String bodyText = tm.getText();
            le.setBody(XmlUtils.dom4jElementFromString(bodyText));
        } catch (Throwable e) { throw new EventPayloadException(
            "failed to create event from " + tm, e);
        }
        return le;
    }

	/**
	 * With no comparators the result is an empty string; with two it reads like (key='a') OR
	 * (timestamp>=100 AND level='x').
	 */
	public static String getSelector(LocalEventFilter filter) throws JMSException {
		StringBuffer buffer = new StringBuffer();
		Iterator<LocalEventHeaderComparator> itr = filter.getHeaderComparators().iterator();
		if (itr.hasNext()) {
            buffer.append(processComparator(itr.next()));
        }
        while (itr.hasNext()) {
            buffer.append(" OR ");
            buffer.append(processComparator(itr.next()));
        }
		return buffer.toString();
	}

    /**
     * Null properties and null values are skipped. A value that fails to parse as its declared
     * numeric type throws NumberFormatException, and any type name not listed, including String,
     * is sent as a string property.
     */
    private static void maybeSetPropertyOnMessage(Property p, TextMessage msg)
    throws JMSException{
        if (p != null){
            String value = p.getValue();
            if (value == null)
                return;
            String key = p.getName();
            String type = p.getType();
            // primitive and wrapper type names are both accepted
            if ("boolean".equals(type) || "java.lang.Boolean".equals(type)){
                msg.setBooleanProperty(key, Boolean.valueOf(value));
            }
            else if ("int".equals(type) || "java.lang.Integer".equals(type)){
                msg.setIntProperty(key, Integer.parseInt(value));
            }
            else if ("long".equals(type) || "java.lang.Long".equals(type)){
                msg.setLongProperty(key, Long.parseLong(value));
            }
            else if ("double".equals(type) || "java.lang.Double".equals(type)){
                msg.setDoubleProperty(key, Double.parseDouble(value));
            }
            else{ // "String"
                msg.setStringProperty(key, value);
            }
        }
    }

    /**
     * key, timestamp and TOPIC go to event fields, and every other property becomes a header
     * Property typed by its runtime class. For example, an int property 5 becomes value "5" with
     * type java.lang.Integer, which maybeSetPropertyOnMessage maps back to an int.
     */
    private static void maybeSetPropertiesOnEvent(TextMessage msg,
    LocalEvent le) throws JMSException {
        for(Enumeration<String>en=msg.getPropertyNames();en.hasMoreElements();){
            String name = en.nextElement();
            if ("key".equals(name)) {
                le.setKey(msg.getStringProperty(name));
            }
            else if ("timestamp".equals(name)){
                le.setTimestamp(msg.getLongProperty(name));
            }
            else if ("TOPIC".equals(name)){
                le.setTopic(msg.getStringProperty(name));
            }
            else{
                Object o = msg.getObjectProperty(name);
                Property p = new Property();
                p.setName(name);
                p.setValue(o.toString());
                p.setType(o.getClass().getName());
                le.addHeaderProperty(p);
            }
        }
    }

    /**
     * noAND records whether a test has already been written, so AND goes only between tests.
     * Single quotes in string values are doubled as selector syntax requires, so key it's becomes
     * key='it''s'. Properties with a null comparator or null value are skipped, and a value of
     * NULL or NOT_NULL becomes an IS NULL or IS NOT NULL test. If nothing applies, the clause is
     * ().
     */
    private static String processComparator(LocalEventHeaderComparator c)
	throws JMSException {
		StringBuffer buffer = new StringBuffer();
		String op = "=";
		boolean noAND = true;
		String key = c.getKey();
		if (key != null) {
			buffer.append("key").append(op).append("'")
            .append(key.replace("'", "''")).append("'");
			noAND = false;
		}
		Long timestamp = c.getTimestamp();
		if (timestamp != null) {
			if (!noAND) buffer.append(" AND ");
			op = getJMSComparatorSymbol(c.getTimestampComparator());
			buffer.append("timestamp").append(op).append(timestamp);
			noAND = false;
		}
		Map<String, LocalEventHeaderComparator.PropertyComparator> propertyComparators =
			c.getPropertyComparators();
		for (String k : propertyComparators.keySet()) {
			LocalEventHeaderComparator.PropertyComparator pc = propertyComparators.get(k);
			if (pc == null) continue;
			String value = pc.getValue();
			if (value == null) continue;
			String type = pc.getType();
			// Only string types, or a missing type, are quoted; a property of type int, value 5
			// and comparator LE becomes name<=5.
			boolean quote = type == null || type.equals("string") ||
				type.equals("java.lang.String");
			if (!noAND) buffer.append(" AND ");
			buffer.append(pc.getName());
			if (value.equals("NULL"))
				buffer.append(IS_NULL);
			else if (value.equals("NOT_NULL"))
				buffer.append(NOT_NULL);
			else {
				buffer.append(getJMSComparatorSymbol(pc.getComparator()));
				if (quote) buffer.append("'");
				buffer.append(quote ? value.replace("'", "''") : value);
				if (quote) buffer.append("'");
			}
			noAND = false;
		}
		return "(" + buffer.toString() + ")";
	}

	/**
	 * A null comparator means equality; an unknown code throws, which aborts getSelector.
	 */
	private static String getJMSComparatorSymbol(String c) throws JMSException {
		if (c == null) return "=";
		if ("EQ".equals(c)) return "=";
		if ("NE".equals(c)) return "<>";
		if ("GE".equals(c)) return ">=";
		if ("GT".equals(c)) return ">";
		if ("LE".equals(c)) return "<=";
		if ("LT".equals(c)) return "<";
		throw new JMSException("unrecognized comparator: " + c);
	}
}
