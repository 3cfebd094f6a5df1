/*
 * Supplies DialInFragment with the call-in number to show and builds the string it dials. On view
 * creation it looks up the saved pair among LiveMeetManager's call-in numbers, first by number and
 * then by location, and falls back to the first entry. It also pushes the meeting ID and
 * participant number. The view reference is held only between onViewCreate and onViewDestroy.
 */
package com.belrazo.binder.ui.meet.telephony;

import android.net.Uri;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.util.Log;

import util.StringUtils2;

import java.util.List;

public class DialInPresenterImpl implements DialInPresenter {
    private static final String TAG = DialInPresenterImpl.class.getSimpleName();
    private DialInView view;
    /**
     * Saved pair read in DialInFragment.onCreate: index 0 is compared with locations and index 1
     * with numbers.
     */
    private String[] lastCallInData;

    @Override
    public void cleanup() {

    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void initialize(String[] data) {
        this.lastCallInData = data;
    }

    @Override
    public void onViewCreate(DialInView v) {
        view = v;

        List<MxSession.PhoneNumberInfo> numberList = LiveMeetManager.getInst().getTelephonyCallinNumbers();
        // With an empty list no location or number is pushed, and the fragment keeps its layout
        // defaults.
        if (!numberList.isEmpty()) {
            // -1 means no match. Each search loop leaves index equal to the list size when nothing
            // matched, and that value is then mapped back to -1.
            int index = -1;
            if (lastCallInData != null && lastCallInData.length > 0) {
                index = 0;
                for (MxSession.PhoneNumberInfo numberInfo : numberList) {
                    if (StringUtils2.isEqual(numberInfo.number, lastCallInData[1])) {
                        break;
                    }
                    index++;
                }
                if (index == numberList.size()) {
                    index = -1;
                }

                // if not find by number, we search location
                if (index == -1) {
                    // Example: with the list [A/111, B/222] and saved {"B", "333"}, the number
                    // search ends at 2 and becomes -1, then the location search stops at 1, so
                    // B/222 is shown.
                    index = 0;
                    for (MxSession.PhoneNumberInfo numberInfo : numberList) {
                        if (StringUtils2.isEqual(numberInfo.location, lastCallInData[0])) {
                            break;
                        }
                        index++;
                    }
                    if (index == numberList.size()) {
                        index = -1;
                    }
                }
            }

            // if not find, will return -1, then we set default location
            if (index == -1) {
                index = 0;
            }

            // set the last call in numbers to fragment
            view.setLocationNumber(numberList.get(index).location,
                    numberList.get(index).number);
        }

        view.setMeetId(LiveMeetManager.getInst().getMeetId());
        // The participant number is pushed only when getMyRoster returns non-null.
        if (LiveMeetManager.getInst().getMyRoster() != null) {
            view.setParticipantNumber(String.valueOf(LiveMeetManager.getInst().getMyRoster().getParticipantNum()));
        }
    }

    @Override
    public void onSelectPhoneNumber(String number) {
        // Uri.encode("#") yields "%23", so the # survives inside the tel: URI built in
        // DialInFragment.dial.
        String urlEncoded = Uri.encode("#");
        // Each comma is a dialer pause. For example, number 5550100, meet ID 123456789 and
        // participant 42 give "5550100,,,123456789%23,,42%23".
        String dialString = number + ",,," + LiveMeetManager.getInst().getMeetId()
                + urlEncoded;
        if (LiveMeetManager.getInst().getMyRoster() != null) {
            dialString += ",," + LiveMeetManager.getInst().getMyRoster().getParticipantNum() + urlEncoded;
        }

        Log.d(TAG, "Call " + dialString);
        // Skips dialing if the view was destroyed while the confirmation dialog was open.
        if (view != null) {
            view.dial(dialString);
        }
    }
}
