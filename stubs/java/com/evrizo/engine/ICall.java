// Stand-in for the engine's call interface type (native SIP/VoIP engine, not part of the sources).
package com.evrizo.engine;

/**
 * It carries the call enums; their swig values are their positions, which the SDK layer uses as
 * indexes into its own enums of the same order (Call.CallStates, Call.DtmfTones, Call.CallFailure).
 */
public class ICall {

  public enum CallState {
    Idle,
    Ready,
    Connecting,
    Calling,
    CallingWithEarlyMedia,
    OutboundRinging,
    OutboundEarlyMedia,
    Ringing,
    InboundRinging,
    Started,
    Connected,
    Busy,
    Hold,
    Holding,
    OnHold,
    RemoteHold,
    Resuming,
    Transferring,
    BlindTransferring,
    Disconnecting,
    Disconnected,
    Declining,
    Declined,
    Error,
    Failed,
    Terminated;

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
