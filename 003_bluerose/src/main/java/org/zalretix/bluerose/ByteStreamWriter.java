package org.zalretix.bluerose;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Used as buffer to write to a Byte Vector or byte array using the ICE data
 * protocol.
 */
public class ByteStreamWriter extends ByteArrayOutputStream {
    /**
     * The result is a boxed copy of everything written so far; later writes do not change it.
     */
    public Vector<Byte> toVector() {
	Vector<Byte> buffer = new Vector<Byte>();
	byte[] aux = toByteArray();
	for (int i = 0; i < aux.length; i++) {
	    buffer.add(new Byte(aux[i]));
	}
	return buffer;
    }

    /**
     * Writes an integer to the stream in little endian order
     */
    public void writeInteger(int n) {
	// A fresh 4-byte buffer per call, so array() returns exactly the 4 encoded bytes.
	ByteBuffer buffer = ByteBuffer.allocate(4);
	// set endianess
	buffer.order(ByteOrder.LITTLE_ENDIAN);
	// put the int into the buffer
	buffer.putInt(n);
	// write the bytes to the stream
	try {
	    // write(byte[]) is inherited from OutputStream and declares IOException, so the catch is
	    // needed for the call to compile.
	    write(buffer.array());
	} catch (IOException e) {
	}
    }

    /**
     * Writes a size in the stream
     * 
     * @param size
     *            size to write into the buffer
     */
    public void writeSize(int size) {
	// Sizes 0..254 take one byte; 255 is kept as the long-form marker. Every caller here passes a
	// collection size or byte length, so size is never negative.
	if (size < 255)
	    writeByte((byte) size);
	else {
	    // The byte -1 is 0xFF, which the reader takes as the long-form marker. For example 300 is
	    // written as FF 2C 01 00 00.
	    writeByte((byte) -1);
	    writeInteger(size);
	}
    }

    /**
     * Writes a byte (one byte).
     * 
     * @param b
     *            Data to write (byte)
     */
    public void writeByte(byte b) {
	// write(int) keeps only the low 8 bits of its argument.
	write(b);
    }

    /**
     * Writes a boolean value in the packet (it's enconded with one byte, 0x01
     * represents true and 0x00 represents false)
     * 
     * @param b
     *            Value to encode and write in the Byte Vector (boolean)
     */
    public void writeBoolean(boolean b) {
	// Must stay 1 for true: the reader treats only the value 1 as true.
	writeByte((byte) (b ? 1 : 0));
    }

    /**
     * Writes a short (signed, 16 bits) in little endian order
     * 
     * @param b
     *            Value to write (short)
     */
    public void writeShort(short b) {
	ByteBuffer buffer = ByteBuffer.allocate(2);
	// set endianess
	buffer.order(ByteOrder.LITTLE_ENDIAN);
	// put the short into the buffer
	buffer.putShort(b);
	// write the bytes to the stream
	try {
	    write(buffer.array());
	} catch (IOException e) {
	}
    }

    /**
     * Writes a long (signed 64 bits) in little endian order
     * 
     * @param b
     *            Value to write (long)
     */
    public void writeLong(long b) {
	ByteBuffer buffer = ByteBuffer.allocate(8);
	// set endianess
	buffer.order(ByteOrder.LITTLE_ENDIAN);
	// put the long into the buffer
	buffer.putLong(b);
	// write the bytes to the stream
	try {
	    write(buffer.array());
	} catch (IOException e) {
	}
    }

    /**
     * Writes a float (32 bits) in little endian order
     * 
     * @param b
     *            Value to write (float)
     */
    public void writeFloat(float b) {
	ByteBuffer buffer = ByteBuffer.allocate(4);
	// set endianess
	buffer.order(ByteOrder.LITTLE_ENDIAN);
	// put the float into the buffer
	buffer.putFloat(b);
	// write the bytes to the stream
	try {
	    write(buffer.array());
	} catch (IOException e) {
	}
    }

    /**
     * Writes a double (64 bits) in little endian order
     * 
     * @param b
     *            Value to write (double)
     */
    public void writeDouble(double b) {
	ByteBuffer buffer = ByteBuffer.allocate(8);
	// set endianess
	buffer.order(ByteOrder.LITTLE_ENDIAN);
	// put the double into the buffer
	buffer.putDouble(b);
	// write the bytes to the stream
	try {
	    write(buffer.array());
	} catch (IOException e) {
	}
    }

    /**
     * Writes an UTF8 String in the buffer (in this way: first the length in
     * bytes of the string encoded with a size then the characters in utf8
     * format).
     * 
     * @param b
     *            String to write
     */
    public void writeUTF8String(String b) {
	try {
	    // The size written is the UTF-8 byte length, which can exceed the character count. A
	    // failure here is printed and nothing is written.
	    byte[] bytes = b.getBytes("UTF8");
	    writeSize(bytes.length);
	    write(bytes);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Writes a normal String in the buffer (in this way: first the length of
     * the string encoded with a size then the characters).
     * 
     * @param b
     *            String to write
     */
    public void writeString(String b) {
	// One byte per character (ISO-8859-1), so the length is also the byte count.
	writeSize(b.length());
	try {
	    write(b.getBytes("ISO-8859-1"));
	} catch (IOException e) {
	}
    }

    /**
     * Writes a portion of raw data
     * 
     * @param b
     *            Data to write to the packet
     */
    public void writeRawBytes(Vector<Byte> b) {
	// No size prefix is written; the caller must frame these bytes so the reader knows where they
	// end.
	for (int i = 0; i < b.size(); i++) {
	    write(b.get(i).byteValue());
	}
    }

    /**
     * Writes a byte sequence, first writes the size in the packet and then
     * writes the data (not encoded, directly as it is passed in this call). Use
     * for serialize Ice data and write it to a packet
     * 
     * @param b
     *            Data to write (after encode with a size the data) to the packet
     *            (Byte Vector)
     */
    public void writeByteSeq(Vector<Byte> b) {
	// Size first, then the bytes, matching readByteSeq.
	writeSize(b.size());
	writeRawBytes(b);
    }

    /**
     * Writes a boolean sequence (Vector of boolean values)
     * 
     * @param b
     *            Data to write
     */
    public void writeBooleanSeq(Vector<Boolean> b) {
	int size = b.size();
	writeSize(size);
	for (int i = 0; i < size; i++) {
	    writeBoolean(b.get(i).booleanValue());
	}
    }

    /**
     * Writes a short sequence (Vector of short values)
     * 
     * @param b
     *            Data to write
     */
    public void writeShortSeq(Vector<Short> b) {
	int size = b.size();
	writeSize(size);
	for (int i = 0; i < size; i++) {
	    writeShort(b.get(i).shortValue());
	}
    }

    /**
     * Writes an integer sequence (Vector of integer values)
     * 
     * @param b
     *            Data to write
     */
    public void writeIntegerSeq(Vector<Integer> b) {
	int size = b.size();
	writeSize(size);
	for (int i = 0; i < size; i++) {
	    writeInteger(b.get(i).intValue());
	}
    }

    /**
     * Writes a long sequence (Vector of long values)
     * 
     * @param b
     *            Data to write
     */
    public void writeLongSeq(Vector<Long> b) {
	int size = b.size();
	writeSize(size);
	for (int i = 0; i < size; i++) {
	    writeLong(b.get(i).longValue());
	}
    }

    /**
     * Writes a float sequence (Vector of float values)
     * 
     * @param b
     *            Data to write
     */
    public void writeFloatSeq(Vector<Float> b) {
	int size = b.size();
	writeSize(size);
	for (int i = 0; i < size; i++) {
	    writeFloat(b.get(i).floatValue());
	}
    }

    /**
     * Writes a double sequence (Vector of double values)
     * 
     * @param b
     *            Data to write
     */
    public void writeDoubleSeq(Vector<Double> b) {
	int size = b.size();
	writeSize(size);
	for (int i = 0; i < size; i++) {
	    writeDouble(b.get(i).doubleValue());
	}
    }

    /**
     * Writes a String Sequence
     * 
     * @param b
     *            Data to write
     */
    public void writeStringSeq(Vector<String> b) {
	int size = b.size();
	writeSize(size);
	for (int i = 0; i < size; i++) {
	    writeString(b.get(i));
	}
    }

    /**
     * Writes a Dictionary. First the Dictionary size stored in a size then the
     * data encoded as pairs (key, value). Keys are written as strings and
     * values as raw bytes.
     * 
     * @param b
     *            Dictionary that will be written
     */
    public void writeDictionary(Dictionary<String, Vector<Byte>> b) {
	int size = b.size();
	writeSize(size);
	// Pairs are written in the order the Dictionary enumerates its keys, which for a Hashtable has
	// no fixed order.
	Enumeration<String> e = b.keys();
	while (e.hasMoreElements()) {
	    String key = e.nextElement();
	    Vector<Byte> value = b.get(key);
	    // Key before value, matching the order readDictionary reads each pair.
	    writeString(key);
	    writeRawBytes(value);
	}
    }

    /**
     * Marshalls (convert in a Stream of bytes) a Ice Object
     * 
     * @param object
     *            Object that will be marshalled
     * */
    public void writeObject(Marshallable object) {
	// The object writes its own fields into this same stream, so its bytes follow whatever was
	// written before.
	object.marshall(this);
    }
}
