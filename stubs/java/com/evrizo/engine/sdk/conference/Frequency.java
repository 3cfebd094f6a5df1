// Stand-in for the engine SDK's conference recurrence (native SIP/VoIP engine SDK, not part of the
// sources).
package com.evrizo.engine.sdk.conference;

public enum Frequency {
    Never,
    Daily,
    Weekly,
    Biweekly,
    Monthly
}
