/*
 * An event made of a key, topic, timestamp, XML body and named header properties, which asElement
 * renders as one local-event element with key, topic and timestamp attributes, a property child
 * for each header property, and the body last.
 */
package ncsa.tools.events.types.events;

import java.util.LinkedHashMap;
import java.util.Map;

import ncsa.tools.common.types.Property;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class LocalEvent {
	private String key;
	private String topic;
	private Long timestamp;
	private Element body;
	/**
	 * Kept in insertion order, so property children come out in the order they were added; keyed
	 * by name, so a second property with the same name replaces the first.
	 */
	private Map<String, Property> headerProperties = new LinkedHashMap<String, Property>();

	/**
	 * The whole event as one element; only the fields that are set appear, and the body is copied.
	 */
	public Element asElement() {
		Element element = DocumentHelper.createElement("local-event");
		if (key != null)
			element.addAttribute("key", key);
		if (topic != null)
			element.addAttribute("topic", topic);
		if (timestamp != null)
			element.addAttribute("timestamp", timestamp.toString());
		for (Property p : headerProperties.values()) {
			element.addElement("property").addAttribute("name", p.getName())
				.addAttribute("value", p.getValue()).addAttribute("type", p.getType());
		}
		// A dom4j node can have only one parent, so a copy is added and the event's own body is
		// left where it is.
		if (body != null)
			element.add(body.createCopy());
		return element;
	}

	public void addHeaderProperty(Property p) {
		headerProperties.put(p.getName(), p);
	}

	public Map<String, Property> getHeaderProperties() {
		return headerProperties;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public Element getBody() {
		return body;
	}

	public void setBody(Element body) {
		this.body = body;
	}
}
