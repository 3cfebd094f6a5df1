// Stand-in for the engine's SWIG module class (native SIP/VoIP engine, not part of the sources).
package com.evrizo.engine;

public class enginesdk {

  /** Hands the Android context to the engine core. */
  public static void setAndroidContext(Object context) {
    EngineCore.get().androidContext = context;
  }
}
