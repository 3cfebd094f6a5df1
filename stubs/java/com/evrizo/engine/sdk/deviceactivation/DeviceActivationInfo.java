// Stand-in for the engine SDK's device activation info (native SIP/VoIP engine SDK, not part of the
// sources).
package com.evrizo.engine.sdk.deviceactivation;

/**
 * The account the engine signs in with.
 */
public class DeviceActivationInfo {

    private final String userName;
    private final String domain;
    private final String ticket;
    private final String serverAddress;

    public DeviceActivationInfo(String userName, String domain, String ticket, String serverAddress) {
        this.userName = userName;
        this.domain = domain;
        this.ticket = ticket;
        this.serverAddress = serverAddress;
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    public String getTicket() {
        return ticket;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    /** The ticket is a credential and is left out. */
    @Override
    public String toString() {
        return "DeviceActivationInfo{" + userName + "@" + domain + ", server=" + serverAddress + "}";
    }
}
