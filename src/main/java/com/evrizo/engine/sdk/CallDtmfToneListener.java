/*
 * Callback that receives each DTMF tone together with the call it belongs to.
 */
package com.evrizo.engine.sdk;

public interface CallDtmfToneListener {

    void onDtmfTone(Call call, Call.DtmfTones dtmfTone);

}
