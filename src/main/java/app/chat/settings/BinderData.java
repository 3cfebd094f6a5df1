/*
 * Holds a binder's name, tags, id, revision and timestamps. The factories build an outgoing
 * binder, fromJson reads the server's "data" object, and toJson turns the name and tags into a
 * request body.
 */
package app.chat.settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinderData {
    int revision;
    boolean stream;
    String id;
    String name;
    /**
     * Never null, because the constructor always creates it, so toJson can iterate without a
     * check.
     */
    List<Tag> tags ;
    long updatedTime;
    long createdTime;

    public BinderData(String name) {
        this.name = name;
        tags = new ArrayList<Tag>();
    }
    public static BinderData createStream (String name)  {
        BinderData data = new BinderData(name);
        data.stream = true;
        return data;
    }
    public static BinderData createBinder (String name)  {

        BinderData data = new BinderData(name);
        // Adds the binder-type tag that the request body will carry; the stream flag stays false.
        data.tags.add(new Tag("MITEL_BINDER_TYPE", "MITEL_STREAM"));
        return data;
    }

    /**
     * Returns null if "data" or its "name" is missing. If a later field fails, it returns a partly
     * filled object, e.g. the name set but id null and revision 0.
     */
    public static BinderData fromJson(JSONObject jsonObject)  {
        BinderData data = null;
        try {
            JSONObject responseData = jsonObject.getJSONObject("data");
            data = new BinderData(responseData.getString("name"));
            data.id=responseData.getString("id");
            data.revision=responseData.getInt("revision");
            data.createdTime=responseData.getLong("created_time");
            data.updatedTime=responseData.getLong("updated_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Only the name and tags are written; id, revision, times and stream never reach the JSON. A
     * binder with no tags still gets "tags": [].
     */
    public static JSONObject toJson (BinderData binderData) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", binderData.name);
            JSONArray jsonArray = new JSONArray();
            for (Tag tag : binderData.tags) {
                jsonArray.put(tag.toJson());
            }
            jsonObject.putOpt("tags", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public JSONObject toJsonObject() {
        return  toJson(this);
    }
}
