package org.zalretix.bluerose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.zalretix.bluerose.events.Value;

public class ByteStreamTest
{
	@Test
	public void primitivesReadBack()
	{
		ByteStreamWriter writer = new ByteStreamWriter();
		writer.writeByte((byte)-5);
		writer.writeBoolean(true);
		writer.writeBoolean(false);
		writer.writeShort((short)0x1234);
		writer.writeInteger(-70000);
		writer.writeLong(1L << 40);
		writer.writeFloat(1.5f);
		writer.writeDouble(-2.25);
		assertArrayEquals(new byte[] {0x34, 0x12}, Arrays.copyOfRange(writer.toByteArray(), 3, 5));
		
		ByteStreamReader reader = new ByteStreamReader(writer.toVector());
		assertEquals(-5, reader.readByte());
		assertTrue(reader.readBoolean());
		assertFalse(reader.readBoolean());
		assertEquals(0x1234, reader.readShort());
		assertEquals(-70000, reader.readInteger());
		assertEquals(1L << 40, reader.readLong());
		assertEquals(1.5f, reader.readFloat(), 0);
		assertEquals(-2.25, reader.readDouble(), 0);
		assertEquals(0, reader.available());
	}
	
	@Test
	public void sizesBelow255TakeOneByteAndFrom255TheLongForm()
	{
		ByteStreamWriter writer = new ByteStreamWriter();
		writer.writeSize(254);
		writer.writeSize(255);
		writer.writeSize(300);
		assertArrayEquals(new byte[] {(byte)254, -1, -1, 0, 0, 0, -1, 0x2C, 0x01, 0, 0}, writer.toByteArray());
		
		ByteStreamReader reader = new ByteStreamReader(writer.toByteArray());
		assertEquals(254, reader.readSize());
		assertEquals(255, reader.readSize());
		assertEquals(300, reader.readSize());
		assertEquals(0, reader.readSize());
	}
	
	@Test
	public void stringsAndTheirSequencesReadBack()
	{
		ByteStreamWriter writer = new ByteStreamWriter();
		writer.writeString("plain");
		writer.writeString("M\u00e1laga");
		writer.writeUTF8String("h\u00e9llo \u20ac");
		writer.writeStringSeq(new Vector<String>(Arrays.asList("a", "bc")));
		writer.writeUTF8StringSeq(new Vector<String>(Arrays.asList("\u00e9", "\u00fc\u00fc")));
		
		ByteStreamReader reader = new ByteStreamReader(writer.toVector());
		assertEquals("plain", reader.readString());
		assertEquals("M\u00e1laga", reader.readString());
		assertEquals("h\u00e9llo \u20ac", reader.readUTF8String());
		assertEquals(Arrays.asList("a", "bc"), reader.readStringSeq());
		assertEquals(Arrays.asList("\u00e9", "\u00fc\u00fc"), reader.readUTF8StringSeq());
		assertEquals(0, reader.available());
	}
	
	@Test
	public void otherSequencesReadBack()
	{
		Vector<Byte> bytes = new Vector<Byte>();
		for (int i=0;i<300;i++)
			bytes.add((byte)i);
		ByteStreamWriter writer = new ByteStreamWriter();
		writer.writeByteSeq(bytes);
		writer.writeBooleanSeq(new Vector<Boolean>(Arrays.asList(true, false)));
		writer.writeShortSeq(new Vector<Short>(Arrays.asList((short)1, (short)-2)));
		writer.writeIntegerSeq(new Vector<Integer>(Arrays.asList(3, -4)));
		writer.writeLongSeq(new Vector<Long>(Arrays.asList(5L, -6L)));
		writer.writeFloatSeq(new Vector<Float>(Arrays.asList(0.5f)));
		writer.writeDoubleSeq(new Vector<Double>(Arrays.asList(0.25, 8.0)));
		
		ByteStreamReader reader = new ByteStreamReader(writer.toVector());
		assertEquals(bytes, reader.readByteSeq());
		assertEquals(Arrays.asList(true, false), reader.readBooleanSeq());
		assertEquals(Arrays.asList((short)1, (short)-2), reader.readShortSeq());
		assertEquals(Arrays.asList(3, -4), reader.readIntegerSeq());
		assertEquals(Arrays.asList(5L, -6L), reader.readLongSeq());
		assertEquals(Arrays.asList(0.5f), reader.readFloatSeq());
		assertEquals(Arrays.asList(0.25, 8.0), reader.readDoubleSeq());
		assertEquals(0, reader.available());
	}
	
	@Test
	public void dictionaryAndObjectReadBack()
	{
		Dictionary<String, Vector<Byte>> dictionary = new Hashtable<String, Vector<Byte>>();
		dictionary.put("one", new Vector<Byte>(Arrays.asList((byte)1)));
		dictionary.put("none", new Vector<Byte>());
		Value value = new Value();
		value.setString("object");
		ByteStreamWriter writer = new ByteStreamWriter();
		writer.writeDictionary(dictionary);
		writer.writeObject(value);
		
		ByteStreamReader reader = new ByteStreamReader(writer.toVector());
		assertEquals(dictionary, reader.readDictionary());
		Value read = new Value();
		read.unmarshall(reader);
		assertEquals(value, read);
		assertEquals(0, reader.available());
	}
	
	@Test
	public void countLargerThanTheBytesLeftReadsOnlyWhatIsThere()
	{
		ByteStreamWriter writer = new ByteStreamWriter();
		writer.writeSize(1000);
		writer.writeByte((byte)7);
		writer.writeByte((byte)8);
		assertEquals(Arrays.asList((byte)7, (byte)8), new ByteStreamReader(writer.toVector()).readByteSeq());
		assertEquals("\u0007\u0008", new ByteStreamReader(writer.toVector()).readString());
	}
}
