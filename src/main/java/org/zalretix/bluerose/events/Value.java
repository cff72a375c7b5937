/*
 * Holds one typed event value as a type tag plus its bytes in the ByteStreamWriter encoding. Each
 * setter stores the tag, encodes its argument with the shared writer under mutex and keeps the
 * writer's output in rawValue; each getter decodes rawValue from its start with a new
 * ByteStreamReader and does not check the tag. equals, compareTo and compare decode both sides for
 * the tag they share, so two values are ordered by content only when their tags match. marshall
 * and unmarshall carry the tag and the encoded bytes as they are, without decoding them.
 */
package org.zalretix.bluerose.events;

import java.util.Vector;

import org.zalretix.bluerose.ByteStreamReader;
import org.zalretix.bluerose.ByteStreamWriter;
import org.zalretix.bluerose.Comparison;
import org.zalretix.bluerose.Marshallable;
import org.zalretix.bluerose.Util;

//
// Values that can be set in events
// 

/**
 * <p> Event values can be of one of the following primitive types:
 *     <ul>
 *       <li>{@link Value#BYTE_TYPE}: java::byte.</li>
 *       <li>{@link Value#SHORT_TYPE}: java::short.</li>
 *       <li>{@link Value#INTEGER_TYPE}: java::int.</li>
 *       <li>{@link Value#LONG_TYPE}: java::long.</li>
 *       <li>{@link Value#BOOLEAN_TYPE}: java::boolean.</li>
 *       <li>{@link Value#FLOAT_TYPE}: java::float.</li>
 *       <li>{@link Value#DOUBLE_TYPE}: java::double.</li>
 *       <li>{@link Value#STRING_TYPE}: java::String.</li>
 *     </ul>
 *   or they can be sequences or other values, such as: 
 *     <ul>
 *       <li>{@link Value#SEQ_BYTE_TYPE}</li>
 *       <li>{@link Value#SEQ_SHORT_TYPE}</li>
 *       <li>{@link Value#SEQ_INTEGER_TYPE}</li>
 *       <li>{@link Value#SEQ_LONG_TYPE}</li>
 *       <li>{@link Value#SEQ_BOOLEAN_TYPE}</li>
 *       <li>{@link Value#SEQ_FLOAT_TYPE}</li>
 *       <li>{@link Value#SEQ_DOUBLE_TYPE}</li>
 *       <li>{@link Value#SEQ_STRING_TYPE}</li>
 *       <li>{@link Value#OTHER_TYPE} (non-primitive value)</li>
 *       <li>{@link Value#NULL_TYPE} (NULL object value)</li>
 *     </ul> 
 * </p>
 * 
 * 
 * @see    Event
 */
public class Value implements Comparable<Value>, Marshallable {

  /** 
   * Integer that represents a java::byte value.
   */
  public static final int BYTE_TYPE = 0;
  /** 
   * Integer that represents a java::short value.
   */
  public static final int SHORT_TYPE = 1;
  /** 
   * Integer that represents a java::int value.
   */
  public static final int INTEGER_TYPE = 2;
  /** 
   * Integer that represents a java::long value.
   */
  public static final int LONG_TYPE = 3;
  /** 
   * Integer that represents a java::boolean value.
   */
  public static final int BOOLEAN_TYPE = 4;
  /** 
   * Integer that represents a java::float value.
   */
  public static final int FLOAT_TYPE = 5;
  /** 
   * Integer that represents a java::double value.
   */
  public static final int DOUBLE_TYPE = 6;
  /** 
   * Integer that represents a java::String value.
   */
  public static final int STRING_TYPE = 7;

  /**
   * Integer that represents a sequence of java::byte.
   */
  public static final int SEQ_BYTE_TYPE = 8;
  /**
   * Integer that represents a sequence of java::short.
   */
  public static final int SEQ_SHORT_TYPE = 9;
  /**
   * Integer that represents a sequence of java::int.
   */
  public static final int SEQ_INTEGER_TYPE = 10;
  /**
   * Integer that represents a sequence of java::long.
   */
  public static final int SEQ_LONG_TYPE = 11;
  /**
   * Integer that represents a sequence of java::boolean.
   */
  public static final int SEQ_BOOLEAN_TYPE = 12;
  /**
   * Integer that represents a sequence of java::float.
   */
  public static final int SEQ_FLOAT_TYPE = 13;
  /**
   * Integer that represents a sequence of java::double.
   */
  public static final int SEQ_DOUBLE_TYPE = 14;
  /**
   * Integer that represents a sequence of java::java.lang.String.
   */
  public static final int SEQ_STRING_TYPE = 15;

  /**
   * Integer that represents a non-primitive type (Marshallable).
   */
  public static final int OTHER_TYPE = 16;
  /**
   * Integer that represents a null value.
   */
  public static final int NULL_TYPE = 17;

  
  /**
   * Tag drawn from the constants above; setters and unmarshall change it, and every comparison
   * first checks that both tags match. Only the setters tie it to rawValue, so it can hold a tag
   * that the bytes do not match.
   */
  public int type;
  /**
   * Encoded bytes of the value; a setter replaces the whole vector, and getters decode it from
   * offset zero on every call.
   */
  public Vector<Byte> rawValue;

  /**
   * One writer reused by all setters of this instance, so its use must stay inside the lock on
   * mutex.
   */
  protected ByteStreamWriter writer = new ByteStreamWriter();
  /**
   * Lock object of each instance; it guards only the writer, not type or rawValue.
   */
  protected Object mutex = new Object();


  //
  // METHODS
  //

  public Value() {
    // Default value is NULL_TYPE with no bytes, so two default values are equal through the
    // raw-bytes branch of equals.
    type = NULL_TYPE;
    rawValue = new Vector<Byte>();
  }

  /**
   * Only the tag is set; rawValue stays empty until a setter or unmarshall fills it.
   */
  public Value(int valueType) {
    type = valueType;
    rawValue = new Vector<Byte>();
  }

  public void setByte(byte value) {
    // Pattern shared by every setter: the tag is set first, outside the lock, then the value is
    // encoded, its bytes taken with toVector and the writer reset so the next setter does not
    // write after these bytes.
    type = BYTE_TYPE;
    synchronized (mutex) {
      writer.writeByte(value);
      rawValue = writer.toVector();
      writer.reset();
    }
  }

  public void setInteger(int value) {
    // Example: setInteger(7) leaves type 2 and rawValue holding the writer's encoding of 7, which
    // getInteger reads back as 7.
    type = INTEGER_TYPE;
    synchronized (mutex) {
      writer.writeInteger(value);
      rawValue = writer.toVector();
      writer.reset();
    }
  }

  public void setShort(short value) {
    type = SHORT_TYPE;
    synchronized (mutex) {
      writer.writeShort(value);
      rawValue = writer.toVector();
      writer.reset();
    }
  }

  public void setLong(long value) {
    type = LONG_TYPE;
    synchronized (mutex) {
      writer.writeLong(value);
      rawValue = writer.toVector();
      writer.reset();
    }
  }

  public void setBoolean(boolean value) {
    type = BOOLEAN_TYPE;
    synchronized (mutex) {
      writer.writeBoolean(value);
      rawValue = writer.toVector();
      writer.reset();
    }
  }

  public void setFloat(float value) {
    type = FLOAT_TYPE;
    synchronized (mutex) {
      writer.writeFloat(value);
      rawValue = writer.toVector();
      writer.reset();
    }
  }

  public void setDouble(double value) {
    type = DOUBLE_TYPE;
    synchronized (mutex) {
      writer.writeDouble(value);
      rawValue = writer.toVector();
      writer.reset();
    }
  }

  public void setString(String value) {
    type = STRING_TYPE;
    synchronized (mutex) {
      writer.writeString(value);
      rawValue = writer.toVector();
      writer.reset();
    }
  }

  public void setByteSeq(Vector<Byte> value) {
    type = SEQ_BYTE_TYPE;
    synchronized (mutex) {
      // Sequences are written whole by the writer's sequence method, so they must be read back
      // with the matching read...Seq getter.
      writer.writeByteSeq(value);
      rawValue = writer.toVector();
      writer.reset();
    }
  }

  public void setIntegerSeq(Vector<Integer> value) {
    type = SEQ_INTEGER_TYPE;
    synchronized (mutex) {
      writer.writeIntegerSeq(value);
      rawValue = writer.toVector();
      writer.reset();
    }
  }

  public void setShortSeq(Vector<Short> value) {
    type = SEQ_SHORT_TYPE;
    synchronized (mutex) {
      writer.writeShortSeq(value);
      rawValue = writer.toVector();
      writer.reset();
    }
  }

  public void setLongSeq(Vector<Long> value) {
    type = SEQ_LONG_TYPE;
    synchronized (mutex) {
      writer.writeLongSeq(value);
      rawValue = writer.toVector();
      writer.reset();
    }
  }

  public void setBooleanSeq(Vector<Boolean> value) {
    type = SEQ_BOOLEAN_TYPE;
    synchronized (mutex) {
      writer.writeBooleanSeq(value);
      rawValue = writer.toVector();
      writer.reset();
    }
  }

  public void setFloatSeq(Vector<Float> value) {
    type = SEQ_FLOAT_TYPE;
    synchronized (mutex) {
      writer.writeFloatSeq(value);
      rawValue = writer.toVector();
      writer.reset();
    }
  }

  public void setDoubleSeq(Vector<Double> value) {
    type = SEQ_DOUBLE_TYPE;
    synchronized (mutex) {
      writer.writeDoubleSeq(value);
      rawValue = writer.toVector();
      writer.reset();
    }
  }

  public void setStringSeq(Vector<String> value) {
    type = SEQ_STRING_TYPE;
    synchronized (mutex) {
      writer.writeStringSeq(value);
      rawValue = writer.toVector();
      writer.reset();
    }
  }
      
  public byte getByte() {
    // A new reader per call means no read position is kept; calling a getter for a type other than
    // the tag decodes the same bytes as that other type.
    ByteStreamReader reader = new ByteStreamReader(rawValue);
    return reader.readByte();
  }

  public int getInteger() {
    ByteStreamReader reader = new ByteStreamReader(rawValue);
    return reader.readInteger();
  }

  public short getShort() {
    ByteStreamReader reader = new ByteStreamReader(rawValue);
    return reader.readShort();
  }

  public long getLong() {
    ByteStreamReader reader = new ByteStreamReader(rawValue);
    return reader.readLong();
  }

  public boolean getBoolean() {
    ByteStreamReader reader = new ByteStreamReader(rawValue);
    // No comparison method has a BOOLEAN_TYPE branch, so this is the only method here that decodes
    // it; equals compares its bytes instead.
    return reader.readBoolean();
  }

  public float getFloat() {
    ByteStreamReader reader = new ByteStreamReader(rawValue);
    return reader.readFloat();
  }

  public double getDouble() {
    ByteStreamReader reader = new ByteStreamReader(rawValue);
    return reader.readDouble();
  }

  public String getString() {
    // Strings and sequences are rebuilt from the bytes on every call, so equals and the
    // comparisons create new objects each time.
    ByteStreamReader reader = new ByteStreamReader(rawValue);
    return reader.readString();
  }

  public Vector<Byte> getByteSeq() {
    ByteStreamReader reader = new ByteStreamReader(rawValue);
    return reader.readByteSeq();
  }

  public Vector<Integer> getIntegerSeq() {
    ByteStreamReader reader = new ByteStreamReader(rawValue);
    return reader.readIntegerSeq();
  }

  public Vector<Short> getShortSeq() {
    ByteStreamReader reader = new ByteStreamReader(rawValue);
    return reader.readShortSeq();
  }

  public Vector<Long> getLongSeq() {
    ByteStreamReader reader = new ByteStreamReader(rawValue);
    return reader.readLongSeq();
  }

  public Vector<Boolean> getBooleanSeq() {
    ByteStreamReader reader = new ByteStreamReader(rawValue);
    return reader.readBooleanSeq();
  }

  public Vector<Float> getFloatSeq() {
    ByteStreamReader reader = new ByteStreamReader(rawValue);
    return reader.readFloatSeq();
  }

  public Vector<Double> getDoubleSeq() {
    ByteStreamReader reader = new ByteStreamReader(rawValue);
    return reader.readDoubleSeq();
  }

  public Vector<String> getStringSeq() {
    ByteStreamReader reader = new ByteStreamReader(rawValue);
    return reader.readStringSeq();
  }

  /**
   * Values of different types fail every comparison, NOT_EQUAL included. EQUAL and NOT_EQUAL
   * compare the encoded bytes instead of calling equals. An unrecognised comparison gives false.
   */
  public boolean compare(Comparison comp, Value value) {
    // A tag mismatch returns false before any decoding, so an INTEGER_TYPE 5 and a LONG_TYPE 5 are
    // neither EQUAL nor NOT_EQUAL.
    if (type != value.type) {
      return false;
    }

    if (comp == Comparison.EQUAL) {
      // Bytes, not decoded values, decide here, so this can disagree with equals wherever equal
      // values encode differently.
      if (rawValue.equals(value.rawValue)) {
        return true;
      } else {
        return false;
      }
    } else if (comp == Comparison.NOT_EQUAL) {
      if (rawValue.equals(value.rawValue)) {
        return false;
      } else {
        return true;
      }
    } else if (comp == Comparison.LESS) {
      // Strict tests go to the type-specific helpers, which decode both sides.
      return isLessThan(value);
    } else if (comp == Comparison.LESS_EQUAL) {
      // LESS_EQUAL and GREATER_EQUAL are negations of the strict tests, so for tags with no
      // ordering branch, such as BOOLEAN_TYPE, both give true while LESS and GREATER both give
      // false.
      return isLessEqualThan(value);
    } else if (comp == Comparison.GREATER) {
      return isGreaterThan(value);
    } else if (comp == Comparison.GREATER_EQUAL) {
      return isGreaterEqualThan(value);
    } else {
      return false;
    }
  }

  /**
   * Returns 0 when equals holds, -1 when strictly less, and 1 when strictly greater. Values of
   * different types go by their type tag, and other unordered pairs, such as two BOOLEAN_TYPE
   * values, by their encoded bytes.
   */
  public int compareTo(Value value) {
    // equals runs first so equal values give 0 before any ordering; isLessThan already gives false
    // across types, so the tag check after it decides only mixed pairs.
    if (equals(value)) {
      return 0;
    } else if (isLessThan(value)) {
      return -1;
    } else if (type != value.type) {
      // Example: an INTEGER_TYPE (2) against a STRING_TYPE (7) gives -1, whatever their contents.
      return type < value.type ? -1 : 1;
    } else if (isGreaterThan(value)) {
      return 1;
    } else {
      // Reached only for unequal same-tag pairs that neither strict test separates, such as
      // BOOLEAN_TYPE, OTHER_TYPE or NULL_TYPE values with different bytes.
      return Util.compare(rawValue, value.rawValue);
    }
  }

  /**
   * Decodes both sides with the getter for the shared tag and compares them: numbers with <,
   * strings with String.compareTo, sequences with Util.compare on the decoded vectors. Different
   * tags give false.
   */
  protected boolean isLessThan(Value value) {
    if (value.type != type) {
      return false;
    }

    // Byte and short compare as signed Java values, so byte -1 is less than byte 1.
    if (type == BYTE_TYPE) {
      if (getByte() < value.getByte()) {
	return true;
      } else {
	return false;
      }
    } else if (type == SHORT_TYPE) {
      if (getShort() < value.getShort()) {
	return true;
      } else {
	return false;
      }
    } else if (type == INTEGER_TYPE) {
      if (getInteger() < value.getInteger()) {
	return true;
      } else {
	return false;
      }
    } else if (type == LONG_TYPE) {
      if (getLong() < value.getLong()) {
	return true;
      } else {
	return false;
      }
    } else if (type == FLOAT_TYPE) {
      if (getFloat() < value.getFloat()) {
	return true;
      } else {
	return false;
      }
    } else if (type == DOUBLE_TYPE) {
      if (getDouble() < value.getDouble()) {
	return true;
      } else {
	return false;
      }
    } else if (type == STRING_TYPE) {
      // String.compareTo orders by char values, so "Z" is less than "a".
      if (getString().compareTo(value.getString()) < 0) {
	return true;
      } else {
	return false;
      }
    } else if (type == SEQ_BYTE_TYPE) {
      // Sequences are decoded in full before comparing, so the cost grows with their length.
      if (Util.compare(getByteSeq(), value.getByteSeq()) < 0) {
	return true;
      } else {
	return false;
      }
    } else if (type == SEQ_SHORT_TYPE) {
      if (Util.compare(getShortSeq(), value.getShortSeq()) < 0) {
	return true;
      } else {
	return false;
      }
    } else if (type == SEQ_INTEGER_TYPE) {
      if (Util.compare(getIntegerSeq(), value.getIntegerSeq()) < 0) {
	return true;
      } else {
	return false;
      }
    } else if (type == SEQ_LONG_TYPE) {
      if (Util.compare(getLongSeq(), value.getLongSeq()) < 0) {
	return true;
      } else {
	return false;
      }
    } else if (type == SEQ_FLOAT_TYPE) {
      if (Util.compare(getFloatSeq(), value.getFloatSeq()) < 0) {
	return true;
      } else {
	return false;
      }
    } else if (type == SEQ_DOUBLE_TYPE) {
      if (Util.compare(getDoubleSeq(), value.getDoubleSeq()) < 0) {
	return true;
      } else {
	return false;
      }
    } else if (type == SEQ_STRING_TYPE) {
      if (Util.compare(getStringSeq(), value.getStringSeq()) < 0) {
	return true;
      } else {
	return false;
      }
    } else {
      // remaining types are not less than others
      return false;
    }
  }

  /**
   * Mirror of isLessThan using > and a positive Util.compare result; the same tags fall through to
   * false.
   */
  protected boolean isGreaterThan(Value value) {
    if (type != value.type) {
      return false;
    }

    if (type == BYTE_TYPE) {
      if (getByte() > value.getByte()) {
	return true;
      } else {
	return false;
      }
    } else if (type == SHORT_TYPE) {
      if (getShort() > value.getShort()) {
	return true;
      } else {
	return false;
      }
    } else if (type == INTEGER_TYPE) {
      if (getInteger() > value.getInteger()) {
	return true;
      } else {
	return false;
      }
    } else if (type == LONG_TYPE) {
      if (getLong() > value.getLong()) {
	return true;
      } else {
	return false;
      }
    } else if (type == FLOAT_TYPE) {
      if (getFloat() > value.getFloat()) {
	return true;
      } else {
	return false;
      }
    } else if (type == DOUBLE_TYPE) {
      if (getDouble() > value.getDouble()) {
	return true;
      } else {
	return false;
      }
    } else if (type == STRING_TYPE) {
      if (getString().compareTo(value.getString()) > 0) {
	return true;
      } else {
	return false;
      }
    } else if (type == SEQ_BYTE_TYPE) {
      if (Util.compare(getByteSeq(), value.getByteSeq()) > 0) {
	return true;
      } else {
	return false;
      }
    } else if (type == SEQ_SHORT_TYPE) {
      if (Util.compare(getShortSeq(), value.getShortSeq()) > 0) {
	return true;
      } else {
	return false;
      }
    } else if (type == SEQ_INTEGER_TYPE) {
      if (Util.compare(getIntegerSeq(), value.getIntegerSeq()) > 0) {
	return true;
      } else {
	return false;
      }
    } else if (type == SEQ_LONG_TYPE) {
      if (Util.compare(getLongSeq(), value.getLongSeq()) > 0) {
	return true;
      } else {
	return false;
      }
    } else if (type == SEQ_FLOAT_TYPE) {
      if (Util.compare(getFloatSeq(), value.getFloatSeq()) > 0) {
	return true;
      } else {
	return false;
      }
    } else if (type == SEQ_DOUBLE_TYPE) {
      if (Util.compare(getDoubleSeq(), value.getDoubleSeq()) > 0) {
	return true;
      } else {
	return false;
      }
    } else if (type == SEQ_STRING_TYPE) {
      if (Util.compare(getStringSeq(), value.getStringSeq()) > 0) {
	return true;
      } else {
	return false;
      }
    } else {
      // remaining types are not greater than others
      return false;
    }
  }

  @Override
  public boolean equals(Object obj) {
    // The argument is cast and its field read with no guard, so it must be a non-null Value.
    Value value = (Value)obj;
    if (value.type != type) {
      return false;
    }

    // Each tagged branch decodes both sides and compares values rather than bytes: primitives with
    // ==, strings and sequences with equals.
    if (type == BYTE_TYPE) {
      if (getByte() == value.getByte()) {
	return true;
      } else {
	return false;
      }
    } else if (type == SHORT_TYPE) {
      if (getShort() == value.getShort()) {
	return true;
      } else {
	return false;
      }
    } else if (type == INTEGER_TYPE) {
      if (getInteger() == value.getInteger()) {
	return true;
      } else {
	return false;
      }
    } else if (type == LONG_TYPE) {
      if (getLong() == value.getLong()) {
	return true;
      } else {
	return false;
      }
    } else if (type == FLOAT_TYPE) {
      if (getFloat() == value.getFloat()) {
	return true;
      } else {
	return false;
      }
    } else if (type == DOUBLE_TYPE) {
      if (getDouble() == value.getDouble()) {
	return true;
      } else {
	return false;
      }
    } else if (type == STRING_TYPE) {
      return getString().equals(value.getString());
    } else if (type == SEQ_BYTE_TYPE) {
      // Vector.equals needs the same length and pairwise equal elements.
      return getByteSeq().equals(value.getByteSeq());
    } else if (type == SEQ_SHORT_TYPE) {
      return getShortSeq().equals(value.getShortSeq());
    } else if (type == SEQ_INTEGER_TYPE) {
      return getIntegerSeq().equals(value.getIntegerSeq());
    } else if (type == SEQ_LONG_TYPE) {
      return getLongSeq().equals(value.getLongSeq());
    } else if (type == SEQ_FLOAT_TYPE) {
      return getFloatSeq().equals(value.getFloatSeq());
    } else if (type == SEQ_DOUBLE_TYPE) {
      return getDoubleSeq().equals(value.getDoubleSeq());
    } else if (type == SEQ_STRING_TYPE) {
      return getStringSeq().equals(value.getStringSeq());
    } else {
      // remaining types are equal when their encoded bytes are
      return rawValue.equals(value.rawValue);
    }
  }

  @Override
  public int hashCode() {
    // Equal values have equal bytes, but for float and double zero, whose sign equals ignores.
    return 31 * type + (type == FLOAT_TYPE || type == DOUBLE_TYPE ? 0 : rawValue.hashCode());
  }

  protected boolean isLessEqualThan(Value value) {
    // Also true for two values of different tags, though compare has already returned false before
    // reaching it.
    return !isGreaterThan(value);
  }

  protected boolean isGreaterEqualThan(Value value) {
    // Negation of isLessThan, with the same true result for unordered tags.
    return !isLessThan(value);
  }

  public void marshall(ByteStreamWriter writer) {
    // The tag goes first as a size and the bytes follow as a byte sequence; unmarshall reads them
    // back in that order.
    writer.writeSize(type);
    writer.writeByteSeq(rawValue);
  }

  public void unmarshall(ByteStreamReader reader) {
    // Both fields are replaced; the tag is taken as read, with no check against the constants, and
    // rawValue stays encoded.
    type = reader.readSize();
    rawValue = reader.readByteSeq();
  }

  @Override
  public String toString() {
    // Each tag with a branch here prints its decoded value; BOOLEAN_TYPE, OTHER_TYPE, NULL_TYPE
    // and any unknown tag print the raw byte vector instead.
    if (type == BYTE_TYPE) 
      return ""+getByte();
    else if (type == SHORT_TYPE) 
      return ""+getShort();
    else if (type == INTEGER_TYPE)
      return ""+getInteger();
    else if (type == LONG_TYPE)
      return ""+getLong();
    else if (type == FLOAT_TYPE)
      return ""+getFloat();
    else if (type == DOUBLE_TYPE)
      return ""+getDouble();
    else if (type == STRING_TYPE)
      return getString();
    else if (type == SEQ_BYTE_TYPE)
      return getByteSeq().toString();
    else if (type == SEQ_SHORT_TYPE)
      return getShortSeq().toString();
    else if (type == SEQ_INTEGER_TYPE)
      return getIntegerSeq().toString();
    else if (type == SEQ_LONG_TYPE)
      return getLongSeq().toString();
    else if (type == SEQ_FLOAT_TYPE)
      return getFloatSeq().toString();
    else if (type == SEQ_DOUBLE_TYPE)
      return getDoubleSeq().toString();
    else if (type == SEQ_STRING_TYPE)
      return getStringSeq().toString();
    else
      return rawValue.toString();
  }

}
