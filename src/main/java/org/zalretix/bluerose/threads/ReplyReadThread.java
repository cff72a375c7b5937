package org.zalretix.bluerose.threads;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.zalretix.bluerose.DevicePool;
import org.zalretix.bluerose.ICommunicationDevice;
import org.zalretix.bluerose.ObjectProxy;

/**
 * Thread for the messages that arrive on a connection this side opened: replies go to the proxy
 * waiting for them, and requests to the DevicePool, in order, on a thread other than this one.
 *
 */
public class ReplyReadThread extends Thread	{

	protected ICommunicationDevice device;
	protected String servantID;
	
	public ReplyReadThread(ICommunicationDevice iface, String _servantID)	{
		super();
		device = iface;
		servantID = _servantID;
		// Daemon, so an open connection does not keep the JVM running.
		setDaemon(true);
	}

	@Override
	public void run()	{
		// One daemon worker runs requests in arrival order while this thread keeps reading, so
		// replies still arrive while a request runs.
		ExecutorService dispatcher = Executors.newSingleThreadExecutor(runnable -> {
			Thread thread = new Thread(runnable);
			thread.setDaemon(true);
			return thread;
		});
		Vector<Byte> auxV;
		
		//Blocks until EOF is found or a message of type 4 is received
		while(   ((auxV = device.read(servantID))!=null)	&&
		         (auxV.get(8).byteValue() != 4)
		)	{
			final Vector<Byte> message = auxV;
			// Byte 8 is the message type: 2 reply, 0 request; any other type is skipped.
			if(message.get(8).byteValue() == 2)	{
				ObjectProxy.onReply(message);
			}
			else if(message.get(8).byteValue() == 0)	{
				dispatcher.execute(() -> DevicePool.dispatchMessage(message, servantID));
			}
		}
		// Requests already queued still run; no new ones are taken.
		dispatcher.shutdown();
		device.closeConnection(servantID);
	}
}
