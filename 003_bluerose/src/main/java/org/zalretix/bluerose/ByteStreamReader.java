package org.zalretix.bluerose;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Used as buffer to read from a Byte Vector or byte array using the ICE data
 * protocol. Warning: all the read operations consume the read portion of the
 * data.
 */
public class ByteStreamReader extends ByteArrayInputStream {
    /**
     * Builds a new ICE Data reader in a byte array
     * 
     * @param packet
     *            Data buffer to decode
     */
    public ByteStreamReader(byte[] packet) {
	// The array is used as given; the inherited read methods advance a shared position, so every
	// read consumes data.
	super(packet);
    }

    /**
     * Builds a new ICE Data buffer reader in a Byte Vector
     * 
     * @param packet
     *            Data buffer (Byte Vector) to decode
     */
    public ByteStreamReader(Vector<Byte> packet) {
	// The Vector is converted to an array once here, so later changes to the Vector do not reach
	// this reader.
	super(Util.convertByteVectorToArray(packet));
    }

    /**
     * Reads all the data in the buffer till it's totally consumed
     * 
     * @return Vector with all the data (raw) readed
     */
    public Vector<Byte> readToEnd() {
	Vector<Byte> bytes = new Vector<Byte>();
	// available() is the count of unread bytes, so the loop stops exactly at the end and never
	// reads the -1 end marker.
	while (available() > 0) {
	    bytes.add(new Byte(readByte()));
	}
	return bytes;
    }

    /**
     * Reads a Size value using the ICE definition. These vales can have to
     * formats:
     * <ol>
     * <li>If the value contained in the first byte is 255 then the size is
     * encoded in 4 bytes in little endian order.</li>
     * <li>In other case the size is encoded in one byte and the first byte
     * contains it.</li>
     * </ol>
     * 
     * @return Size value
     */
    public int readSize() {
	// read() gives 0..255 or -1 at the end of the buffer, so the 255 test below sees the unsigned
	// byte value.
	int size = read();
	// 255 marks the long form: the next 4 bytes hold the size in little endian. For example FF 2C
	// 01 00 00 gives 300, if at least 300 bytes remain.
	if (size == 255)
	    return boundedSize(readInteger());
	else if (size == -1)
	    return 0;
	else
	    return size;
    }

    /**
     * Limits a size to the number of bytes left in the buffer, as every
     * element that a size counts takes at least one byte.
     * 
     * @param size
     *            Size value read from the buffer
     * @return Size value between 0 and the number of available bytes
     */
    private int boundedSize(int size) {
	// A long-form size with the top bit set reads as negative and becomes 0, so sequence loops run
	// no times.
	if (size < 0)
	    return 0;
	// Only the long form is bounded this way; a one-byte size of up to 254 is returned as read.
	return Math.min(size, available());
    }

    /**
     * Reads a byte (8 bits) from the stream
     * 
     * @return Data (1 byte) in a byte
     */
    public byte readByte() {
	// At the end of the buffer read() gives -1, which this cast turns into the byte value -1.
	return (byte) read();
    }

    /**
     * Reads a boolean value (it's encoded with 1 byte, 0x1 for true and 0x0
     * for false)
     * 
     * @return Decoded value (boolean)
     */
    public boolean readBoolean() {
	int b = read();
	// Only the value 1 is true; 0, any other byte and the end of the buffer (-1) all give false.
	return b == 1;
    }

    /**
     * Reads a signed short (16 bits) from the connection in little endian
     * style (i.e. swapped bytes)
     * 
     * @return Data converted from little endian notation (short)
     */
    public short readShort() {
	byte[] buffer = new byte[2];
	try {
	    // read(byte[]) is inherited from InputStream and declares IOException, so the catch is
	    // needed for the call to compile. If fewer than 2 bytes remain, the missing bytes stay 0.
	    read(buffer);
	} catch (IOException e) {
	}
	ByteBuffer buf = ByteBuffer.wrap(buffer);
	// Order must be set before getShort; ByteBuffer defaults to big endian and would swap the
	// bytes.
	buf.order(ByteOrder.LITTLE_ENDIAN);
	return buf.getShort();
    }

    /**
     * Reads a signed integer (32 bits) from the connection in little endian
     * style (i.e. swapped bytes)
     * 
     * @return Data converted from little endian notation (integer)
     */
    public int readInteger() {
	byte[] buffer = new byte[4];
	try {
	    // If fewer than 4 bytes remain, the missing high-order bytes stay 0; the catch only
	    // satisfies the inherited IOException declaration.
	    read(buffer);
	} catch (IOException e) {
	}
	ByteBuffer buf = ByteBuffer.wrap(buffer);
	buf.order(ByteOrder.LITTLE_ENDIAN);
	return buf.getInt();
    }

    /**
     * Reads a signed long (64 bits) from the connection in little endian style
     * (i.e. swapped bytes)
     * 
     * @return Data converted from little endian notation (long)
     */
    public long readLong() {
	byte[] buffer = new byte[8];
	try {
	    // If fewer than 8 bytes remain, the missing bytes stay 0.
	    read(buffer);
	} catch (IOException e) {
	}
	ByteBuffer buf = ByteBuffer.wrap(buffer);
	buf.order(ByteOrder.LITTLE_ENDIAN);
	return buf.getLong();
    }

    /**
     * Reads a float (32 bits) from the connection in little endian style (i.e.
     * swapped bytes)
     * 
     * @return Data converted from little endian notation (float)
     */
    public float readFloat() {
	byte[] buffer = new byte[4];
	try {
	    // The 4 bytes are read as IEEE bits in little endian; missing trailing bytes stay 0.
	    read(buffer);
	} catch (IOException e) {
	}
	ByteBuffer buf = ByteBuffer.wrap(buffer);
	buf.order(ByteOrder.LITTLE_ENDIAN);
	return buf.getFloat();
    }

    /**
     * Reads a double (64 bits) from the connection in little endian style (i.e.
     * swapped bytes)
     * 
     * @return Data converted from little endian notation (double)
     */
    public double readDouble() {
	byte[] buffer = new byte[8];
	try {
	    // The 8 bytes are read as IEEE bits in little endian; missing trailing bytes stay 0.
	    read(buffer);
	} catch (IOException e) {
	}
	ByteBuffer buf = ByteBuffer.wrap(buffer);
	buf.order(ByteOrder.LITTLE_ENDIAN);
	return buf.getDouble();
    }

    /**
     * Reads an UTF8 String from the connection. The string will be encoded this
     * way:
     * <ol>
     * <li>First a Size value indicating the length of the string in bytes</li>
     * <li>The characters in UTF8 encoding</li>
     * </ol>
     * 
     * @return String readed from the connection
     */
    public String readUTF8String() {
	// The size counts bytes, not characters: "é" takes 2 bytes in UTF-8.
	int size = readSize();
	byte[] buffer = new byte[size];
	try {
	    read(buffer);
	    return new String(buffer, "UTF8");
	} catch (IOException e) {
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return "";
    }

    /**
     * Reads a normal String from the connection. The string will be encoded
     * this way:
     * <ol>
     * <li>First a Size value indicating the length of the string</li>
     * <li>One byte per character</li>
     * </ol>
     * 
     * @return String readed from the connection
     */
    public String readString() {
	// The size is both the byte count and the length of the result, since each byte becomes one
	// char.
	int size = readSize();
	byte[] buffer = new byte[size];
	try {
	    read(buffer);
	} catch (IOException e) {
	    return "";
	}
	String str = "";
	for (int i = 0; i < buffer.length; i++)
	    str += (char) (buffer[i] & 0xFF);
	return str;
    }

    /**
     * Reads a sequence of bytes from the Ice connection. The sequence will be
     * encoded this way:
     * <ol>
     * <li>Size value indicating the number of elements of the sequence</li>
     * <li>Serialized data (see formats for the type of the data)</li>
     * </ol>
     * The elements of the sequence will be one byte per element.
     * 
     * @return List of readed values (bytes), each one in a vector item
     */
    public Vector<Byte> readByteSeq() {
	int size = readSize();
	Vector<Byte> res = new Vector<Byte>();
	for (int i = 0; i < size; i++) {
	    res.add(new Byte(readByte()));
	}
	return res;
    }

    /**
     * Reads a sequence of booleans from the Ice connection. The sequence will
     * be encoded this way:
     * <ol>
     * <li>Size value indicating the number of elements of the sequence</li>
     * <li>Serialized data (see formats for the type of the data)</li>
     * </ol>
     * The elements of the sequence will be encoded with one byte per element.
     * 
     * @return List of readed values (booleans), each one in a vector item
     */
    public Vector<Boolean> readBooleanSeq() {
	int size = readSize();
	Vector<Boolean> res = new Vector<Boolean>();
	for (int i = 0; i < size; i++) {
	    res.add(new Boolean(readBoolean()));
	}
	return res;
    }

    /**
     * Reads a sequence of shorts from the Ice connection. The sequence will be
     * encoded this way:
     * <ol>
     * <li>Size value indicating the number of elements of the sequence</li>
     * <li>Serialized data (see formats for the type of the data)</li>
     * </ol>
     * The elements of the sequence will be encoded with two byte per element in
     * little endian order.
     * 
     * @return List of readed values (shorts), each one in a vector item
     */
    public Vector<Short> readShortSeq() {
	int size = readSize();
	Vector<Short> res = new Vector<Short>();
	for (int i = 0; i < size; i++) {
	    res.add(new Short(readShort()));
	}
	return res;
    }

    /**
     * Reads a sequence of integers from the Ice connection. The sequence will
     * be encoded this way:
     * <ol>
     * <li>Size value indicating the number of elements of the sequence</li>
     * <li>Serialized data (see formats for the type of the data)</li>
     * </ol>
     * The elements of the sequence will be encoded with 4 byte per element in
     * little endian order.
     * 
     * @return List of readed values (integers), each one in a vector item
     */
    public Vector<Integer> readIntegerSeq() {
	int size = readSize();
	Vector<Integer> res = new Vector<Integer>();
	for (int i = 0; i < size; i++) {
	    res.add(new Integer(readInteger()));
	}
	return res;
    }

    /**
     * Reads a sequence of longs from the Ice connection. The sequence will be
     * encoded this way:
     * <ol>
     * <li>Size value indicating the number of elements of the sequence</li>
     * <li>Serialized data (see formats for the type of the data)</li>
     * </ol>
     * The elements of the sequence will be encoded with 8 byte per element in
     * little endian order.
     * 
     * @return List of readed values (longs), each one in a vector item
     */
    public Vector<Long> readLongSeq() {
	int size = readSize();
	Vector<Long> res = new Vector<Long>();
	for (int i = 0; i < size; i++) {
	    res.add(new Long(readLong()));
	}
	return res;
    }

    /**
     * Reads a sequence of floats from the Ice connection. The sequence will be
     * encoded this way:
     * <ol>
     * <li>Size value indicating the number of elements of the sequence</li>
     * <li>Serialized data (see formats for the type of the data)</li>
     * </ol>
     * The elements of the sequence will be encoded with 4 byte per element in
     * little endian order (in the IEEE float format).
     * 
     * @return List of readed values (floats), each one in a vector item
     */
    public Vector<Float> readFloatSeq() {
	int size = readSize();
	Vector<Float> res = new Vector<Float>();
	for (int i = 0; i < size; i++) {
	    res.add(new Float(readFloat()));
	}
	return res;
    }

    /**
     * Reads a sequence of doubles from the Ice connection. The sequence will be
     * encoded this way:
     * <ol>
     * <li>Size value indicating the number of elements of the sequence</li>
     * <li>Serialized data (see formats for the type of the data)</li>
     * </ol>
     * The elements of the sequence will be encoded with 8 byte per element in
     * little endian order (in the IEEE double format).
     * 
     * @return List of readed values (doubles), each one in a vector item
     */
    public Vector<Double> readDoubleSeq() {
	int size = readSize();
	Vector<Double> res = new Vector<Double>();
	for (int i = 0; i < size; i++) {
	    res.add(new Double(readDouble()));
	}
	return res;
    }

    /**
     * Reads a sequence of strings from the Ice connection. The sequence will be
     * encoded this way:
     * <ol>
     * <li>Size value indicating the number of elements of the sequence</li>
     * <li>Serialized data (see formats for the type of the data)</li>
     * </ol>
     * Each string is read as a normal String (one byte per character).
     * 
     * @return List of readed values (strings), each one in a vector item
     */
    public Vector<String> readStringSeq() {
	int size = readSize();
	Vector<String> res = new Vector<String>();
	for (int i = 0; i < size; i++) {
	    res.add(readString());
	}
	return res;
    }

    /**
     * Reads a dictionary from the Ice connection. It's encoded in this way:
     * <ol>
     * <li>Size value indicating the number of elements of the dictionary</li>
     * <li>Serialized data (see formats for the type of the data)</li>
     * </ol>
     * The elements of the dictionary will be encoded as a pair: key => value
     * (the key is a string and the value a byte sequence).
     * 
     * @return Dictionary with the readed pairs
     */
    public Dictionary<String, Vector<Byte>> readDictionary() {
	// In a Hashtable a repeated key replaces the earlier value, and the original key order is not
	// kept.
	Dictionary<String, Vector<Byte>> res = new Hashtable<String, Vector<Byte>>();
	int size = readSize();
	for (int i = 0; i < size; i++) {
	    // Each pair is read key first, then value; changing this order breaks decoding of every
	    // later pair.
	    String key = readString();
	    Vector<Byte> value = readByteSeq();
	    res.put(key, value);
	}
	return res;
    }
}
