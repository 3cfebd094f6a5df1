package app.voip.ui;

import com.evrizo.engine.sdk.Call;

/**
 * Told by a conference call's participant dropdown (CallPartyAdapter) when its header row, the
 * conference itself, is tapped.
 */
public interface CallPartyListener {

    void onConferenceItemClick(Call call);
}
