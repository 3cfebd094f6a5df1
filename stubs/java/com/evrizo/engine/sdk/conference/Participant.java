// Stand-in for the engine SDK's conference participant (native SIP/VoIP engine SDK, not part of the
// sources).
package com.evrizo.engine.sdk.conference;

/**
 * The app's com.evrizo.mobile.android.conference.Participant implements it.
 */
public interface Participant {

    String getId();

    void setId(String id);

    String getFirstName();

    void setFirstName(String firstName);

    String getLastName();

    void setLastName(String lastName);

    String getEmail();

    void setEmail(String email);

    String getBusinessPhone();

    void setBusinessPhone(String businessPhone);

    String getMobilePhone();

    void setMobilePhone(String mobilePhone);

    String getDisplayName();
}
