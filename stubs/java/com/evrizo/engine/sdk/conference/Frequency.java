package com.evrizo.engine.sdk.conference;

/**
 * Stand-in for the engine SDK's conference recurrence (native SIP/VoIP engine SDK, not part of the
 * sources).
 */
public enum Frequency {
    Never,
    Daily,
    Weekly,
    Biweekly,
    Monthly
}
