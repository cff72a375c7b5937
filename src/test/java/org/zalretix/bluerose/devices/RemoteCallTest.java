/*
 * Runs remote calls end to end through one TcpDevice that both listens on a port and connects to
 * it. An AdderProxy sends add requests, the Adder servant registered in the DevicePool answers
 * them, and the sum comes back as a reply. Raw sockets check the wire bytes by hand: the first
 * header a server sends, the status-2 reply for an unknown identity, and how a user is dropped.
 * Other tests check that requests arriving on a connection this side opened run off its reader
 * thread, and that resolveInitialization reads the servant's address from a system property and
 * waits for it only when asked.
 */
package org.zalretix.bluerose.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.zalretix.bluerose.ByteStreamReader;
import org.zalretix.bluerose.ByteStreamWriter;
import org.zalretix.bluerose.DevicePool;
import org.zalretix.bluerose.Identity;
import org.zalretix.bluerose.MethodResult;
import org.zalretix.bluerose.ObjectProxy;
import org.zalretix.bluerose.ObjectServant;
import org.zalretix.bluerose.Util;
import org.zalretix.bluerose.messages.Message;
import org.zalretix.bluerose.messages.RequestMessage;
import org.zalretix.bluerose.threads.ReplyReadThread;

public class RemoteCallTest	{

	static TcpDevice device = new TcpDevice();
	static int port;
	
	/** Adds two integers, and keeps the thread of each call */
	static class Adder extends ObjectServant	{
		/**
		 * Tests clear this queue before a call and then poll it, to see which thread ran the
		 * servant.
		 */
		static BlockingQueue<Thread> callers = new LinkedBlockingQueue<Thread>();
		
		Adder()	{
			identity.id_name = "Adder";
			identity.category = "Test";
		}
		
		public MethodResult runMethod(String method, String userID, Vector<Byte> args)	{
			callers.add(Thread.currentThread());
			ByteStreamReader reader = new ByteStreamReader(args);
			ByteStreamWriter writer = new ByteStreamWriter();
			writer.writeInteger(reader.readInteger() + reader.readInteger());
			MethodResult result = new MethodResult();
			result.result = writer.toVector();
			return result;
		}
	}
	
	static class AdderProxy extends ObjectProxy	{
		AdderProxy(String servantID)	{
			super(servantID);
			// The identity is set after super has already connected; it is only read when
			// sendRequest builds a request.
			identity = new Adder().identity;
		}
		
		AdderProxy(boolean waitOnline) throws Exception	{
			super();
			identity = new Adder().identity;
			resolveInitialization(null, waitOnline, null);
		}
		
		int add(int a, int b)	{
			ByteStreamWriter writer = new ByteStreamWriter();
			writer.writeInteger(a);
			writer.writeInteger(b);
			int reqID = sendRequest(servantID, "add", writer.toVector());
			// receiveReply blocks until ObjectProxy.onReply stores the reply for reqID; the
			// reply's result bytes start with the sum.
			return new ByteStreamReader(receiveReply(reqID)).readInteger();
		}
		
		public String getTypeID()	{
			return "Test::Adder";
		}
	}
	
	static int freePort() throws IOException	{
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		// Port 0 lets the system pick a free port; getLocalPort still reports that number after
		// the close.
		return socket.getLocalPort();
	}
	
	static byte[] bytes(Message message)	{
		return Util.convertByteVectorToArray(message.getBytes());
	}
	
	@BeforeClass
	public static void listen() throws IOException	{
		// The device is added before listening, so it becomes the default device that
		// dispatchMessage writes replies through.
		DevicePool.addDevice(device);
		DevicePool.registerServant(new Adder());
		port = freePort();
		device.listen(port);
	}
	
	@Test
	public void proxyGetsWhatTheServantComputed()	{
		// The device connects to its own listening port, so it acts as client and server at once.
		AdderProxy proxy = new AdderProxy("localhost:" + port);
		assertEquals(5, proxy.add(2, 3));
		assertEquals(-1, proxy.add(2, -3));
	}
	
	@Test
	public void requestForAnIdentityWithNoServantGetsStatus2() throws Exception	{
		Socket socket = new Socket("localhost", port);
		DataInputStream in = new DataInputStream(socket.getInputStream());
		// The server speaks first, with a bare 14-byte header of type 3, which must be read before
		// the reply.
		byte[] validate = new byte[14];
		in.readFully(validate);
		assertEquals(3, validate[8]);
		
		Identity nobody = new Identity();
		nobody.id_name = "Nobody";
		// The identity's category is empty, so the lookup key is "::Nobody", which no servant
		// holds.
		socket.getOutputStream().write(bytes(new RequestMessage(9, nobody, "add", (byte)0, new Vector<Byte>())));
		// The reply has 14 header bytes, a 4-byte request ID, a 1-byte status and a 6-byte empty
		// encapsulation. Integers are little-endian, so reply[10] and reply[14] are the low bytes
		// of the size and of the ID.
		byte[] reply = new byte[25];
		in.readFully(reply);
		assertEquals(2, reply[8]);
		assertEquals(25, reply[10]);
		assertEquals(9, reply[14]);
		assertEquals(2, reply[18]);
		socket.close();
	}
	
	@Test
	public void closeConnectionMessageOrPeerClosingDropsTheUser() throws Exception	{
		for(boolean sendClose : new boolean[] {true, false})	{
			Socket socket = new Socket("localhost", port);
			// This is the name the listening side gives this peer: its address and port.
			String user = socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort();
			// Reading the header first means the server side has accepted the connection before
			// the users are checked.
			new DataInputStream(socket.getInputStream()).readFully(new byte[14]);
			assertTrue(device.sockets.getUsers().contains(user));
			if(sendClose)
				socket.getOutputStream().write(bytes(new Message((byte)4)));
			else
				socket.close();
			// The user is dropped asynchronously, so this waits for up to 100 × 50 ms = 5 s.
			for(int i = 0; i < 100 && device.sockets.getUsers().contains(user); i++)
				Thread.sleep(50);
			assertFalse(device.sockets.getUsers().contains(user));
		}
	}
	
	@Test
	public void requestOnAClientConnectionIsDispatchedOffTheReader() throws Exception	{
		ServerSocket server = new ServerSocket(0);
		device.openConnection("localhost:" + server.getLocalPort(), null);
		Socket peer = server.accept();
		ByteStreamWriter args = new ByteStreamWriter();
		args.writeInteger(1);
		args.writeInteger(1);
		Adder.callers.clear();
		// Request ID 0 asks for no reply, so only the servant's thread record shows that the call
		// ran.
		peer.getOutputStream().write(bytes(new RequestMessage(0, new Adder().identity, "add", (byte)0, args.toVector())));
		
		Thread caller = Adder.callers.poll(5, TimeUnit.SECONDS);
		assertNotNull(caller);
		// ReplyReadThread hands requests to a single-thread executor, so the servant runs on
		// another thread.
		assertFalse(caller instanceof ReplyReadThread);
		server.close();
	}
	
	@Test
	public void resolveInitializationTakesTheSetting() throws Exception	{
		// The property name must match the value getTypeID returns.
		System.setProperty("Test::Adder", "localhost:" + port);
		assertEquals(7, new AdderProxy(false).add(3, 4));
	}
	
	@Test
	public void resolveInitializationWaitsForALateServantOnlyWhenAsked() throws Exception	{
		final int late = freePort();
		System.setProperty("Test::Adder", "localhost:" + late);
		try {
			// Nothing listens on late, so the connect fails. With waitOnline false,
			// resolveInitialization rethrows the IOException without wrapping it.
			new AdderProxy(false);
			fail("an unreachable servant is an exception without waitOnline");
		} catch (IOException expected) {}
		
		new Thread()	{
			public void run()	{
				try {
					Thread.sleep(1000);
					device.listen(late);
				} catch (Exception e) {}
			}
		}.start();
		// connect retries every 500 ms, so this proxy connects once the thread starts listening
		// after about 1 s.
		assertEquals(9, new AdderProxy(true).add(4, 5));
	}
}
