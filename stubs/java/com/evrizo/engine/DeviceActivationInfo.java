// Stand-in for the engine's device activation info proxy (native SIP/VoIP engine, not part of the
// sources).
package com.evrizo.engine;

/**
 * The account the engine signs in with, held by enginesdkJNI under the handle.
 */
public class DeviceActivationInfo {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected DeviceActivationInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DeviceActivationInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public DeviceActivationInfo(String userName, String domain, String ticket, String serverAddress) {
    this(enginesdkJNI.new_DeviceActivationInfo(userName, domain, ticket, serverAddress), true);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DeviceActivationInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }
}
