package org.zalretix.bluerose.messages;

import java.util.Hashtable;
import java.util.Vector;

import org.zalretix.bluerose.Identity;

/**
 * Message that asks a servant to run an operation.
 *
 */
public class RequestMessage extends Message	{

	/**
	 * @param requestID 0 when no reply is wanted
	 * @param identity Servant that runs the operation
	 * @param operation Name of the operation
	 * @param mode Operation mode
	 * @param args Encoded arguments
	 */
	public RequestMessage(int requestID, Identity identity, String operation, byte mode, Vector<Byte> args)	{
		// Type 0 is what a reading thread hands on as a request.
		super((byte)0);
		// First body bytes, right after the 14-byte header; a reply carries the id back at the
		// same offset.
		writeInteger(requestID);
		writeString(identity.id_name);
		writeString(identity.category);
		// facet and context are empty
		writeStringSeq(new Vector<String>());
		writeString(operation);
		writeByte(mode);
		writeDictionary(new Hashtable<String, Vector<Byte>>());
		// Arguments go last, wrapped so their length comes from the encapsulation size.
		writeEncapsulation(args);
	}

}
