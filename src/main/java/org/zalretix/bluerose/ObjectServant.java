package org.zalretix.bluerose;

import java.util.Vector;

/**
 * An object that answers remote calls once it is registered in the DevicePool.
 *
 */
public abstract class ObjectServant	{

	/**
	 * DevicePool.registerServant keys the servant by this identity, so set it before registering.
	 */
	public Identity identity = new Identity();
	
	/**
	 * Runs an operation
	 * @param method Name of the operation
	 * @param userID User that asked for it
	 * @param args Encoded arguments
	 * @return Status and encoded result
	 */
	public abstract MethodResult runMethod(String method, String userID, Vector<Byte> args);

}
