/*
 * Pins down how Predicate keeps constraints per node name: addConstraint refuses a comparison that
 * cannot hold together with those already on the name, isConsistent asks the same question without
 * adding anything, and marshall then unmarshall restore names, comparisons and values in order.
 */
package org.zalretix.bluerose.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.zalretix.bluerose.events.ValueTest.integer;

import org.junit.Test;
import org.zalretix.bluerose.ByteStreamReader;
import org.zalretix.bluerose.ByteStreamWriter;
import org.zalretix.bluerose.Comparison;

public class PredicateTest
{
	/**
	 * Predicate with one constraint on x, the name almost every check below uses.
	 */
	static Predicate with(Comparison comp, int n)
	{
		Predicate predicate = new Predicate();
		predicate.addConstraint("x", comp, integer(n));
		return predicate;
	}
	
	@Test
	public void addConstraintRefusesAnInconsistentOneAndKeepsThePredicate()
	{
		Predicate predicate = with(Comparison.EQUAL, 5);
		// x == 5 and x > 5 cannot both hold, so the call returns false and the list for x keeps
		// its single constraint.
		assertFalse(predicate.addConstraint("x", Comparison.GREATER, integer(5)));
		assertEquals(1, predicate.constraints.get("x").size());
		// x >= 5 admits 5, so it is added beside x == 5.
		assertTrue(predicate.addConstraint("x", Comparison.GREATER_EQUAL, integer(5)));
		assertTrue(predicate.addConstraint("y", Comparison.LESS, integer(0)));
		assertEquals(2, predicate.constraints.get("x").size());
		// size counts constrained names, x and y, not the three constraints.
		assertEquals(2, predicate.size());
	}
	
	@Test
	public void isConsistentWithTheSameValue()
	{
		assertFalse(with(Comparison.EQUAL, 5).isConsistent("x", Comparison.NOT_EQUAL, integer(5)));
		// Without a comparison, isConsistent tests the name being equal to the value; here x == 5
		// against x == 5.
		assertTrue(with(Comparison.EQUAL, 5).isConsistent("x", integer(5)));
		assertFalse(with(Comparison.NOT_EQUAL, 5).isConsistent("x", integer(5)));
		// x != 5 and x < 5 can both hold, for example with 4.
		assertTrue(with(Comparison.NOT_EQUAL, 5).isConsistent("x", Comparison.LESS, integer(5)));
		assertFalse(with(Comparison.LESS, 5).isConsistent("x", Comparison.GREATER_EQUAL, integer(5)));
		assertTrue(with(Comparison.LESS, 5).isConsistent("x", Comparison.LESS_EQUAL, integer(5)));
		assertFalse(with(Comparison.LESS_EQUAL, 5).isConsistent("x", Comparison.GREATER, integer(5)));
		assertTrue(with(Comparison.LESS_EQUAL, 5).isConsistent("x", integer(5)));
		assertFalse(with(Comparison.GREATER, 5).isConsistent("x", Comparison.LESS_EQUAL, integer(5)));
		assertTrue(with(Comparison.GREATER, 5).isConsistent("x", Comparison.NOT_EQUAL, integer(5)));
		assertFalse(with(Comparison.GREATER_EQUAL, 5).isConsistent("x", Comparison.LESS, integer(5)));
		assertTrue(with(Comparison.GREATER_EQUAL, 5).isConsistent("x", integer(5)));
	}
	
	@Test
	public void isConsistentWithADifferentValue()
	{
		assertFalse(with(Comparison.EQUAL, 5).isConsistent("x", Comparison.NOT_EQUAL, integer(7)));
		assertTrue(with(Comparison.NOT_EQUAL, 5).isConsistent("x", integer(7)));
		Predicate notFiveBelowTen = with(Comparison.NOT_EQUAL, 5);
		notFiveBelowTen.addConstraint("x", Comparison.LESS, integer(10));
		// 20 passes x != 5 but fails x < 10, so every constraint on the name is checked, not only
		// the first.
		assertFalse(notFiveBelowTen.isConsistent("x", integer(20)));
		assertFalse(with(Comparison.LESS, 100).isConsistent("x", integer(150)));
		// x <= 100 and x < 150 overlap, for example at 100.
		assertTrue(with(Comparison.LESS_EQUAL, 100).isConsistent("x", Comparison.LESS, integer(150)));
		assertTrue(with(Comparison.LESS, 100).isConsistent("x", integer(50)));
		assertFalse(with(Comparison.GREATER, 100).isConsistent("x", Comparison.LESS_EQUAL, integer(50)));
		// x >= 100 and x > 50 overlap, for example at 100.
		assertTrue(with(Comparison.GREATER_EQUAL, 100).isConsistent("x", Comparison.GREATER, integer(50)));
		assertTrue(with(Comparison.GREATER, 100).isConsistent("x", integer(150)));
		// A name with no constraints is consistent with any value.
		assertTrue(with(Comparison.EQUAL, 5).isConsistent("other", integer(7)));
	}
	
	@Test
	public void marshallKeepsTheConstraints()
	{
		Predicate predicate = with(Comparison.GREATER, 1);
		predicate.addConstraint("x", Comparison.LESS_EQUAL, integer(9));
		Value name = new Value();
		name.setString("n");
		predicate.addConstraint("name", Comparison.NOT_EQUAL, name);
		ByteStreamWriter writer = new ByteStreamWriter();
		predicate.marshall(writer);
		
		// read starts with x == 0; after unmarshall x holds exactly the two marshalled
		// constraints, so the earlier one is not kept.
		Predicate read = with(Comparison.EQUAL, 0);
		read.unmarshall(new ByteStreamReader(writer.toVector()));
		assertEquals(2, read.size());
		assertEquals(2, read.constraints.get("x").size());
		// Constraints on a name come back in the order they were added.
		assertEquals(Comparison.GREATER, read.constraints.get("x").get(0).first);
		assertEquals(integer(1), read.constraints.get("x").get(0).second);
		assertEquals(Comparison.LESS_EQUAL, read.constraints.get("x").get(1).first);
		assertEquals(Comparison.NOT_EQUAL, read.constraints.get("name").get(0).first);
		assertEquals(name, read.constraints.get("name").get(0).second);
	}
}
