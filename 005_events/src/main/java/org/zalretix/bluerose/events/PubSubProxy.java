/*
 * Client-side stub for a remote publish/subscribe service: each call encodes its arguments with
 * the inherited writer, sends them as a named operation to servantID, blocks in receiveReply for
 * that request id, and then resets the writer. Every constructor sets the same identity name and
 * category; those without a servant ID also run resolveInitialization. Subscribe and unsubscribe
 * calls set currentMode to 1, and queries and publish set it to 0, before taking the lock. Queries
 * decode their reply with a fresh ByteStreamReader once the lock is released.
 */
package org.zalretix.bluerose.events;

import java.util.Dictionary;
import java.util.Vector;

import org.zalretix.bluerose.ByteStreamReader;
import org.zalretix.bluerose.ICommunicationDevice;
import org.zalretix.bluerose.ObjectProxy;

class PubSubProxy extends ObjectProxy {

  //
  // METHODS
  //

  public PubSubProxy() throws Exception {
    super();
    // The identity is filled in before resolveInitialization runs; the constructors taking a
    // servantID hand it to super and make no resolveInitialization call here.
    identity.id_name = "PubSub";
    identity.category = "BlueRoseService";
    // With no device given, null is passed for the device and the parameters, and waitOnline is
    // true.
    resolveInitialization(null, true, null);
  }

  public PubSubProxy(
      ICommunicationDevice device
      ) throws Exception 
  {
    super();
    identity.id_name = "PubSub";
    identity.category = "BlueRoseService";
    resolveInitialization(device, true, null);
  }

  public PubSubProxy(
      ICommunicationDevice device,
      boolean waitOnline
      ) throws Exception 
  {
    super();
    identity.id_name = "PubSub";
    identity.category = "BlueRoseService";
    resolveInitialization(device, waitOnline, null);
  }

  public PubSubProxy(
      ICommunicationDevice device,
      boolean waitOnline,
      Dictionary<String, Vector<Byte>> pars
      ) throws Exception 
  {
    super();
    identity.id_name = "PubSub";
    identity.category = "BlueRoseService";
    resolveInitialization(device, waitOnline, pars);
  }

  public PubSubProxy(String servantID) throws Exception {
    super(servantID);
    identity.id_name = "PubSub";
    identity.category = "BlueRoseService";
  }

  public PubSubProxy(String servantID, ICommunicationDevice device) throws Exception {
    super(servantID, device);
    identity.id_name = "PubSub";
    identity.category = "BlueRoseService";
  }

  public PubSubProxy(String servantID, ICommunicationDevice device, boolean waitOnline) throws Exception {
    super(servantID, device, waitOnline);
    identity.id_name = "PubSub";
    identity.category = "BlueRoseService";
  }

  public PubSubProxy(String servantID, ICommunicationDevice device, boolean waitOnline, Dictionary<String, Vector<Byte>> pars) throws Exception {
    super(servantID, device, waitOnline, pars);
    identity.id_name = "PubSub";
    identity.category = "BlueRoseService";
  }


  public void subscribe(int topic) {
    currentMode = 1;
    // The writer is shared by every call on this proxy, so the lock spans the first write through
    // reset; without it two threads' arguments would mix in one request.
    synchronized (mutex) {
      writer.writeInteger(topic);
      // Overloads are told apart on the wire by the 0 or 1 suffix on the operation name; the reply
      // is awaited but its bytes are not read.
      int reqID = sendRequest(servantID, "subscribe0", writer.toVector());
      receiveReply(reqID);
      writer.reset();
    }
  }

  public void subscribe(int topic, Predicate predicate) {
    currentMode = 1;
    synchronized (mutex) {
      writer.writeInteger(topic);
      writer.writeObject(predicate);
      int reqID = sendRequest(servantID, "subscribe1", writer.toVector());
      receiveReply(reqID);
      writer.reset();
    }
  }

  public void unsubscribe() {
    currentMode = 1;
    synchronized (mutex) {
      // No argument is written before sending.
      int reqID = sendRequest(servantID, "unsubscribe0", writer.toVector());
      receiveReply(reqID);
      writer.reset();
    }
  }

  public void unsubscribe(int topic) {
    currentMode = 1;
    synchronized (mutex) {
      writer.writeInteger(topic);
      int reqID = sendRequest(servantID, "unsubscribe1", writer.toVector());
      receiveReply(reqID);
      writer.reset();
    }
  }

  public boolean isSubscribed(String userID, Event templateEvent) {
    currentMode = 0;
    Vector<Byte> result_bytes = null;
    synchronized(mutex) {
      writer.writeString(userID);
      writer.writeObject(templateEvent);
      int reqID = sendRequest(servantID, "isSubscribed", writer.toVector());
      result_bytes = receiveReply(reqID);
      writer.reset();
    }
    // The reply is held in a local, so decoding it happens outside the lock.
    ByteStreamReader reader = new ByteStreamReader(result_bytes);
    return reader.readBoolean();
  }

  public Vector<String> getSubscribers() {
    currentMode = 0;
    Vector<Byte> result_bytes = null;
    synchronized(mutex) {
      int reqID = sendRequest(servantID, "getSubscribers0", writer.toVector());
      result_bytes = receiveReply(reqID);
      writer.reset();
    }
    ByteStreamReader reader = new ByteStreamReader(result_bytes);
    return reader.readStringSeq();
  }

  public Vector<String> getSubscribers(Event templateEvent) {
    currentMode = 0;
    Vector<Byte> result_bytes = null;
    synchronized(mutex) {
      writer.writeObject(templateEvent);
      int reqID = sendRequest(servantID, "getSubscribers1", writer.toVector());
      result_bytes = receiveReply(reqID);
      writer.reset();
    }
    ByteStreamReader reader = new ByteStreamReader(result_bytes);
    return reader.readStringSeq();
  }

  public void publish(Event event) {
    // Defaults comeback to true.
    publish(event, true);
  }

  public void publish(Event event, boolean comeback) {
    currentMode = 0;
    synchronized (mutex) {
      // Argument order, event then comeback flag, must match the order in which the service reads
      // them.
      writer.writeObject(event);
      writer.writeBoolean(comeback);
      int reqID = sendRequest(servantID, "publish", writer.toVector());
      receiveReply(reqID);
      writer.reset();
    }
  }



  @Override
  public String getTypeID() {
    return "BlueRoseService::PubSub";
  }
}
