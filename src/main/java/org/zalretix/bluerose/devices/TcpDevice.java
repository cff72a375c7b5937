package org.zalretix.bluerose.devices;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Vector;

import org.zalretix.bluerose.ByteStreamReader;
import org.zalretix.bluerose.ByteStreamWriter;
import org.zalretix.bluerose.ICommunicationDevice;
import org.zalretix.bluerose.Util;
import org.zalretix.bluerose.threads.ReplyReadThread;
import org.zalretix.bluerose.threads.RequestReadThread;

/**
 * Communication device over TCP. A user is named host:port: the servant ID of a connection this
 * side opened, or the address of the peer of a connection it accepted.
 *
 */
public class TcpDevice implements ICommunicationDevice	{

	protected SocketCollection sockets;
	
	public TcpDevice()	{
		super();
		sockets = new SocketCollection();
	}
	
	/**
	 * Listens on a port, and starts a RequestReadThread for each connection accepted
	 * @param port The port
	 * @throws IOException If the port cannot be listened on
	 */
	public void listen(int port) throws IOException	{
		final ServerSocket server = new ServerSocket(port);
		new Thread()	{
			@Override
			public void run()	{
				try {
					while(true)	{
						Socket socket = server.accept();
						// Accepted users are named by the peer's host address and port. Replies
						// must use this exact string.
						String userID = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
						sockets.addSocket(socket, userID);
						new RequestReadThread(TcpDevice.this, userID).start();
					}
				} catch (IOException e) {}
			}
		}.start();
	}
	
	/**
	 * Synchronized so two callers cannot both open a socket and reader thread for one servant.
	 */
	public synchronized void openConnection(String servantID, Dictionary<String, Vector<Byte>> pars) throws Exception	{
		if(sockets.getSocket(servantID) != null)	return;
		// lastIndexOf splits at the final colon, so host:10000 gives port 10000.
		int colon = servantID.lastIndexOf(':');
		Socket socket = new Socket(servantID.substring(0, colon), Integer.parseInt(servantID.substring(colon + 1)));
		sockets.addSocket(socket, servantID);
		new ReplyReadThread(this, servantID).start();
	}
	
	/**
	 * Writes a message to a user; a user with no connection is ignored
	 */
	public void write(String userID, Vector<Byte> bytes)	{
		Socket socket = sockets.getSocket(userID);
		if(socket == null)	return;
		// Locking the socket keeps concurrent messages to one user from interleaving.
		synchronized(socket)	{
			try {
				socket.getOutputStream().write(Util.convertByteVectorToArray(bytes));
			} catch (IOException e) {}
		}
	}
	
	public Vector<Byte> read(String userID)	{
		InputStream stream = sockets.getInputStream(userID);
		if(stream == null)	return null;
		try {
			DataInputStream in = new DataInputStream(stream);
			byte[] header = new byte[14];
			in.readFully(header);
			ByteStreamReader reader = new ByteStreamReader(header);
			// Bytes 10 to 13 of the header hold the total length, header included.
			reader.skip(10);
			// copyOf keeps the header and sizes the array to the full message, so a length of 40
			// reads 26 more bytes.
			byte[] message = Arrays.copyOf(header, reader.readInteger());
			in.readFully(message, header.length, message.length - header.length);
			ByteStreamWriter writer = new ByteStreamWriter();
			writer.write(message, 0, message.length);
			return writer.toVector();
		} catch (IOException e) {
			return null;
		}
	}
	
	public void closeConnection(String userID)	{
		sockets.removeSocket(userID);
	}

}
