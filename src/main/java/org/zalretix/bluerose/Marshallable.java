package org.zalretix.bluerose;

/**
 * An object that writes and reads its own fields through the byte streams.
 */
public interface Marshallable
{
	/**
	 * marshall and unmarshall must handle the same fields in the same order.
	 */
	public void marshall(ByteStreamWriter writer);
	
	public void unmarshall(ByteStreamReader reader);
}
