package org.zalretix.bluerose.threads;

import java.util.Vector;

import org.zalretix.bluerose.DevicePool;
import org.zalretix.bluerose.ICommunicationDevice;
import org.zalretix.bluerose.messages.ValidateConnectionMessage;

/**
 * Thread for managing the arrival of messages from devices
 *
 */
public class RequestReadThread extends Thread	{

	protected ICommunicationDevice device;
	protected String userID;
	
	public RequestReadThread(ICommunicationDevice iface, String _userID)	{
		super();
		device = iface;
		userID = _userID;
	}

	@Override
	public void run()	{
        ValidateConnectionMessage msg = new ValidateConnectionMessage();
        Vector<Byte> auxV = msg.getBytes();
        
        //Send a connection validation message to the other side
        device.write(userID, auxV);
        auxV.clear();
        
		//Blocks until EOF is found or a message of type 4 is received
        while(   ((auxV = device.read(userID))!=null)	&&
		         (auxV.get(8).byteValue() != 4)
		)	{
			//Only messages of type 0 are dispatched
			if(auxV.get(8).byteValue() == 0)	{
				DevicePool.dispatchMessage(auxV, userID);
			}
			auxV.clear();
		}
		// Reached both at end of stream and when a type 4 message arrives.
		device.closeConnection(userID);
    }
}
