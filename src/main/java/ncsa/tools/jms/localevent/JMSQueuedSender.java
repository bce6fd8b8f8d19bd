/*
 * Sends events asynchronously. send only enqueues, and the EventQueue thread started in run calls
 * handleEventFromQueue, which performs the actual send.
 */
package ncsa.tools.jms.localevent;

import ncsa.tools.events.exceptions.EventHandlingException;
import ncsa.tools.events.types.events.LocalEvent;
import ncsa.tools.events.util.EventQueue;
import ncsa.tools.events.util.IQueuedEventHandler;

public class JMSQueuedSender extends JMSLocalEventSender
    implements IQueuedEventHandler{

    private int queueSize = 200;
    private EventQueue queue;

    /**
     * run must come before send because the queue is created here; queueSize is also read here, so
     * setQueueSize only takes effect before run.
     */
    public void run() {
        queue = new EventQueue();
        queue.setDelegate(this);
        queue.setQueueLimit(queueSize);
        new Thread(queue).start();
        super.run();
    }

    public void halt() {
        if (queue != null)
            queue.halt();
        super.halt();
    }


    public void send(LocalEvent le) throws EventHandlingException {
        queue.enqueue(le);
    }
    
    /**
     * Called on the queue's thread; super.send sets up the producer on first use.
     */
    public void handleEventFromQueue(LocalEvent event)
            throws EventHandlingException {
        super.send(event);
    }

    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }
}
