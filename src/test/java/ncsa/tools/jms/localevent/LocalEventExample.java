/*
 * Subscribes on the given topic to events whose key equals the second argument and prints each one
 * received. It then sends the remaining arguments as events on that topic and halts both after a
 * second.
 */
package ncsa.tools.jms.localevent;

import ncsa.tools.events.ILocalEventHandler;
import ncsa.tools.events.types.events.LocalEvent;
import ncsa.tools.events.types.filters.LocalEventFilter;
import ncsa.tools.events.types.filters.LocalEventHeaderComparator;

import org.apache.log4j.BasicConfigurator;
import org.dom4j.DocumentHelper;

/**
 * Arguments: a topic, the key to receive, then KEY:TEXT items to send. The broker is the system
 * property broker.url, by default one in this process.
 */
public class LocalEventExample {

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		// The default vm URL starts an embedded broker without persistence or JMX in this process.
		String url = System.getProperty("broker.url",
			"vm://localhost?broker.persistent=false&broker.useJmx=false");
		LocalEventFilter filter = new LocalEventFilter();
		filter.setTopic(args[0]);
		LocalEventHeaderComparator comparator = new LocalEventHeaderComparator();
		comparator.setKey(args[1]);
		filter.getHeaderComparators().add(comparator);

		JMSLocalEventReceiver receiver = new JMSLocalEventReceiver();
		receiver.setConnectionUrl(url);
		receiver.setFilter(filter);
		receiver.setCallback(new ILocalEventHandler() {
			public void handleEvent(LocalEvent le) {
				System.out.println("received " + le.getKey() + " on " + le.getTopic() + " at "
					+ le.getTimestamp() + ": " + le.getBody().asXML());
			}
		});
		receiver.run();

		JMSLocalEventSender sender = new JMSLocalEventSender();
		sender.setConnectionUrl(url);
		sender.setFilter(filter);
		for (int i = 2; i < args.length; i++) {
			// The split is at the first colon, so a:b:c sends key a with text b:c; an item with no
			// colon makes substring throw.
			int colon = args[i].indexOf(':');
			LocalEvent le = new LocalEvent();
			le.setKey(args[i].substring(0, colon));
			le.setBody(DocumentHelper.createElement("message").addText(args[i].substring(colon + 1)));
			sender.send(le);
		}
		// Gives deliveries a second to arrive before both are halted.
		Thread.sleep(1000);
		sender.halt();
		receiver.halt();
	}
}
