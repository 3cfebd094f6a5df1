/*
 * Handles the JSON reply to the web-meet request made by ConferenceListFragment.onJoinClicked. A
 * reply whose code is RESPONSE_ACCEPTED leads to a retry prompt instead of a join. Pressing retry
 * reruns onJoinClicked with the same button view. Any other reply is read as data.meet_id and
 * passed to joinMeeting with the stored conference.
 */
package app.diversion.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.evrizo.engine.sdk.conference.Conference;

import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

class ConferenceJoinResponseHandler implements Response.Listener<JSONObject> {
    final ConferenceListFragment fragment;
    final View view;
    final Conference conference;

    ConferenceJoinResponseHandler(ConferenceListFragment fragment, View view, Conference conference) {
        this.fragment = fragment;
        this.view = view;
        this.conference = conference;
    }

    @Override
    public void onResponse(JSONObject response) {

        try {
            Logger2.log("Response", response.toString(2));
            if ("RESPONSE_ACCEPTED".equals(response.optString("code"))) {
                // When the fragment is detached no dialog is built, because the builder needs an
                // activity, and the reply is dropped.
                if (fragment.getActivity()!=null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                    builder.setMessage("retry?").setCancelable(false)
                            .setPositiveButton("retry", new RetryClickListener(this))
                            .setNegativeButton("cancel", new CancelClickListener(this));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }  else {
                // Any reply other than RESPONSE_ACCEPTED, including one with no code field, must
                // carry data.meet_id; a missing key throws JSONException, which is only printed,
                // so nothing is joined.
                response = response.getJSONObject("data");
                fragment.joinMeeting(response.getString("meet_id"), conference);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
