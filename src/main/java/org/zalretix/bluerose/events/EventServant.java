package org.zalretix.bluerose.events;

import java.util.Vector;

import org.zalretix.bluerose.ByteStreamReader;
import org.zalretix.bluerose.MethodResult;
import org.zalretix.bluerose.ObjectServant;

/**
 * Servant that receives the events delivered by the publisher-subscriber back-end and hands each
 * one to {@link EventHandler#onConsume(Event)}.
 */
class EventServant extends ObjectServant
{
	public EventServant()
	{
		identity.id_name = "EventHandler";
		identity.category = "BlueRoseService";
	}
	
	public MethodResult runMethod(String method, String userID, Vector<Byte> args)
	{
		// Methods other than onConsume are ignored. Every call, known or not, gets a reply with an
		// empty result vector.
		if( method.equals("onConsume") )
		{
			Event event = new Event();
			event.unmarshall(new ByteStreamReader(args));
			EventHandler.onConsume(event);
		}
		MethodResult result = new MethodResult();
		result.result = new Vector<Byte>();
		return result;
	}
}
