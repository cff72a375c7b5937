/*
 * Checks that a listener matches only its own topic, lets its predicate decide which events it
 * accepts, and that an event with several named nodes survives marshall and unmarshall; the event
 * helper here is also used by PubSubTest.
 */
package org.zalretix.bluerose.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.zalretix.bluerose.events.ValueTest.integer;

import org.junit.Test;
import org.zalretix.bluerose.ByteStreamReader;
import org.zalretix.bluerose.ByteStreamWriter;
import org.zalretix.bluerose.Comparison;

public class EventListenerTest
{
	/**
	 * Listener with a no-op performAction, so the tests exercise only topic and predicate
	 * matching.
	 */
	static class Listener extends EventListener
	{
		Listener(int topic, Predicate predicate)
		{
			super(topic, predicate);
		}
		
		public void performAction(Event event) {}
	}
	
	/**
	 * Builds an event on the given topic holding a single node, with the name mapped to the value.
	 */
	static Event event(int topic, String name, Value value)
	{
		Event event = new Event();
		event.topic = topic;
		EventNode node = new EventNode();
		node.value = value;
		event.nodes.put(name, node);
		return event;
	}
	
	@Test
	public void acceptsTopic()
	{
		assertTrue(new Listener(3, new Predicate()).acceptsTopic(3));
		assertFalse(new Listener(3, new Predicate()).acceptsTopic(4));
	}
	
	@Test
	public void acceptsEventAsThePredicateSays()
	{
		// An empty predicate accepts any event on the topic.
		assertTrue(new Listener(1, new Predicate()).acceptsEvent(event(1, "x", integer(99))));
		
		Predicate predicate = new Predicate();
		predicate.addConstraint("x", Comparison.LESS, integer(10));
		Listener listener = new Listener(1, predicate);
		assertTrue(listener.acceptsEvent(event(1, "x", integer(5))));
		assertFalse(listener.acceptsEvent(event(1, "x", integer(20))));
		// An event with no node named x is still accepted: the constraint on x does not reject it.
		assertTrue(listener.acceptsEvent(event(1, "y", integer(20))));
	}
	
	@Test
	public void eventMarshallRoundTrip()
	{
		Event event = event(7, "count", integer(3));
		Value name = new Value();
		name.setString("sensor");
		EventNode node = new EventNode();
		node.value = name;
		event.nodes.put("name", node);
		ByteStreamWriter writer = new ByteStreamWriter();
		event.marshall(writer);
		
		Event read = new Event();
		// The reader is fed the exact bytes the writer produced.
		read.unmarshall(new ByteStreamReader(writer.toVector()));
		assertEquals(7, read.topic);
		assertEquals(2, read.nodes.size());
		assertEquals(integer(3), read.nodes.get("count").value);
		assertEquals(name, read.nodes.get("name").value);
	}
}
