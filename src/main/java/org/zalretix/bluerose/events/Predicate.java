package org.zalretix.bluerose.events;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.zalretix.bluerose.ByteStreamReader;
import org.zalretix.bluerose.ByteStreamWriter;
import org.zalretix.bluerose.Comparison;
import org.zalretix.bluerose.Marshallable;
import org.zalretix.bluerose.Pair;

/**
 * Predicate for event filtering.
 * This class allows to define constraints the receiver of a event is interested in.
 */
public class Predicate implements Marshallable
{
	/** Map linking each property to the constraints set on it */
	public Dictionary<String, Vector<Pair<Comparison, Value> > > constraints;
	
	/**
	 * Default constructor.
	 */
	public Predicate()
	{
		// Hashtable rejects null keys and values, so property names and constraint lists must not
		// be null.
		constraints = new Hashtable<String, Vector<Pair<Comparison, Value> > >();
	}
	
	/**
	 * Adds a constraint to this predicate.
	 * If the constraint is inconsistent with the rest of constraints, the operation is not performed.
	 * @param property	Property involved in the new constraint.
	 * @param comp		Comparison the new constraint must follow.
	 * @param value		Value the new constraint compares with the property specified.
	 * @return Returns true if the operation is performed successfully, false otherwise.
	 */
	public boolean addConstraint(String property, Comparison comp, Value value)
	{
        // First, check for possible inconsistencies in the predicate.
		if( !isConsistent(property, comp, value) )
			return false;
        
        // Then add the constraint to the rest
        Vector<Pair<Comparison, Value> > array = constraints.get(property);
        // Runs only after the consistency check, so a rejected constraint leaves the predicate
        // unchanged.
        Pair<Comparison, Value> pair = new Pair<Comparison, Value>();
        pair.first = comp;
        pair.second = value;
        if( array == null )
        {
          array = new Vector<Pair<Comparison, Value> >();
          array.add(pair);
          constraints.put(property, array);
        } else
        {
          array.add(pair);
          constraints.put(property, array);
        }
        
        return true;
	}
	
	/**
	 * Removes a constraint from the predicate (if it exists).
	 *
	 * @param property	Property referenced by the constraint to be removed.
	 */
	public void removeConstraints(String property)
	{
		constraints.remove(property);
	}
	
	/**
	 * Checks whether the specified property/value/constraint is/are consistent with the rest of elements.
	 * The comparison must follow the same order property/value, i.e.
	 * pred_object.isConsistent("property", Comparison.GREATER, new Value(0));
	 * will result in checking if the given property is greater than the specified value (0, in the example).
	 *
	 * @param property	Property involved in the check.
	 * @param comp		Comparison the 'new' check must follow.
	 * @param value		Value the 'new' check compares with the property specified.
	 * @return Returns true if the elements specified are consistent with the rest of constraints, false otherwise.
	 */
	public boolean isConsistent(String property, Comparison comp, Value value)
	{
        // A predicate with no constraints, or with none on this property, accepts any new
        // constraint.
        if (constraints.size() == 0)
            return true;
        
        Vector<Pair<Comparison, Value> > v = constraints.get(property);
        if( v == null )
            return true;
        
        // Each stored constraint on the property is checked in insertion order. The first
        // contradiction returns false.
        for( Pair<Comparison, Value> pair : v )
        {
            Comparison first = pair.first;
            Value second = pair.second;
            
            // Fill in the easiest cases first
            if( second.compare(Comparison.EQUAL, value) )
            {
                // Same value on both sides. With "x == 5" stored, a new "x > 5", "x < 5" or "x !=
                // 5" is rejected, while "x >= 5" is accepted.
                if( first == Comparison.EQUAL )
                {
                    if( comp == Comparison.LESS || comp == Comparison.GREATER || comp == Comparison.NOT_EQUAL )
                        return false;
                } 
                else if( first == Comparison.NOT_EQUAL )
                {
                    if( comp == Comparison.EQUAL )
                        return false;
                }
                else if( first == Comparison.LESS )
                {
                    // With "x < 5" stored, a new "x == 5", "x > 5" or "x >= 5" is rejected. "x <=
                    // 5" passes.
                    if( comp == Comparison.EQUAL || comp == Comparison.GREATER || comp == Comparison.GREATER_EQUAL )
                        return false;
                }
                else if( first == Comparison.LESS_EQUAL )
                {
                    if( comp == Comparison.GREATER )
                        return false;
                }
                else if( first == Comparison.GREATER )
                {
                    if( comp == Comparison.EQUAL || comp == Comparison.LESS || comp == Comparison.LESS_EQUAL )
                        return false;
                }
                else if( first == Comparison.GREATER_EQUAL )
                {
                    if( comp == Comparison.LESS )
                        return false;
                }
            } 
            else
            // Now examine the cases where the values differ
            {
                if( first == Comparison.EQUAL )
                {
                    // An EQUAL constraint on a different value rejects any new comparison. For
                    // example, with "x == 5" stored, a new "x != 7" returns false.
                    return false;
                }
                else if( first == Comparison.NOT_EQUAL )
                {
                    // Excludes another value only, so the constraints stored after it decide.
                    continue;
                }
                else if( first == Comparison.LESS || first == Comparison.LESS_EQUAL )
                {
                    // Not possible: predicate states '< 100', and the new value is above 100.
                    if( value.compare(Comparison.GREATER, second) )
                        if( (comp == Comparison.EQUAL) || (comp == Comparison.GREATER) || (comp == Comparison.GREATER_EQUAL) )
                            return false;
                }
                else if( first == Comparison.GREATER || first == Comparison.GREATER_EQUAL )
                {
                    // Not possible: predicate states '> 100', and the new value is below 100.
                    if( value.compare(Comparison.LESS, second) )
                        if( (comp == Comparison.EQUAL) || (comp == Comparison.LESS) || (comp == Comparison.LESS_EQUAL) )
                            return false;
                }
            }
        }
        
		return true;
	}
	
	/**
	 * Checks whether the specified property/value pair is consistent with the rest of constraints.
	 * In this method, the comparison is automatically set to Comparison.EQUAL.
	 *
	 * @param property Property involved in the check.
	 * @param value Value the 'new' check compares with the property specified.
	 * @return Returns true if the elements specified are consistent with the rest of constraints, false otherwise.
	 */
	public boolean isConsistent(String property, Value value)
	{
		return isConsistent(property, Comparison.EQUAL, value);
	}
	
	/**
	 * Checks whether the predicate is empty or not, i.e. no constraints are set.
	 * @return If the predicate is empty (no constraints are set) the method returns true. False otherwise.
	 */
	public boolean isEmpty()
	{
		if( constraints.size() == 0 )
			return true;
		return false;
	}
	
	public int size()
	{
		return constraints.size();
	}
	
	/**
	 * Writes this object by using the specified Blue Rose bytestream writer.
	 * @param writer Blue Rose bytestream writer used to put the object contents within the byte sequence.
	 */
	public void marshall(ByteStreamWriter writer)
	{
        // Layout: property count, then for each property its name, its constraint count, and for
        // each constraint the comparison ordinal, the value type and the raw bytes. unmarshall
        // reads back in this exact order.
        writer.writeSize(size());
        Enumeration<String> e = constraints.keys();
        while (e.hasMoreElements())
        {
        	String key = e.nextElement();
            writer.writeString(key);
            Vector<Pair<Comparison, Value> > array = constraints.get(key);
            
            writer.writeSize(array.size());
            for( Pair<Comparison, Value> pair : array )
            {
            	// The ordinal is decoded by the switch in unmarshall. A round trip holds only
            	// while the enum order is EQUAL, NOT_EQUAL, LESS, LESS_EQUAL, GREATER,
            	// GREATER_EQUAL.
            	int number = pair.first.ordinal();
            	Value value = pair.second;
            	writer.writeSize(number);
            	writer.writeSize(value.type);
            	// unmarshall reads this back as a size followed by that many single bytes.
            	writer.writeByteSeq(value.rawValue);
            }
        }
	}
	
	/**
	 * Reads this object by using the specified Blue Rose bytestream reader.
	 * @param reader Blue Rose bytestream reader used to extract the object contents out of the byte sequence.
	 */
	public void unmarshall(ByteStreamReader reader)
	{
		// Existing constraints are discarded, not merged with the decoded ones.
		constraints = new Hashtable<String, Vector<Pair<Comparison, Value> > >();
		
		int size = reader.readSize();
        for( int i = 0; i < size; ++i )
        {
            String property = reader.readString();
            
            int sizeValues = reader.readSize();
        	for( int j = 0; j < sizeValues; ++j )
        	{
	            int compCode = reader.readSize();
	            // Codes outside 0 to 5 leave comp null.
	            Comparison comp = null;
	            switch( compCode )
	            {
	            	case 0: { comp = Comparison.EQUAL; break; }
	            	case 1: { comp = Comparison.NOT_EQUAL; break; }
	            	case 2: { comp = Comparison.LESS; break; }
	            	case 3: { comp = Comparison.LESS_EQUAL; break; }
	            	case 4: { comp = Comparison.GREATER; break; }
	            	case 5: { comp = Comparison.GREATER_EQUAL; break; }
	            }
	            
	            Value value = new Value(reader.readSize());
	            int dataLength = reader.readSize();
	            Vector<Byte> data = new Vector<Byte>();
	            for( int k = 0; k < dataLength; ++k )
	            	data.add( new Byte(reader.readByte()) );
	            
	            value.rawValue = data;
	            // Goes through addConstraint, so a decoded constraint inconsistent with one read
	            // earlier is dropped, not stored.
	            addConstraint(property, comp, value);
        	}
        }
	}
}
