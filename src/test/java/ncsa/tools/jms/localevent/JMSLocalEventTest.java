/*
 * Runs senders and receivers end to end against a non-persistent ActiveMQ broker started once for
 * the class, collecting every delivered event in a blocking queue that each test drains with next.
 * The tests cover selector filtering and how events are rebuilt on receipt, the sender's topic
 * check and level directive, a queued sender recovering from a lost connection, and a receiver
 * retrying a failed handler. Each test halts its sender and receiver at the end.
 */
package ncsa.tools.jms.localevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ncsa.tools.common.types.Property;
import ncsa.tools.events.ILocalEventHandler;
import ncsa.tools.events.exceptions.EventHandlingException;
import ncsa.tools.events.types.events.LocalEvent;
import ncsa.tools.events.types.filters.LocalEventFilter;
import ncsa.tools.events.types.filters.LocalEventHeaderComparator;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.region.Topic;
import org.apache.activemq.command.ActiveMQTopic;
import org.dom4j.DocumentHelper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Senders and receivers joined through an in-process broker.
 */
public class JMSLocalEventTest {
	/**
	 * create=false makes the vm transport join the broker named test started below instead of
	 * creating its own, so that broker must be running first.
	 */
	private static final String URL = "vm://test?create=false";
	private static BrokerService broker;
	/**
	 * JUnit builds a new instance for each test method, so each test starts with an empty queue.
	 */
	private final LinkedBlockingQueue<LocalEvent> received = new LinkedBlockingQueue<LocalEvent>();

	@BeforeClass
	public static void startBroker() throws Exception {
		broker = new BrokerService();
		broker.setBrokerName("test");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.start();
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		broker.stop();
	}

	private JMSLocalEventReceiver receiver(LocalEventFilter filter) {
		JMSLocalEventReceiver receiver = new JMSLocalEventReceiver();
		receiver.setConnectionUrl(URL);
		receiver.setFilter(filter);
		receiver.setCallback(new ILocalEventHandler() {
			public void handleEvent(LocalEvent le) {
				received.add(le);
			}
		});
		// Started before the caller sends anything, so it is listening when events are published.
		receiver.run();
		return receiver;
	}

	private static LocalEventFilter filter(String topic) {
		LocalEventFilter filter = new LocalEventFilter();
		filter.setTopic(topic);
		return filter;
	}

	private static LocalEvent event(String key, String property, String value, String type) {
		LocalEvent le = new LocalEvent();
		le.setKey(key);
		// The key doubles as the body text, so a body can be matched to its event.
		le.setBody(DocumentHelper.createElement("message").addText(key));
		if (property != null) {
			Property p = new Property();
			p.setName(property);
			p.setValue(value);
			p.setType(type);
			le.addHeaderProperty(p);
		}
		return le;
	}

	private LocalEvent next() throws InterruptedException {
		// Waits at most five seconds, then fails instead of blocking the test forever.
		LocalEvent le = received.poll(5, TimeUnit.SECONDS);
		assertNotNull("no event arrived", le);
		return le;
	}

	@Test
	public void receiverGetsOnlyMatchingEventsRebuilt() throws Exception {
		LocalEventFilter filter = filter("jobs");
		LocalEventHeaderComparator byKey = new LocalEventHeaderComparator();
		byKey.setKey("a");
		LocalEventHeaderComparator byCount = new LocalEventHeaderComparator();
		byCount.setKey("b");
		LocalEventHeaderComparator.PropertyComparator count = new LocalEventHeaderComparator.PropertyComparator();
		count.setName("count");
		count.setValue("1");
		count.setType("int");
		count.setComparator("GT");
		byCount.getPropertyComparators().put("count", count);
		filter.getHeaderComparators().add(byKey);
		// Two comparators, so an event passes with key a, or with key b and a count above 1.
		filter.getHeaderComparators().add(byCount);
		JMSLocalEventReceiver receiver = receiver(filter);
		JMSLocalEventSender sender = new JMSLocalEventSender();
		sender.setConnectionUrl(URL);
		sender.setFilter(filter);

		LocalEvent a = event("a", "count", "7", "int");
		a.setTimestamp(42L);
		// Of the four events sent, only a (count 7) and the last b (count 2) match: 1 > 1 fails
		// for the first b, and c has key c.
		sender.send(a);
		sender.send(event("b", "count", "1", "int"));
		sender.send(event("c", null, null, null));
		sender.send(event("b", "count", "2", "int"));

		LocalEvent first = next();
		assertEquals(LocalEvent.class, first.getClass());
		assertEquals("a", first.getKey());
		// The event was sent without a topic, yet it arrives with the filter's topic jobs.
		assertEquals("jobs", first.getTopic());
		assertEquals(Long.valueOf(42), first.getTimestamp());
		assertEquals("<message>a</message>", first.getBody().asXML());
		Property p = first.getHeaderProperties().get("count");
		assertEquals("7", p.getValue());
		// Declared as int, the type comes back as the class name java.lang.Integer.
		assertEquals("java.lang.Integer", p.getType());
		LocalEvent second = next();
		assertEquals("b", second.getKey());
		assertEquals("2", second.getHeaderProperties().get("count").getValue());
		// Nothing more arrives within half a second, so the two non-matching events were filtered
		// out.
		assertNull(received.poll(500, TimeUnit.MILLISECONDS));
		sender.halt();
		receiver.halt();
	}

	@Test
	public void senderRefusesOtherTopicsAndSkipsEventsBelowTheDirective() throws Exception {
		JMSLocalEventReceiver receiver = receiver(filter("status"));
		JMSLocalEventSender sender = new JMSLocalEventSender();
		sender.setConnectionUrl(URL);
		sender.setFilter(filter("status"));
		LocalEvent other = event("a", null, null, null);
		other.setTopic("jobs");
		try {
			sender.send(other);
			fail("an event of another topic was sent");
		} catch (EventHandlingException e) {
		}
		// The key's directive is WARN: INFO is below it and is not sent, ERROR is sent, and an
		// event with no level property is sent too.
		sender.send(event("jobs.status:WARN", "level", "INFO", null));
		sender.send(event("jobs.status:WARN", "level", "ERROR", null));
		sender.send(event("jobs.status:WARN", null, null, null));

		assertEquals("ERROR", next().getHeaderProperties().get("level").getValue());
		assertNull(next().getHeaderProperties().get("level"));
		// With level enforcement off, the directive no longer holds back a DEBUG event.
		sender.setEnforceLevel(false);
		sender.send(event("jobs.status:WARN", "level", "DEBUG", null));
		assertEquals("DEBUG", next().getHeaderProperties().get("level").getValue());
		sender.halt();
		receiver.halt();
	}

	/** Lets a test lose the sender's connection, as a broker failure would. */
	private static class LosableSender extends JMSQueuedSender {
		void loseConnection() throws Exception {
			// Closes the connection field inherited from JMSQueuedSender while the sender is still
			// running.
			connection.close();
		}
	}

	@Test
	public void queuedSenderPublishesFromItsQueueReconnectsAndHaltClosesEveryConnection() throws Exception {
		JMSLocalEventReceiver receiver = receiver(filter("queued"));
		LosableSender sender = new LosableSender();
		sender.setConnectionUrl(URL);
		sender.setFilter(filter("queued"));
		sender.run();
		sender.send(event("one", null, null, null));
		// Confirms the first event went out over the original connection before that connection is
		// lost.
		assertEquals("one", next().getKey());
		// events queued while the connection is lost all go out after the reconnect
		sender.loseConnection();
		for (String key : new String[] { "two", "three", "four" })
			sender.send(event(key, null, null, null));
		for (String key : new String[] { "two", "three", "four" })
			assertEquals(key, next().getKey());
		sender.halt();
		receiver.halt();
		// After both halts the broker reports no clients, so the connection opened on reconnect
		// was closed as well.
		assertEquals(0, broker.getBroker().getClients().length);
	}

	@Test
	public void receiverRetriesAFailedHandlerOnceAndHaltDropsItsSubscription() throws Exception {
		final AtomicInteger count = new AtomicInteger();
		JMSLocalEventReceiver receiver = new JMSLocalEventReceiver();
		receiver.setConnectionUrl(URL);
		receiver.setFilter(filter("retry"));
		receiver.setCallback(new ILocalEventHandler() {
			public void handleEvent(LocalEvent le) throws EventHandlingException {
				received.add(le);
				// Only the first call throws, so event a is seen twice, once failed and once
				// retried, before b.
				if (count.incrementAndGet() == 1)
					throw new EventHandlingException("first call fails");
			}
		});
		receiver.run();
		JMSLocalEventSender sender = new JMSLocalEventSender();
		sender.setConnectionUrl(URL);
		sender.setFilter(filter("retry"));
		sender.send(event("a", null, null, null));
		sender.send(event("b", null, null, null));
		for (String key : new String[] { "a", "a", "b" })
			assertEquals(key, next().getKey());
		sender.halt();
		receiver.halt();
		// The topic exists because events were published to it; after halt it should hold no
		// durable subscription.
		assertEquals(0, ((Topic) broker.getDestination(new ActiveMQTopic("retry"))).getDurableTopicSubs().size());
	}
}
