package org.zalretix.bluerose;

import java.util.Vector;

/**
 * A POJO class modeling the result an Rpc method can return. 
 *
 */
public class MethodResult	{

	/**
	 * Protocol status
	 */
	public byte status;
	
	/**
	 * The contents of the result
	 */
	public Vector<Byte> result;

}
