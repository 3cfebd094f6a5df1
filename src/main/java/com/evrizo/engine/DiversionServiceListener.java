/*
 * Base class for callbacks about diversion changes. Constructing one creates a native listener and
 * connects it back to this Java object, so native events reach overridden methods once the
 * instance is passed to DiversionService.AddDiversionServiceListener. The ownership methods decide
 * which side frees the native peer.
 */
package com.evrizo.engine;

public class DiversionServiceListener {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected DiversionServiceListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DiversionServiceListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void OnDiversionStatusChanged(String diversionPhoneNumber) {
    enginesdkJNI.DiversionServiceListener_OnDiversionStatusChanged(swigCPtr, this, diversionPhoneNumber);
  }

  public void OnGetRequestStatusChanged(RequestStatus status, OperationResult result) {
    // status is sent as its int value, so a null status throws NullPointerException before the
    // native call.
    enginesdkJNI.DiversionServiceListener_OnGetRequestStatusChanged(swigCPtr, this, status.swigValue(), OperationResult.getCPtr(result), result);
  }

  public void OnSetRequestStatusChanged(RequestStatus status, OperationResult result) {
    enginesdkJNI.DiversionServiceListener_OnSetRequestStatusChanged(swigCPtr, this, status.swigValue(), OperationResult.getCPtr(result), result);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DiversionServiceListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  /**
   * Runs when the native side detaches; clearing ownership first means delete only zeroes the
   * pointer and frees nothing.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Hands the native peer's lifetime to native code, so finalizing this wrapper no longer frees
   * it.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.DiversionServiceListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.DiversionServiceListener_change_ownership(this, swigCPtr, true);
  }

  public DiversionServiceListener() {
    this(enginesdkJNI.new_DiversionServiceListener(), true);
    // Runs after this(...) has stored the pointer, linking the new native object to this instance
    // so native calls reach Java overrides.
    enginesdkJNI.DiversionServiceListener_director_connect(this, swigCPtr, true, true);
  }

}
