/*
 * Wraps a native version object, exposing API and core version strings and an explicit delete()
 * that frees the native side.
 */
package com.evrizo.engine;

public class Version {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Version(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Version obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public String GetApiVersion() {
    return enginesdkJNI.Version_GetApiVersion(swigCPtr, this);
  }

  public String GetCoreVersion() {
    return enginesdkJNI.Version_GetCoreVersion(swigCPtr, this);
  }

  /**
   * Frees the native object only when owned, then zeroes the address. The getters must not be used
   * after this.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_Version(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

}
