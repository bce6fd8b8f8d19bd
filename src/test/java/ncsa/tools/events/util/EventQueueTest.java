/*
 * Checks that EventQueue refuses events past its limit, delivers them in order, and keeps going
 * after its delegate throws.
 */
package ncsa.tools.events.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ncsa.tools.events.exceptions.EventHandlingException;
import ncsa.tools.events.types.events.LocalEvent;

import org.junit.Test;

public class EventQueueTest {

	private static LocalEvent event(String key) {
		LocalEvent le = new LocalEvent();
		le.setKey(key);
		return le;
	}

	@Test
	public void refusesPastItsLimitAndGoesOnAfterAFailure() throws Exception {
		// The delegate runs on the queue's thread, so results cross threads through a blocking
		// queue.
		final LinkedBlockingQueue<String> handled = new LinkedBlockingQueue<String>();
		EventQueue queue = new EventQueue();
		queue.setQueueLimit(3);
		queue.setDelegate(new IQueuedEventHandler() {
			public void handleEventFromQueue(LocalEvent event) throws EventHandlingException {
				if ("bad".equals(event.getKey()))
					throw new EventHandlingException("bad event");
				handled.add(event.getKey());
			}
		});
		queue.enqueue(event("bad"));
		queue.enqueue(event("a"));
		queue.enqueue(event("b"));
		try {
			// Three events already fill a limit of 3, so this fourth is refused; the consumer has
			// not started, so none has been taken yet.
			queue.enqueue(event("c"));
			fail("a full queue took another event");
		} catch (EventHandlingException e) {
		}
		new Thread(queue).start();
		// The bad event went first and threw, yet a and b still arrive in order; poll returns null
		// after five seconds instead of hanging.
		assertEquals("a", handled.poll(5, TimeUnit.SECONDS));
		assertEquals("b", handled.poll(5, TimeUnit.SECONDS));
		queue.halt();
	}
}
