// Stand-in for the embedded SDK's response type (the native core's JSON protocol).
package com.belrazo.isdk.protocol;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer to one request, or one change pushed to a subscription. PENDING means the request was
 * taken and its final answer follows; SUCCESS and ERROR are final.
 */
public class JsonResponse {
    public enum ResponseCodeType {
        PENDING,
        SUCCESS,
        ERROR
    }

    private final String requestId;
    private final ResponseCodeType codeType;
    private final int errorCode;
    private final String errorDescription;
    private final JsonResponseData datas;

    public JsonResponse(String requestId, ResponseCodeType codeType, int errorCode,
            String errorDescription, JsonResponseData datas) {
        this.requestId = requestId;
        this.codeType = codeType;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        this.datas = datas;
    }

    public String getRequestId() {
        return requestId;
    }

    public ResponseCodeType getCodeType() {
        return codeType;
    }

    /** HTTP-like code: 200 on success, 400/403/404/409 for the errors the store reports. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public JsonResponseData getDatas() {
        return datas;
    }

    public boolean isRequestDone() {
        return codeType != ResponseCodeType.PENDING;
    }

    public boolean isRequestSuccess() {
        return codeType == ResponseCodeType.SUCCESS;
    }

    @Override
    public String toString() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("request_id", requestId);
        json.put("code", codeType.name());
        if (codeType == ResponseCodeType.ERROR) {
            json.put("error_code", errorCode);
            json.put("error_description", errorDescription);
        }
        json.put("data", datas != null ? datas.asMap() : null);
        return JsonResponseData.toJson(json);
    }
}
