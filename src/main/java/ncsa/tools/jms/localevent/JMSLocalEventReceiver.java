/*
 * Subscribes to the topic of a LocalEventFilter and passes each received text message, converted
 * to a LocalEvent, to the registered handler. setFilter and setCallback must be called before run.
 * run connects with a fresh client ID, which makes the subscription durable, and registers this
 * object as the message listener.
 */
package ncsa.tools.jms.localevent;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import ncsa.tools.events.ILocalEventHandler;
import ncsa.tools.events.ILocalEventReceiver;
import ncsa.tools.events.types.events.LocalEvent;
import ncsa.tools.events.types.filters.LocalEventFilter;
import ncsa.tools.jms.JMSAbstractConsumer;

public class JMSLocalEventReceiver extends JMSAbstractConsumer
    implements ILocalEventReceiver {
    
    private ILocalEventHandler localEventHandler;
    private LocalEventFilter filter;

    /**
     * Runs on the provider's delivery thread. The event's topic is replaced by the filter's topic.
     * In a transacted session the commit after handling acknowledges the message, and an error
     * from the retry is only logged.
     */
    public void onMessage(Message msg) {
        if (localEventHandler == null){
            logger.error("no local event handler set; cannot process " + msg);
            return;
        }
        if (msg instanceof TextMessage){
            try {
                LocalEvent le = null;
                try{
                    le = JMSLocalEventConverter.convert((TextMessage)msg, session);
                    le.setTopic(filter.getTopic());    
                    localEventHandler.handleEvent(le);
                }
                // on failure, retry once; a listener may not close its own session to reconnect
                catch (Throwable e){
                    le = JMSLocalEventConverter.convert((TextMessage)msg, session);
                    le.setTopic(filter.getTopic());    
                    localEventHandler.handleEvent(le);
                }
                if (transactional)
                    session.commit();
            }
            catch (Throwable t){
                logger.error("problem handling " + msg, t);
            }
        }
        else
            logger.error("don't know what to do with this message: " + msg);
    }

    public void onException(JMSException e) {
        logger.error("JMS Exception occurred", e);
    }

    /**
     * Each step needs the one before it. The connection takes the client ID, the session and
     * destination come from the connection, and the consumer reuses the client ID as its durable
     * subscription name along with the filter's selector. Errors are only logged.
     */
    public void run() {
        try {
			String clientID = createClientID();
            createConnection(clientID);
            createSession(filter.getTopic());
            createConsumer(clientID, JMSLocalEventConverter.getSelector(filter));
            consumer.setMessageListener(this);
        } catch (Throwable e) { logger.error("could not initialize sender", e);
        }
    }

	public void setFilter(LocalEventFilter filter) {
		this.filter = filter;
	}

	public void setCallback(ILocalEventHandler handler) {
		this.localEventHandler = handler;
	}
}
