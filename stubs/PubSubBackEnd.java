/*
 * STAND-IN for the publish/subscribe back-end. The real back-end is a server of its own that is
 * not available here; this small replacement is built on this library's server side (TcpDevice,
 * DevicePool, ObjectServant, MethodResult) and answers the operations PubSubProxy sends.
 *
 * Run, after mvn -B test (or mvn -B compile):
 *     java -cp target/classes stubs/PubSubBackEnd.java PORT
 */
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.zalretix.bluerose.ByteStreamReader;
import org.zalretix.bluerose.ByteStreamWriter;
import org.zalretix.bluerose.DevicePool;
import org.zalretix.bluerose.Identity;
import org.zalretix.bluerose.MethodResult;
import org.zalretix.bluerose.ObjectServant;
import org.zalretix.bluerose.devices.TcpDevice;
import org.zalretix.bluerose.events.Event;
import org.zalretix.bluerose.events.EventListener;
import org.zalretix.bluerose.events.Predicate;
import org.zalretix.bluerose.messages.RequestMessage;

public class PubSubBackEnd
{
	public static void main(String[] args) throws Exception
	{
		TcpDevice device = new TcpDevice();
		DevicePool.addDevice(device);
		DevicePool.registerServant(new PubSubServant());
		device.listen(Integer.parseInt(args[0]));
		System.out.println("PubSub stand-in back-end listening on port " + args[0]);
	}
}

/**
 * A subscription: its topic and predicate decide, as for a client's listener, which events it
 * accepts.
 */
class Subscription extends EventListener
{
	Subscription(int topic, Predicate predicate)
	{
		super(topic, predicate);
	}
	
	public boolean accepts(Event event)
	{
		return acceptsTopic(event.topic) && acceptsEvent(event);
	}
	
	public void performAction(Event event) {}
}

/**
 * The "PubSub" servant: keeps each user's subscriptions and delivers published events.
 */
class PubSubServant extends ObjectServant
{
	/** Subscriptions of each user, one per subscribe call */
	protected Map<String, Vector<Subscription> > subscriptions = new LinkedHashMap<String, Vector<Subscription> >();
	
	/** Servant the events are delivered to on each subscriber's side */
	protected Identity handler = new Identity();
	
	public PubSubServant()
	{
		identity.id_name = "PubSub";
		identity.category = "BlueRoseService";
		handler.id_name = "EventHandler";
		handler.category = "BlueRoseService";
	}
	
	public synchronized MethodResult runMethod(String method, String userID, Vector<Byte> args)
	{
		ByteStreamReader reader = new ByteStreamReader(args);
		ByteStreamWriter writer = new ByteStreamWriter();
		if( method.equals("subscribe0") )
			subscribe(userID, reader.readInteger(), new Predicate());
		else if( method.equals("subscribe1") )
		{
			int topic = reader.readInteger();
			Predicate predicate = new Predicate();
			predicate.unmarshall(reader);
			subscribe(userID, topic, predicate);
		}
		else if( method.equals("unsubscribe0") )
			subscriptions.remove(userID);
		else if( method.equals("unsubscribe1") )
		{
			int topic = reader.readInteger();
			Vector<Subscription> list = subscriptions.get(userID);
			if( list != null )
			{
				list.removeIf(subscription -> subscription.acceptsTopic(topic));
				if( list.isEmpty() )
					subscriptions.remove(userID);
			}
		}
		else if( method.equals("isSubscribed") )
		{
			String user = reader.readString();
			writer.writeBoolean(subscribers(readEvent(reader)).contains(user));
		}
		else if( method.equals("getSubscribers0") )
			writer.writeStringSeq(new Vector<String>(subscriptions.keySet()));
		else if( method.equals("getSubscribers1") )
			writer.writeStringSeq(subscribers(readEvent(reader)));
		else if( method.equals("publish") )
		{
			Event event = readEvent(reader);
			boolean comeback = reader.readBoolean();
			ByteStreamWriter eventBytes = new ByteStreamWriter();
			event.marshall(eventBytes);
			Vector<Byte> request = new RequestMessage(0, handler, "onConsume", (byte)0, eventBytes.toVector()).getBytes();
			for( String user : subscribers(event) )
				if( comeback || !user.equals(userID) )
					DevicePool.getDefaultDevice().write(user, request);
		}
		MethodResult result = new MethodResult();
		result.result = writer.toVector();
		return result;
	}
	
	protected void subscribe(String userID, int topic, Predicate predicate)
	{
		if( !subscriptions.containsKey(userID) )
			subscriptions.put(userID, new Vector<Subscription>());
		subscriptions.get(userID).add(new Subscription(topic, predicate));
	}
	
	/** Users with a subscription that accepts the event */
	protected Vector<String> subscribers(Event event)
	{
		Vector<String> users = new Vector<String>();
		for( Map.Entry<String, Vector<Subscription> > entry : subscriptions.entrySet() )
			for( Subscription subscription : entry.getValue() )
				if( subscription.accepts(event) && !users.contains(entry.getKey()) )
					users.add(entry.getKey());
		return users;
	}
	
	protected Event readEvent(ByteStreamReader reader)
	{
		Event event = new Event();
		event.unmarshall(reader);
		return event;
	}
}
