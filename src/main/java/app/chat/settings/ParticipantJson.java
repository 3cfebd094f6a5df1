/*
 * Converts a conference participant into the {"user": {...}} entry used in the team-user request
 * bodies. The constructor copies the participant's fields, reusing its id as the unique id. toJson
 * includes only email, unique_id and phone_number, each only when non-empty.
 */
package app.chat.settings;

import android.text.TextUtils;

import com.evrizo.mobile.android.conference.Participant;

import org.json.JSONException;
import org.json.JSONObject;

public class ParticipantJson {
    String email;
    String id;
    String uniqueId;
    String mobilePhone;
    String firstName;
    String lastName;
    String displayName;

    public ParticipantJson(Participant participant) {
        this.email = participant.getEmail();
        this.id = participant.getId();
        this.uniqueId = participant.getId();
        this.mobilePhone = participant.getMobilePhone();
        this.firstName = participant.getFirstName();
        this.lastName = participant.getLastName();
        this.displayName = participant.getDisplayName();
    }


    public JSONObject toJson()  {
        JSONObject json = new JSONObject();
        JSONObject userJson = new JSONObject();
        try {
            // Example: an email set, id "42" and no phone give {"user": {"email": ...,
            // "unique_id": "42"}}. With all three empty, the result is {"user": {}}.
            if(!TextUtils.isEmpty(email)) {
                userJson.putOpt("email", email);
            }
            if(!TextUtils.isEmpty(uniqueId)) {
                userJson.putOpt("unique_id", uniqueId);
            }
            if(!TextUtils.isEmpty(mobilePhone)) {
                userJson.putOpt("phone_number", mobilePhone);
            }
            json.put("user", userJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

}
