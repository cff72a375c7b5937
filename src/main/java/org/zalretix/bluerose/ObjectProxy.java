package org.zalretix.bluerose;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import org.zalretix.bluerose.messages.RequestMessage;

/**
 * Client side of a remote object: sends requests to its servant through a device and waits for
 * their replies. Subclasses set the identity and encode the arguments of each operation.
 *
 */
public abstract class ObjectProxy	{

	protected Identity identity = new Identity();
	
	/**
	 * Address of the servant, as the device understands it (host:port for TCP)
	 */
	protected String servantID;
	
	protected ICommunicationDevice device;
	
	/**
	 * Operation mode sent with each request
	 */
	protected byte currentMode;
	
	/**
	 * Result bytes of the replies that arrived, by request ID, until their proxy takes them
	 */
	protected static Hashtable<Integer, Vector<Byte>> replies = new Hashtable<Integer, Vector<Byte>>();
	
	/**
	 * Shared by every proxy and changed only under the replies lock, so each ID is issued once.
	 * The first is 1.
	 */
	protected static int lastRequestID = 0;
	
	/**
	 * The subclass finds the servant with resolveInitialization.
	 */
	public ObjectProxy()	{
		super();
	}
	
	public ObjectProxy(String servID)	{
		this(servID, null);
	}
	
	public ObjectProxy(String servID, ICommunicationDevice iface)	{
		this(servID, iface, true);
	}
	
	public ObjectProxy(String servID, ICommunicationDevice iface, boolean waitOnline)	{
		this(servID, iface, waitOnline, null);
	}
	
	/**
	 * @param servID Address of the servant
	 * @param iface Device to reach it through; null for the DevicePool's default device
	 * @param waitOnline If true, waits until the servant accepts; if false, an unreachable servant
	 * is a RuntimeException
	 * @param pars Initialization parameters
	 */
	public ObjectProxy(String servID, ICommunicationDevice iface, boolean waitOnline, Dictionary<String, Vector<Byte>> pars)	{
		super();
		servantID = servID;
		try {
			connect(iface, waitOnline, pars);
		} catch (Exception e) {
			// Checked exceptions from connect, such as the IOException of an unreachable servant
			// with waitOnline false, become unchecked here.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Takes the servant ID from the system property named by getTypeID, and connects to it
	 * @param iface Device to reach it through; null for the DevicePool's default device
	 * @param waitOnline If true, waits until the servant accepts
	 * @param pars Initialization parameters
	 * @throws Exception If the property is not set, or the servant cannot be reached and
	 * waitOnline is false
	 */
	protected void resolveInitialization(ICommunicationDevice iface, boolean waitOnline, Dictionary<String, Vector<Byte>> pars) throws Exception	{
		// The property key is the type ID itself, as in -DBlueRoseService::PubSub=host:port.
		servantID = System.getProperty(getTypeID());
		if(servantID == null)
			throw new Exception("No servant ID: set -D" + getTypeID() + "=host:port");
		connect(iface, waitOnline, pars);
	}
	
	private void connect(ICommunicationDevice iface, boolean waitOnline, Dictionary<String, Vector<Byte>> pars) throws Exception	{
		// A null iface falls back to the first device added to the DevicePool.
		device = (iface != null) ? iface : DevicePool.getDefaultDevice();
		while(true)	{
			try {
				device.openConnection(servantID, pars);
				return;
			} catch (IOException e) {
				// Only IOException is retried, every 500 ms with no limit. Any other exception
				// propagates at once.
				if(!waitOnline)	throw e;
				Thread.sleep(500);
			}
		}
	}
	
	/**
	 * Sends a request for an operation of this proxy's servant
	 * @return The request ID, to wait for its reply with receiveReply
	 */
	protected int sendRequest(String servID, String operation, Vector<Byte> args)	{
		int requestID;
		synchronized(replies)	{
			requestID = ++lastRequestID;
		}
		RequestMessage request = new RequestMessage(requestID, identity, operation, currentMode, args);
		// The request goes to servID, which need not equal this proxy's servantID.
		device.write(servID, request.getBytes());
		return requestID;
	}
	
	/**
	 * Blocks until the reply to a request arrives
	 * @return The result bytes of the reply, or null if the thread is interrupted
	 */
	protected Vector<Byte> receiveReply(int requestID)	{
		synchronized(replies)	{
			// notifyAll wakes every waiter for any reply, so each one re-checks its own ID.
			while(!replies.containsKey(requestID))	{
				try {
					replies.wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
			// Removing the entry hands each reply to one caller only.
			return replies.remove(requestID);
		}
	}
	
	/**
	 * Hands a reply message to the proxy waiting for it
	 * @param message The reply message, header included
	 */
	public static void onReply(Vector<Byte> message)	{
		ByteStreamReader reader = new ByteStreamReader(message);
		reader.skip(14);
		int requestID = reader.readInteger();
		// status, encapsulation size and encoding
		reader.skip(7);
		synchronized(replies)	{
			// A reply not yet taken is replaced by a later one with the same ID.
			replies.put(requestID, reader.readToEnd());
			replies.notifyAll();
		}
	}
	
	/**
	 * @return The interface of the servant, "category::name"; also the name of the system property
	 * that holds its servant ID
	 */
	public abstract String getTypeID();

}
