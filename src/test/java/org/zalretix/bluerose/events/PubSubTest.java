/*
 * Exercises EventHandler end to end against a back-end process started once for the class from
 * stubs/PubSubBackEnd.java on a free local port. Before each test EventHandler is initialized with
 * that back-end's servant ID and after each it is destroyed, so subscriptions from one test do not
 * carry into the next. Collector listeners queue what they are handed, while a PubSubProxy on its
 * own connection publishes events and queries the back-end's subscriptions from outside.
 */
package org.zalretix.bluerose.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.zalretix.bluerose.events.ValueTest.integer;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.zalretix.bluerose.Comparison;
import org.zalretix.bluerose.DevicePool;
import org.zalretix.bluerose.devices.TcpDevice;

/**
 * Runs against the stand-in back-end, started as the README starts it.
 */
public class PubSubTest
{
	/**
	 * Caps the whole class, back-end start included, at two minutes.
	 */
	@ClassRule
	public static Timeout timeout = Timeout.seconds(120);
	
	static Process backEnd;
	static String servantID;
	/** A second user, on a connection of its own */
	static PubSubProxy publisher;
	
	static class Collector extends EventListener
	{
		BlockingQueue<Event> received = new LinkedBlockingQueue<Event>();
		
		Collector(int topic, Predicate predicate)
		{
			super(topic, predicate);
		}
		
		public void performAction(Event event)
		{
			received.add(event);
		}
		
		int next() throws InterruptedException
		{
			// Waits up to five seconds and returns -1 on timeout, so a lost event fails the
			// assertion instead of blocking; otherwise returns the integer in node x.
			Event event = received.poll(5, TimeUnit.SECONDS);
			return event == null ? -1 : event.nodes.get("x").value.getInteger();
		}
	}
	
	static Event event(int topic, int x)
	{
		return EventListenerTest.event(topic, "x", integer(x));
	}
	
	static Predicate lessThan10()
	{
		Predicate predicate = new Predicate();
		predicate.addConstraint("x", Comparison.LESS, integer(10));
		return predicate;
	}
	
	@BeforeClass
	public static void startBackEnd() throws Exception
	{
		// Binding port 0 lets the system pick a free port; the socket is closed so the back-end
		// can bind that number itself.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		servantID = "localhost:" + socket.getLocalPort();
		String java = System.getProperty("java.home") + "/bin/java";
		// Runs the back-end source file with the compiled library on the class path and the port
		// as its argument; inheritIO sends its output to the test's console.
		backEnd = new ProcessBuilder(java, "-cp", "target/classes", "stubs/PubSubBackEnd.java", "" + socket.getLocalPort()).inheritIO().start();
		// Registers a device in the pool; the comeback test hands DevicePool's default device to
		// EventHandler.initialize.
		DevicePool.addDevice(new TcpDevice());
		publisher = new PubSubProxy(servantID, new TcpDevice());
	}
	
	@AfterClass
	public static void stopBackEnd()
	{
		backEnd.destroy();
	}
	
	@Before
	public void initialize()
	{
		EventHandler.initialize(servantID);
	}
	
	@After
	public void destroy()
	{
		EventHandler.destroy();
	}
	
	@Test
	public void listenerReceivesAPublishedEventWithItsValues() throws Exception
	{
		Collector listener = new Collector(1, new Predicate());
		EventHandler.addEventListener(listener);
		// The publisher is a different user from the listener's, so comeback false still reaches
		// the listener.
		publisher.publish(event(1, 5), false);
		assertEquals(5, listener.next());
	}
	
	@Test
	public void initializedWithTheSettingTheOwnEventComesBackOnlyWithComeback() throws Exception
	{
		// Re-initializes EventHandler through the property naming the PubSub servant; with
		// comeback false the back-end skips the publishing user, so event 1 never arrives and the
		// first delivery is event 2.
		System.setProperty("BlueRoseService::PubSub", servantID);
		EventHandler.initialize(DevicePool.getDefaultDevice(), false);
		Collector listener = new Collector(2, new Predicate());
		EventHandler.addEventListener(listener);
		EventHandler.publish(event(2, 1), false);
		EventHandler.publish(event(2, 2), true);
		assertEquals(2, listener.next());
	}
	
	@Test
	public void predicateHoldsBackAnEventItRejects() throws Exception
	{
		Collector listener = new Collector(3, lessThan10());
		EventHandler.addEventListener(listener);
		publisher.publish(event(3, 20), false);
		// The rejected 20 is published first, so receiving 5 next shows 20 was held back.
		publisher.publish(event(3, 5), false);
		assertEquals(5, listener.next());
	}
	
	@Test
	public void removingListenersStopsDelivery() throws Exception
	{
		Collector removed = new Collector(4, new Predicate());
		Collector all = new Collector(5, new Predicate());
		Collector marker = new Collector(6, new Predicate());
		EventHandler.addEventListener(removed);
		EventHandler.addEventListener(all);
		EventHandler.addEventListener(marker);
		// The publisher never subscribes, so the only subscriber listed is this test's
		// EventHandler.
		String me = publisher.getSubscribers().get(0);
		EventHandler.removeEventListener(removed);
		EventHandler.removeEventListeners(5);
		// The back-end no longer holds a subscription of this user for topic 4 or 5.
		assertFalse(publisher.isSubscribed(me, event(4, 1)));
		assertFalse(publisher.isSubscribed(me, event(5, 1)));
		
		publisher.publish(event(4, 1), false);
		publisher.publish(event(5, 1), false);
		publisher.publish(event(6, 1), false);
		// Topic 6 goes out last; once it arrives the queues for topics 4 and 5 are checked empty.
		assertEquals(1, marker.next());
		assertNull(removed.received.poll());
		assertNull(all.received.poll());
	}
	
	@Test
	public void removingOneOfTwoListenersOfAClassKeepsTheOther() throws Exception
	{
		Collector kept = new Collector(11, new Predicate());
		Collector removed = new Collector(11, new Predicate());
		EventHandler.addEventListener(kept);
		EventHandler.addEventListener(removed);
		// Removal goes by listener, not by topic: the other topic-11 listener still receives.
		EventHandler.removeEventListener(removed);
		publisher.publish(event(11, 1), false);
		assertEquals(1, kept.next());
		assertNull(removed.received.poll());
	}
	
	@Test
	public void backEndAnswersWhatItHolds() throws Exception
	{
		EventHandler.addEventListener(new Collector(7, lessThan10()));
		String me = publisher.getSubscribers().get(0);
		assertEquals(Arrays.asList(me), publisher.getSubscribers());
		assertTrue(publisher.isSubscribed(me, event(7, 5)));
		assertFalse(publisher.isSubscribed(me, event(7, 20)));
		assertFalse(publisher.isSubscribed(me, event(8, 5)));
		assertEquals(Arrays.asList(me), publisher.getSubscribers(event(7, 5)));
		assertTrue(publisher.getSubscribers(event(7, 20)).isEmpty());
		
		// Destroying EventHandler unsubscribes, leaving the back-end with no users.
		EventHandler.destroy();
		assertTrue(publisher.getSubscribers().isEmpty());
	}
	
	@Test
	public void listenerCanPublishFromPerformAction() throws Exception
	{
		Collector answers = new Collector(10, new Predicate());
		EventHandler.addEventListener(new EventListener(9)
		{
			public void performAction(Event event)
			{
				// Publishes from inside delivery; x of 1 comes back on topic 10 as 2.
				EventHandler.publish(event(10, event.nodes.get("x").value.getInteger() + 1));
			}
		});
		EventHandler.addEventListener(answers);
		publisher.publish(event(9, 1), false);
		assertEquals(2, answers.next());
	}
}
