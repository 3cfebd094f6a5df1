package com.belrazo.binder.ui.customization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.sdk.R;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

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
        JsonRequest login = new JsonRequest("USER_LOGIN");
        login.addDataItem("unique_id", "anna@evrizo.test");
        login.addDataItem("org_id", "org1");
        String anna = send(login).getDatas().stringValueWithKey("user_id");
        JsonRequest cap = new JsonRequest("SET_ORG_GROUP_CAP");
        cap.addDataItem("group_id", anna);
        cap.addDataItem("group_cap", Collections.singletonMap("tags", "{\"Show_Add_File\":\"0\"}"));
        send(cap);

        ChatJobs chat = ChatJobs.openConversation();
        View addFile = chat.host.findViewById(R.id.iv_addbutton);
        assertTrue("add-file button hidden", ChatJobs.waitFor(() -> addFile.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, chat.host.findViewById(R.id.et_input).getVisibility());
    }

    /** A request as the org's admin console sends it. */
    private static JsonResponse send(JsonRequest request) {
        request.setRequestId(UUID.randomUUID().toString());
        AtomicReference<JsonResponse> answer = new AtomicReference<>();
        SdkFactory.getBinderSdk().sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestDone()) {
                    answer.set(response);
                }
            }
        });
        assertTrue(request.getType(), ChatJobs.waitFor(() -> answer.get() != null));
        assertEquals(request.getType(), JsonResponse.ResponseCodeType.SUCCESS, answer.get().getCodeType());
        return answer.get();
    }
}
