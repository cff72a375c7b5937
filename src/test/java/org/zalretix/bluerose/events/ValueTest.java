/*
 * Covers Value as a tagged holder of one scalar or sequence: each setter with its getter, the type
 * tag it sets, compare and compareTo across types and sequences, equality with hashing, the byte
 * round trip and toString. The integer, integers and bool helpers are shared with the other event
 * tests.
 */
package org.zalretix.bluerose.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.junit.Test;
import org.zalretix.bluerose.ByteStreamReader;
import org.zalretix.bluerose.ByteStreamWriter;
import org.zalretix.bluerose.Comparison;

public class ValueTest
{
	static Value integer(int n)
	{
		Value value = new Value();
		value.setInteger(n);
		return value;
	}
	
	/**
	 * Integer sequence value from the listed elements, in order.
	 */
	static Value integers(Integer... n)
	{
		Value value = new Value();
		value.setIntegerSeq(new Vector<Integer>(Arrays.asList(n)));
		return value;
	}
	
	static Value bool(boolean b)
	{
		Value value = new Value();
		value.setBoolean(b);
		return value;
	}
	
	@Test
	public void eachKindReadsBack()
	{
		// One Value runs through every setter in turn, so each setter must replace the previous
		// kind and tag.
		Value value = new Value();
		value.setByte((byte)-1);
		assertEquals(-1, value.getByte());
		value.setShort((short)-300);
		assertEquals(-300, value.getShort());
		assertEquals(Value.SHORT_TYPE, value.type);
		value.setInteger(70000);
		assertEquals(70000, value.getInteger());
		// -1L << 35 is -34359738368, outside int range, so a long cut to 32 bits would not read
		// back equal.
		value.setLong(-1L << 35);
		assertEquals(-1L << 35, value.getLong());
		value.setBoolean(true);
		assertTrue(value.getBoolean());
		value.setFloat(2.5f);
		assertEquals(2.5f, value.getFloat(), 0);
		value.setDouble(0.125);
		assertEquals(0.125, value.getDouble(), 0);
		value.setString("text");
		assertEquals("text", value.getString());
		assertEquals(Value.STRING_TYPE, value.type);
		value.setByteSeq(new Vector<Byte>(Arrays.asList((byte)1, (byte)2)));
		assertEquals(Arrays.asList((byte)1, (byte)2), value.getByteSeq());
		value.setShortSeq(new Vector<Short>(Arrays.asList((short)3)));
		assertEquals(Arrays.asList((short)3), value.getShortSeq());
		value.setIntegerSeq(new Vector<Integer>(Arrays.asList(4, 5)));
		assertEquals(Arrays.asList(4, 5), value.getIntegerSeq());
		value.setLongSeq(new Vector<Long>(Arrays.asList(6L)));
		assertEquals(Arrays.asList(6L), value.getLongSeq());
		value.setBooleanSeq(new Vector<Boolean>(Arrays.asList(false, true)));
		assertEquals(Arrays.asList(false, true), value.getBooleanSeq());
		value.setFloatSeq(new Vector<Float>(Arrays.asList(7.5f)));
		assertEquals(Arrays.asList(7.5f), value.getFloatSeq());
		value.setDoubleSeq(new Vector<Double>(Arrays.asList(8.5)));
		assertEquals(Arrays.asList(8.5), value.getDoubleSeq());
		value.setStringSeq(new Vector<String>(Arrays.asList("a", "b")));
		assertEquals(Arrays.asList("a", "b"), value.getStringSeq());
		assertEquals(Value.SEQ_STRING_TYPE, value.type);
	}
	
	@Test
	public void compareWithEachComparison()
	{
		Value one = integer(1), two = integer(2);
		assertTrue(one.compare(Comparison.EQUAL, integer(1)));
		assertFalse(one.compare(Comparison.EQUAL, two));
		assertTrue(one.compare(Comparison.NOT_EQUAL, two));
		assertFalse(one.compare(Comparison.NOT_EQUAL, integer(1)));
		assertTrue(one.compare(Comparison.LESS, two));
		assertFalse(two.compare(Comparison.LESS, one));
		assertTrue(one.compare(Comparison.LESS_EQUAL, integer(1)));
		assertFalse(two.compare(Comparison.LESS_EQUAL, one));
		assertTrue(two.compare(Comparison.GREATER, one));
		assertFalse(one.compare(Comparison.GREATER, integer(1)));
		assertTrue(one.compare(Comparison.GREATER_EQUAL, integer(1)));
		assertFalse(one.compare(Comparison.GREATER_EQUAL, two));
	}
	
	@Test
	public void sequencesCompareElementByElementThenByLength()
	{
		// Sequences compare by the first differing element: 2 < 3.
		assertTrue(integers(1, 2).compare(Comparison.LESS, integers(1, 3)));
		// [1, 2] is a prefix of [1, 2, 0], and the shorter sequence orders first.
		assertTrue(integers(1, 2).compare(Comparison.LESS, integers(1, 2, 0)));
		// [2] > [1, 9]: the first element decides before length does.
		assertTrue(integers(2).compare(Comparison.GREATER, integers(1, 9)));
		assertFalse(integers(1, 2).compare(Comparison.GREATER, integers(1, 2)));
		assertEquals(0, integers(1, 2).compareTo(integers(1, 2)));
		// compareTo gives -1 here, the prefix again ordering first.
		assertEquals(-1, integers(1).compareTo(integers(1, 2)));
	}
	
	@Test
	public void differentTypesAndUnorderedTypesDoNotOrder()
	{
		Value longOne = new Value();
		longOne.setLong(1);
		// An integer 1 and a long 1 differ in type, so every comparison, EQUAL and NOT_EQUAL
		// included, returns false.
		for (Comparison comp : Comparison.values())
			assertFalse(comp.name(), integer(1).compare(comp, longOne));
		
		Value no = bool(false), yes = bool(true);
		// Between booleans, LESS and GREATER return false here even where false precedes true,
		// while true <= false and false >= true return true.
		assertFalse(no.compare(Comparison.LESS, yes));
		assertFalse(yes.compare(Comparison.GREATER, no));
		assertTrue(yes.compare(Comparison.LESS_EQUAL, no));
		assertTrue(no.compare(Comparison.GREATER_EQUAL, yes));
		assertTrue(no.compare(Comparison.NOT_EQUAL, yes));
		// compareTo still orders them: false before true, and the integer before the long.
		assertEquals(-1, no.compareTo(yes));
		assertEquals(1, yes.compareTo(no));
		assertEquals(-1, integer(1).compareTo(longOne));
		assertEquals(1, longOne.compareTo(integer(1)));
	}
	
	@Test
	public void equalValuesAreEqualAndHashAlike()
	{
		Value yes = bool(true);
		assertEquals(yes, yes);
		assertEquals(bool(true), yes);
		assertEquals(0, bool(true).compareTo(yes));
		// Two equal integers collapse into one set element, so equal values share a hash code.
		assertEquals(new HashSet<Value>(Arrays.asList(integer(1))), new HashSet<Value>(Arrays.asList(integer(1), integer(1))));
	}
	
	@Test
	public void marshallRoundTrip()
	{
		Value value = new Value();
		value.setDoubleSeq(new Vector<Double>(Arrays.asList(1.0, -2.0)));
		ByteStreamWriter writer = new ByteStreamWriter();
		value.marshall(writer);
		Value read = new Value();
		read.unmarshall(new ByteStreamReader(writer.toVector()));
		assertEquals(Value.SEQ_DOUBLE_TYPE, read.type);
		// Besides the tag, the stored bytes match exactly, and so does equals.
		assertEquals(value.rawValue, read.rawValue);
		assertEquals(value, read);
	}
	
	@Test
	public void toStringDecodesByType()
	{
		assertEquals("42", integer(42).toString());
		assertEquals("[1, 2]", integers(1, 2).toString());
		Value text = new Value();
		text.setString("hi");
		assertEquals("hi", text.toString());
		// A boolean prints as a one-element list and an unset Value as an empty list.
		assertEquals("[1]", bool(true).toString());
		assertEquals("[]", new Value().toString());
	}
}
