package ncsa.tools.events.types;

import ncsa.tools.common.types.Property;
import ncsa.tools.events.types.events.LocalEvent;

import org.apache.log4j.Level;

/**
 * A key such as jobs.status:WARN carries a send directive: the log4j level after its last ':'.
 */
public class ParsedLocalEventKey {
	private Level directive;

	public ParsedLocalEventKey(String key) {
		// Only the text after the last ':' counts. An unknown level name leaves no directive, so
		// every event is sent.
		if (key != null && key.indexOf(':') >= 0)
			directive = Level.toLevel(key.substring(key.lastIndexOf(':') + 1), null);
	}

	/**
	 * False only when the key has a directive and the event's header property level names a lower
	 * level.
	 */
	public boolean shouldSend(LocalEvent le) {
		if (directive == null)
			return true;
		Property p = le.getHeaderProperties().get("level");
		Level level = p == null ? null : Level.toLevel(p.getValue(), null);
		// A missing or unreadable level still sends. For example, directive WARN sends ERROR but
		// not INFO.
		return level == null || level.isGreaterOrEqual(directive);
	}
}
