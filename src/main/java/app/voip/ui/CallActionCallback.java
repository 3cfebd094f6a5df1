package app.voip.ui;

import com.evrizo.engine.sdk.Call;

/**
 * Told by CallControls when the user answers or ends a call from the in-call screen, so the
 * screen can register the action for a call the engine still holds as pending.
 */
public interface CallActionCallback {

    void onAnswerCall(Call call);

    void onHangupCall(Call call);
}
