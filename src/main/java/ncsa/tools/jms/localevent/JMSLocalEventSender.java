package ncsa.tools.jms.localevent;

import javax.jms.TextMessage;

import ncsa.tools.events.ILocalEventSender;
import ncsa.tools.events.exceptions.EventHandlingException;
import ncsa.tools.events.types.ParsedLocalEventKey;
import ncsa.tools.events.types.events.LocalEvent;
import ncsa.tools.events.types.filters.LocalEventFilter;
import ncsa.tools.jms.JMSAbstractPublisher;

public class JMSLocalEventSender extends JMSAbstractPublisher
    implements ILocalEventSender {

    private String topic;
    private boolean enforceLevel = true;

    public void send(LocalEvent le) throws EventHandlingException{
        maybeInit();
        String eventTopic = le.getTopic();
        // The topic value UNSPECIFIED counts as having no topic.
        if ("UNSPECIFIED".equals(eventTopic))
            eventTopic = null;
        // if topic hasn't been specified via local event filter, allow
        // all events to be sent; otherwise make sure the event's topic
        // matches topic of this publisher
        if (topic != null && eventTopic != null && !topic.equals(eventTopic))
            throw new EventHandlingException("event " +
            le.asElement().asXML() + " sent to wrong publisher, topic = " +
            topic);
        try{
            ParsedLocalEventKey key = new ParsedLocalEventKey(le.getKey());
            // if enforceLevel property is true, then if the event's level
            // doesn't match the send directive, skip it.
            if (enforceLevel && !key.shouldSend(le))
		    	return;
			logger.debug(topic + ", sending: " + le);
            TextMessage tm = null;
            try{
                tm = JMSLocalEventConverter.convert(le, topic, session);
                producer.send(tm);
            }
            // on failure, reconnect and retry once, leaving a subclass's queue running
            catch (Throwable t){
                super.halt();
                createConnection(createClientID());
                createSession(topic);
                createProducer();
                tm = JMSLocalEventConverter.convert(le, topic, session);
                producer.send(tm);
            }
            // In transacted mode nothing is delivered until this commit.
            if (transactional)
                session.commit();
        } catch(Throwable t) { throw new EventHandlingException(
            "failed to send message for " + le.asElement().asXML(), t); 
        }
    }

    /**
     * Always creates a client ID, so producers are durable and send persistent messages.
     */
    public void run() {
        try{
            createConnection(createClientID());
            createSession(topic);
            createProducer();
        } catch (Throwable e) { logger.error("could not initialize sender", e); }
    }

    public boolean getEnforceLevel() {
        return enforceLevel;
    }

    public void setEnforceLevel(boolean enforceLevel) {
        this.enforceLevel = enforceLevel;
    }

	/**
	 * Only the filter's topic is kept; a null topic lets events of any topic be sent.
	 */
	public void setFilter(LocalEventFilter filter) {
		this.topic = filter.getTopic();
	}
}
