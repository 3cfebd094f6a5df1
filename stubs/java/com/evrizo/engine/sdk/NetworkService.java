// Stand-in for the engine SDK's network service (native SIP/VoIP engine SDK, not part of the
// sources).
package com.evrizo.engine.sdk;

/**
 * Which networks VoIP may use. The stand-in has no network and only keeps the policy.
 */
public class NetworkService {

    public enum NetworkPolicy {
        None(0),
        WifiOnly(1),
        WifiAndMobile(2);

        private final int value;

        NetworkPolicy(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** None for an unknown value. */
        public static NetworkPolicy fromInt(int value) {
            for (NetworkPolicy policy : values()) {
                if (policy.value == value) {
                    return policy;
                }
            }
            return None;
        }
    }

    private NetworkPolicy networkPolicy = NetworkPolicy.WifiAndMobile;

    public void setNetworkPolicy(NetworkPolicy networkPolicy) {
        this.networkPolicy = networkPolicy;
    }
}
