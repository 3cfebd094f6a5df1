package com.belrazo.binder.ui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.isdk.core.MxStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sharing a location in a conversation: the place the location screen hands back (its title,
 * address, position and the map picture) becomes a location file of the conversation whose page
 * carries the place as its geo_location tag.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

    @Test
    public void aPickedPlaceBecomesALocationFileOfTheConversation() throws IOException, JSONException {
        ChatJobs chat = ChatJobs.openConversation();
        File snapshot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Location_1.png");
        Bitmap map = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        map.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(snapshot)) {
            map.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MXPlace place = new MXPlace();
        place.setTitle("Central Station");
        place.setAddress("1 Station Square");
        place.setLatitude(52.379);
        place.setLongitude(4.9);
        place.setOriginalPath(snapshot.getPath());

        chat.shell.onActivityResult(PageSourceHelper.REQUEST_GEO_LOCATION, Activity.RESULT_OK,
                new Intent().putExtra("place", place));

        assertTrue("location uploaded as a file", ChatJobs.waitFor(() -> !MxStore.getInstance()
                .itemIds(chat.binderId, "file").isEmpty()));
        String file = MxStore.getInstance().itemIds(chat.binderId, "file").get(0);
        assertEquals("Central Station", MxStore.getInstance().value(chat.binderId, file, "name"));
        List<String> pages = MxStore.getInstance().findItems(chat.binderId, "page", "parent_id", file);
        Object tags = MxStore.getInstance().value(chat.binderId, pages.get(0), "tags");
        JSONObject geo = new JSONObject(String.valueOf(((java.util.Map<?, ?>) tags).get("geo_location")));
        assertEquals("Central Station", geo.getString("title"));
        assertEquals("52.379", geo.getJSONObject("location").getString("lat"));
    }
}
