/*
 * Consumer base that subscribes to the agent's topic destination and later shuts the subscription
 * down, leaving run and onMessage to subclasses. createConsumer needs the connection, session and
 * destination that JMSPubSubAgent builds first. Whether a client ID was set on the connection
 * decides whether the subscriber is durable.
 */
package ncsa.tools.jms;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Topic;

public abstract class JMSAbstractConsumer extends JMSPubSubAgent implements
		MessageListener, ExceptionListener {
	protected MessageConsumer consumer;
	protected String subscriptionName;

	/**
	 * A durable subscription is keyed by name, and halt later passes that name to unsubscribe. The
	 * final true is the JMS noLocal flag, which drops messages published on this same connection.
	 */
	protected void createConsumer(String name, String selector)
			throws JMSException {
		connection.setExceptionListener(this);
		logger.debug("createConsumer called for " + name + ", " + selector);
		if (durable) {
			subscriptionName = name;
			if (selector != null) {
				consumer = session.createDurableSubscriber((Topic) destination,
						name, selector, true);
			} else {
				consumer = session
						.createDurableSubscriber((Topic) destination, name);
			}
		} else {
			consumer = session.createConsumer(destination);
		}
	}

	/**
	 * Closes the consumer and removes its durable subscription before the session and connection; a
	 * null consumer means creation never ran or failed.
	 */
	public void halt() {
		try {
			logger.debug("halt called for " + consumer);
			if (consumer != null) {
				consumer.close();
				if (durable)
					session.unsubscribe(subscriptionName);
			}
			close();
		} catch (JMSException e) {
			logger.error("problem halting " + this, e);
		}
	}
}
