/*
 * Example: publish and receive events through the publish/subscribe back-end.
 *
 * Start the stand-in back-end, then run this against it (see README.md):
 *     java -cp target/classes stubs/PubSubBackEnd.java 10000
 *     java -cp target/classes -DBlueRoseService::PubSub=localhost:10000 example/PubSubExample.java
 */
import java.util.Enumeration;

import org.zalretix.bluerose.Comparison;
import org.zalretix.bluerose.DevicePool;
import org.zalretix.bluerose.devices.TcpDevice;
import org.zalretix.bluerose.events.Event;
import org.zalretix.bluerose.events.EventHandler;
import org.zalretix.bluerose.events.EventListener;
import org.zalretix.bluerose.events.EventNode;
import org.zalretix.bluerose.events.Predicate;
import org.zalretix.bluerose.events.Value;

public class PubSubExample
{
	static final int TEMPERATURE_TOPIC = 1;
	
	public static void main(String[] args) throws Exception
	{
		TcpDevice device = new TcpDevice();
		// The first device added becomes the pool's default, which DevicePool.dispatchMessage
		// writes replies through.
		DevicePool.addDevice(device);
		// The back-end's address comes from -DBlueRoseService::PubSub=host:port
		EventHandler.initialize(device);
		
		// Only temperatures above 30 are wanted
		Predicate predicate = new Predicate();
		// Of the temperatures published below, 25 fails this constraint and 31 and 40 pass it.
		predicate.addConstraint("temperature", Comparison.GREATER, temperature(30));
		EventListener listener = new EventListener(TEMPERATURE_TOPIC, predicate)
		{
			public void performAction(Event event)
			{
				String text = "received on topic " + event.topic + ":";
				// Names come in Hashtable enumeration order, not the order the nodes were put.
				Enumeration<String> names = event.nodes.keys();
				while( names.hasMoreElements() )
				{
					String name = names.nextElement();
					text += " " + name + "=" + event.nodes.get(name).value;
				}
				System.out.println(text);
			}
		};
		EventHandler.addEventListener(listener);
		
		for( int degrees : new int[] {25, 31, 40} )
		{
			Event event = new Event();
			event.topic = TEMPERATURE_TOPIC;
			EventNode node = new EventNode();
			node.value = temperature(degrees);
			// The node name must match the property name the constraint tests.
			event.nodes.put("temperature", node);
			System.out.println("publishing temperature=" + degrees);
			// comeback is true, so this program's own listener gets the event too
			EventHandler.publish(event);
		}
		
		// Delivery is asynchronous: give the listener a moment before leaving
		Thread.sleep(500);
		// Removing the only listener of the topic also unsubscribes that topic on the back-end,
		// before destroy drops every topic.
		EventHandler.removeEventListener(listener);
		EventHandler.destroy();
	}
	
	static Value temperature(int degrees)
	{
		Value value = new Value();
		value.setInteger(degrees);
		return value;
	}
}
