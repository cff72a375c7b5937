package org.zalretix.bluerose.events;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.zalretix.bluerose.DevicePool;
import org.zalretix.bluerose.ICommunicationDevice;

/**
 * Given a PublisherSubscriber back-end deployed over a Blue Rose ServiceNode, this class enables users to easily publish/consume Blue Rose events.
 */
public class EventHandler
{
	/** Reference to the Blue Rose Publisher-Subscriber broker */
	public static PubSubProxy proxy;
	
	/** Event listeners */
	protected static Dictionary<Integer, Vector<EventListener> > listeners;
	
	static
	{
		// The events the back-end delivers reach onConsume through this servant.
		DevicePool.registerServant(new EventServant());
	}
	
	/**
	 * Initializes an EventHandler by building a PubSubProxy with the specified communication device. Additionally, it initializes the internal
	 * list of event listeners. No listeners are registered until the user does so afterwards.
	 * @param device		Communication device the PubSubProxy will be based on.
	 * @throws Exception 	If the PubSubProxy cannot be initialized.
	 */
	public static void initialize(ICommunicationDevice device) throws Exception
	{
		// Every initialize overload replaces the listener table, so listeners registered before a
		// second call are dropped. The table is built before the proxy, so if the PubSubProxy
		// constructor throws, the table is already reset and proxy keeps its previous value.
		listeners = new Hashtable<Integer, Vector<EventListener> >();
		proxy = new PubSubProxy(device);
	}
	
	/**
	 * Initializes an EventHandler by building a PubSubProxy with the specified communication device. Additionally, it initializes the internal
	 * list of event listeners. No listeners are registered until the user does so afterwards.
	 * @param device		Communication device the PubSubProxy will be based on.
	 * @param waitOnline	Set true if the Proxy must wait for the node to be online.
	 * @throws Exception 	If the PubSubProxy cannot be initialized.
	 */
	public static void initialize(ICommunicationDevice device, boolean waitOnline) throws Exception
	{
		listeners = new Hashtable<Integer, Vector<EventListener> >();
		proxy = new PubSubProxy(device, waitOnline);
	}
	
	/**
	 * Initializes an EventHandler by building a proxy with the specified communication device and initialization parameters. Additionally, it
	 * initializes the internal list of event listeners. No listeners are registered until the user does so afterwards.
	 * @param device		Communication device the proxy will be based on.
	 * @param waitOnline	Set true if the Proxy must wait for the node to be online.
	 * @param pars			Object initialization parameters.
	 * @throws Exception 	If the PubSubProxy cannot be initialized.
	 */
	public static void initialize(ICommunicationDevice device, boolean waitOnline, Dictionary<String, Vector<Byte> > pars) throws Exception
	{
		listeners = new Hashtable<Integer, Vector<EventListener> >();
		proxy = new PubSubProxy(device, waitOnline, pars);
	}
	
	/**
	 * Initializes an EventHandler by building a PubSubProxy with the specified identifier.
	 * Additionally, it initializes the internal list of event listeners. No listeners are registered until the user does so afterwards.
	 * @param servID Identifier of the PubSubProxy.
	 */
	public static void initialize(String servID)
	{
		listeners = new Hashtable<Integer, Vector<EventListener> >();
		proxy = new PubSubProxy(servID);
	}
	
	/**
	 * Initializes an EventHandler by building a PubSubProxy with the specified identifier and communication device.
	 * Additionally, it initializes the internal list of event listeners. No listeners are registered until the user does so afterwards.
	 * @param servID 		Identifier of the PubSubProxy.
	 * @param device		Communication device the PubSubProxy will be based on.
	 */
	public static void initialize(String servID, ICommunicationDevice device)
	{
		listeners = new Hashtable<Integer, Vector<EventListener> >();
		proxy = new PubSubProxy(servID, device);
	}
	
	/**
	 * Initializes an EventHandler by building a PubSubProxy with the specified identifier and communication device. Additionally, it
	 * initializes the internal list of event listeners. No listeners are registered until the user does so afterwards.
	 * @param servID 		Identifier of the PubSubProxy.
	 * @param device		Communication device the PubSubProxy will be based on.
	 * @param waitOnline	Set true if the Proxy must wait for the node to be online.
	 */
	public static void initialize(String servID, ICommunicationDevice device, boolean waitOnline)
	{
		listeners = new Hashtable<Integer, Vector<EventListener> >();
		proxy = new PubSubProxy(servID, device, waitOnline);
	}
	
	/**
	 * Initializes an EventHandler by building a proxy with the specified identifier, communication device and initialization parameters. Additionally,
	 * it initializes the internal list of event listeners. No listeners are registered until the user does so afterwards.
	 * @param servID 		Identifier of the PubSubProxy.
	 * @param device		Communication device the PubSubProxy will be based on.
	 * @param pars			Object initialization parameters.
	 * @param waitOnline	Set true if the Proxy must wait for the node to be online.
	 */
	public static void initialize(String servID, ICommunicationDevice device, boolean waitOnline, Dictionary<String, Vector<Byte> > pars)
	{
		listeners = new Hashtable<Integer, Vector<EventListener> >();
		proxy = new PubSubProxy(servID, device, waitOnline, pars);
	}
	
	/**
	 * Unsubscribes the user from the back-end.
	 */
	public static void destroy()
	{
		// Uses the argument-less unsubscribe, which drops every topic on the back-end. The local
		// listener table is not cleared.
		proxy.unsubscribe();
	}
	
	/**
	 * Performs the correct action according to an incoming Blue Rose event, by handing it to every
	 * registered listener of its topic that accepts it.
	 * @param event Event being consumed.
	 */
	public static void onConsume(Event event)
	{
		int topic = event.topic;
		// Topics with no registered listener get a null entry and the event is ignored.
		Vector<EventListener> array = listeners.get(new Integer(topic));
		if( array != null )
		{
			// Each listener filters again with its own predicate, whatever the back-end already
			// filtered. Every accepting listener of the topic runs, in registration order.
			for( EventListener listener : array )
				if( listener.acceptsTopic(topic) && listener.acceptsEvent(event) )
					listener.performAction(event);
		}
	}
	
	/**
	 * Links a event listener to the EventHandler. This method also notifies the back-end to get subscribed to the
	 * same event type, and adds the listener to the set of event listeners that will react to the event stream.
	 * @param listener Event listener to be linked.
	 */
	public static void addEventListener(EventListener listener)
	{
		// The topic is read once at registration. Changing listener.topic later leaves the
		// listener stored under the old key.
		int topic = listener.topic;
		Vector<EventListener> array = listeners.get(new Integer(topic));
		
		if( array == null )
		{
			Vector<EventListener> v = new Vector<EventListener>();
			v.add(listener);
			listeners.put(new Integer(topic), v);
		} else
		{
			array.add(listener);
			listeners.put(new Integer(topic), array);
		}
		
		// A back-end subscription is sent for every listener added, even when the topic already
		// has listeners. The constructors default the predicate to an empty Predicate rather than
		// null, so the topic-only call is made only when a null predicate was passed or set.
		if( listener.predicate == null )
			proxy.subscribe(topic);
		else
			proxy.subscribe(topic, listener.predicate);
		
		// Publish an empty event after subscribing
		// The one-argument publish sets comeback to true, so this blocks until the back-end
		// replies.
		proxy.publish(new Event());
	}
	
	/**
	 * Removes all event listeners of a specified topic. This method first unsubscribes the proxy from the specified topic,
	 * and then removes the corresponding registry in the listeners table (if it exists).
	 * @param topic Topic whose listeners must be removed.
	 */
	public static void removeEventListeners(int topic)
	{
		Integer top = new Integer(topic);
		Vector<EventListener> array = listeners.get(top);
		if( array != null )
		{
			// The back-end is unsubscribed before the local entry is removed. An unknown topic
			// sends nothing.
			proxy.unsubscribe(topic);
			listeners.remove(top);
		}
	}
	
	/**
	 * Removes a specific event listener. This method fetches the list of listeners for the same topic as the argument, and
	 * iterates through it so as to find and delete the argument. If it was the last element of the list of listeners, the method
	 * {@link #removeEventListeners(int)} is executed as well.
	 * @param listener Listener to be removed.
	 */
	public static void removeEventListener(EventListener listener)
	{
		int topic = listener.topic;
		Integer top = new Integer(topic);
		Vector<EventListener> array = listeners.get(top);
		if( array == null )
			return;
		
		for( EventListener registered : array )
			if( registered.equals(listener) )
			{
				// The method returns right after removing, so the for-each loop never continues
				// over the modified Vector.
				array.remove(registered);
				listeners.put(top, array);
				// When the last listener of a topic goes, the back-end subscription for that topic
				// is dropped too.
				if( array.size() == 0 )
					removeEventListeners(topic);
				return;
			}
	}
	
	/**
	 * Sends an event to the publisher-subscriber back-end.
	 * @param event Published event.
	 */
	public static void publish(Event event)
	{
		proxy.publish(event);
	}
	
	/**
	 * Sends an event to the publisher-subscriber back-end.
	 * @param event 	Published event.
	 * @param comeback	Set true if the client wants to wait for the back-end to reply.
	 */
	public static void publish(Event event, boolean comeback)
	{
		proxy.publish(event, comeback);
	}
}
