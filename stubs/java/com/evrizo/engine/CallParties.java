// Stand-in for the engine's list of call parties (native SIP/VoIP engine, not part of the sources).
package com.evrizo.engine;

import java.util.ArrayList;

public class CallParties extends ArrayList<CallParty> {
}
