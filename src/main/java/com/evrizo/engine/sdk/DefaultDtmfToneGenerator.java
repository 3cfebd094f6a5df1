/*
 * Plays a short local DTMF beep for each tone reported on a call. One ToneGenerator on the
 * voice-call stream is created with the object and reused for every tone. Each tone enum value is
 * mapped to a ToneGenerator constant, and values without a mapping are ignored.
 */
package com.evrizo.engine.sdk;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.evrizo.engine.logger.LogUtils;

public class DefaultDtmfToneGenerator implements CallDtmfToneListener {

    private final ToneGenerator mToneGenerator;

    public DefaultDtmfToneGenerator() {
        // ToneGenerator volume runs from 0 to 100, so 80 is slightly below full. Using the
        // voice-call stream ties the beep to call volume.
        mToneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
    }

    /**
     * Star maps to TONE_DTMF_S and hash to TONE_DTMF_P. Any value with no case stays -1, which
     * onDtmfTone skips.
     */
    private int getDtmfToneId(Call.DtmfTones dtmfTone) {
        int toneId = -1;
        switch (dtmfTone) {
            case Tone0:
                toneId = ToneGenerator.TONE_DTMF_0;
                break;
            case Tone1:
                toneId = ToneGenerator.TONE_DTMF_1;
                break;
            case Tone2:
                toneId = ToneGenerator.TONE_DTMF_2;
                break;
            case Tone3:
                toneId = ToneGenerator.TONE_DTMF_3;
                break;
            case Tone4:
                toneId = ToneGenerator.TONE_DTMF_4;
                break;
            case Tone5:
                toneId = ToneGenerator.TONE_DTMF_5;
                break;
            case Tone6:
                toneId = ToneGenerator.TONE_DTMF_6;
                break;
            case Tone7:
                toneId = ToneGenerator.TONE_DTMF_7;
                break;
            case Tone8:
                toneId = ToneGenerator.TONE_DTMF_8;
                break;
            case Tone9:
                toneId = ToneGenerator.TONE_DTMF_9;
                break;
            case ToneStar:
                toneId = ToneGenerator.TONE_DTMF_S;
                break;
            case ToneHash:
                toneId = ToneGenerator.TONE_DTMF_P;
                break;
        }
        return toneId;
    }

    /**
     * The current tone is stopped first, so quick key presses restart the beep rather than
     * overlap. Each beep lasts 200 ms.
     */
    @Override
    public void onDtmfTone(Call call, Call.DtmfTones dtmfTone) {
        LogUtils.d("DefaultDtmfToneGenerator", "onDtmfTone for call - "+call.getUniqueId()+" , "+dtmfTone);

        int toneId = getDtmfToneId(dtmfTone);
        if (toneId != -1) {
            mToneGenerator.stopTone();
            mToneGenerator.startTone(toneId, 200);
        }
    }

}
