// Stand-in for the engine's contact list service proxy (native SIP/VoIP engine, not part of the
// sources).
package com.evrizo.engine;

/**
 * Only what Engine.java uses: the wrapper over the engine's handle.
 */
public class ContactListService {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected ContactListService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
}
