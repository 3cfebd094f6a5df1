/*
 * Callback base for engine sign-in and sign-out events, registered through
 * Engine.setEngineListener. The constructor creates a native peer and connects it to this object
 * so native events reach Java overrides. Each callback checks the runtime class: a plain
 * EngineListener calls the native method directly, while a subclass calls the explicit variant, so
 * a super call from an override runs the native base behaviour instead of dispatching back into
 * Java.
 */
package com.evrizo.engine;

public class EngineListener {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected EngineListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(EngineListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_EngineListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public void onSignedIn() {
    if (getClass() == EngineListener.class) enginesdkJNI.EngineListener_onSignedIn(swigCPtr, this); else enginesdkJNI.EngineListener_onSignedInSwigExplicitEngineListener(swigCPtr, this);
  }

  public void onSignedOut(SignoutReason reason) {
    // reason must be non-null because its int value is read before either native call.
    if (getClass() == EngineListener.class) enginesdkJNI.EngineListener_onSignedOut(swigCPtr, this, reason.swigValue()); else enginesdkJNI.EngineListener_onSignedOutSwigExplicitEngineListener(swigCPtr, this, reason.swigValue());
  }

  public void onSigningIn() {
    if (getClass() == EngineListener.class) enginesdkJNI.EngineListener_onSigningIn(swigCPtr, this); else enginesdkJNI.EngineListener_onSigningInSwigExplicitEngineListener(swigCPtr, this);
  }

  public void onSigningInFailed(SigningInFailure signinFailure) {
    if (getClass() == EngineListener.class) enginesdkJNI.EngineListener_onSigningInFailed(swigCPtr, this, signinFailure.swigValue()); else enginesdkJNI.EngineListener_onSigningInFailedSwigExplicitEngineListener(swigCPtr, this, signinFailure.swigValue());
  }

  public void onSigningOut(SignoutReason reason) {
    if (getClass() == EngineListener.class) enginesdkJNI.EngineListener_onSigningOut(swigCPtr, this, reason.swigValue()); else enginesdkJNI.EngineListener_onSigningOutSwigExplicitEngineListener(swigCPtr, this, reason.swigValue());
  }

  /**
   * Clearing ownership first means delete only zeroes the pointer and leaves the native peer
   * alone.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Hands the peer's lifetime to native code, so finalizing this wrapper stops freeing it.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.EngineListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.EngineListener_change_ownership(this, swigCPtr, true);
  }

  public EngineListener() {
    this(enginesdkJNI.new_EngineListener(), true);
    // Runs after the pointer is stored, linking the native peer to this instance for callbacks.
    enginesdkJNI.EngineListener_director_connect(this, swigCPtr, true, true);
  }

}
