// Stand-in for the engine SDK's configuration (native SIP/VoIP engine SDK, not part of the
// sources).
package com.evrizo.engine.sdk;

import android.text.TextUtils;

import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;

import java.util.UUID;

/**
 * The settings the app gives the engine, kept in memory for the process.
 */
public class Configuration {

    private final String sipInstanceId = UUID.randomUUID().toString();
    private boolean validateCertificates;
    private String certificateStorePath;
    private String userAgentHeader;
    private String pushNotificationUri;
    private String authenticationToken;
    private int incomingCallsLimit = 1;
    private String serverUrl;
    private DeviceActivationInfo deviceActivationInfo;

    /** This installation's SIP instance id, fixed for the engine's lifetime. */
    public String getSipInstanceId() {
        return sipInstanceId;
    }

    public boolean getValidateCertificates() {
        return validateCertificates;
    }

    public void setValidateCertificates(boolean validateCertificates) {
        this.validateCertificates = validateCertificates;
    }

    public String getCertificateStorePath() {
        return certificateStorePath;
    }

    public void setCertificateStorePath(String certificateStorePath) {
        this.certificateStorePath = certificateStorePath;
    }

    public String getUserAgentHeader() {
        return userAgentHeader;
    }

    public void setUserAgentHeader(String userAgentHeader) {
        this.userAgentHeader = userAgentHeader;
    }

    /** The push token last set. */
    public String getPushNotificationUri() {
        return pushNotificationUri;
    }

    public void setPushNotificationUri(String applicationId, String token) {
        this.pushNotificationUri = token;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public int getIncomingCallsLimit() {
        return incomingCallsLimit;
    }

    public void setIncomingCallsLimit(int incomingCallsLimit) {
        this.incomingCallsLimit = incomingCallsLimit;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * The account the engine last signed in with, or null. Setting one with an empty user name
     * clears it.
     */
    public DeviceActivationInfo getDeviceActivationInfo() {
        return deviceActivationInfo;
    }

    public void setDeviceActivationInfo(DeviceActivationInfo deviceActivationInfo) {
        this.deviceActivationInfo = deviceActivationInfo == null || TextUtils.isEmpty(deviceActivationInfo.getUserName())
                ? null : deviceActivationInfo;
    }
}
