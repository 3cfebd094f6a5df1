// Stand-in for the engine's contact list service proxy (native SIP/VoIP engine, not part of the
// sources).
package com.evrizo.engine;

/**
 * Only what Engine.java and the other proxies use: the handle and its accessor.
 */
public class ContactListService {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected ContactListService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ContactListService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
