package org.zalretix.bluerose.messages;

import java.util.Vector;

import org.zalretix.bluerose.ByteStreamWriter;

/**
 * A protocol message: its body is written into it, and getBytes puts the header before it.
 *
 */
public class Message extends ByteStreamWriter	{

	/**
	 * Byte 8 of every message's bytes; readers pick the message kind from it.
	 */
	protected byte messageType;
	
	public Message(byte type)	{
		super();
		messageType = type;
	}
	
	/**
	 * Writes bytes as an encapsulation: its size (these 6 bytes included), encoding 1.0, the bytes
	 */
	public void writeEncapsulation(Vector<Byte> bytes)	{
		// Size counts its own 4 bytes and the 2 encoding bytes: 8 bytes of arguments give 14.
		writeInteger(6 + bytes.size());
		writeByte((byte)1);
		writeByte((byte)0);
		writeRawBytes(bytes);
	}
	
	/**
	 * @return The 14-byte header (magic, versions, type, size of the whole message), then the body
	 */
	public Vector<Byte> getBytes()	{
		byte[] header = {'I', 'c', 'e', 'P', 1, 0, 1, 0, messageType, 0};
		ByteStreamWriter writer = new ByteStreamWriter();
		writer.write(header, 0, header.length);
		// Total size includes the 10 header bytes and this 4-byte field, so an empty body gives
		// 14.
		writer.writeInteger(header.length + 4 + size());
		writer.write(buf, 0, count);
		return writer.toVector();
	}

}
