/*
 * Keeps each connected user's socket, keyed by user ID, together with the socket's input stream
 * taken when it was added, so callers can look up, list, close or clear connections per user.
 * Removing or clearing shuts down and closes sockets before dropping both map entries.
 */
package org.zalretix.bluerose.devices;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

class SocketCollection {

	protected ConcurrentHashMap<String, Socket> sockets;
	protected ConcurrentHashMap<String, InputStream> streams;
	
	public SocketCollection()	{
		super();
		sockets = new ConcurrentHashMap<String, Socket>();
		streams = new ConcurrentHashMap<String, InputStream>();
	}
	
	public void addSocket(Socket socket, String userID)	{
		sockets.put(userID, socket);
		try {
			// If obtaining the stream fails, the socket stays registered without a stream, and
			// getInputStream then returns null for that user.
			streams.put(userID, socket.getInputStream());
		} catch (IOException e) {}
	}

	public void removeSocket(String userID)	{
		Socket socket = sockets.get(userID);
		if(socket != null)	{
			try {
				socket.shutdownInput();
				socket.shutdownOutput();
				socket.close();
			} catch (IOException e) {}
			// Entries are dropped even when shutting down or closing threw.
			sockets.remove(userID);
			streams.remove(userID);
		}
	}

	public void clear()	{
		Enumeration<String> e = sockets.keys();
		Socket socket;
		String key;
		while(e.hasMoreElements())	{
			key = e.nextElement();
			socket = sockets.get(key);
			try {
				socket.shutdownInput();
				socket.shutdownOutput();
				socket.close();
			} catch (IOException ex) {}
		}
		sockets.clear();
		streams.clear();
	}

	public Socket getSocket(String userID)	{
		return sockets.get(userID);
	}
	
	public InputStream getInputStream(String userID)	{
		return streams.get(userID);
	}

	public Vector<String> getUsers()	{
		Vector<String> v = new Vector<String>();
		// Copies the keys into a new Vector, so changing it does not alter the collection.
		Enumeration<String> e = sockets.keys();
		while(e.hasMoreElements())	{
			v.add(e.nextElement());
		}
		return v;
	}
	
	public boolean someoneConnected()	{
		if(sockets.size() > 0)	return true;
		else return false;
	}

}
