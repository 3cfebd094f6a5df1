// Stand-in for the engine's native core (the SIP/VoIP library is not part of the sources).
package com.evrizo.engine;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * An in-memory engine behind enginesdkJNI. It signs in without a server, places calls that ring and
 * are answered by the far end after a short while, takes incoming calls it is told of, and raises
 * the engine's listener callbacks. No audio and no network.
 *
 * Callbacks caused by an API call run on the caller's thread before the call returns; what the far
 * end would do (sign-in confirmed, remote answer, an incoming call starting to ring, a transfer
 * completing) is posted through the executor set with Engine.setExecutor.
 */
final class EngineCore {

  static final String API_VERSION = "1.0";
  static final String CORE_VERSION = "1.0-standin";
  /** How long an outgoing call rings before the far end answers. */
  static final int REMOTE_ANSWER_DELAY_MS = 3000;

  private static EngineCore instance;

  final long handle;
  final long callServiceHandle;
  final long diversionServiceHandle;
  final long versionHandle;
  private final Map<String, Long> serviceHandles = new HashMap<>();

  Object androidContext;
  Executor executor;
  EngineListener engineListener;
  LoggerListener loggerListener;
  ApiAccessStrategy apiAccessStrategy;
  PathStrategy pathStrategy;
  PersistenceStrategy persistenceStrategy;
  boolean loggingSuspended;

  boolean started;
  boolean loggedIn;
  private boolean signingIn;
  private enginesdkJNI.ActivationInfoRecord activationInfo;

  CallLifecycleListener callLifecycleListener;
  CallStateListener callStateListener;
  CallControlListener callControlListener;
  CallConferenceListener callConferenceListener;
  CallDtmfToneListener callDtmfToneListener;

  /** Ongoing calls by unique id, in the order they were created. */
  private final LinkedHashMap<String, Call> calls = new LinkedHashMap<>();

  private EngineCore() {
    handle = enginesdkJNI.newHandle(this);
    callServiceHandle = enginesdkJNI.newHandle(this);
    diversionServiceHandle = enginesdkJNI.newHandle(new enginesdkJNI.DiversionServiceRecord());
    versionHandle = enginesdkJNI.newHandle(this);
  }

  static synchronized EngineCore get() {
    if (instance == null) {
      instance = new EngineCore();
    }
    return instance;
  }

  /** The services this stand-in keeps no state for share one handle each. */
  synchronized long serviceHandle(String name) {
    Long serviceHandle = serviceHandles.get(name);
    if (serviceHandle == null) {
      serviceHandle = enginesdkJNI.newHandle(name);
      serviceHandles.put(name, serviceHandle);
    }
    return serviceHandle;
  }

  /** Runs work the far end would cause later, through the app's executor when there is one. */
  void post(java.lang.Runnable action, int delayMs) {
    if (executor == null) {
      action.run();
      return;
    }
    Runnable task = new Runnable();
    enginesdkJNI.setRunnableAction(task, action);
    if (delayMs > 0) {
      executor.postDelayed(task, delayMs);
    } else {
      executor.post(task);
    }
  }

  // Sign-in

  void start() {
    started = true;
    if (activationInfo != null && !loggedIn) {
      signIn();
    }
  }

  void stop() {
    if (loggedIn) {
      logout(SignoutReason.SignoutReasonUserRequested);
    }
    started = false;
  }

  void forceResume() {
    if (started && activationInfo != null && !loggedIn && !signingIn) {
      signIn();
    }
  }

  /** Keeps the activation info; signing in happens now if started, otherwise on start(). */
  void login(enginesdkJNI.ActivationInfoRecord info) {
    activationInfo = info;
    if (started && !loggedIn && !signingIn) {
      signIn();
    }
  }

  private void signIn() {
    signingIn = true;
    if (engineListener != null) engineListener.onSigningIn();
    post(() -> {
      signingIn = false;
      if (activationInfo == null || TextUtils.isEmpty(activationInfo.userName)) {
        if (engineListener != null) engineListener.onSigningInFailed(SigningInFailure.InvalidCredentials);
        return;
      }
      loggedIn = true;
      if (engineListener != null) engineListener.onSignedIn();
    }, 0);
  }

  /** Ends every call, then reports the sign-out. */
  void logout(SignoutReason reason) {
    if (!loggedIn) {
      return;
    }
    if (engineListener != null) engineListener.onSigningOut(reason);
    for (Call call : new ArrayList<>(calls.values())) {
      call.hangup();
    }
    loggedIn = false;
    activationInfo = null;
    if (engineListener != null) engineListener.onSignedOut(reason);
  }

  // Calls

  /** An outgoing call: created, then ringing at the far end, which answers after a while. */
  Call placeCall(String destination) {
    if (!loggedIn || TextUtils.isEmpty(destination)) {
      return null;
    }
    final Call call = new Call(this, UUID.randomUUID().toString(), UUID.randomUUID().toString(), null,
        destination, null, destination, false);
    for (Call other : new ArrayList<>(calls.values())) {
      // A new call asks the app to hold the one in progress.
      if (other.getCallState() == ICall.CallState.Connected && callControlListener != null) callControlListener.onCallHoldRequested(other);
    }
    addCall(call);
    call.setState(ICall.CallState.Calling);
    notifyStateChanged(call, ICall.CallState.OutboundRinging);
    post(() -> {
      if (call.getCallState() == ICall.CallState.Calling) {
        call.connect();
      }
    }, REMOTE_ANSWER_DELAY_MS);
    return call;
  }

  /**
   * An incoming call announced by a push. It is pending until its invitation arrives, which
   * here is at once: then it rings until it is answered or declined.
   */
  void reportPendingIncomingCall(String uniqueId, String remotePartyId, String remotePartyDisplayName,
      String remotePartyDisplayNumber, String callIdsFromServer) {
    if (TextUtils.isEmpty(uniqueId) || calls.containsKey(uniqueId)) {
      return;
    }
    final Call call = new Call(this, uniqueId, uniqueId, callIdsFromServer, remotePartyId,
        remotePartyDisplayName, remotePartyDisplayNumber, true);
    call.pending = true;
    addCall(call);
    post(() -> {
      if (call.getCallState() == ICall.CallState.Idle) {
        call.pending = false;
        call.setState(ICall.CallState.Ringing);
        notifyStateChanged(call, ICall.CallState.InboundRinging);
      }
    }, 0);
  }

  /**
   * An incoming call whose invitation reaches the signed-in engine over its registration (no
   * push): it rings at once until it is answered or declined.
   */
  void receiveIncomingCall(String uniqueId, String remotePartyId, String remotePartyDisplayName,
      String remotePartyDisplayNumber) {
    if (!loggedIn || TextUtils.isEmpty(uniqueId) || calls.containsKey(uniqueId)) {
      return;
    }
    final Call call = new Call(this, uniqueId, uniqueId, null, remotePartyId,
        remotePartyDisplayName, remotePartyDisplayNumber, true);
    addCall(call);
    post(() -> {
      call.setState(ICall.CallState.Ringing);
      notifyStateChanged(call, ICall.CallState.InboundRinging);
    }, 0);
  }

  private void addCall(Call call) {
    calls.put(call.getUniqueId(), call);
    if (callLifecycleListener != null) callLifecycleListener.onCallCreated(call);
  }

  /** The last state change of a call: listeners hear Terminated, then the call is gone. */
  void terminate(Call call) {
    call.setState(ICall.CallState.Terminated);
    if (callLifecycleListener != null) callLifecycleListener.onCallTerminated(call);
    calls.remove(call.getUniqueId());
  }

  void notifyStateChanged(Call call, ICall.CallState state) {
    if (callStateListener != null) callStateListener.onCallStateChanged(call, state);
  }

  void notifyCapabilitiesChanged(Call call) {
    if (callStateListener != null) callStateListener.onCallCapabilitiesChanged(call);
  }

  void notifyRemotePartyChanged(Call call) {
    if (callStateListener != null) callStateListener.onCallRemotePartyChanged(call);
  }

  void notifyTransferStatusChanged(Call call, TransferStatus status) {
    if (callStateListener != null) callStateListener.onCallTransferStatusChanged(call, status);
  }

  void notifyDtmfTone(Call call, ICall.DtmfTone tone) {
    if (callDtmfToneListener != null) callDtmfToneListener.onDtmfTone(call, tone);
  }

  CallConferenceListener conferenceListener() {
    return callConferenceListener;
  }
}
