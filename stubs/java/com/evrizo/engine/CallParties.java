package com.evrizo.engine;

import java.util.ArrayList;

/**
 * Stand-in for the engine's list of call parties (native SIP/VoIP engine, not part of the sources).
 */
public class CallParties extends ArrayList<CallParty> {
}
