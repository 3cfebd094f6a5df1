/*
 * Drives an in-call dialog that shows up to two VoIP calls at once, one in the header card and one
 * in the footer card of the InCallBinding layout. Engine callbacks registered in onCreate (state,
 * lifecycle, conference, DTMF) arrive as onCallCreated, onCallStateChanged, onCallTerminated and
 * the conference handlers. Each one matches the call by unique id against the call bound to each
 * card, then updates layout, avatars, chronometers, participant lists and highlighting. Two models
 * are shared by every handler: callViewModel, which tracks the current call and whose property
 * changes drive dismissing, the dialpad and DTMF digits, and conferenceViewModel, which tracks the
 * active call among several. Every handler dereferences binding, so they rely on onCreateView
 * having run; the audio route listener lives only between onResume and onPause.
 */
package app.voip.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.ArcMotion;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.Observable;

import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallConferenceListener;
import com.evrizo.engine.sdk.CallLifecycleListener;
import com.evrizo.engine.sdk.CallParty;
import com.evrizo.engine.sdk.CallStateListener;
import com.evrizo.engine.sdk.DefaultDtmfToneGenerator;
import com.evrizo.engine.sdk.audiohandling.AppRTCAudioManager;
import com.evrizo.engine.sdk.audiohandling.AudioManagerEvents;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.VoipCallsController;
import com.evrizo.mobile.android.NotificationHandler;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import app.permission.BluetoothPermissionHelper;
import app.calllog.CallPartyAdapter;
import app.history.sync.CallLogRepository;
import app.ui.binding.InCallBinding;
import app.call.ui.UiUtils;
import contacts.ContactCombiner;
import contacts.ContactFetcher;
import logging.Logger2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class VoipDialogFragment extends ProximityDialog implements CallLifecycleListener, CallStateListener, CallConferenceListener, CallPartyListener, CallActionCallback {
    /**
     * Optional callback for the host activity: when callViewModel reports property id 3,
     * onDialogResult receives hostResultCode just before the dialog dismisses itself, and only if
     * the attached activity implements this interface.
     */
    public interface DialogHostListener {
        void onDialogResult(int resultCode);
    }

    private final String logTag = "VoipDialogFragment";
    /**
     * Static and public, so a value written by any caller is shared by every instance and is what
     * the host listener receives; it starts at 1.
     */
    public static int hostResultCode = 1;
    /**
     * Registered with the engine's call service in onCreate and unregistered in onDestroy, so each
     * fragment instance owns exactly one generator.
     */
    private final DefaultDtmfToneGenerator dtmfToneGenerator = new DefaultDtmfToneGenerator();
    /**
     * Set in onCreateView; every card lookup in this class reads headerBinding (first call) or
     * footerBinding (second call) through it.
     */
    private InCallBinding binding;
    private AudioRouteMenu audioRouteViewModel;
    private BluetoothPermissionHelper permissionLauncher;
    private CallControls callViewModel;
    private CallControlsViewModel conferenceViewModel;

    /**
     * Lazily created by getInstance and cleared in onDestroy, so the next getInstance call after
     * destruction builds a fresh fragment.
     */
    private static VoipDialogFragment instance;

    /**
     * Re-renders the audio route button whenever the engine reports a device change; it is
     * registered in onResume and removed in onPause, so updates only reach a visible dialog.
     */
    private final AudioManagerEvents audioManagerEvents = new AudioManagerEvents() {
        @Override
        public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice audioDevice, Set<AppRTCAudioManager.AudioDevice> set) {
            updateAudioDeviceUi(set, audioDevice);
        }
    };

    /**
     * Wraps the participants in sentinel items named "Header" and "Footer", giving a new list of
     * size n + 2 without touching the input; for 3 participants the result has 5 items with the
     * sentinels at index 0 and 4, and an empty list gives just the two sentinels. A null argument
     * makes ArrayList.addAll throw a NullPointerException.
     */
    public ArrayList<CallParty> buildParticipantList(ArrayList<CallParty> participantList) {
        ArrayList<CallParty> dataList = new ArrayList<>();

        // Create header and footer items
        CallParty headerItem = new CallParty("Header", null, null, null);
        CallParty footerItem = new CallParty("Footer", null, null, null);

        // Add header, participant list, and footer to the dataList
        dataList.add(headerItem);
        dataList.addAll(participantList);
        dataList.add(footerItem);

        return dataList;
    }

    /**
     * Rebuilds the participant list adapter for the conference card and swaps that card from its
     * call-info view to the participant container; focusSpinner is passed straight to the adapter.
     * The card is chosen only by whether the header call is a conference, so when the header holds
     * a normal call the footer call is taken to be the conference one.
     */
    private void setConferenceSpinner(boolean focusSpinner) {
        try {
            if (binding.headerBinding.getCall().isConference()) {
                ArrayList<CallParty> items = buildParticipantList((ArrayList<CallParty>) binding.headerBinding.getCall().getParticipants());
                CallPartyAdapter participantAdapter = new CallPartyAdapter(requireContext(), items, focusSpinner, binding.headerBinding.getCall(), callViewModel, VoipDialogFragment.this);
                binding.headerBinding.includedCallBinding.participantList.setAdapter(participantAdapter);
                Logger2.debug(logTag, "VoipDialogFragment setConferenceSpinner : CallOne");
                binding.headerBinding.includedCallBinding.participantContainer.setVisibility(View.VISIBLE);
                binding.headerBinding.callInfoLayout.setVisibility(View.GONE);
                // Setting an empty listener replaces any listener the status text had, so taps on
                // it do nothing while the list is visible.
                binding.headerBinding.statusText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Consume clicks while the participant list is shown
                    }
                });
            } else {
                ArrayList<CallParty> items = buildParticipantList((ArrayList<CallParty>) binding.footerBinding.getCall().getParticipants());
                CallPartyAdapter participantAdapter = new CallPartyAdapter(requireContext(), items, focusSpinner, binding.footerBinding.getCall(), callViewModel, VoipDialogFragment.this);
                binding.footerBinding.confCallRow.participantList.setAdapter(participantAdapter);
                Logger2.debug(logTag, "VoipDialogFragment setConferenceSpinner : CallTwo");
                binding.footerBinding.confCallRow.participantContainer.setVisibility(View.VISIBLE);
                binding.footerBinding.callInfoLayout.setVisibility(View.GONE);
                binding.footerBinding.nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Consume clicks while the participant list is shown
                    }
                });
            }
        } catch (IllegalStateException e) {
            Logger2.debug(logTag,"IllegalStateException because requireContext() return it while creating Adhoc Conf Adapter");
        }

    }

    /**
     * Loads the avatar in two stages: first the contact avatar looked up by remote party id,
     * fetched on the io scheduler and delivered on the main thread; on error, or when the id is
     * empty, it falls back to loadRemoteNameAvatar, which searches by display name. A null call or
     * view returns with no change.
     */
    private void loadAvatar(final Call call, final ImageView avatar) {
        if (call == null || avatar == null) {
            return;
        }

        if (!TextUtils.isEmpty(call.getRemotePartyId())) {
            ContactCombiner.getContactAvatar(EvrizoApplication.getInstance(), call.getRemotePartyId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Bitmap>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Intentionally blank
                        }

                        @Override
                        public void onComplete() {
                            // Intentionally blank
                        }

                        @Override
                        public void onNext(Bitmap bitmap) {
                            // Only the call that callViewModel treats as current may change the
                            // notification avatar; an empty id on either side never counts as a
                            // match.
                            String currentCallId = "";
                            if (callViewModel.getCurrentCall() != null) {
                                currentCallId = callViewModel.getCurrentCall().getUniqueId();
                            }

                            String id = call.getUniqueId();

                            boolean isCurrentCallId = !TextUtils.isEmpty(currentCallId)
                                    && !TextUtils.isEmpty(id) && currentCallId.equals(id);

                            // showCallNotification is re-issued only when updateAvatar returns
                            // true, so an avatar the notification handler rejects does not trigger
                            // a notification refresh.
                            if (isCurrentCallId &&
                                    NotificationHandler.getInstance(EvrizoApplication.getInstance()).updateAvatar(call.getUniqueId(), UiUtils.toCircleBitmap(bitmap))) {
                                EvrizoApplication.getInstance().getVoipManager().showCallNotification(call);
                            }
                            // The card's own image is updated whether or not the call is current,
                            // so a second card still gets its photo.
                            avatar.setImageBitmap(bitmap);
                            avatar.invalidate();
                            avatar.postInvalidate();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the card reverts to the default drawable and the
                            // notification drops its avatar for this call; the name lookup that
                            // follows may still replace the default if a photo is found.
                            if (avatar.getContext() != null) {
                                avatar.setImageDrawable(ContextCompat.getDrawable(avatar.getContext(), R.drawable.ic_voip_avatar_large_b));
                                NotificationHandler.getInstance(EvrizoApplication.getInstance()).removeAvatar(call.getUniqueId());
                                avatar.invalidate();
                                avatar.postInvalidate();
                            }
                            // Runs even when the view has no context, so the display-name lookup
                            // is always tried after an id lookup fails.
                            loadRemoteNameAvatar(call, avatar);
                        }
                    });
        } else {
            loadRemoteNameAvatar(call, avatar);
        }
    }

    /**
     * Paints a card's name, state, duration and quality icon in the inactive colour and removes
     * its background, but keeps alpha at 1, unlike highlightCallCard(false), which also fades the
     * card to 0.5. The card must contain all four view ids.
     */
    private void dimCallCard(ViewGroup view) {
        int inactiveColor = ContextCompat.getColor(getContext(), R.color.voip_multicall_inactive_text_color);
        TextView remoteNum = view.findViewById(R.id.voip_remote_name);
        TextView remoteState = view.findViewById(R.id.voip_call_state);
        TextView remoteDuration = view.findViewById(R.id.call_chronometer);
        ImageView callQuality = view.findViewById(R.id.call_quality_indicator_view);

        view.setAlpha(1f);
        view.setBackgroundResource(0);

        remoteNum.setTextColor(inactiveColor);
        remoteState.setTextColor(inactiveColor);
        remoteDuration.setTextColor(inactiveColor);
        callQuality.setColorFilter(inactiveColor);
    }


    /**
     * Starts a chronometer whose text is rewritten on every tick from call.getDuration() in
     * seconds instead of the chronometer's own elapsed time. Below one hour the format is mm:ss
     * and from one hour on it is H:mm:ss; for example 125 s shows 02:05 and 3725 s shows 1:02:05.
     * A null call leaves the timer untouched and stopped.
     */
    private void startCallTimer(final Call call, final Chronometer timer) {
        if (call != null) {
            // The base only seeds the chronometer; the visible text comes from the tick listener
            // below.
            timer.setBase(call.getDuration() * 1000);
            timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    // One hour in seconds (3600), the threshold at which the hour field is added.
                    long h = TimeUnit.HOURS.toSeconds(1);
                    long duration = call.getDuration();
                    String timeFormat = duration >= h ? "H:mm:ss" : "mm:ss";
                    SimpleDateFormat df = new SimpleDateFormat(timeFormat, Locale.getDefault());
                    // The duration is formatted as an epoch-millis value, so UTC keeps a local
                    // time-zone offset from being added to the hours.
                    df.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
                    chronometer.setText(df.format(duration * 1000));
                }
            });
            timer.start();
        }
    }

    /**
     * Makes the ringing call current and, when it is not already the header call (or the header is
     * empty), shows it in the footer. The header shrinks to its compact layout, the status row
     * switches to its hidden-controls layout, and the footer's call goes through removeCall before
     * the highlight is redrawn. A ringing call that is already in the header only updates the
     * current call.
     */
    private void showRingingCall(Call call) {
        callViewModel.updateCall(call);
        // Display the second card for an incoming call
        if (binding.headerBinding.getCall() == null || !call.getUniqueId().equals(binding.headerBinding.getCall().getUniqueId())) {
            resetCallOneLayout();
            layoutCallTwoHidden();
            binding.footerBinding.actionsLayout.setVisibility(View.VISIBLE);
            loadAvatar(call, binding.footerBinding.avatarView);
            conferenceViewModel.removeCall(binding.footerBinding.getCall());
            // Re-reads conferenceViewModel's active id and re-colours both cards to match.
            refreshCallCardStates();
        }
    }

    /**
     * Takes the wake lock first, then ignores calls the controller already tracks or that are
     * waiting on a pre-connect call in the other card. Otherwise it makes the call current,
     * centres the status row, and either reloads the header avatar when this is the header call or
     * lays the call out in the footer the same way showRingingCall does.
     */
    private void showOutgoingCall(Call call) {
        createWakeLock();
        if (!VoipCallsController.getInstance().isCallTracked(call.getUniqueId()) && !isHeldWithOtherCall(call)) {
            callViewModel.updateCall(call);
            layoutCallTwoFull();
            if (binding.headerBinding.getCall() != null && call.getUniqueId().equals(binding.headerBinding.getCall().getUniqueId())) {
                loadAvatar(call, binding.headerBinding.avatarImage);
            } else {
                resetCallOneLayout();
                binding.footerBinding.actionsLayout.setVisibility(View.VISIBLE);
                loadAvatar(call, binding.footerBinding.avatarView);
                conferenceViewModel.removeCall(binding.footerBinding.getCall());
                refreshCallCardStates();
            }
        }
    }

    /**
     * Shows or hides the dialpad with a three-part transition: a 400 ms slide (decelerating when
     * showing, accelerating when hiding), a 200 ms dialpad fade, and an opposite 200 ms fade of
     * the controller. beginDelayedTransition only records the current scene; the visibility change
     * itself comes from the binding update that callers trigger next with invalidateAll.
     */
    private void animateDialpad(boolean on) {
        TransitionSet transition = new TransitionSet();
        Slide slide = new Slide();
        slide.setDuration(400);
        slide.setInterpolator(on ? new LinearOutSlowInInterpolator() : new FastOutLinearInInterpolator());
        slide.addTarget(com.belrazo.sdk.R.id.dialpad);

        Fade in = new Fade(on ? Fade.IN : Fade.OUT);
        in.setDuration(200);
        in.addTarget(com.belrazo.sdk.R.id.dialpad);

        Fade out = new Fade(on ? Fade.OUT : Fade.IN);
        out.setDuration(200);
        out.addTarget(R.id.controller);

        transition
                .addTransition(slide)
                .addTransition(in)
                .addTransition(out);

        // This must run before the views change, or the dialpad jumps into place without
        // animation.
        TransitionManager.beginDelayedTransition((ViewGroup) binding.getRoot(), transition);
        if (on) {
            binding.statusBinding.dialpadToggle.startAnimation(AnimationUtils.loadAnimation(EvrizoApplication.getInstance(), R.anim.popin));
        } else {
            binding.statusBinding.dialpadToggle.startAnimation(AnimationUtils.loadAnimation(EvrizoApplication.getInstance(), R.anim.popout));
        }
    }

    /**
     * Animates the header card from its centred incoming look to the connected look. Buttons and
     * name move over 200 ms, the avatar follows an arc over 300 ms and the controller fades in
     * over 400 ms, all in parallel. The transition is started before the status frames are
     * re-centred, the model is set non-interactive and the bindings are invalidated, so all of
     * those changes animate as one scene.
     */
    private void animateCallOneExpanded() {
        ChangeBounds avatarTransition = new ChangeBounds();
        avatarTransition.setDuration(200);
        avatarTransition.addTarget(R.id.answer_button);
        avatarTransition.addTarget(R.id.hangup_button);
        avatarTransition.addTarget(R.id.voip_remote_name);

        ChangeBounds expandAvatar = new ChangeBounds();
        expandAvatar.setPathMotion(new ArcMotion());
        expandAvatar.setDuration(300);
        expandAvatar.addTarget(R.id.photo);

        Fade controls = new Fade(Fade.IN);
        controls.setDuration(400);
        controls.addTarget(R.id.controller);

        Fade background = new Fade(Fade.IN);
        background.setDuration(500);
        background.addTarget(R.id.transparent_background_view);

        TransitionSet revealSet = new TransitionSet();
        // ORDERING_TOGETHER runs the three transitions in parallel rather than one after another.
        revealSet.setOrdering(TransitionSet.ORDERING_TOGETHER);
        revealSet.addTransition(avatarTransition).addTransition(expandAvatar).addTransition(controls);

        TransitionManager.beginDelayedTransition((ViewGroup) binding.getRoot(), revealSet);

        FrameLayout.LayoutParams params;
        FrameLayout.LayoutParams statusTextFrame;
        params = (FrameLayout.LayoutParams) binding.statusBinding.statusIconFrame.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        binding.statusBinding.statusIconFrame.setLayoutParams(params);

        statusTextFrame = (FrameLayout.LayoutParams) binding.statusBinding.statusTextFrame.getLayoutParams();
        statusTextFrame.gravity = Gravity.CENTER_HORIZONTAL;
        binding.statusBinding.statusTextFrame.setLayoutParams(statusTextFrame);

        Logger2.debug(logTag, "setConferenceSpinner -> end: from transition  updateCallOneUI");
        callViewModel.setInteractive(false);

        // Forces every binding expression to re-evaluate within the transition that was just
        // started.
        binding.invalidateAll();
    }
    /**
     * Lays the header out as a compact row: an 80 dp avatar at top-start and the text container
     * pushed right by 80 + 12 dp, with the name start-aligned at 20 sp. At a density of 2.0 that
     * is a 160 px avatar and a 160 + 24 = 184 px margin, because each dimension is truncated to
     * int separately.
     */
    private void layoutCallOneCard() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.headerBinding.avatarImage.getLayoutParams();
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, EvrizoApplication.getInstance().getResources().getDisplayMetrics());
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, EvrizoApplication.getInstance().getResources().getDisplayMetrics());
        binding.headerBinding.avatarImage.setLayoutParams(params);

        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) binding.headerBinding.callContainer.getLayoutParams();
        containerParams.gravity = Gravity.START;
        containerParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, EvrizoApplication.getInstance().getResources().getDisplayMetrics()) + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, EvrizoApplication.getInstance().getResources().getDisplayMetrics());
        binding.headerBinding.callContainer.setLayoutParams(containerParams);
        RelativeLayout.LayoutParams remoteNameParams = (RelativeLayout.LayoutParams) binding.headerBinding.titleText.getLayoutParams();
        // The centre rule is removed before the start rule is added, so the title does not keep
        // centring alongside the new alignment.
        remoteNameParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        remoteNameParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        binding.headerBinding.titleText.setGravity(Gravity.START);
        binding.headerBinding.statusText.setGravity(Gravity.START);
        binding.headerBinding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        // Passing the mutated params back through setLayoutParams makes the view request a new
        // layout.
        binding.headerBinding.titleText.setLayoutParams(remoteNameParams);
    }

    /**
     * With several calls and a non-empty active id, the participant list is rebuilt with focus
     * only when that active id belongs to the header or footer call; otherwise nothing happens.
     * With a single call, or no active id, the list is rebuilt without focus.
     */
    private void updateConferenceSpinner() {
        if (conferenceViewModel.hasMultipleCalls() && !TextUtils.isEmpty(conferenceViewModel.getActiveCallId())) {
            if (TextUtils.equals(binding.headerBinding.getCall().getUniqueId(), conferenceViewModel.getActiveCallId()) || (binding.footerBinding.getCall() != null && TextUtils.equals(binding.footerBinding.getCall().getUniqueId(), conferenceViewModel.getActiveCallId()))) {
                setConferenceSpinner(true);
            }
        } else {
            setConferenceSpinner(false);
        }
    }
    /**
     * Updates the route button's label and icon from audioRouteViewModel, then marks it selected
     * only when the speaker is the selected device and no Bluetooth device is available. For
     * example, speaker selected with Bluetooth in the set leaves the button unselected.
     */
    private void updateAudioDeviceUi(Set<AppRTCAudioManager.AudioDevice> set, AppRTCAudioManager.AudioDevice audioDevice) {
        Logger2.debug(logTag, "Updating Audio Device in the UI : " + set + " -> Selected : " + audioDevice);
        binding.controlsBinding.audioRouteLabel.setText(audioRouteViewModel.getLabel(getActivity(), set, audioDevice));
        binding.controlsBinding.mAudioRouteButton.setBackground(audioRouteViewModel.getIcon(getActivity(), set, audioDevice));
        if (audioDevice == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE && !set.contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
            binding.controlsBinding.mAudioRouteButton.setSelected(true);
        } else {
            binding.controlsBinding.mAudioRouteButton.setSelected(false);
        }
    }
    /**
     * Centres both the status icon and status text frames; layoutCallTwoHidden is the counterpart
     * that moves them to the edges.
     */
    private void layoutCallTwoFull() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.statusBinding.statusIconFrame.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        binding.statusBinding.statusIconFrame.setLayoutParams(params);
        FrameLayout.LayoutParams statusTextFrame = (FrameLayout.LayoutParams) binding.statusBinding.statusTextFrame.getLayoutParams();
        statusTextFrame.gravity = Gravity.CENTER_HORIZONTAL;
        binding.statusBinding.statusTextFrame.setLayoutParams(statusTextFrame);
    }
    /**
     * Binds a call to a card: the first call goes to the header, and any call whose id differs
     * from the header's goes to the footer, replacing whatever the footer held. A call with the
     * header's id is not rebound. Either way the state handler runs next: a call the controller
     * already tracks but that is not connected is treated as Connected, and any other call is
     * handled in its real state.
     */
    private void addCall(final Call call, final boolean animate) {
        if (binding.headerBinding.getCall() == null) {
            Logger2.debug(logTag, "added 1st call -> start: " + call.getUniqueId());
            if (animate) {
                // Only the animated path from onCallCreated changes the current call; the replay
                // in onCreateView leaves the model's current call as it is.
                callViewModel.updateCall(call);
            }
            binding.headerBinding.setCall(call);
            if (call.isConference()) {
                updateConferenceSpinner();
            } else {
                loadAvatar(call, binding.headerBinding.avatarImage);
                binding.headerBinding.actionsLayout.setVisibility(View.VISIBLE);
                // A header call that is already connected gets the connected layout straight away
                // instead of waiting for a state callback.
                if (VoipCallsController.getInstance().isConnectedState(call)) {
                    layoutConferenceCards();
                }
            }
            Logger2.debug(logTag, "added 1st call -> end: " + call.getUniqueId());
        } else {
            Logger2.debug(logTag, "added first call else : " + call.getUniqueId());
            if (!binding.headerBinding.getCall().getUniqueId().equals(call.getUniqueId())) {
                Logger2.debug(logTag, "added 2nd call -> start: " + call.getUniqueId());
                // The header shrinks to its compact layout to make room for a second card.
                resetCallOneLayout();
                binding.footerBinding.setCall(call);
                if (call.isConference()) {
                    updateConferenceSpinner();
                } else {
                    loadAvatar(call, binding.footerBinding.avatarView);
                    binding.footerBinding.actionsLayout.setVisibility(View.VISIBLE);
                    binding.footerBinding.callInfoLayout.setVisibility(View.VISIBLE);
                    // The footer call here is not a conference, so its participant list is hidden
                    // and its call info is shown.
                    binding.footerBinding.confCallRow.participantContainer.setVisibility(View.GONE);
                    highlightActiveCall();
                }
                Logger2.debug(logTag, "added 2nd call -> end: " + call.getUniqueId());
            }
        }

        if (VoipCallsController.getInstance().isCallTracked(call.getUniqueId()) && !VoipCallsController.getInstance().isConnectedState(call)) {
            onCallStateChanged(call, Call.CallStates.Connected);
        } else {
            onCallStateChanged(call, call.getCallState());
        }


    }

    /**
     * Applies the compact header layout, then sets the info and action areas to WRAP_CONTENT so
     * they shrink to their content once a second card is shown.
     */
    private void resetCallOneLayout() {
        layoutCallOneCard();
        RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) binding.headerBinding.actionsLayout.getLayoutParams();
        ViewGroup.LayoutParams infoLayoutParams = binding.headerBinding.callInfoLayout.getLayoutParams();
        infoLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        buttonLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        binding.headerBinding.callInfoLayout.setLayoutParams(infoLayoutParams);
        binding.headerBinding.actionsLayout.setLayoutParams(buttonLayoutParams);
    }

    /**
     * When the controller reports that incoming calls are not blocked, this only dims the header
     * card. Otherwise it takes the controller's active call, or else its current call, and passes
     * whichever card holds that call to removeCall before redrawing highlights. When neither
     * exists but the call list is non-empty, the header card is used.
     */
    private void highlightActiveCall() {
        Logger2.debug(logTag, " Highlighting Active Call.");
        if (!VoipCallsController.getInstance().isIncomingCallBlocked()) {
            dimCallCard(binding.headerBinding.actionsLayout);
        } else {
            Call activeCall = VoipCallsController.getInstance().getActiveCall();
            if (activeCall == null) {
                activeCall = VoipCallsController.getInstance().getCurrentCall();
            }

            if (activeCall != null) {
                Logger2.debug(logTag, " Highlighting Active Call id : " + activeCall.getUniqueId());
                if (binding.headerBinding.getCall() != null && TextUtils.equals(activeCall.getUniqueId(), binding.headerBinding.getCall().getUniqueId())) {
                    conferenceViewModel.removeCall(binding.headerBinding.getCall());
                    refreshCallCardStates();
                } else if (binding.footerBinding.getCall() != null && TextUtils.equals(activeCall.getUniqueId(), binding.footerBinding.getCall().getUniqueId())) {
                    conferenceViewModel.removeCall(binding.footerBinding.getCall());
                    refreshCallCardStates();
                }
            } else {
                List<Call> callList = VoipCallsController.getInstance().getCallList();
                if (callList != null && !callList.isEmpty()) {
                    // Fall back to the first card
                    conferenceViewModel.removeCall(binding.headerBinding.getCall());
                    refreshCallCardStates();
                }
            }
        }
    }

    /**
     * Only when the controller reports incoming calls as blocked does this look at the other card:
     * for the header call it returns whether the footer call is in a pre-connect state, and for
     * the footer call it checks the header. A call that matches neither card, or an unblocked
     * controller, gives false.
     */
    private boolean isHeldWithOtherCall(Call call) {
        VoipCallsController controller = VoipCallsController.getInstance();
        if (controller.isIncomingCallBlocked()) {
            Call call1 = binding.headerBinding.getCall();
            Call call2 = binding.footerBinding.getCall();

            if (call1.getUniqueId().equals(call.getUniqueId())) {
                return controller.isPreConnectState(call2);
            } else if (call2.getUniqueId().equals(call.getUniqueId())) {
                return controller.isPreConnectState(call1);
            }
        }
        return false;
    }

    /**
     * Looks up a photo by the remote display name through ContactFetcher, again fetching on io and
     * delivering on the main thread; an empty name leaves the avatar unchanged. The current-call
     * notification rule matches loadAvatar, but on error there is no further fallback: the card
     * just shows the default drawable.
     */
    private void loadRemoteNameAvatar(final Call call, final ImageView avatar) {
        if (TextUtils.isEmpty(call.getRemotePartyDisplayName()))
            return;

        ContactFetcher fetcher = new ContactFetcher();
        fetcher.loadPhoto(getActivity(), call.getRemotePartyDisplayName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Intentionally blank
                    }

                    @Override
                    public void onComplete() {
                        // Intentionally blank
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        String currentCallId = "";
                        if (callViewModel.getCurrentCall() != null) {
                            currentCallId = callViewModel.getCurrentCall().getUniqueId();
                        }

                        String id = call.getUniqueId();

                        boolean isCurrentCallId = !TextUtils.isEmpty(currentCallId)
                                && !TextUtils.isEmpty(id) && currentCallId.equals(id);

                        if (isCurrentCallId &&
                                NotificationHandler.getInstance(EvrizoApplication.getInstance()).updateAvatar(call.getUniqueId(), UiUtils.toCircleBitmap(bitmap))) {
                            EvrizoApplication.getInstance().getVoipManager().showCallNotification(call);
                        }
                        avatar.setImageBitmap(bitmap);
                        avatar.invalidate();
                        avatar.postInvalidate();
                    }

                    @Override
                    public void onError(Throwable e) {
                        NotificationHandler.getInstance(EvrizoApplication.getInstance()).removeAvatar(call.getUniqueId());
                        avatar.setImageDrawable(ContextCompat.getDrawable(avatar.getContext(), R.drawable.ic_voip_avatar_large_b));
                        avatar.invalidate();
                        avatar.postInvalidate();
                    }
                });
    }

    /**
     * Returns the same fragment on every call until onDestroy clears the static field, and creates
     * one lazily when none exists.
     */
    public static VoipDialogFragment getInstance() {
        if (instance == null) {
            instance = new VoipDialogFragment();
        }
        return instance;
    }

    /**
     * Finds the adapter of the card whose call has this id and replaces its items in place with a
     * freshly wrapped participant list, then notifies it. When no card matches, or
     * setConferenceSpinner has never set an adapter on that card, nothing changes.
     */
    private void refreshParticipants(Call call) {
        CallPartyAdapter adapter = null;
        if (binding.headerBinding.getCall() != null && TextUtils.equals(binding.headerBinding.getCall().getUniqueId(), call.getUniqueId())) {
            adapter = (CallPartyAdapter) binding.headerBinding.includedCallBinding.participantList.getAdapter();
        } else if (binding.footerBinding.getCall() != null && TextUtils.equals(binding.footerBinding.getCall().getUniqueId(), call.getUniqueId())) {
            adapter = (CallPartyAdapter) binding.footerBinding.confCallRow.participantList.getAdapter();
        }

        if (adapter != null) {
            adapter.getItems().clear();
            adapter.getItems().addAll(buildParticipantList((ArrayList<CallParty>) call.getParticipants()));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The order matters: animateCallOneExpanded starts the delayed transition first, so the
     * compact-layout changes made by layoutCallOneCard afterwards are animated too.
     */
    private void layoutConferenceCards() {
        animateCallOneExpanded();
        layoutCallOneCard();
    }

    /**
     * Moves the status icon to the end and the status text to the start, and hides the whole
     * controls row, which is the layout used while a second call is ringing.
     */
    private void layoutCallTwoHidden() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.statusBinding.statusIconFrame.getLayoutParams();
        params.gravity = Gravity.END;
        binding.statusBinding.statusIconFrame.setLayoutParams(params);
        FrameLayout.LayoutParams statusTextFrame = (FrameLayout.LayoutParams) binding.statusBinding.statusTextFrame.getLayoutParams();
        statusTextFrame.gravity = Gravity.START;
        binding.statusBinding.statusTextFrame.setLayoutParams(statusTextFrame);

        binding.controlsBinding.getRoot().setVisibility(View.GONE);
        binding.statusBinding.statusRoot.invalidate();
    }

    /**
     * Only acts when there are several calls and a non-empty active id. The header is highlighted
     * when its id is the active one; in every other case the footer is highlighted and the header
     * faded. The conference flags let highlightCallCard rebuild a conference card's list with
     * matching focus.
     */
    private void refreshCallCardStates() {
        if (conferenceViewModel.hasMultipleCalls() && !TextUtils.isEmpty(conferenceViewModel.getActiveCallId())) {
            boolean call1IsConference = binding.headerBinding.getCall() != null && binding.headerBinding.getCall().isConference();
            boolean call2IsConference = binding.footerBinding.getCall() != null && binding.footerBinding.getCall().isConference();
            if (TextUtils.equals(binding.headerBinding.getCall().getUniqueId(), conferenceViewModel.getActiveCallId())) {
                highlightCallCard(true, binding.headerBinding.actionsLayout, call1IsConference);
                highlightCallCard(false, binding.footerBinding.actionsLayout, call2IsConference);
            } else {
                highlightCallCard(true, binding.footerBinding.actionsLayout, call2IsConference);
                highlightCallCard(false, binding.headerBinding.actionsLayout, call1IsConference);
            }
        }
    }

    /**
     * When the VoIP manager lacks call permission, this creates the permission helper once from
     * the attached activity (which must be an AppCompatActivity) and reuses it for later checks.
     * With no activity and no helper yet, it returns without asking.
     */
    private void ensureCallPermission() {
        if (!EvrizoApplication.getInstance().getVoipManager().hasCallPermission()) {

            if (getActivity() != null && permissionLauncher == null) {
                permissionLauncher = new BluetoothPermissionHelper(getActivity().getActivityResultRegistry(), (AppCompatActivity) getActivity(), "voip_callview_without_cs", 1);
            }

            if (permissionLauncher != null) {
                permissionLauncher.checkPermission();
            }
        }
    }

    /**
     * A highlighted card gets alpha 1, the active text colour and the active background; any other
     * card gets alpha 0.5, the inactive colour and no background, since resource 0 clears it. For
     * conference cards the participant list is rebuilt with focus equal to isHighlight, though
     * setConferenceSpinner picks its card by the header's conference flag, not by the view passed
     * in.
     */
    private void highlightCallCard(boolean isHighlight, ViewGroup view, boolean isConference) {

        int activeColor;
        int activeBackGroundResource;

        if (isHighlight) {
            view.setAlpha(1f);
            activeColor = ContextCompat.getColor(getContext(), R.color.voip_multicall_active_text_color);
            activeBackGroundResource = R.drawable.active_voip_background;
        } else {
            view.setAlpha(0.5f);
            activeColor = ContextCompat.getColor(getContext(), R.color.voip_multicall_inactive_text_color);
            activeBackGroundResource = 0;
        }

        TextView remoteNum = view.findViewById(R.id.voip_remote_name);
        TextView remoteState = view.findViewById(R.id.voip_call_state);
        TextView remoteDuration = view.findViewById(R.id.call_chronometer);
        ImageView callQuality = view.findViewById(R.id.call_quality_indicator_view);

        view.setBackgroundResource(activeBackGroundResource);

        remoteNum.setTextColor(activeColor);
        remoteState.setTextColor(activeColor);
        remoteDuration.setTextColor(activeColor);
        callQuality.setColorFilter(activeColor);
        if (isConference) {
            setConferenceSpinner(isHighlight);
        }
    }

    /**
     * With several calls and selection unlocked, tapping a conference item selects that call the
     * same way tapping its card does. Otherwise, when the call is not on hold or there is only one
     * call, the tap is forwarded as a click on the conference card's participant list (the header
     * if the header call is a conference, else the footer).
     */
    @Override
    public void onConferenceItemClick(Call call) {
        Logger2.debug(logTag, " onConferenceItemClick clicked");

        if (conferenceViewModel.hasMultipleCalls() && !conferenceViewModel.isSelectionLocked()) {
            conferenceViewModel.removeCall(call);
            refreshCallCardStates();
        } else if ((callViewModel.isOnHold(call) == false && conferenceViewModel.hasMultipleCalls()) || !conferenceViewModel.hasMultipleCalls()) {
            if (binding.headerBinding.getCall().isConference()) {
                binding.headerBinding.includedCallBinding.participantList.performClick();
            } else {
                binding.footerBinding.confCallRow.participantList.performClick();
            }
        }
    }

    /**
     * A pending call only gets an ANSWERED action queued with the controller; the permission check
     * runs for every answer, pending or not.
     */
    @Override
    public void onAnswerCall(Call call) {
        // only for pending call just register pending action.

        if (call.isPending()) {
            VoipCallsController.getInstance().registerPendingAction(call, VoipCallsController.CallAction.ANSWERED);
        }
        ensureCallPermission();
    }

    /**
     * Rebinds whichever card holds this id with the updated call object, re-evaluates all
     * bindings, and for a conference call refreshes the participant list so it reflects the new
     * capabilities.
     */
    @Override
    public void onCallCapabilitiesChanged(Call call) {
        Logger2.debug(logTag, "VoipDialogFragment onCallCapabilitiesChanged : " + call.getUniqueId());
        if (binding.headerBinding.getCall() != null && TextUtils.equals(call.getUniqueId(), binding.headerBinding.getCall().getUniqueId())) {
            binding.headerBinding.setCall(call);
        } else if (binding.footerBinding.getCall() != null && TextUtils.equals(call.getUniqueId(), binding.footerBinding.getCall().getUniqueId())) {
            binding.footerBinding.setCall(call);
        }
        binding.invalidateAll();
        if (call.isConference()) {
            refreshParticipants(call);
        }
    }

    /**
     * New calls go through the animated path of addCall, which also makes them the model's current
     * call.
     */
    @Override
    public void onCallCreated(final Call call) {
        Logger2.debug(logTag, "onCallCreated : " + call.getUniqueId());
        addCall(call, true);
    }

    @Override
    public void onCallDurationChanged(Call call, long durationInSeconds) {
        // The chronometer renders the duration itself
    }

    /**
     * Maps the numeric quality to a SignalQuality and applies it to the card holding this id, both
     * to the card binding and to its participant adapter. Until the call is Connected the quality
     * is forced to null, which clears the indicator. The binding and adapter are only touched when
     * the value differs, to avoid needless redraws.
     */
    @Override
    public void onCallQualityChanged(Call call, double callquality) {
        CallControls.SignalQuality signalQuality = callViewModel.toSignalQuality(callquality);
        Logger2.debug(logTag, "onCallQualityChanged " + call.getUniqueId() + " , " + callquality + " , " + signalQuality);
        if (binding.headerBinding.getCall() != null) {
            Call call1 = binding.headerBinding.getCall();
            if (TextUtils.equals(call.getUniqueId(), call1.getUniqueId())) {
                if (!VoipCallsController.getInstance().isInStates(call1, Call.CallStates.Connected)) {
                    signalQuality = null;
                }

                // The binding variable exposed as listener carries the signal quality shown on the
                // card.
                if (binding.headerBinding.getListener() != signalQuality) {
                    binding.headerBinding.setListener(signalQuality);
                }

                if (binding.headerBinding.includedCallBinding.participantList.getAdapter() != null) {
                    CallPartyAdapter adapter = (CallPartyAdapter) binding.headerBinding.includedCallBinding.participantList.getAdapter();
                    if (adapter.getCallQuality() != signalQuality) {
                        adapter.setCallQuality(signalQuality);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        if (binding.footerBinding.getCall() != null) {
            Call call2 = binding.footerBinding.getCall();
            if (TextUtils.equals(call.getUniqueId(), call2.getUniqueId())) {
                if (!VoipCallsController.getInstance().isInStates(call2, Call.CallStates.Connected)) {
                    signalQuality = null;
                }

                if (binding.footerBinding.getListener() != signalQuality) {
                    binding.footerBinding.setListener(signalQuality);
                }

                if (binding.footerBinding.confCallRow.participantList.getAdapter() != null) {
                    CallPartyAdapter adapter2 = (CallPartyAdapter) binding.footerBinding.confCallRow.participantList.getAdapter();
                    if (adapter2.getCallQuality() != signalQuality) {
                        adapter2.setCallQuality(signalQuality);
                        adapter2.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Rebinds the matching card and reloads its avatar, because both avatar lookups use the remote
     * party id and display name that this event may have changed.
     */
    @Override
    public void onCallRemotePartyChanged(Call call) {
        Logger2.debug(logTag, "onCallRemotePartyChanged : " + call.getUniqueId() + " , " + call.getRemotePartyDisplayName());
        if (binding.headerBinding.getCall() != null && TextUtils.equals(call.getUniqueId(), binding.headerBinding.getCall().getUniqueId())) {
            binding.headerBinding.setCall(call);
            binding.headerBinding.invalidateAll();
            loadAvatar(call, binding.headerBinding.avatarImage);
        } else if (binding.footerBinding.getCall() != null && TextUtils.equals(call.getUniqueId(), binding.footerBinding.getCall().getUniqueId())) {
            binding.footerBinding.setCall(call);
            binding.footerBinding.invalidateAll();
            loadAvatar(call, binding.footerBinding.avatarView);
        }
    }

    /**
     * Dispatches a call's new state to the card layout. Idle and Connecting route by direction,
     * Ringing goes to the ringing layout and Calling or early media to the outgoing layout. OnHold
     * and BlindTransferring follow any blind-transferring call when there are several calls, or
     * update the current call when there is one. Resuming restores the card's full opacity, and
     * Connected starts the timer or conference list and re-lays the cards. Other states only
     * re-evaluate bindings.
     */
    @Override
    public void onCallStateChanged(Call call, Call.CallStates callStates) {
        Logger2.debug(logTag, "VoipDialogFragment onCallStateChanged : " + call.getUniqueId() + "  , state : " + callStates.name() + " , " + call.isIncoming() + " , " + call.getRemotePartyId() + " , " + call.getRemotePartyDisplayName());
        switch (callStates) {
            case Idle:
            case Connecting:
                if (call.isIncoming()) {
                    showRingingCall(call);
                } else {
                    showOutgoingCall(call);
                }
                break;
            case BlindTransferring:
            case OnHold:
                // With two calls, follow the call being blind-transferred
                if (conferenceViewModel.hasMultipleCalls()) {
                    // If no call is blind-transferring, nothing changes for this hold event with
                    // two calls.
                    Call blindCall = VoipCallsController.getInstance().findCallInState(Call.CallStates.BlindTransferring);
                    if (blindCall != null) {
                        callViewModel.updateCall(blindCall);
                        highlightActiveCall();
                    }
                } else {
                    callViewModel.updateCall(call);
                }
                break;
            case Resuming:
                // Any call that is not the header's is treated as the footer's.
                if (binding.headerBinding.getCall() != null && call.getUniqueId().equals(binding.headerBinding.getCall().getUniqueId())) {
                    binding.headerBinding.callInfoLayout.setAlpha(1.0f);
                } else {
                    binding.footerBinding.callInfoLayout.setAlpha(1.0f);
                }
                break;
            case Ringing:
                showRingingCall(call);
                break;
            case Calling:
            case CallingWithEarlyMedia:
                showOutgoingCall(call);
                break;
            case Connected: {
                createWakeLock();
                if (call.isConference()) {
                    updateConferenceSpinner();
                } else if (binding.headerBinding.getCall() != null && call.getUniqueId().equals(binding.headerBinding.getCall().getUniqueId())) {
                    // The header's chronometer view is callDuration and the footer's is callTimer.
                    startCallTimer(binding.headerBinding.getCall(), binding.headerBinding.callDuration);
                } else {
                    startCallTimer(binding.footerBinding.getCall(), binding.footerBinding.callTimer);
                }

                // Skip the re-layout while the other call is still being set up
                if (!isHeldWithOtherCall(call)) {
                    layoutConferenceCards();
                    callViewModel.updateCall(call);
                    highlightActiveCall();
                }
                // Clears the transferred flag on every connect, so a later connect starts without
                // a stale transfer.
                if (conferenceViewModel != null) {
                    conferenceViewModel.resetTransferred();
                }
                break;

            }
        }
        // Runs for every state, including ones with no case above, so the views always reflect the
        // latest call fields.
        binding.invalidateAll();
    }


    /**
     * Decides what to clear by reading each card's call state rather than the call passed in. A
     * terminated header call is replaced by the footer call, which then moves up with its avatar,
     * timer and list visibility, and the footer is emptied. A terminated footer call is simply
     * cleared. With both cards empty the call log syncs and the dialog closes after a delay;
     * otherwise the controller's active call, or else its held call, becomes current and the
     * layout is reshaped for it.
     */
    @Override
    public void onCallTerminated(Call call) {
        Logger2.debug(logTag, "onCallTerminated : " + call.getUniqueId());
        // First call ended: move the second call into the first card.
        if (binding.headerBinding.getCall() != null && binding.headerBinding.getCall().getCallState() == Call.CallStates.Terminated) {
            binding.headerBinding.setCall(null);
            binding.headerBinding.callDuration.stop();
            callViewModel.updateCall(binding.footerBinding.getCall());
            if (binding.footerBinding.getCall() != null) {
                callViewModel.updateCall(binding.footerBinding.getCall());
                binding.headerBinding.setCall(callViewModel.getCurrentCall());
                loadAvatar(callViewModel.getCurrentCall(), binding.headerBinding.avatarImage);

                // Reads the footer call before the footer is cleared below and runs its timer on
                // the header's chronometer, so the promoted call keeps counting in its new card.
                startCallTimer(binding.footerBinding.getCall(), binding.headerBinding.callDuration);
                binding.headerBinding.actionsLayout.setVisibility(View.VISIBLE);

                // After the promotion the header holds the former footer call, so a normal call
                // shows its info view and hides the participant list.
                if (!binding.headerBinding.getCall().isConference()) {
                    binding.headerBinding.includedCallBinding.participantContainer.setVisibility(View.GONE);
                    binding.headerBinding.callInfoLayout.setVisibility(View.VISIBLE);
                } else if (binding.footerBinding.getCall() != null && !(binding.footerBinding.getCall().isConference())) {
                    binding.footerBinding.confCallRow.participantContainer.setVisibility(View.GONE);
                    binding.footerBinding.callInfoLayout.setVisibility(View.VISIBLE);
                }

                binding.footerBinding.setCall(null);
                binding.footerBinding.callTimer.stop();
                binding.footerBinding.actionsLayout.setVisibility(View.GONE);
            }
        }

        // Second call ended: clear the second card.

        if (binding.footerBinding.getCall() != null && binding.footerBinding.getCall().getCallState() == Call.CallStates.Terminated) {
            binding.footerBinding.setCall(null);
            binding.footerBinding.callTimer.stop();
            binding.footerBinding.actionsLayout.setVisibility(View.GONE);
            callViewModel.updateCall(binding.headerBinding.getCall());
        }

        if (binding.headerBinding.getCall() == null && binding.footerBinding.getCall() == null) {
            // No calls left: sync the call log and close the dialog.
            CallLogRepository.refresh(getActivity());
            audioRouteViewModel.dismissMenu();
            // dismissAfterDelay receives 1000, which gives the final state time to render before
            // the dialog closes.
            dismissAfterDelay(1000);
        } else {
            Call activeCall = VoipCallsController.getInstance().getActiveCall();
            if (activeCall == null) {
                activeCall = VoipCallsController.getInstance().getHeldCall();
            }
            if (activeCall != null) {
                callViewModel.updateCall(activeCall);
                // A connected call gets the expanded animation and a dimmed header, while a
                // dialing call only gets its status row centred.
                if (VoipCallsController.getInstance().isConnectedState(activeCall)) {
                    if (activeCall.isConference()) {
                        updateConferenceSpinner();
                    }
                    animateCallOneExpanded();
                    dimCallCard(binding.headerBinding.actionsLayout);
                } else if (VoipCallsController.getInstance().isDialingState(activeCall)) {
                    layoutCallTwoFull();
                }
            }
        }
    }

    /**
     * Any status other than TransferFailed shows the transfer-complete text in the dialog title.
     */
    @Override
    public void onCallTransferStatusChanged(Call call, TransferStatus transferStatus) {
        Logger2.debug(logTag, "onCallTransferStatusChanged: " + transferStatus.name() + " , " + call.getCallState());
        final int resId = transferStatus == TransferStatus.TransferFailed ? R.string.transfer_failed : R.string.transfer_complete;
        binding.titleView.setText(resId);
    }

    /**
     * Announces the merge, rebuilds the participant list, and resumes the merged call when the
     * engine says it can be resumed.
     */
    @Override
    public void onConferenceCreated(final Call call) {
        Logger2.debug(logTag, "VoipDialogFragment onConferenceCreated : " + call.getUniqueId() + "  , state : " + call.getCallState().name());
        Toast.makeText(EvrizoApplication.getInstance(), getString(R.string.call_merged), Toast.LENGTH_SHORT).show();
        updateConferenceSpinner();
        if (call.canResume()) {
            call.resume();
        }
    }

    @Override
    public void onConferenceLeave(Call call) {
        Logger2.debug(logTag, "VoipDialogFragment onConferenceLeave : " + call.getUniqueId() + "  , state : " + call.getCallState().name());
    }

    /**
     * A joining participant refreshes the list, and the call is resumed if it allows it, matching
     * onConferenceCreated.
     */
    @Override
    public void onConferenceParticipantJoined(Call call, String participantId) {
        Logger2.debug(logTag, "VoipDialogFragment onConferenceParticipantJoined : " + call.getUniqueId() + "  , state : " + call.getCallState().name() + ", ParticipantId : " + participantId);
        refreshParticipants(call);
        if (call.canResume()) {
            call.resume();
        }
    }

    @Override
    public void onConferenceParticipantLeft(Call call, String participantId) {
        Logger2.debug(logTag, "VoipDialogFragment onConferenceParticipantLeft : " + call.getUniqueId() + "  , state : " + call.getCallState().name() + ", ParticipantId : " + participantId);
        refreshParticipants(call);
    }

    /**
     * Only a failed Add shows a toast; every other failed request is just logged.
     */
    @Override
    public void onConferenceRequestFailed(Call call, CallConferenceRequest callConferenceRequest) {
        Logger2.debug(logTag, "VoipDialogFragment onConferenceRequestFailed : " + call.getUniqueId() + "  , CallConferenceRequest : " + callConferenceRequest.name());

        switch (callConferenceRequest) {
            case Add:
                Toast.makeText(EvrizoApplication.getInstance(), getString(R.string.call_merge_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a successful Add rebuilds the participant list; other request types are logged and
     * ignored.
     */
    @Override
    public void onConferenceRequestSucceeded(Call call, CallConferenceRequest callConferenceRequest, String participantId) {
        Logger2.debug(logTag, "VoipDialogFragment onConferenceRequestSucceeded : " + call.getUniqueId() + "  , CallConferenceRequest : " + callConferenceRequest.name() + ", ParticipantId : " + participantId);

        switch (callConferenceRequest) {
            case Add:
                updateConferenceSpinner();
                break;
        }
    }


    /**
     * Registers this fragment as the call service's state, lifecycle and conference listener and
     * registers the DTMF generator; onDestroy removes the same four registrations.
     */
    @Override
    public void onCreate(Bundle savedInjectorState) {
        super.onCreate(savedInjectorState);
        Logger2.info(logTag, "new engine");
        EvrizoApplication.getInstance().getVoipManager().getEngine().getCallService().registerCallStateListener(this);
        EvrizoApplication.getInstance().getVoipManager().getEngine().getCallService().registerCallServiceListener(this);
        EvrizoApplication.getInstance().getVoipManager().getEngine().getCallService().registerCallConferenceListener(this);
        EvrizoApplication.getInstance().getVoipManager().getEngine().getCallService().registerCallDtmfToneListener(dtmfToneGenerator);
    }

    /**
     * Inflates and binds the layout, creates both view models and the audio route menu, then
     * replays the controller's existing calls through addCall without animation, in list order:
     * the first goes to the header and a second to the footer. After that it attaches the models
     * to the binding, installs the property and card click handlers, and asks for call permission
     * once every call is connected.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInjectorState) {
        View rootView = inflater.inflate(R.layout.voip_incall, container, false);
        binding = InCallBinding.bind(rootView);
        callViewModel = new CallControls(binding, this);
        conferenceViewModel = new CallControlsViewModel(binding);
        audioRouteViewModel = new AudioRouteMenu(getContext());

        // Calls are replayed before the models are set on the binding, so the cards already hold
        // their calls when the binding first evaluates.
        List<Call> callList = VoipCallsController.getInstance().getCallList();
        for (Call call : callList) {
            Logger2.debug(logTag, "Adding calls in loop");
            addCall(call, false);
        }

        binding.setCallActions(callViewModel);
        binding.setCallState(conferenceViewModel);
        binding.setCallInfo(audioRouteViewModel);

        // propertyId values are the generated data binding ids
        callViewModel.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                switch (propertyId) {
                    case 3:
                        // getActivity is checked first because requireActivity throws when the
                        // fragment is detached.
                        if (getActivity() != null && (requireActivity() instanceof DialogHostListener)) {
                            ((DialogHostListener) requireActivity()).onDialogResult(hostResultCode);
                        }
                        dismiss();
                        break;
                    case 16:
                        animateDialpad(callViewModel.getHold());
                        binding.invalidateAll();
                        break;
                    case 21:
                        binding.invalidateAll();
                        break;
                    case 22:
                        // Appends the model's latest DTMF tone to the dialpad text, so an input of
                        // "12" and a tone of 3 becomes "123".
                        String newDigit = binding.dialpadBinding.dialpadInput.getText() + String.valueOf(callViewModel.getDtmfTone());
                        binding.dialpadBinding.dialpadInput.setText(newDigit);
                        break;
                    case 23:
                        dismiss();
                        break;
                }
            }
        });

        // When property 6 changes while the transferred flag is set, the dialog leaves hold, hides
        // the dialpad and rebinds; animateDialpad runs before invalidateAll so the dialpad
        // animates out.
        conferenceViewModel.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (propertyId == 6 && conferenceViewModel.isTransferred()) {
                    callViewModel.setHold(false);
                    animateDialpad(false);
                    binding.invalidateAll();
                }
            }
        });
        // Tapping the header card selects its call, but only with several calls and selection
        // unlocked; the avatar and footer handlers below apply the same rule to their cards.
        binding.headerBinding.callContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.debug(logTag, " CallOne clicked");
                if (conferenceViewModel.hasMultipleCalls() && !conferenceViewModel.isSelectionLocked()) {
                    conferenceViewModel.removeCall(binding.headerBinding.getCall());
                    refreshCallCardStates();
                }
            }
        });
        binding.headerBinding.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.debug(logTag, " CallOne clicked");
                if (conferenceViewModel.hasMultipleCalls() && !conferenceViewModel.isSelectionLocked()) {
                    conferenceViewModel.removeCall(binding.headerBinding.getCall());
                    refreshCallCardStates();
                }
            }
        });
        binding.footerBinding.actionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.debug(logTag, " CallTwo clicked");
                if (conferenceViewModel.hasMultipleCalls() && !conferenceViewModel.isSelectionLocked()) {
                    conferenceViewModel.removeCall(binding.footerBinding.getCall());
                    refreshCallCardStates();
                }
            }
        });

        // Ask for the permission only when every call is already connected
        boolean allConnected = true;
        // One unconnected call is enough to skip the permission prompt; an empty call list leaves
        // allConnected true, so the prompt can still run.
        for (Call call : callList) {
            if (!VoipCallsController.getInstance().isConnectedState(call)) {
                allConnected = false;
            }
        }

        if (allConnected) {
            ensureCallPermission();
        }

        return rootView;
    }

    /**
     * Undoes every onCreate registration and clears the static instance before the superclass
     * teardown, so no engine callback reaches a destroyed fragment through these registrations.
     */
    @Override
    public void onDestroy() {
        EvrizoApplication.getInstance().getVoipManager().getEngine().getCallService().unRegisterCallStateListener(this);
        EvrizoApplication.getInstance().getVoipManager().getEngine().getCallService().unregisterCallServiceListener(this);
        EvrizoApplication.getInstance().getVoipManager().getEngine().getCallService().unRegisterCallConferenceListener(this);
        EvrizoApplication.getInstance().getVoipManager().getEngine().getCallService().unRegisterCallDtmfToneListener(dtmfToneGenerator);
        instance = null;
        super.onDestroy();
    }

    /**
     * Once dismissed, the host, which must be a MainFragmentActivity for the cast to succeed, is
     * told to check its overlay and call display; a detached fragment skips this.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null) {
            ((MainFragmentActivity) requireActivity()).checkOverlayAndShowCall();
        }
    }

    /**
     * Stops audio device updates while the dialog is not in the foreground; onResume re-registers
     * them.
     */
    @Override
    public void onPause() {
        super.onPause();
        EvrizoApplication.getInstance().getVoipManager().getEngine().getAudioController().unRegisterAudioDevicesListener(audioManagerEvents);
    }

    /**
     * Renders the current device state immediately, then registers the listener before asking for
     * a refresh, so a change reported by that refresh reaches the UI.
     */
    @Override
    public void onResume() {
        super.onResume();

        AudioController audioController = EvrizoApplication.getInstance().getVoipManager().getEngine().getAudioController();
        updateAudioDeviceUi(audioController.getAvailableAudioDevices(), audioController.getSelectedAudioDevice());
        audioController.registerAudioManagerEventsListener(audioManagerEvents);
        EvrizoApplication.getInstance().getVoipManager().getEngine().getAudioController().refreshAudioDevicesList();
    }

    /**
     * Adds nothing to the superclass behaviour.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * For a pending call the dialog closes first and a HANGUP action is queued with the
     * controller; for any other call this callback does nothing.
     */
    @Override
    public void onHangupCall(Call call) {
        if (call.isPending()) {
            dismiss();
            VoipCallsController.getInstance().registerPendingAction(call, VoipCallsController.CallAction.HANGUP);
        }
    }
}
