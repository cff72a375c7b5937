package org.zalretix.bluerose.messages;

/**
 * Message a server sends first on each connection it accepts: the header alone.
 *
 */
public class ValidateConnectionMessage extends Message	{

	public ValidateConnectionMessage()	{
		// Type 3 with an empty body, so the peer reads exactly 14 bytes.
		super((byte)3);
	}

}
