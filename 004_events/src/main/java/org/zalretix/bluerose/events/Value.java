package org.zalretix.bluerose.events;

import java.util.Vector;

import org.zalretix.bluerose.ByteStreamReader;
import org.zalretix.bluerose.ByteStreamWriter;
import org.zalretix.bluerose.Comparison;
import org.zalretix.bluerose.Marshallable;
import org.zalretix.bluerose.Util;

/**
 * Representation of a Value in a client Event.
 */
public class Value implements Comparable<Value>, Marshallable {

    /**
     * These codes are written on the wire by marshall, so renumbering them changes the encoding.
     */
    public static final int BYTE_TYPE          = 0;
    public static final int SHORT_TYPE         = 1;
    public static final int INTEGER_TYPE       = 2;
    public static final int LONG_TYPE          = 3;
    public static final int BOOLEAN_TYPE       = 4;
    public static final int FLOAT_TYPE         = 5;
    public static final int DOUBLE_TYPE        = 6;
    public static final int STRING_TYPE        = 7;
    public static final int SEQ_BYTE_TYPE      = 8;
    public static final int SEQ_SHORT_TYPE     = 9;
    public static final int SEQ_INTEGER_TYPE   = 10;
    public static final int SEQ_LONG_TYPE      = 11;
    public static final int SEQ_BOOLEAN_TYPE   = 12;
    public static final int SEQ_FLOAT_TYPE     = 13;
    public static final int SEQ_DOUBLE_TYPE    = 14;
    public static final int SEQ_STRING_TYPE    = 15;
    public static final int OTHER_TYPE         = 16;
    public static final int NULL_TYPE          = 17;
    
    
    /**
     * Type of Value, as an Integer. Possible types are defined as public constants of the class.
     */
    public int type;
    
    /**
     * Value of the Object expressed as a ByteStream.
     */
    public Vector<Byte> rawValue;
    
    /**
     * Constructor of Value with a given type and an empty raw value.
     */
    public Value( int valueType ){
	
	// The type is stored as given, and rawValue starts empty until a setter fills it.
	type      = valueType;
	rawValue = new Vector<Byte>();
    }
    
    /**
     * Constructor of a Value of null type.
     */
    public Value(){
	
	// A default Value has NULL_TYPE and no raw bytes.
	type      = NULL_TYPE;
	rawValue = new Vector<Byte>();
    }
    
    /**
     * Sets a byte value.
     */
    public void setByte( byte value ){
	
	// Every setter replaces both type and rawValue, so one Value can be reused for a different
	// type. rawValue always holds the writer's encoding, never the bare argument.
	type = BYTE_TYPE;
	ByteStreamWriter bsw = new ByteStreamWriter();
	bsw.writeByte( value );
	rawValue = bsw.toVector();
    }
    
    /**
     * Sets an integer value.
     */
    public void setInteger( int value ){

	type = INTEGER_TYPE;
	ByteStreamWriter bsw = new ByteStreamWriter();
	bsw.writeInteger( value );
	rawValue = bsw.toVector();
    }    
    
    /**
     * Sets a short value.
     */
    public void setShort( short value ){

	type = SHORT_TYPE;
	ByteStreamWriter bsw = new ByteStreamWriter();
	bsw.writeShort( value );
	rawValue = bsw.toVector();
    }
    
    /**
     * Sets a long value.
     */
    public void setLong( long value ){

	type = LONG_TYPE;
	ByteStreamWriter bsw = new ByteStreamWriter();
	bsw.writeLong( value );
	rawValue = bsw.toVector();
    }
    
    /**
     * Sets a boolean value.
     */
    public void setBoolean( boolean value ){

	type = BOOLEAN_TYPE;
	ByteStreamWriter bsw = new ByteStreamWriter();
	bsw.writeBoolean( value );
	rawValue = bsw.toVector();
    }
    
    /**
     * Sets a float value.
     */
    public void setFloat( float value ){

	type = FLOAT_TYPE;
	ByteStreamWriter bsw = new ByteStreamWriter();
	bsw.writeFloat( value );
	rawValue = bsw.toVector();
    }
    
    /**
     * Sets a double value.
     */
    public void setDouble( double value ){

	type = DOUBLE_TYPE;
	ByteStreamWriter bsw = new ByteStreamWriter();
	bsw.writeDouble( value );
	rawValue = bsw.toVector();
    }
    
    /**
     * Sets a String value.
     */
    public void setString( String value ){

	type = STRING_TYPE;
	ByteStreamWriter bsw = new ByteStreamWriter();
	bsw.writeString( value );
	rawValue = bsw.toVector();
    }

    
    /**
     * Sets a Byte Sequence value.
     */
    public void setByteSeq( Vector<Byte> value ){
	
	// The sequence is stored in its writeByteSeq encoding, so it must be read back with
	// getByteSeq, not by using rawValue as the bytes themselves.
	type = SEQ_BYTE_TYPE;
	ByteStreamWriter bsw = new ByteStreamWriter();
	bsw.writeByteSeq( value );
	rawValue = bsw.toVector();
    }
    
    /**
     * Sets a Sequence of Integer value.
     */
    public void setIntegerSeq( Vector<Integer> value ){
	
	type = SEQ_INTEGER_TYPE;
	ByteStreamWriter bsw = new ByteStreamWriter();
	bsw.writeIntegerSeq( value );
	rawValue = bsw.toVector();
    }
    
    /**
     * Sets a Sequence of Short value.
     */
    public void setShortSeq( Vector<Short> value ){
	
	type = SEQ_SHORT_TYPE;
	ByteStreamWriter bsw = new ByteStreamWriter();
	bsw.writeShortSeq( value );
	rawValue = bsw.toVector();
    }
    
    /**
     * Sets a Sequence of Long Value.
     */
    public void setLongSeq( Vector<Long> value ){
	
	type = SEQ_LONG_TYPE;
	ByteStreamWriter bsw = new ByteStreamWriter();
	bsw.writeLongSeq( value );
	rawValue = bsw.toVector();
    }
    
    /**
     * Sets a Sequence of Boolean value.
     */
    public void setBooleanSeq( Vector<Boolean> value ){
	
	type = SEQ_BOOLEAN_TYPE;
	ByteStreamWriter bsw = new ByteStreamWriter();
	bsw.writeBooleanSeq( value );
	rawValue = bsw.toVector();
    }
    
    /**
     * Sets a Sequence of Float value.
     */
    public void setFloatSeq( Vector<Float> value ){
	
	type = SEQ_FLOAT_TYPE;
	ByteStreamWriter bsw = new ByteStreamWriter();
	bsw.writeFloatSeq( value );
	rawValue = bsw.toVector();
    }
    
    /**
     * Sets a Sequence of Double value.
     */
    public void setDoubleSeq( Vector<Double> value ){
	
	type = SEQ_DOUBLE_TYPE;
	ByteStreamWriter bsw = new ByteStreamWriter();
	bsw.writeDoubleSeq( value );
	rawValue = bsw.toVector();
    }
    
    /**
     * Sets a Sequence of String value.
     */
    public void setStringSeq( Vector<String> value ){
	
	type = SEQ_STRING_TYPE;
	ByteStreamWriter bsw = new ByteStreamWriter();
	bsw.writeStringSeq( value );
	rawValue = bsw.toVector();
    }
    

 
   /**
    * Gets the byte value of the class.
    */
    public byte getByte(){
   
	// Getters do not check type, so calling the wrong one decodes the bytes as that type. Each
	// call starts a fresh reader at the beginning of rawValue, so repeated calls return the same
	// value.
	ByteStreamReader bsr = new ByteStreamReader( rawValue );
	return bsr.readByte();
    }
    
    /**
    * Gets the integer value of the class.
    */
    public int getInteger(){

	ByteStreamReader bsr = new ByteStreamReader( rawValue );
	return bsr.readInteger(); 
    }
    
    /**
    * Gets the short value of the class.
    */
    public short getShort(){

	ByteStreamReader bsr = new ByteStreamReader( rawValue );
	return bsr.readShort(); 
    }
    
    /**
    * Gets the long value of the class.
    */
    public long getLong(){

	ByteStreamReader bsr = new ByteStreamReader( rawValue );
	return bsr.readLong();
    }
    
    /**
    * Gets the boolean value of the class.
    */
    public boolean getBoolean(){

	ByteStreamReader bsr = new ByteStreamReader( rawValue );
	return bsr.readBoolean();
    }
    
    /**
    * Gets the float value of the class.
    */
    public float getFloat(){

	ByteStreamReader bsr = new ByteStreamReader( rawValue );
	return bsr.readFloat();
    }
    
    /**
    * Gets the double value of the class.
    */
    public double getDouble(){

	ByteStreamReader bsr = new ByteStreamReader( rawValue );
	return bsr.readDouble();   
    }
    
    /**
    * Gets the string value of the class.
    */
    public String getString(){

	ByteStreamReader bsr = new ByteStreamReader( rawValue );
	return bsr.readString();  
    }

    /**
    * Gets the Byte Seq value of the class.
    */
    public Vector<Byte> getByteSeq(){

	ByteStreamReader bsr = new ByteStreamReader( rawValue );
	return bsr.readByteSeq();
    }
    
    /**
    * Gets the Integer Seq value of the class.
    */
    public Vector<Integer> getIntegerSeq(){

	ByteStreamReader bsr = new ByteStreamReader( rawValue );
	return bsr.readIntegerSeq();   
    }
    
    /**
    * Gets the Short Seq value of the class.
    */
    public Vector<Short> getShortSeq(){

	ByteStreamReader bsr = new ByteStreamReader( rawValue );
	return bsr.readShortSeq();
    }
    
    /**
    * Gets the Long Seq value of the class.
    */
    public Vector<Long> getLongSeq(){

	ByteStreamReader bsr = new ByteStreamReader( rawValue );
	return bsr.readLongSeq();  
    }
    
    /**
    * Gets the Boolean Seq value of the class.
    */
    public Vector<Boolean> getBooleanSeq(){

	ByteStreamReader bsr = new ByteStreamReader( rawValue );
	return bsr.readBooleanSeq();
    }
    
    /**
    * Gets the Float Seq value of the class.
    */
    public Vector<Float> getFloatSeq(){

	ByteStreamReader bsr = new ByteStreamReader( rawValue );
	return bsr.readFloatSeq();   
    }
    
    /**
    * Gets the Double Seq value of the class.
    */
    public Vector<Double> getDoubleSeq(){

	ByteStreamReader bsr = new ByteStreamReader( rawValue );
	return bsr.readDoubleSeq();
    }
    
    /**
    * Gets the String Seq value of the class.
    */
    public Vector<String> getStringSeq(){

	ByteStreamReader bsr = new ByteStreamReader( rawValue );
	return bsr.readStringSeq();   
    }
    
    
    /**
     * Compares a Value with this object by a Comparison.
     */
    public boolean compare( Comparison comp, Value value ){
	
	// Values of different types never satisfy any Comparison, NOT_EQUAL included. This check has
	// to come first: the LESS_EQUAL and GREATER_EQUAL helpers negate a helper that answers false
	// on a type mismatch, so without it they would return true.
	if ( type != value.type )
	    return false;
	
	else{
	    
	    if ( comp == Comparison.EQUAL ){
		
		// EQUAL and NOT_EQUAL compare the stored encoded bytes directly. They do not decode per
		// type, unlike equals().
		if ( rawValue.equals( value.rawValue ) )
		    return true;
		else
		    return false;
	    }
	    else if ( comp == Comparison.NOT_EQUAL ){
		
		if ( rawValue.equals( value.rawValue ) )
		    return false;
		else
		    return true;
	    }
	    else if ( comp == Comparison.LESS )
		return isLessThan( value );
	    
	    else if ( comp == Comparison.LESS_EQUAL )
		return isLessEqualThan( value );
	    
	    else if ( comp == Comparison.GREATER )
		return isGreaterThan( value );
	    
	    else if ( comp == Comparison.GREATER_EQUAL )
		return isGreaterEqualThan( value );
	}
	
	// Reached only when comp is none of the six comparisons above, for example a null comp.
	return false;
    }
    
    /**
     * Compares this value to another.
     * Needed by Comparable.
     */
    public int compareTo( Value value ){
	
	// Returns 0 only when equals() holds and -1 only when isLessThan() holds. Values of another
	// type go by their type tag, and other unordered pairs by their raw bytes.
	if ( this.equals( value ) )
	    return 0;
	else{
	    if ( this.isLessThan( value ) )
		return -1;
	    
	    else if ( type != value.type )
		return type < value.type ? -1 : 1;
	    
	    else if ( this.isGreaterThan( value ) )
		return 1;
	    
	    else
		return Util.compare( rawValue, value.rawValue );
	}
    }
    
    /**
     * Compares if this Value is Less than other.
     */
    protected boolean isLessThan( Value value ){
	
	if ( value.type != type )
	    return false;

	// BOOLEAN_TYPE, SEQ_BOOLEAN_TYPE, OTHER_TYPE and NULL_TYPE have no branch and end at the final
	// false.
	if ( type == Value.BYTE_TYPE ){
	    if ( getByte() < value.getByte() )
		return true;
	    else
		return false;
	}
	else if ( type == Value.SHORT_TYPE ){
	    if ( getShort() < value.getShort() )
		return true;
	    else
		return false;
	}
	else if ( type == Value.INTEGER_TYPE ){
	    if ( getInteger() < value.getInteger() )
		return true;
	    else
		return false;
	}
	else if ( type == Value.LONG_TYPE ){
	    if ( getLong() < value.getLong() )
		return true;
	    else
		return false;
	}
	else if ( type == Value.FLOAT_TYPE ){
	    if ( getFloat() < value.getFloat() )
		return true;
	    else
		return false;
	}
	else if ( type == Value.DOUBLE_TYPE ){
	    if ( getDouble() < value.getDouble() )
		return true;
	    else
		return false;
	}
	else if ( type == Value.STRING_TYPE ){
	    // String.compareTo orders by UTF-16 code units, not by locale.
	    if ( getString().compareTo( value.getString() ) < 0 )
		return true;
	    else
		return false;
	}  
	else if ( type == Value.SEQ_BYTE_TYPE ){
	    // Sequences count as less only when Util.compare returns a negative number.
	    if ( Util.compare( getByteSeq(), value.getByteSeq() ) < 0 )
		return true;
	    else
		return false;
	}
	else if ( type == Value.SEQ_SHORT_TYPE ){
	    if ( Util.compare( getShortSeq(), value.getShortSeq() ) < 0 )
		return true;
	    else
		return false;
	}
	else if ( type == Value.SEQ_INTEGER_TYPE ){
	    if ( Util.compare( getIntegerSeq(), value.getIntegerSeq() ) < 0 )
		return true;
	    else
		return false;
	}
	else if ( type == Value.SEQ_LONG_TYPE ){
	    if ( Util.compare( getLongSeq(), value.getLongSeq() ) < 0 )
		return true;
	    else
		return false;
	}
	else if ( type == Value.SEQ_FLOAT_TYPE ){
	    if ( Util.compare( getFloatSeq(), value.getFloatSeq() ) < 0 )
		return true;
	    else
		return false;
	}
	else if ( type == Value.SEQ_DOUBLE_TYPE ){
	    if ( Util.compare( getDoubleSeq(), value.getDoubleSeq() ) < 0 )
		return true;
	    else
		return false;
	}
	else if ( type == Value.SEQ_STRING_TYPE ){
	    if ( Util.compare( getStringSeq(), value.getStringSeq() ) < 0 )
		return true;
	    else
		return false;
	}  

	
	// Types without an ordering branch are never less than anything.
	return false;
    }
    
    /**
     * Compares if this Value is Greater than other one.
     * @param value The Value to compare with this one.
     * @return True if this Object is Greater than value; False otherwise.
     */
    protected boolean isGreaterThan( Value value ){
	
	if ( type != value.type )
	    return false;

	// The branches mirror isLessThan, so a type missing here is never greater either.
	if ( type == Value.BYTE_TYPE ){
	    if ( getByte() > value.getByte() )
		return true;
	    else
		return false;
	}
	else if ( type == Value.SHORT_TYPE ){
	    if ( getShort() > value.getShort() )
		return true;
	    else
		return false;
	}
	else if ( type == Value.INTEGER_TYPE ){
	    if ( getInteger() > value.getInteger() )
		return true;
	    else
		return false;
	}
	else if ( type == Value.LONG_TYPE ){
	    if ( getLong() > value.getLong() )
		return true;
	    else
		return false;
	}
	else if ( type == Value.FLOAT_TYPE ){
	    if ( getFloat() > value.getFloat() )
		return true;
	    else
		return false;
	}
	else if ( type == Value.DOUBLE_TYPE ){
	    if ( getDouble() > value.getDouble() )
		return true;
	    else
		return false;
	}
	else if ( type == Value.STRING_TYPE ){
	    if ( getString().compareTo( value.getString() ) > 0 )
		return true;
	    else
		return false;
	}   
	else if ( type == Value.SEQ_BYTE_TYPE ){
	    if ( Util.compare( getByteSeq(), value.getByteSeq() ) > 0 )
		return true;
	    else
		return false;
	}
	else if ( type == Value.SEQ_SHORT_TYPE ){
	    if ( Util.compare( getShortSeq(), value.getShortSeq() ) > 0 )
		return true;
	    else
		return false;
	}
	else if ( type == Value.SEQ_INTEGER_TYPE ){
	    if ( Util.compare( getIntegerSeq(), value.getIntegerSeq() ) > 0 )
		return true;
	    else
		return false;
	}
	else if ( type == Value.SEQ_LONG_TYPE ){
	    if ( Util.compare( getLongSeq(), value.getLongSeq() ) > 0 )
		return true;
	    else
		return false;
	}
	else if ( type == Value.SEQ_FLOAT_TYPE ){
	    if ( Util.compare( getFloatSeq(), value.getFloatSeq() ) > 0 )
		return true;
	    else
		return false;
	}
	else if ( type == Value.SEQ_DOUBLE_TYPE ){
	    if ( Util.compare( getDoubleSeq(), value.getDoubleSeq() ) > 0 )
		return true;
	    else
		return false;
	}
	else if ( type == Value.SEQ_STRING_TYPE ){
	    if ( Util.compare( getStringSeq(), value.getStringSeq() ) > 0 )
		return true;
	    else
		return false;
	}  
	
	return false;
    }
    
    /**
     * Compares this Value to a second one.
     * @return True if both Values are equal, False otherwise.
     */
    public boolean equals( Object obj ){
	
	// A non-Value argument makes this cast throw ClassCastException, and a null argument throws
	// NullPointerException on the next line.
	Value value = (Value)obj;
	
	if ( value.type != type )
	    return false;

	// Each branch decodes both raw values and compares the decoded results, so equality is by
	// value per type.
	if ( type == Value.BYTE_TYPE ){
	    if ( getByte() == value.getByte() )
		return true;
	    else
		return false;
	}
	else if ( type == Value.SHORT_TYPE ){
	    if ( getShort() == value.getShort() )
		return true;
	    else
		return false;
	}
	else if ( type == Value.INTEGER_TYPE ){
	    if ( getInteger() == value.getInteger() )
		return true;
	    else
		return false;
	}
	else if ( type == Value.LONG_TYPE ){
	    if ( getLong() == value.getLong() )
		return true;
	    else
		return false;
	}
	else if ( type == Value.FLOAT_TYPE ){
	    // Float and double use ==, so NaN never equals itself, while 0.0 equals -0.0.
	    if ( getFloat() == value.getFloat() )
		return true;
	    else
		return false;
	}
	else if ( type == Value.DOUBLE_TYPE ){
	    if ( getDouble() == value.getDouble() )
		return true;
	    else
		return false;
	}
	else if ( type == Value.STRING_TYPE )
	    return getString().equals( value.getString() );
	
	else if ( type == Value.SEQ_BYTE_TYPE ){
	    return getByteSeq().equals( value.getByteSeq() );
	}
	else if ( type == Value.SEQ_SHORT_TYPE ){
	    return getShortSeq().equals( value.getShortSeq() );

	}
	else if ( type == Value.SEQ_INTEGER_TYPE ){
	    return getIntegerSeq().equals( value.getIntegerSeq() );
	}
	else if ( type == Value.SEQ_LONG_TYPE ){
	    return getLongSeq().equals( value.getLongSeq() );
	}
	else if ( type == Value.SEQ_FLOAT_TYPE ){
	    return getFloatSeq().equals( value.getFloatSeq() );
	}
	else if ( type == Value.SEQ_DOUBLE_TYPE ){
	    return getDoubleSeq().equals( value.getDoubleSeq() );
	}
	else if ( type == Value.SEQ_STRING_TYPE ){
	    return getStringSeq().equals( value.getStringSeq() );
	} 
	
	// Only BOOLEAN_TYPE, SEQ_BOOLEAN_TYPE, OTHER_TYPE and NULL_TYPE get here. Two such Values are
	// equal when their raw bytes are.
	return rawValue.equals( value.rawValue );
    }
    
    /**
     * Hash code that agrees with equals.
     */
    public int hashCode(){
	
	// Equal Values have equal raw bytes, but for float and double zero, whose sign equals ignores.
	return 31 * type + ( type == FLOAT_TYPE || type == DOUBLE_TYPE ? 0 : rawValue.hashCode() );
    }
    
    /**
     * Compares if this Value is Less or Equal than other one.
     * @param value The Value to compare with this one.
     * @return True if this Object is Less or Equal than value; False otherwise.
     */
    protected boolean isLessEqualThan( Value value ){

	// Defined as "not greater", so it is true for equal values. It is also true for a different
	// type or for a type with no ordering branch, because isGreaterThan returns false there.
	return !isGreaterThan( value );
    }
    
    /**
     * Compares if this Value is Greater or Equal than other one.
     * @param value The Value to compare with this one.
     * @return True if this Object is Greater or Equal than value; False otherwise.
     */
    protected boolean isGreaterEqualThan( Value value ){

	// Defined as "not less", with the same consequence for other types and unordered types.
	return !isLessThan( value );
    }
    
    public void marshall( ByteStreamWriter bsw ){
	
	// Wire order is the type code written as a size, then the raw bytes as a byte sequence.
	// unmarshall must read the two in this same order.
	bsw.writeSize( type );
	bsw.writeByteSeq( rawValue );
    }
    
    public void unmarshall( ByteStreamReader bsr ){
	
	// Both fields are replaced. The type code read is kept as given, without checking it against
	// the constants.
	type      = bsr.readSize();
	rawValue = bsr.readByteSeq();
    }
   
}
