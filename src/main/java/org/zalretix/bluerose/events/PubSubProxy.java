package org.zalretix.bluerose.events;

import java.util.Dictionary;
import java.util.Vector;

import org.zalretix.bluerose.ByteStreamReader;
import org.zalretix.bluerose.ByteStreamWriter;
import org.zalretix.bluerose.ICommunicationDevice;
import org.zalretix.bluerose.ObjectProxy;

/**
 * PubSub Proxy
 */
class PubSubProxy extends ObjectProxy
{
	/** Default constructor. */
	public PubSubProxy() throws Exception
	{
		super();
		// Every constructor fixes the identity to category "BlueRoseService" and name "PubSub",
		// after the superclass constructor has run.
		this.identity.id_name = "PubSub";
		this.identity.category = "BlueRoseService";
		// The default constructor always waits for the node to be online.
		this.resolveInitialization(null, true, null);
	}
	
	/** Creates a Proxy with the specified communication device. 
	 * @param device Device the proxy shall use to send/receive requests/replies.
	 */
	public PubSubProxy(ICommunicationDevice device) throws Exception
	{
		super();
		this.identity.id_name = "PubSub";
		this.identity.category = "BlueRoseService";
		this.resolveInitialization(device, true, null);
	}
	
	/** Creates a Proxy with the specified communication device. 
	 * @param device Device the proxy shall use to send/receive requests/replies.
	 * @param waitOnline If true, the proxy waits for the servant to be online.
	 */
	public PubSubProxy(ICommunicationDevice device, boolean waitOnline) throws Exception
	{
		super();
		this.identity.id_name = "PubSub";
		this.identity.category = "BlueRoseService";
		this.resolveInitialization(device, waitOnline, null);
	}
	
	/** Creates a Proxy with the specified communication device and initialization parameters.
	 * @param device Device the proxy shall use to send/receive requests/replies.
	 * @param waitOnline If true, the proxy waits for the servant to be online.
	 * @param pars Object initialization parameters.
	 */
	public PubSubProxy(ICommunicationDevice device, boolean waitOnline, Dictionary<String, Vector<Byte> > pars) throws Exception
	{
		super();
		this.identity.id_name = "PubSub";
		this.identity.category = "BlueRoseService";
		this.resolveInitialization(device, waitOnline, pars);
	}
	
	/** Creates a Proxy with the specified identifier.
	 * @param servantID Identifier of the proxy.
	 */
	public PubSubProxy(String servantID)
	{
		// The servantID constructors never call resolveInitialization and declare no checked
		// exception.
		super(servantID);
		this.identity.id_name = "PubSub";
		this.identity.category = "BlueRoseService";
	}
	
	/** Creates a Proxy with the specified communication device. 
	 * @param servantID Identifier of the proxy.
	 * @param device Device the proxy shall use to send/receive requests/replies.
	 */
	public PubSubProxy(String servantID, ICommunicationDevice device)
	{
		super(servantID, device);
		this.identity.id_name = "PubSub";
		this.identity.category = "BlueRoseService";
	}
	
	/** Creates a Proxy with the specified communication device.
	 * @param servantID Identifier of the proxy.
	 * @param device Device the proxy shall use to send/receive requests/replies.
	 * @param waitOnline If true, the proxy waits for the servant to be online.
	 */
	public PubSubProxy(String servantID, ICommunicationDevice device, boolean waitOnline)
	{
		super(servantID, device, waitOnline);
		this.identity.id_name = "PubSub";
		this.identity.category = "BlueRoseService";
	}
	
	/** Creates a Proxy with the specified communication device and initialization parameters.
	 * @param servantID Identifier of the proxy. 
	 * @param device Device the proxy shall use to send/receive requests/replies.
	 * @param waitOnline If true, the proxy waits for the servant to be online.
	 * @param pars Object initialization parameters.
	 */
	public PubSubProxy(String servantID, ICommunicationDevice device, boolean waitOnline, Dictionary<String, Vector<Byte> > pars)
	{
		super(servantID, device, waitOnline, pars);
		this.identity.id_name = "PubSub";
		this.identity.category = "BlueRoseService";
	}
	
	/**
	 * Subscribes the user to a given topic.
	 * @param topic Topic to subscribe to.
	 */
	public void subscribe(int topic)
	{
		// currentMode is set on every call, because the field persists on the proxy between
		// requests. It is 1 for subscription changes and 0 for queries and publishing.
		currentMode = 1;
		
		ByteStreamWriter writer = new ByteStreamWriter();		
		writer.writeInteger(topic);
		
		// The operation name is sent as a string, and the numeric suffix tells the two subscribe
		// overloads apart on the wire.
		int reqID = sendRequest(servantID, "subscribe0", writer.toVector());
		// Blocks until the reply arrives. The reply bytes are not read.
		receiveReply(reqID);
	}
	
	/**
	 * Subscribes the user to a given topic by using the specified predicate.
	 * @param topic Topic to subscribe to.
	 * @param predicate Predicate user will apply to events in order to get notified.
	 */
	public void subscribe(int topic, Predicate predicate)
	{
		currentMode = 1;
		
		ByteStreamWriter writer = new ByteStreamWriter();
		writer.writeInteger(topic);
		// The predicate is written after the topic. Reordering changes the request layout.
		writer.writeObject(predicate);
		
		int reqID = sendRequest(servantID, "subscribe1", writer.toVector());
		receiveReply(reqID);
	}
	
	/**
	 * Unsubscribes the user from ALL topics.
	 */
	public void unsubscribe()
	{
		currentMode = 1;
		
		ByteStreamWriter writer = new ByteStreamWriter();
		
		int reqID = sendRequest(servantID, "unsubscribe0", writer.toVector());
		receiveReply(reqID);
	}
	
	/**
	 * Unsubscribes the user from a given topic.
	 * @param topic Topic to unsubscribe from.
	 */
	public void unsubscribe(int topic)
	{
		currentMode = 1;
		
		ByteStreamWriter writer = new ByteStreamWriter();
		writer.writeInteger(topic);
		
		int reqID = sendRequest(servantID, "unsubscribe1", writer.toVector());
		receiveReply(reqID);
	}
	
	/**
	 * Checks whether the user has already registered to receive a given kind of event.
	 * @param userID User ID.
	 * @param templateEvent Event to be looked for.
	 * @return If the user has registered to receive this kind of event, the return value is 'true'. 'false' otherwise. 
	 */
	public boolean isSubscribed(String userID, Event templateEvent)
	{
		currentMode = 0;
		
		ByteStreamWriter writer = new ByteStreamWriter();		
		writer.writeString(userID);
		writer.writeObject(templateEvent);
		
		int reqID = sendRequest(servantID, "isSubscribed", writer.toVector());
		Vector<Byte> result_bytes = receiveReply(reqID);
		
		ByteStreamReader reader = new ByteStreamReader(result_bytes);
		// The reply is decoded as a single boolean.
		return reader.readBoolean();
	}
	
	/**
	 * Returns a list with the identifiers of those users who have already registered to receive any kind of event.
	 * @return Returns a list with the identifiers of those users who have already registered to receive any kind of event.
	 */
	public Vector<String> getSubscribers()
	{
		currentMode = 0;
		
		ByteStreamWriter writer = new ByteStreamWriter();
		
		int reqID = sendRequest(servantID, "getSubscribers0", writer.toVector());
		Vector<Byte> result_bytes = receiveReply(reqID);
		
		ByteStreamReader reader = new ByteStreamReader(result_bytes);
		return reader.readStringSeq();
	}
	
	/**
	 * Returns a list with the identifiers of those users who have already registered to receive a certain kind of events.
	 * @param templateEvent Event to be looked for.
	 * @return Returns a list with the identifiers of those users who have already registered to receive a certain kind of events.
	 */
	public Vector<String> getSubscribers(Event templateEvent)
	{
		currentMode = 0;
		
		ByteStreamWriter writer = new ByteStreamWriter();
		writer.writeObject(templateEvent);
		
		int reqID = sendRequest(servantID, "getSubscribers1", writer.toVector());
		Vector<Byte> result_bytes = receiveReply(reqID);
		
		ByteStreamReader reader = new ByteStreamReader(result_bytes);
		return reader.readStringSeq();
	}
	
	/**
	 * Sends an event to the publisher-subscriber back-end, with comeback set to true.
	 * @param event Event to be published.
	 */
	public void publish(Event event)
	{
		// Always waits for the back-end, since comeback is true.
		this.publish(event, true);
	}
    
	/**
	 * Sends an event to the publisher-subscriber back-end.
	 * @param event Event to be published.
	 * @param comeback Set true if client wants to wait for the back-end to reply.
	 */
	public void publish(Event event, boolean comeback)
	{	
		currentMode = 0;
		
		ByteStreamWriter writer = new ByteStreamWriter();
		writer.writeObject(event);
		// The comeback flag follows the marshalled event in the request.
		writer.writeBoolean(comeback);
		
		int reqID = sendRequest(servantID, "publish", writer.toVector());
		// receiveReply is called whether comeback is true or false.
		receiveReply(reqID);
	}
	
	/** Returns the interface of this servant.
	 * @return Returns the interface of this servant.
	 */
	@Override
	public String getTypeID()
	{
		// Interface identifier reported for this proxy, in "category::name" form matching the
		// identity set in the constructors.
		return "BlueRoseService::PubSub";
	}
}
