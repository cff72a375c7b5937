package org.zalretix.bluerose.events;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.zalretix.bluerose.ICommunicationDevice;

/**
 * Class for accessing the publish-subscribe facility of BlueRose. 
 * Uses <code>EventListeners</code> for managing the different actions to perform when an event arrives.
 * This class doesn't need to be instantiated, and its different methods can be
 * invoked in a static way.
 *
 */
public class EventHandler {

	/**
	 * The pub-sub proxy used to connect with a server. Each of the methods
	 * of this class delegate their calls to this object
	 */
	public static PubSubProxy proxy;
	
	/**
	 * Listeners grouped by topic. Every initialize overload replaces this table, so earlier
	 * registrations are lost. Until some initialize runs, this table and proxy are null.
	 */
	protected static Dictionary<Integer, Vector<EventListener>> listeners;

	/**
	 * Initializes the event handler with default values for the given device
	 * @param device The device used to connect with the server
	 */
	public static void initialize(ICommunicationDevice device) throws Exception	{
		listeners = new Hashtable<Integer, Vector<EventListener>>();
		proxy = new PubSubProxy(device);
	}

	/**
	 * Initializes the event handler for the given device
	 * @param device The device used to connect with the server
	 * @param wait Passed on to the proxy
	 */
	public static void initialize(ICommunicationDevice device, boolean wait) throws Exception	{
		listeners = new Hashtable<Integer, Vector<EventListener>>();
		proxy = new PubSubProxy(device, wait);
	}

	/**
	 * Initializes the event handler for the given device and configuration
	 * @param device The device used to connect with the server
	 * @param wait Passed on to the proxy
	 * @param pars A <code>Dictionary</code> whose keys are the configuration names and the values
	 * are arrays containing the parameters themselves
	 */
	public static void initialize(ICommunicationDevice device, boolean wait, Dictionary<String, Vector<Byte>> pars) throws Exception	{
		listeners = new Hashtable<Integer, Vector<EventListener>>();
		proxy = new PubSubProxy(device, wait, pars);
	}

	/**
	 * Initializes the event handler. Requires that you already have the name of the service
	 * You should never manage the <code>proxy</code> member directly
	 * @param servID The ID of the service found on the connection device
	 * @param pars A <code>Dictionary</code> whose keys are the configuration names and the values
	 * are arrays containing the parameters themselves
	 */
	public static void initialize(String servID, ICommunicationDevice device, boolean wait, Dictionary<String, Vector<Byte>> pars)	{
		listeners = new Hashtable<Integer, Vector<EventListener>>();
		proxy = new PubSubProxy(servID, device, wait, pars);
	}

	/**
	 * Uses the default values for the device configuration
	 */
	public static void initialize(String servID, ICommunicationDevice device, boolean wait)	{
		listeners = new Hashtable<Integer, Vector<EventListener>>();
		proxy = new PubSubProxy(servID, device, wait);
	}

	/**
	 * Uses the default values for the device configuration
	 */
	public static void initialize(String servID, ICommunicationDevice device)	{
		listeners = new Hashtable<Integer, Vector<EventListener>>();
		proxy = new PubSubProxy(servID, device);
	}

	/**
	 * Initializes the event handler with default values
	 */
	public static void initialize(String servID)	{
		listeners = new Hashtable<Integer, Vector<EventListener>>();
		proxy = new PubSubProxy(servID);
	}

	/**
	 * Releases the resources created. You should not call this method directly, better let
	 * the <code>Platform</code> take care of this
	 */
	public static void destroy()	{	
		// Calls the proxy's unsubscribe with no topic and leaves the listener table untouched.
		proxy.unsubscribe();
	}
	
	/**
	 * The only way to acknowledge that an event has arrived. Should not be called directly
	 * @param event The event to process
	 */
	public static void onConsume(Event event)	
	{
		int topic = event.topic;
		
		// An event whose topic has no registered listener is dropped here.
		Vector<EventListener> list = listeners.get(topic);
		if(list != null)	{ 	
			//Notify every listener registered for this topic that accepts the event
			for(EventListener listener : list)	{
				// A listener acts only if it accepts both the topic and the event itself.
				if(listener.acceptsTopic(topic)) {
					if(listener.acceptsEvent(event))	{
						listener.performAction(event);
					}
				}
			}
		}
	}

	/**
	 * Registers a listener for its topic and subscribes to that topic,
	 * using the listener's predicate if it has one
	 * @param listener the listener who is willing to register
	 */
	public static void addEventListener(EventListener listener)	{
		int topic = listener.topic;
		
		Vector<EventListener> array = listeners.get(topic);
		if(array == null)	{
			array = new Vector<EventListener>();
			array.add(listener);
			listeners.put(topic, array);
		} else {
			array.add(listener);
			listeners.put(topic, array);
		}
		
		// The proxy is asked to subscribe once per listener, even when the topic already had
		// listeners.
		if(listener.predicate == null)	{
			proxy.subscribe(topic);
		} else {
			proxy.subscribe(topic,listener.predicate);
		}
	}

	/**
	 * Removes all the listeners of a topic and unsubscribes from it
	 * @param topic The key under which they are subscribed
	 */
	public static void removeEventListeners(int topic)
	{
		Vector<EventListener> list = listeners.get(topic);
		if(list != null)	{
			// Only topics that still have listeners registered here are unsubscribed.
			proxy.unsubscribe(topic);
			listeners.remove(topic);
		}//else silently ignore
	}

	/**
	 * Removes an specific listener from the event chain
	 * @param listener The listener object to unsubscribe
	 */
	public static void removeEventListener(EventListener listener)
	{
		int topic = listener.topic;
		
		Vector<EventListener> list = listeners.get(topic);
		if(list != null)	{
			EventListener registered;
			//Find and remove the listener
			for(Iterator<EventListener> it = list.iterator(); it.hasNext() ; )	{
				registered = it.next();
				if(registered.equals(listener))	{
					// Removing through the vector rather than the iterator works only because the
					// loop breaks right after. Another it.next() would throw
					// ConcurrentModificationException.
					list.remove(registered);
					listeners.put(topic,list);
					// When the last listener leaves a topic, the topic is also unsubscribed from
					// the proxy.
					if(list.size() == 0)	{
						//No more listeners for the topic
						removeEventListeners(topic);
					}
					break;
				}
			}
		}//else silently ignore
	}

	/**
	 * Delivers an event to all the other platforms subscribed to it
	 * @param event The event to publish
	 */
	public static void publish(Event event)	
	{
		proxy.publish(event);
	}

	/**
	 * Delivers an event to all the other platforms subscribed to it. Allows to specify if the
	 * <code>Platform</code> wants to receive the event again or not
	 * @param event The event to publish
	 * @param comeback Set <code>true</code> if you want the platform to receive the same event in the future, 
	 * else set <code>false</code>
	 */
	public static void publish(Event event, boolean comeback)	{
		proxy.publish(event,comeback);
	}
}
