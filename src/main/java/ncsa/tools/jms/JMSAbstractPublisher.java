/*
 * Producer base for the agent's topic. createProducer builds the producer on the session,
 * maybeInit builds everything through the subclass's run on first use, and halt closes the
 * producer before the session and connection.
 */
package ncsa.tools.jms;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;

public abstract class JMSAbstractPublisher extends JMSPubSubAgent {
	protected long timeToLive = Message.DEFAULT_TIME_TO_LIVE;
	protected MessageProducer producer;

	protected void createProducer() throws  JMSException {
		producer = session.createProducer(destination);
		// Durable agents, those given a client ID, send persistent messages that survive a broker
		// restart.
		if (durable) {
			producer.setDeliveryMode(DeliveryMode.PERSISTENT);
		} else {
			producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		}
		// The default of zero leaves the provider's own time to live, which in JMS means messages
		// never expire.
		if (timeToLive != Message.DEFAULT_TIME_TO_LIVE)
			producer.setTimeToLive(timeToLive);
	}

    /**
     * Synchronized so that concurrent first sends run setup only once; a failed run leaves
     * producer null, so the next call tries again.
     */
    protected synchronized void maybeInit(){
        if (producer == null)
            run();
    }

    public void halt() {
		try {
			if (producer != null) {
				producer.close();
			}
			close();
		} catch (JMSException e) {
			logger.error("problem halting " + this, e);
		}
	}

	public long getTimeToLive() {
		return timeToLive;
	}

	public void setTimeToLive(long timeToLive) {
		this.timeToLive = timeToLive;
	}
}
