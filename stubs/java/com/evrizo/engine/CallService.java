// Stand-in for the engine's call service proxy (native SIP/VoIP engine, not part of the sources).
package com.evrizo.engine;

/**
 * Like the other proxies it forwards to enginesdkJNI with its handle; the calls live in EngineCore.
 */
public class CallService {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected CallService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public Call placeCall(String destination) {
    return enginesdkJNI.CallService_placeCall__SWIG_0(swigCPtr, this, destination);
  }

  public Call placeCall(String destination, int stream) {
    return enginesdkJNI.CallService_placeCall__SWIG_1(swigCPtr, this, destination, stream);
  }

  public boolean isPlaceCallAllowed() {
    return enginesdkJNI.CallService_isPlaceCallAllowed(swigCPtr, this);
  }

  public void reportPendingIncomingCall(String uniqueId, String remotePartyId, String remotePartyDisplayName,
      String remotePartyDisplayNumber, String callIdsFromServer, int presentationType) {
    enginesdkJNI.CallService_reportPendingIncomingCall(swigCPtr, this, uniqueId, remotePartyId, remotePartyDisplayName,
        remotePartyDisplayNumber, callIdsFromServer, presentationType);
  }

  public void setCallLifecycleListener(CallLifecycleListener listener) {
    enginesdkJNI.CallService_setCallLifecycleListener(swigCPtr, this, listener);
  }

  public void setCallStateListener(CallStateListener listener) {
    enginesdkJNI.CallService_setCallStateListener(swigCPtr, this, listener);
  }

  public void setCallControlListener(CallControlListener listener) {
    enginesdkJNI.CallService_setCallControlListener(swigCPtr, this, listener);
  }

  public void setCallConferenceListener(CallConferenceListener listener) {
    enginesdkJNI.CallService_setCallConferenceListener(swigCPtr, this, listener);
  }

  public void setCallDtmfToneListener(CallDtmfToneListener listener) {
    enginesdkJNI.CallService_setCallDtmfToneListener(swigCPtr, this, listener);
  }
}
