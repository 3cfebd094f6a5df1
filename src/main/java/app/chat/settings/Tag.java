/*
 * A name/value pair serialized as {"name": ..., "value": ...} inside a binder's tags array. putOpt
 * leaves out either field when it is null.
 */
package app.chat.settings;

import org.json.JSONException;
import org.json.JSONObject;

public class Tag {
    String name;
    String value;


    public Tag (String name, String value)  {
        this.name = name;
        this.value = value;
    }

    public JSONObject toJson () {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("name", name);
            jsonObject.putOpt("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
