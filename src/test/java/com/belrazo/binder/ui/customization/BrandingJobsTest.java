package com.belrazo.binder.ui.customization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.sdk.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Feature gates from the binder owner's org branding (BinderOwnerBranding, GET_ORG_GROUP_CAP): an
 * org whose admin turned off adding files gets a conversation without the add-file button, while
 * typing stays.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandingJobsTest {

    @Test
    public void anOrgTagTurnsOffAddingFiles() {
        String anna = ChatJobs.request(null, null, "USER_LOGIN", "unique_id", "anna@evrizo.test", "org_id", "org-evrizo.test")
                .getDatas().stringValueWithKey("user_id");
        ChatJobs.request(null, null, "SET_ORG_GROUP_CAP", "group_id", anna,
                "group_cap", Collections.singletonMap("tags", "{\"Show_Add_File\":\"0\"}"));

        ChatJobs chat = ChatJobs.openConversation();
        View addFile = chat.host.findViewById(R.id.iv_addbutton);
        assertTrue("add-file button hidden", ChatJobs.waitFor(() -> addFile.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, chat.host.findViewById(R.id.et_input).getVisibility());
    }
}
