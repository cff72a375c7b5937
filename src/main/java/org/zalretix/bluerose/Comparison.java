package org.zalretix.bluerose;

/**
 * Comparisons a predicate constraint can make. The order is the one its ordinal is marshalled in.
 */
public enum Comparison
{
	/**
	 * Reordering or inserting constants changes the ordinals the wire carries.
	 */
	EQUAL, NOT_EQUAL, LESS, LESS_EQUAL, GREATER, GREATER_EQUAL
}
