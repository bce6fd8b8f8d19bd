/*
 * Producers call enqueue from any thread; the thread running run takes events first in, first out
 * under the queue's lock and passes each to the delegate outside the lock, so enqueue does not
 * wait for a handler to finish.
 */
package ncsa.tools.events.util;

import java.util.LinkedList;

import ncsa.tools.events.exceptions.EventHandlingException;
import ncsa.tools.events.types.events.LocalEvent;

import org.apache.log4j.Logger;

/**
 * Hands queued events in order to its delegate on the thread that runs it, until halted.
 */
public class EventQueue implements Runnable {
	private final static Logger logger = Logger.getLogger(EventQueue.class);
	private final LinkedList<LocalEvent> events = new LinkedList<LocalEvent>();
	private IQueuedEventHandler delegate;
	private int queueLimit = Integer.MAX_VALUE;
	private boolean halted = false;

	/**
	 * Refuses once the queue already holds queueLimit events: with a limit of 3, a fourth enqueue
	 * before any event is taken throws.
	 */
	public synchronized void enqueue(LocalEvent le) throws EventHandlingException {
		if (events.size() >= queueLimit)
			throw new EventHandlingException("queue is full (" + queueLimit + "), refused "
				+ le.asElement().asXML());
		events.addLast(le);
		notifyAll();
	}

	public void run() {
		while (true) {
			LocalEvent le;
			synchronized (this) {
				while (!halted && events.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				// Halting ends the loop even when events are still queued; those events are not
				// handed on.
				if (halted)
					return;
				le = events.removeFirst();
			}
			try {
				delegate.handleEventFromQueue(le);
			} catch (Throwable t) {
				logger.error("problem handling " + le.asElement().asXML(), t);
			}
		}
	}

	public synchronized void halt() {
		halted = true;
		notifyAll();
	}

	public void setDelegate(IQueuedEventHandler delegate) {
		this.delegate = delegate;
	}

	public void setQueueLimit(int queueLimit) {
		this.queueLimit = queueLimit;
	}
}
