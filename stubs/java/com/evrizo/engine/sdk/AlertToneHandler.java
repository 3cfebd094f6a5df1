// Stand-in for the engine SDK's alert tone settings interface (native SIP/VoIP engine SDK, not part
// of the sources).
package com.evrizo.engine.sdk;

/**
 * AudioController implements it.
 */
public interface AlertToneHandler {

    boolean isDefaultAlertTonesEnabled();

    void setDefaultAlertTonesEnabled(boolean defaultAlertTonesEnabled);

    boolean isVibrationForInboundCallsEnabled();

    void setVibrationForInboundCallsEnabled(boolean vibrationForInboundCallsEnabled);

    void muteInboudCallAlertTone();

    void setEnable(boolean enable);

    void setEndedCallAlertToneResourceId(int resourceId);

    void setFailedCallAlertToneResourceId(int resourceId);

    void setInboundCallAlertToneResourceId(int resourceId);

    void setOutboundBusyCallAlertToneResourceId(int resourceId);

    void setOutboundCallAlertToneResourceId(int resourceId);
}
