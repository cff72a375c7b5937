package org.zalretix.bluerose;

import java.util.Dictionary;
import java.util.Vector;

/**
 * A device that carries whole messages to and from users, each one known by its ID.
 *
 */
public interface ICommunicationDevice	{

	/**
	 * Opens a connection to a servant, unless one is open already, and starts reading from it
	 * @param servantID Address of the servant, as the device understands it
	 * @param pars Initialization parameters
	 * @throws Exception If the servant cannot be reached
	 */
	public void openConnection(String servantID, Dictionary<String, Vector<Byte>> pars) throws Exception;

	/**
	 * Sends a whole message, header included, as dispatchMessage and the proxies build it.
	 */
	public void write(String userID, Vector<Byte> bytes);

	/**
	 * Blocks until a whole message from the user arrives
	 * @return The message, header included, or null at the end of the stream
	 */
	public Vector<Byte> read(String userID);

	/**
	 * Afterwards the user has no connection until one is opened again.
	 */
	public void closeConnection(String userID);

}
