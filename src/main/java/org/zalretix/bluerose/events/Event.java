package org.zalretix.bluerose.events;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import org.zalretix.bluerose.ByteStreamReader;
import org.zalretix.bluerose.ByteStreamWriter;
import org.zalretix.bluerose.Marshallable;

/**
 * Event published and consumed through the publisher-subscriber back-end: a topic and its named
 * properties.
 */
public class Event implements Marshallable
{
	/** Topic of the event */
	public int topic;
	
	/** Properties of the event, by name */
	public Dictionary<String, EventNode> nodes = new Hashtable<String, EventNode>();
	
	/**
	 * Writes the topic, the node count, then each node's name and value.
	 * @param writer Blue Rose bytestream writer used to put the object contents within the byte sequence.
	 */
	public void marshall(ByteStreamWriter writer)
	{
		writer.writeInteger(topic);
		writer.writeSize(nodes.size());
		Enumeration<String> e = nodes.keys();
		while( e.hasMoreElements() )
		{
			String name = e.nextElement();
			writer.writeString(name);
			// Every node needs a non-null value, since its marshall is called directly.
			nodes.get(name).value.marshall(writer);
		}
	}
	
	/**
	 * Reads the event in the order marshall writes it, replacing its nodes.
	 * @param reader Blue Rose bytestream reader used to extract the object contents out of the byte sequence.
	 */
	public void unmarshall(ByteStreamReader reader)
	{
		topic = reader.readInteger();
		// The table is replaced rather than cleared, so references to the old one keep its
		// entries.
		nodes = new Hashtable<String, EventNode>();
		// A negative count from the four-byte form leaves the event with no nodes.
		int size = reader.readSize();
		for( int i = 0; i < size; ++i )
		{
			String name = reader.readString();
			EventNode node = new EventNode();
			node.value = new Value();
			node.value.unmarshall(reader);
			nodes.put(name, node);
		}
	}
}
