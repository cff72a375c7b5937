/*
 * Encodes values into a growing in-memory byte buffer in the little-endian, length-prefixed layout
 * that ByteStreamReader decodes. Fixed-width numbers go through a ByteBuffer set to little-endian,
 * while strings, sequences and dictionaries first emit a count via writeSize and then their items.
 * Each call appends at the end, so a reader must consume values in the same sequence, and toVector
 * or toByteArray returns the result.
 */
package org.zalretix.bluerose;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

public class ByteStreamWriter extends ByteArrayOutputStream 
{
	// Data writing
	
	public Vector<Byte> toVector() {
		// Copies the bytes written so far into boxed Bytes, so later writes do not change the
		// returned vector.
		Vector<Byte> buffer = new Vector<Byte>();
		byte [] aux = this.toByteArray();
		for (int i=0;i<aux.length;i++) {
			buffer.add(new Byte(aux[i]));
		}
		return buffer;
	}
	
	public void writeInteger(int n) 
	{
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(n);
		try {
			this.write(buffer.array());
		} catch (IOException e) {}
	}
	
	public void writeSize(int size) 
	{
		// Sizes 0 to 254 fit in one byte, and anything larger writes the 0xFF marker and then the
		// full int, so 300 becomes FF 2C 01 00 00. Size 255 must take the long form because a lone
		// FF is read as the marker.
		if (size < 255) {
			writeByte((byte)size);
		}
		else {
			writeByte((byte)-1);
			writeInteger(size);
		}
	}
	
	public void writeByte(byte b)
	{
		this.write(b);
	}
	
	public void writeBoolean(boolean b)
	{
		this.writeByte((byte)(b?1:0));
	}
	
	public void writeShort(short b)
	{
		ByteBuffer buffer = ByteBuffer.allocate(2);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putShort(b);
		try {
			this.write(buffer.array());
		} catch (IOException e) {}
	}
	
	public void writeLong(long b)
	{
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putLong(b);
		try {
			this.write(buffer.array());
		} catch (IOException e) {}
	}
	
	public void writeFloat(float b)
	{
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putFloat(b);
		try {
			this.write(buffer.array());
		} catch (IOException e) {}
	}

	public void writeDouble(double b)
	{
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putDouble(b);
		try {
			this.write(buffer.array());
		} catch (IOException e) {}
	}
	
	public void writeUTF8String(String b) {
		try {
			byte [] bytes = b.getBytes("UTF8");
			// The prefix is the UTF-8 byte count, not the character count, so "é" gets prefix 2
			// followed by two bytes.
			this.writeSize(bytes.length);
			this.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void writeString(String b) {
		// The character count equals the byte count because ISO-8859-1 writes one byte per char,
		// and characters above 255 are replaced by '?' so the length still holds.
		this.writeSize(b.length());
		try {
			this.write(b.getBytes("ISO-8859-1"));
		} catch (IOException e) {}
	}
	
	
	public void writeRawBytes(Vector<Byte> b) 
	{
		
		// No length prefix is written, so a reader must already know how many bytes follow;
		// writeByteSeq adds the prefix.
		for (int i=0;i<b.size();i++) {
			this.write(b.get(i).byteValue());
		}
	}
	
	public void writeByteSeq(Vector<Byte> b) 
	{
		this.writeSize(b.size());
		this.writeRawBytes(b);
	}
	
	public void writeBooleanSeq(Vector<Boolean> b) 
	{
		int size = b.size();
		this.writeSize(size);
		for (int i=0;i<size;i++) {
			this.writeBoolean(b.get(i).booleanValue());
		}
	}
	
	public void writeShortSeq(Vector<Short> b) 
	{
		int size = b.size();
		this.writeSize(size);
		for (int i=0;i<size;i++) {
			this.writeShort(b.get(i).shortValue());
		}
	}
	
	public void writeIntegerSeq(Vector<Integer> b) 
	{
		int size = b.size();
		this.writeSize(size);
		for (int i=0;i<size;i++) {
			this.writeInteger(b.get(i).intValue());
		}
	}
	
	public void writeLongSeq(Vector<Long> b) 
	{
		int size = b.size();
		this.writeSize(size);
		for (int i=0;i<size;i++) {
			this.writeLong(b.get(i).longValue());
		}
	}
	
	public void writeFloatSeq(Vector<Float> b) 
	{
		int size = b.size();
		this.writeSize(size);
		for (int i=0;i<size;i++) {
			this.writeFloat(b.get(i).floatValue());
		}
	}
	
	public void writeDoubleSeq(Vector<Double> b) 
	{
		int size = b.size();
		this.writeSize(size);
		for (int i=0;i<size;i++) {
			this.writeDouble(b.get(i).doubleValue());
		}
	}
	
	public void writeStringSeq(Vector<String> b) 
	{
		int size = b.size();
		this.writeSize(size);
		for (int i=0;i<size;i++) {
			this.writeString(b.get(i));
		}
	}

	public void writeUTF8StringSeq(Vector<String> b) 
	{
		int size = b.size();
		this.writeSize(size);
		for (int i=0;i<size;i++) {
			this.writeUTF8String(b.get(i));
		}
	}
	
	public void writeDictionary(Dictionary<String, Vector<Byte>> b) 
	{
		int size = b.size();
		this.writeSize(size);
		// Entries follow the dictionary's enumeration order, so two dictionaries with equal
		// contents may produce different bytes.
		Enumeration<String> e = b.keys();
		
		while (e.hasMoreElements()){
			String key = e.nextElement();
			Vector<Byte> value = b.get(key);
			this.writeString(key);
			this.writeByteSeq(value);
		}
	}
	
	public void writeObject(Marshallable object){
		// The object's marshall receives this writer, so whatever it writes lands after the bytes
		// already buffered.
		object.marshall(this);
	}
}
