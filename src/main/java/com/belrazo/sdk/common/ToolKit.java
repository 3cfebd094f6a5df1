package com.belrazo.sdk.common;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.sdk.chat.model.Chat;

import java.io.File;
import java.util.UUID;

/** Helpers the host calls on a chat without opening its screen. */
public final class ToolKit {
    /** The error code when the file does not exist. */
    public static final int ERROR_FILE_NOT_FOUND = 404;

    private ToolKit() {
    }

    /**
     * Uploads the local file into the chat as a new file message, named fileName (the file's own
     * name when empty). The callback is told once the upload finished.
     */
    public static void saveFileToChat(Chat chat, String filePath, String fileName, final ApiCallback<Void> callback) {
        if (chat == null || TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
            if (callback != null) {
                callback.onError(ERROR_FILE_NOT_FOUND, "no file " + filePath);
            }
            return;
        }
        String name = TextUtils.isEmpty(fileName) ? new File(filePath).getName() : fileName;
        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(chat.getId());
        req.addDataItem("path", filePath);
        req.addDataItem("name", name);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (callback == null) {
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    callback.onCompleted(null);
                } else if (response.getCodeType() == JsonResponse.ResponseCodeType.ERROR) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }
}
