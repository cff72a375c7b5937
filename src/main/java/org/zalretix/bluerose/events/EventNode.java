package org.zalretix.bluerose.events;

/**
 * A named property of an event holds its value in a node.
 */
public class EventNode
{
	/** Value of the property */
	public Value value;
}
