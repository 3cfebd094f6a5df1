// Stand-in for the engine's call interface type (native SIP/VoIP engine, not part of the sources).
package com.evrizo.engine;

/**
 * It carries the call enums; their swig values are their positions, which the SDK layer uses as
 * indexes into its own enums of the same order (Call.CallStates, Call.DtmfTones, Call.CallFailure).
 * CallState's order follows the ordinals the app's VoipCallsController switches on (Ringing 3,
 * Connected 7, OnHold 8, RemoteHold 15, Transferring 16, BlindTransferring 17, Terminated 18, ...).
 */
public class ICall {

  public enum CallState {
    Idle,
    Connecting,
    Calling,
    Ringing,
    CallingWithEarlyMedia,
    Declining,
    Failed,
    Connected,
    OnHold,
    Holding,
    Resuming,
    Hold,
    Declined,
    Disconnecting,
    Disconnected,
    RemoteHold,
    Transferring,
    BlindTransferring,
    Terminated,
    Ready,
    OutboundRinging,
    OutboundEarlyMedia,
    InboundRinging,
    Busy,
    Started,
    Error;

    public final int swigValue() {
      return ordinal();
    }
  }

  public enum DtmfTone {
    Tone0,
    Tone1,
    Tone2,
    Tone3,
    Tone4,
    Tone5,
    Tone6,
    Tone7,
    Tone8,
    Tone9,
    ToneStar,
    ToneHash;

    public final int swigValue() {
      return ordinal();
    }
  }

  public enum CallFailure {
    NoFailure,
    UnknownFailure;

    public final int swigValue() {
      return ordinal();
    }
  }
}
