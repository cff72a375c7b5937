package org.zalretix.bluerose;

import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.zalretix.bluerose.messages.Message;

/**
 * Keeps the devices of the program and the servants it offers, and runs the requests that arrive.
 *
 */
public class DevicePool	{

	/**
	 * Vector is synchronized, so devices may be added from any thread.
	 */
	protected static Vector<ICommunicationDevice> devices = new Vector<ICommunicationDevice>();
	
	/**
	 * Servants by "category::name" of their identity
	 */
	protected static ConcurrentHashMap<String, ObjectServant> servants = new ConcurrentHashMap<String, ObjectServant>();
	
	public static void addDevice(ICommunicationDevice device)	{
		devices.add(device);
	}
	
	/**
	 * @return The first device the program added, or null if none was
	 */
	public static ICommunicationDevice getDefaultDevice()	{
		if(devices.isEmpty())	return null;
		else return devices.firstElement();
	}
	
	public static void registerServant(ObjectServant servant)	{
		// A later servant with the same category and name replaces the earlier one.
		servants.put(servant.identity.category + "::" + servant.identity.id_name, servant);
	}
	
	/**
	 * Runs a request on the servant it names and, unless its request ID is 0, writes the reply to
	 * the user through the default device. A request for no registered servant gets status 2.
	 * @param message The request message, header included
	 * @param userID User the request came from
	 */
	public static void dispatchMessage(Vector<Byte> message, String userID)	{
		ByteStreamReader reader = new ByteStreamReader(message);
		// Skips the 14-byte header. TcpDevice.read takes the message length from its last four
		// bytes.
		reader.skip(14);
		int requestID = reader.readInteger();
		String name = reader.readString();
		String category = reader.readString();
		// These three reads only move past fields. Dropping one would shift everything after it.
		reader.readStringSeq();
		String operation = reader.readString();
		reader.readByte();
		reader.readDictionary();
		// encapsulation size and encoding
		reader.skip(6);
		Vector<Byte> args = reader.readToEnd();
		
		ObjectServant servant = servants.get(category + "::" + name);
		MethodResult result;
		if(servant != null)	{
			result = servant.runMethod(operation, userID, args);
		}
		else	{
			result = new MethodResult();
			result.status = 2;
			result.result = new Vector<Byte>();
		}
		
		if(requestID != 0)	{
			Message reply = new Message((byte)2);
			reply.writeInteger(requestID);
			reply.writeByte(result.status);
			reply.writeEncapsulation(result.result);
			// A device must have been added, since getDefaultDevice returns null otherwise.
			getDefaultDevice().write(userID, reply.getBytes());
		}
	}

}
