// Stand-in for the engine's configuration proxy (native SIP/VoIP engine, not part of the sources).
package com.evrizo.engine;

/**
 * Only what Engine.java uses: the wrapper over the engine's handle.
 */
public class Configuration {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected Configuration(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
}
