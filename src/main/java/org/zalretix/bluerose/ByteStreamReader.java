/*
 * Decodes values from an in-memory byte array in the little-endian, length-prefixed layout that
 * ByteStreamWriter produces. Scalars are read as fixed-width little-endian fields, while strings,
 * sequences and dictionaries first read a count through readSize and readCount and then that many
 * items. All methods share the stream's read position, so values must be read in exactly the order
 * they were written. Running past the end of input does not throw: missing bytes read as zeros or
 * end-of-stream values.
 */
package org.zalretix.bluerose;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

public class ByteStreamReader extends ByteArrayInputStream
{
	public ByteStreamReader(byte [] buffer)
	{
		super(buffer);
	}
	
	public ByteStreamReader(Vector<Byte> buffer) {
		super(Util.convertByteVectorToArray(buffer));
	}
	
	public Vector<Byte> readToEnd() 
	{
		Vector<Byte> bytes = new Vector<Byte>();
		while (this.available() > 0) {
			bytes.add(new Byte(this.readByte()));
		}
		return bytes;
	}
	
	// Read data
	public int readSize() 
	{
		// A first byte below 255 is the size itself, and 255 means a four-byte little-endian
		// integer follows, so FF 2C 01 00 00 gives 300. End of stream (-1) reads as size 0.
		int size = this.read();
		if (size==255) 
			return readInteger();
		else {
			if (size==-1)
				return 0;
			else
				return size;
		}
	}
	
	// Reads a count of following items; every item takes at least one byte,
	// so the count cannot exceed the bytes still available.
	private int readCount()
	{
		int size = this.readSize();
		if (size < 0)
			return 0;
		// For example, a prefix claiming 1000 items with 10 bytes left yields 10, so a corrupt
		// count cannot force a huge allocation or loop.
		return Math.min(size, this.available());
	}
	
	// Read data
	public byte readByte()
	{
		// At end of stream read() returns -1, which casts to byte -1 and cannot be told apart from
		// a real 0xFF byte.
		return (byte)this.read();
	}
	
	public boolean readBoolean()
	{
		int b = this.read();
		// Only the exact value 1 is true, so 0, any other byte and end of stream (-1) all read as
		// false.
		return (b==1)?true:false;
	}
	
	public short readShort()
	{
		byte [] buffer = new byte[2];
		try {
			// A short read leaves the untouched trailing bytes at zero, so a single remaining byte
			// 05 decodes as 5.
			this.read(buffer);
		} catch (IOException e) {}
		ByteBuffer buf = ByteBuffer.wrap(buffer);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		return buf.getShort();
	}
	
	public int readInteger()
	{
		byte [] buffer = new byte[4];
		try {
			this.read(buffer);
		} catch (IOException e) {}
		ByteBuffer buf = ByteBuffer.wrap(buffer);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		return buf.getInt();
	}
	
	public long readLong()
	{
		byte [] buffer = new byte[8];
		try {
			this.read(buffer);
		} catch (IOException e) {}
		ByteBuffer buf = ByteBuffer.wrap(buffer);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		return buf.getLong();
	}
	
	public float readFloat()
	{
		byte [] buffer = new byte[4];
		try {
			this.read(buffer);
		} catch (IOException e) {}
		ByteBuffer buf = ByteBuffer.wrap(buffer);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		return buf.getFloat();
	}
	
	public double readDouble()
	{
		byte [] buffer = new byte[8];
		try {
			this.read(buffer);
		} catch (IOException e) {}
		ByteBuffer buf = ByteBuffer.wrap(buffer);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		return buf.getDouble();
	}
	
	public String readUTF8String() 
	{
		int size = this.readCount();
		byte [] buffer = new byte[size];
		try {
			read(buffer);
			// The decoder replaces malformed bytes rather than throwing, and an unsupported
			// charset name is an IOException that returns an empty string.
			return new String(buffer,"UTF8");
		} catch (IOException e) {
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public String readString() 
	{
		int size = this.readCount();
		byte [] buffer = new byte[size];
		try {
			read(buffer);
		} catch (IOException e) {
			return "";
		}
		
		String str = "";
		for (int i=0;i<buffer.length;i++) {
			// Masking with 0xFF maps each byte to char 0 to 255, the Latin-1 decoding that matches
			// writeString. Without the mask, byte 0xE9 would become char 0xFFE9 instead of 'é'.
			str += (char)(buffer[i] & 0xFF);
		}
		return str;
	}
	
	// Sequences of data
	public Vector<Byte> readByteSeq() 
	{
		int size = this.readCount();
		Vector<Byte> res = new Vector<Byte>();
		for (int i=0;i<size;i++) {
			res.add(new Byte(readByte()));
		}
		return res;
	}
	
	public Vector<Boolean> readBooleanSeq() 
	{
		int size = this.readCount();
		Vector<Boolean> res = new Vector<Boolean>();
		for (int i=0;i<size;i++) {
			res.add(new Boolean(readBoolean()));
		}
		return res;
	}
	
	public Vector<Short> readShortSeq() 
	{
		int size = this.readCount();
		Vector<Short> res = new Vector<Short>();
		for (int i=0;i<size;i++) {
			res.add(new Short(readShort()));
		}
		return res;
	}
	
	public Vector<Integer> readIntegerSeq() 
	{
		int size = this.readCount();
		Vector<Integer> res = new Vector<Integer>();
		for (int i=0;i<size;i++) {
			res.add(new Integer(readInteger()));
		}
		return res;
	}
	
	public Vector<Long> readLongSeq() 
	{
		int size = this.readCount();
		Vector<Long> res = new Vector<Long>();
		for (int i=0;i<size;i++) {
			res.add(new Long(readLong()));
		}
		return res;
	}
	
	public Vector<Float> readFloatSeq() 
	{
		int size = this.readCount();
		Vector<Float> res = new Vector<Float>();
		for (int i=0;i<size;i++) {
			res.add(new Float(readFloat()));
		}
		return res;
	}
	
	public Vector<Double> readDoubleSeq() 
	{
		int size = this.readCount();
		Vector<Double> res = new Vector<Double>();
		for (int i=0;i<size;i++) {
			res.add(new Double(readDouble()));
		}
		return res;
	}
	
	public Vector<String> readStringSeq() 
	{
		int size = this.readCount();
		Vector<String> res = new Vector<String>();
		for (int i=0;i<size;i++) {
			res.add(this.readString());
		}
		return res;
	}
	
	public Vector<String> readUTF8StringSeq() 
	{
		int size = this.readCount();
		Vector<String> res = new Vector<String>();
		for (int i=0;i<size;i++) {
			res.add(this.readUTF8String());
		}
		return res;
	}
	
	public Dictionary<String, Vector<Byte>> readDictionary()
	{
		Dictionary<String, Vector<Byte>> res = new Hashtable<String, Vector<Byte>>();
		int size = this.readCount();
		for (int i=0;i<size;i++)
		{
			String key = this.readString();
			Vector<Byte> value = this.readByteSeq();
			// Entries alternate a Latin-1 key and a length-prefixed byte sequence, and a repeated
			// key keeps the last value read.
			res.put(key, value);
		}
		return res;
	}

}
