package com.evrizo.engine;

/**
 * Stand-in for the engine's SWIG module class (native SIP/VoIP engine, not part of the sources).
 */
public class enginesdk {

  /** Hands the Android context to the engine core. */
  public static void setAndroidContext(Object context) {
    EngineCore.get().androidContext = context;
  }
}
