package org.zalretix.bluerose.events;

import java.util.Dictionary;
import java.util.Enumeration;

/**
 * Event listener linked to a topic and a predicate.
 */
public abstract class EventListener
{
	/** Topic whose events are received by this listener. */
	public int topic;
	
	/** Predicate listener must apply to events */
	public Predicate predicate;
	
	/**
	 * Default constructor.
	 */
	public EventListener()
	{
		topic = 0;
		// The predicate is empty rather than null, so acceptsEvent can call it without a null
		// check.
		predicate = new Predicate();
	}
	
	/**
	 * Creates a event listener with a specified topic.
	 * @param top Topic whose events are to be received.
	 */
	public EventListener(int top)
	{
		topic = top;
		predicate = new Predicate();
	}
	
	/**
	 * Creates a event listener with a specified topic and predicate.
	 * @param top 	Topic whose events are to be received.
	 * @param pred	Predicate listener must apply to events.
	 */
	public EventListener(int top, Predicate pred)
	{
		topic = top;
		predicate = pred;
	}
	
	/**
	 * Checks whether an event is addressed to this listener considering only
	 * the topic the latter is subscribed to.
	 * @param top Topic of the event to be consumed.
	 * @return Returns true if the event is addressed to the listener, false otherwise.
	 */
	public boolean acceptsTopic(int top)
	{
		if( topic == top )
			return true;
		return false;
	}
	
	/**
	 * Checks whether an event is addressed to this listener considering only the predicate.
	 * @param event Event to be consumed.
	 * @return Returns true if the event is addressed to the listener, false otherwise.
	 */
	public boolean acceptsEvent(Event event)
	{
		// An empty predicate accepts every event.
		if( predicate.isEmpty() )
			return true;
		
		Dictionary<String, EventNode> dict = event.nodes;
		Enumeration<String> e = dict.keys();
		// Every node of the event is checked against the constraints as an EQUAL test. Properties
		// with no constraint pass, so the event is rejected only when some node contradicts a
		// constraint.
		while( e.hasMoreElements() )
		{
			String key = e.nextElement();
			EventNode node = dict.get(key);
			if( !predicate.isConsistent(key, node.value) )
				return false;
		}
		return true;
	}
	
	/**
	 * Specifies the action the event listener must perform when a event
	 * is received. This method must be implemented in derived classes.
	 * @param event Event which results in an action.
	 */
	public abstract void performAction(Event event);
	
	/**
	 * Checks whether two EventListeners are the same listener.
	 * @return Returns true if both are the same listener, false otherwise.
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Two different listeners of the same class are different listeners.
		return this == obj;
	}
}
