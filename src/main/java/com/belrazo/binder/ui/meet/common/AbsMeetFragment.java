/*
 * Runs the main live-meeting screen. It inflates the meeting layout, hosts child fragments for
 * sharing, paused sharing, video and chat, and uses a ViewFlipper to switch between the control,
 * sharing and video panels. The presenter and the LiveMeetManager singleton report session events
 * through LiveMeetView callbacks, and this class turns those events into panel switches, button
 * states and dialogs. User actions go the other way, into the presenter. This class never assigns
 * mPresenter, so every call through it is null-checked, and onDestroy clears it. On first
 * creation, onActivityCreated auto-starts sharing, audio or video, and quitMeet ends the session
 * once, broadcasts the quit and calls the subclass hook onPostQuitMeet.
 */
package com.belrazo.binder.ui.meet.common;

import widget.action.sheet.ActionSheet;
import call.CallSession;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.coderhour.tooltip.TooltipPopupWindow;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.call.KeypadView;
import com.belrazo.binder.ui.call.MeetBgCallButton;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.AbsLiveSharingFragment;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetFragmentContainer;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.LiveMeetPresenter;
import com.belrazo.binder.ui.meet.LiveMeetView;
import com.belrazo.binder.ui.meet.LiveSharingFragment;
import com.belrazo.binder.ui.meet.LiveSharingPauseFragment;
import com.belrazo.binder.ui.meet.ScreenShareService;
import com.belrazo.binder.ui.meet.ShareFileHelper;
import com.belrazo.binder.ui.meet.VideoFragment;
import com.belrazo.binder.ui.meet.chat.LiveChatFragment;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.meet.participant.ParticipantGridFragment;
import com.belrazo.binder.ui.meet.participant.ParticipantListFragment;
import com.belrazo.binder.ui.meet.telephony.DialInFragment;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.binder.ui.meet.video.main.MXMainScreenView;
import com.belrazo.binder.ui.page.location.AbsLocationPageContainer;
import com.belrazo.binder.ui.page.web.WebPageContainer;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubblesEditFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubblesFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.TagsEditFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.AnimationHelper;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.LocalSMSClient;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.MXRippleView;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.share.SharingPageFragment;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import icepick.Icepick;

import net.londatiga.android.ActionItem;

import org.parceler.Parcels;

/**
 * Acts as the listener for most of its child views and fragments: the sharing fragment's motion
 * and action-panel callbacks, video taps, chat, the keypad and the participant grid all call back
 * into this one object.
 */
public abstract class AbsMeetFragment extends MXFragment
        implements LiveMeetView, ShareFileHelper.OnShareFileCallback, LiveMeetFragmentContainer.onMotionEventListener, VideoFragment.OnVideoFragmentActionListener, LiveChatFragment.OnLiveChatEventListener, KeypadView.OnKeypadListener,
        View.OnClickListener, ParticipantGridFragment.OnSingleTapListener, AbsLiveSharingFragment.ActionPanelHelper {
    private static final String TAG = "AbsMeetFragment";

    private View editSplitView;
    /**
     * True when the header and footer are meant to be shown. Only setHeaderFooterVisible sets it.
     * Tap toggles and canShow read it instead of the bars' current visibility, which can lag while
     * the slide animation runs.
     */
    private boolean controlsVisible;
    private AlertDialog moreOptionsDialog;
    private AlertDialog audioOptionDialog;
    /**
     * Toggled by toggleChat and cleared by onChatWindowClosed. While it is true, setChatBadge
     * throws for a non-zero count rather than showing a badge.
     */
    private boolean chatWindowShown;
    /**
     * Tooltip popup over the selected annotation. It is built once, anchored to the rect passed
     * when it is created, and reused while it stays non-null. onHideAnnotSelectContextMenu
     * dismisses it and nulls it, so the next selection builds a fresh popup with the new anchor.
     */
    private TooltipPopupWindow annotationContextMenu;
    /**
     * Set when the signature editor opens and no signature path is saved yet. When request 202
     * returns, the first saved signature is added to the page as an image annotation and the flag
     * is cleared.
     */
    private boolean awaitingSignature;
    /**
     * True from the moment an annotation starts or a tool is picked until the sharing fragment
     * reports that the annotation ended. While it is true, taps on the sharing panel do not toggle
     * the bars.
     */
    private boolean annotationInProgress;
    private View annotationContextView;
    private PopupWindow audioIndicatorPopup;
    private ImageView audioIndicatorView;
    private View chatButtonContainer;
    /**
     * Set once the image-pick permissions are granted and cleared when result 201 comes back,
     * whatever its outcome. It keeps a second chooser from opening while the first is pending.
     */
    private boolean pickingImage;
    /**
     * Organisation id supplied through setOrgId. quitMeet sends it in the quit broadcast.
     */
    private String orgId;
    /**
     * Looping ringback player. playRingbackTone creates it on first use, and stopRingbackTone
     * releases and nulls it, so the next play builds a new one.
     */
    private MediaPlayer ringbackPlayer;
    private MXAvatarImageView peerAvatarView;
    private ImageView audioNotJoinedIcon;
    private TextView calleeNameView;
    private ViewFlipper callFlipper;
    private KeypadView keypadView;
    private MXRippleView rippleView;
    private View meetTitleView;
    /**
     * Non-null only between a successful bind on Android Q or later and the service disconnecting.
     * onDestroyView unbinds only when this field is set.
     */
    private ScreenShareService screenShareService;
    /**
     * Layout for the call UI, inflated by onCallViewCreated and attached to mMeetContainer.
     * isCallUi treats it as showing while it has a parent, and onCallUserExceed detaches it.
     */
    private ViewGroup callView;
    private TextView meetIdView;
    private ProgressBar audioProgressView;
    private ImageButton endMeetButton;
    private ImageButton chatButton;
    private TextView chatBadgeView;
    private View headerBar;
    protected ImageButton mBtnAudio;
    protected MeetBgCallButton mBtnKeypad;
    protected ImageButton mBtnSharing;
    protected ImageButton mBtnSpeaker;
    protected ImageButton mBtnVideo;
    protected boolean mIsEndBySelf;
    protected ViewGroup mMeetContainer;
    protected MeetSessionControllerImpl mMeetController;
    /**
     * Meeting link given through setMeetLink. Copy-link and SMS-link do nothing while it is empty
     * or null.
     */
    String mMeetLink;
    /**
     * Holds the flipper's displayed child index, which onSaveInstanceState captures right before
     * Icepick saves the fragment's state.
     */
    int mPanelId;
    protected User mPeer;
    protected LiveMeetPresenter mPresenter;
    protected ShareFileHelper mShareHelper;
    /**
     * Time the call first reached CONNECTING or CONNECTED, in milliseconds since the epoch. It
     * stays 0 until then and is never overwritten afterwards.
     */
    protected long mStartTime;
    protected TextView mTvDuration;
    protected TextView mTvMeetTime;
    protected TextView mTvStatus;
    private View footerBar;
    private ViewFlipper panelFlipper;
    private LiveSharingFragment sharingFragment;
    private LiveSharingPauseFragment sharingPauseFragment;
    private VideoFragment videoFragment;
    private ImageButton moreButton;
    private View chatHolderView;
    private LiveChatFragment liveChatFragment;
    private View recordingIndicator;
    private View lockIndicator;
    private Button bringToFrontButton;
    private Button editButton;
    private View bringToFrontSplitView;

    /**
     * Public view URL of the meeting recording. fetchRecordingUrl fetches it at most once
     * successfully, and quitMeet passes it to the customizer callback if one is registered.
     */
    private String recordingUrl = null;

    /**
     * Set when the recording status turns Started. quitMeet reports it in the quit broadcast and
     * then resets it.
     */
    private boolean recordingStarted = false;

    /**
     * Set by the first quitMeet so later quit events do nothing. When the activity finishes while
     * this is still false, onDestroy moves the meeting to the floating view instead of dropping
     * it.
     */
    private boolean meetEnded = false;

    /**
     * Handler bound to the looper of the thread that creates the fragment. Call-state changes and
     * delayed finishes arrive through it, so they run there. Message 2 finishes the activity,
     * message 1002 carries a CallState in obj, and message 1004 refreshes the duration.
     */
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A message that arrives after the fragment has detached is dropped, including a
            // delayed finish posted by finish().
            if (getActivity() == null) return;
            // The not-joined-audio icon is refreshed on every message, before the message is
            // dispatched.
            updateNotJoinedIcon();
            switch (msg.what) {
                case 2: // finish the activity at once
                    finishAtOnce();
                    break;

                case 1002: // call state changed
                    updateCallState((CallState) msg.obj);
                    break;

                case 1004: // update call duration
                    updateCallDuration();
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Used only on Android Q or later. After onActivityResult starts and binds ScreenShareService
     * with the capture grant, the service holds the MediaProjection, and this connection passes it
     * on to the presenter.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected");

            // If the activity is already gone, the binder is ignored and screenShareService stays
            // null, so onDestroyView will not try to unbind.
            if (null == getActivity()) {
                Log.w(TAG, "onServiceConnected: activity is destroyed!");
                return;
            }

            ScreenShareService.ScreenShareBinder screenShareBinder =
                    (ScreenShareService.ScreenShareBinder) service;
            screenShareService = screenShareBinder.getScreenShareService();

            if (mPresenter != null) {
                // This is the point where screen sharing actually starts on Q or later. On older
                // versions it starts straight from onActivityResult.
                mPresenter.startScreenSharing(screenShareService.getMediaProjection());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");

            // Clearing the field here means onDestroyView skips unbindService after the service
            // has already gone away.
            screenShareService = null;
        }
    };

    /**
     * Decides from the header bar's real visibility. onSharingTapped and onSingleTapConfirmed
     * decide from controlsVisible instead.
     */
    private void toggleHeaderFooter() {
        setHeaderFooterVisible(!isHeaderBarVisible());
    }

    /**
     * Shows the enabled icon only when the video session is joined and this user's own video is
     * started. Otherwise it shows the muted icon and enables the button only if the presenter
     * reports video support. The first branch leaves the enabled state as it is.
     */
    private void refreshVideoButton() {
        if (LiveMeetManager.getInst().isVideoSessionJoined() && LiveMeetManager.getInst().isMyVideoStarted()) {
            mBtnVideo.setImageResource(R.drawable.meet_video_enabled);
        } else {
            mBtnVideo.setImageResource(R.drawable.meet_video_muted);
            mBtnVideo.setEnabled(mPresenter != null && mPresenter.isVideoSupported());
        }
    }

    /**
     * Switches to the sharing panel first, then replaces whatever sits in fl_pager_holder with a
     * new screen-share fragment built by the provider. Without a provider, only the panel switch
     * happens. The final call refreshes the annotation toolbar for the new page fragment.
     */
    private void showSharingFragment() {
        checkToSwitchPanel(E_SessionStateChange.KSessionStateChangeSharingJoined);
        if (LiveMeetManager.getInst().getScreenShareProvider() != null) {
            FragmentManager fm = getRetainedChildFragmentManager();
            int id = R.id.fl_pager_holder;
            if (FragmentUtil.findFragmentById(fm, id) != null) {
                FragmentUtil.removeFragmentById(getRetainedChildFragmentManager(), id);
            }
            FragmentUtil.addFragmentById(getRetainedChildFragmentManager(), LiveMeetManager.getInst().getScreenShareProvider().createScreenShareFragment(), id);
            onSharingPageSwitched();
        }
    }

    /**
     * Opens DialInFragment inside the container activity with an empty argument bundle. It is
     * reached from the voice-option dialog (id 102) and from selectTelephony.
     */
    private void showDialInDialog() {
        if (null == getActivity()) {
            Log.w(TAG, "showDialInDialog(), the current fragment is detached!");
            return;
        }
        Bundle args = new Bundle();
        UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                DialInFragment.class.getName(), args);
    }

    /**
     * Positive-button handling goes to onClickPositive, which matches no action to this dialog's
     * tag, so OK only closes it. Every share entry point shows this dialog when isSharingBlocked
     * is true.
     */
    private void showSharingWarning() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Warning_Failed_Since_Others_Is_Sharing);
        builder.setPositiveButton(R.string.OK, this);
        showDialog(builder.create(), "start_sharing_warning_dlg");
    }

    /**
     * Options for a presenter whose file share is running: 105 adds more files and 104 stops
     * sharing, both only when document sharing is enabled. On tablets, or when the action-sheet
     * flag is off, a PopupMenu anchored on the sharing button is used with the action ids as item
     * ids. Otherwise an ActionSheet reports the tapped row index.
     */
    private void showShareOptions() {
        ArrayList<ActionItem> actions = new ArrayList<>();
        if (MXUIFeatureConfig.hasShareDocument()) {
            actions.add(new ActionItem(105, R.string.Add_File));
        }
        if (MXUIFeatureConfig.hasShareDocument()) {
            actions.add(new ActionItem(104, R.string.Stop_Sharing));
        }
        // With document sharing disabled the list is empty and no menu appears.
        if (actions.size() <= 0) {
            return;
        }
        if (AndroidUtils.isTablet(ApplicationDelegate.getContext()) || !Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            PopupMenu popupMenu = new PopupMenu(getContext(), mBtnSharing);
            for (int i = 0; i < actions.size(); i++) {
                ActionItem item = actions.get(i);
                popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitle());
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onShareOptionSelected(mBtnSharing, item.getItemId());
                    return false;
                }
            });
            popupMenu.show();
        } else {
            // The sheet is tagged "action_sheet" so that onViewCreated can find and dismiss a
            // leftover sheet after the view is rebuilt.
            ActionSheet.Builder builder = ActionSheet.newBuilder(getContext(), getFragmentManager());
            builder.setCancelText(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelable(true);
            builder.setListener(new ActionSheet.Listener() {
                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                    onShareOptionSelected(mBtnSharing, index);
                }
            });
            builder.setItems(actions);
            builder.setTag("action_sheet");
            builder.show();
        }
    }

    /**
     * Single-item menu (106) shown while this user shares the screen. Choosing it reaches
     * onStopSharingSelected, which stops sharing and also stops ScreenShareService on Q or later.
     */
    private void showStopSharingOptions() {
        ArrayList<ActionItem> actions = new ArrayList<>();
        actions.add(new ActionItem(106, R.string.Stop_Sharing));

        if (AndroidUtils.isTablet(ApplicationDelegate.getContext()) || !Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            PopupMenu popupMenu = new PopupMenu(getContext(), mBtnSharing);
            for (int i = 0; i < actions.size(); i++) {
                ActionItem item = actions.get(i);
                popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitle());
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onStopSharingSelected(mBtnSharing, item.getItemId());
                    return false;
                }
            });
            popupMenu.show();
        } else {
            ActionSheet.Builder builder = ActionSheet.newBuilder(getContext(), getFragmentManager());
            builder.setCancelText(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelable(true);
            builder.setListener(new ActionSheet.Listener() {
                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                    onStopSharingSelected(mBtnSharing, index);
                }
            });
            builder.setItems(actions);
            builder.setTag("action_sheet");
            builder.show();
        }
    }

    /**
     * File sharing is checked first, so if both file and screen sharing report as started, the
     * file-sharing options are shown.
     */
    private void onSharingButtonTapped() {
        if (isFileShareStarted()) {
            showShareOptions();
        } else if (isScreenShareStarted()) {
            showStopSharingOptions();
        }
    }

    /**
     * Both buttons route here through this fragment. Continue, under the tag
     * "force_stop_sharing_dlg", makes onClickPositive force-end the other user's sharing and then
     * open the share menu.
     */
    private void showForceStopDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Warning_Stop_Others_Sharing);
        builder.setPositiveButton(R.string.Continue, this);
        builder.setNegativeButton(R.string.Cancel, this);
        showDialog(builder.create(), "force_stop_sharing_dlg");
    }

    private void startRecording() {
        if (mPresenter != null) {
            mPresenter.startRecording();
        }
    }

    private void startShareExistingFiles() {
        if (mPresenter != null) {
            mPresenter.startShareExistFiles();
        }
    }

    /**
     * Runs only after the permission group for request code 20220 is granted. The current page
     * comes from the SharingPageFragment in fl_pager_holder. Pages of type 80 are saved from the
     * monitor bitmap. Pages of type 20 or 90, when a file-presenting provider exists, are rendered
     * from their web or location page container. Everything else, including a null page when no
     * pager fragment is present, goes through saveToAlbum.
     */
    private void saveCurrentPageToGallery() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.checkAndRequestPermissions(activity,
                20220, new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        FragmentManager fm = getRetainedChildFragmentManager();
                        int id = R.id.fl_pager_holder;
                        SharingPageFragment pagerFragment = (SharingPageFragment) FragmentUtil.findFragmentById(fm, id);
                        EntityBase currentPage = (null != pagerFragment) ? pagerFragment.getCurrentPage() : null;
                        boolean isBinderPage = currentPage instanceof BinderPage;

                        // Type 80 pages are saved from the monitor bitmap
                        if (isBinderPage && ((BinderPage) currentPage).getType() == 80) {
                            GalleryUtil.saveImageToGallery(getActivity(), LiveMeetManager.getInst().getMonitorBitmap(),
                                    String.format("IMG_Screen_%s", ((BinderPage) currentPage).getUpdatedTime()));
                            UIDevice.showLongToast(getActivity(), R.string.Saved_successfully);
                        } else {
                            if (isBinderPage) {
                                BinderPage page = (BinderPage) currentPage;
                                if ((page.getType() == 20 || page.getType() == 90)
                                        && LiveMeetManager.getInst().getFilePresentingProvider() != null) {
                                    Fragment fragment = FragmentUtil.findFragmentById(getRetainedChildFragmentManager(), id);
                                    if (fragment != null && fragment instanceof SharingPageFragment) {
                                        SharingPageFragment filePageFragment = (SharingPageFragment) fragment;
                                        // A web container renders itself with saveAsBitMap, and
                                        // any other container is cast to a location container and
                                        // saves its map.
                                        if (filePageFragment.getPrimaryFragment().getPageContainer() instanceof WebPageContainer) {
                                            Bitmap bitmap = ((WebPageContainer) filePageFragment.getPrimaryFragment().getPageContainer()).saveAsBitMap();
                                            GalleryUtil.saveImageToGallery(getActivity(), bitmap, String.format("IMG_%s_%s",
                                                    BinderFileUtil.getFileBaseName(currentPage), page.getUpdatedTime()));
                                        } else {
                                            Bitmap bitmap = ((AbsLocationPageContainer) filePageFragment.getPrimaryFragment().getPageContainer()).saveMapAsBitmap();
                                            GalleryUtil.saveImageToGallery(getActivity(), bitmap, String.format("IMG_%s_%s",
                                                    BinderFileUtil.getFileBaseName(currentPage), page.getUpdatedTime()));
                                        }
                                        UIDevice.showLongToast(getActivity(), R.string.Saved_successfully);
                                        // Returning here keeps the page from also being saved by
                                        // saveToAlbum below.
                                        return;
                                    }
                                }
                            }
                            saveToAlbum(currentPage);
                        }
                    }
                });
    }

    private void stopRecording() {
        if (mPresenter != null) {
            mPresenter.stopRecording();
        }
    }

    /**
     * Marks the sharing button selected only for the presenter, shows child 2 and lets the sharing
     * fragment refresh its toolbar and video layout. sharingFragment is dereferenced directly, so
     * this depends on onViewCreated having set it.
     */
    private void showSharingPanel() {
        if (LiveMeetManager.getInst().isPresenter()) {
            setSharingButtonSelected(true);
        }
        if (panelFlipper != null && panelFlipper.getDisplayedChild() != 2) {
            panelFlipper.setDisplayedChild(2);
        }
        sharingFragment.refreshAnnotationToolbar();
        sharingFragment.checkVideoPresentMode();
    }

    /**
     * Does nothing when the video feature is off. Otherwise it shows child 3, hides the bars so
     * the video fills the screen, reattaches the video window to the video fragment and resets the
     * main screen view to normal window mode.
     */
    private void switchToVideoPanel() {
        Log.d(TAG, "switchToVideoPanel()");

        if (!MXUIFeatureConfig.hasVideo()) {
            return;
        }

        if (panelFlipper != null && panelFlipper.getDisplayedChild() != 3) {
            panelFlipper.setDisplayedChild(3);
        }
        setHeaderFooterVisible(false);
        if (videoFragment != null) {
            videoFragment.attachVideoWindow();
        }

        if (LiveMeetManager.getInst().getVideoScreenView() != null) {
            LiveMeetManager.getInst().getVideoScreenView().setVideoWindowMode(E_AVVideoWindowMode.kAVVideoWindowModeNormal);
        }
    }

    private void turnOffCamera() {
        if (mPresenter != null) {
            mPresenter.turnoffCamera();
        }
    }

    private void unlockMeet() {
        if (mPresenter != null) {
            mPresenter.unLockMeet();
        }
    }

    private void unmuteSelf() {
        if (mPresenter != null) {
            mPresenter.unmuteMyself();
        }
    }

    private void handleViewClick(View view) {
    }

    private boolean hasFileToSave() {
        return (mPresenter != null && mPresenter.hasFileToSave());
    }

    private boolean isFileShareStarted() {
        return mPresenter != null && mPresenter.isFileShareStarted();
    }

    /**
     * True only when someone other than this user is presenting a file or the screen. Every share
     * callback checks it and shows the sharing warning instead of starting.
     */
    private boolean isSharingBlocked() {
        return (mPresenter != null && !mPresenter.isPresenter() &&
                (mPresenter.isFileShareStarted() || mPresenter.isScreenShareStarted()));
    }

    private boolean isScreenShareStarted() {
        return mPresenter != null && mPresenter.isScreenShareStarted();
    }

    private boolean isHeaderBarVisible() {
        return headerBar != null && headerBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Brings the header indicators and media buttons in line with the presenter state. INVISIBLE
     * rather than GONE keeps their space in the header. A null recording status, which is what
     * happens when there is no presenter, hides the recording indicator. A running recording also
     * starts the one-time fetch of the recording URL.
     */
    private void refreshUI() {
        if (meetIdView != null) {
            if (!MXUIFeatureConfig.hasMeetID()) {
                meetIdView.setVisibility(View.INVISIBLE);
            } else {
                meetIdView.setVisibility(View.VISIBLE);
            }
        }

        if (recordingIndicator != null) {
            MxSessionProvider.MxRecordingStatus recordingStatus = getRecordingStatus();
            if (recordingStatus == MxSessionProvider.MxRecordingStatus.RESUMED ||
                    recordingStatus == MxSessionProvider.MxRecordingStatus.STARTED) {
                recordingIndicator.setVisibility(View.VISIBLE);
                fetchRecordingUrl();
            } else {
                recordingIndicator.setVisibility(View.INVISIBLE);
            }
        }

        if (lockIndicator != null) {
            lockIndicator.setVisibility(isMeetLocked() ? View.VISIBLE : View.INVISIBLE);
        }

        if (mPresenter != null) {
            // Only forces the muted icons here. The enabled state of these buttons is handled in
            // updateCallButtons and setAudioButtonStatus.
            if (!mPresenter.isVoIPSupported()) {
                mBtnAudio.setImageResource(R.drawable.liveshare_audio_muted);
            }
            if (!mPresenter.isVideoSupported()) {
                mBtnVideo.setImageResource(R.drawable.meet_video_muted);
            }
        }
    }

    private void leaveAudioConference() {
        if (mPresenter != null) {
            mPresenter.leaveAudioConf();
        }
    }

    private void lockMeetAccess() {
        if (mPresenter != null) {
            mPresenter.lockMeet();
        }
    }

    private void markChatRead() {
        if (mPresenter != null) {
            mPresenter.markChatMessagesAsRead();
        }
    }

    private void muteAllParticipants() {
        if (mPresenter != null) {
            mPresenter.muteAll();
        }
    }

    private void muteSelf() {
        if (mPresenter != null) {
            mPresenter.muteMyself();
        }
    }

    /**
     * Opens the binder picker limited to folders, with action_save and action id 139, so the host
     * can save meeting files. The end-meet dialogs call it when a host with files to save chooses
     * to end and save.
     */
    private void showSaveToBinderDialog() {
        if (getActivity().isFinishing()) {
            return;
        }
        // show save file to binder.
        Bundle args = new Bundle();
        args.putInt("action_id", 139);
        args.putString("action_type", "action_save");
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_current_binder", false);
        args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                SelectBinderFragment.class.getName(), args, "select_binder_fragment");
    }

    /**
     * Switches panels before removing the page fragment, then clears the sharing button. If the
     * button was selected and this user is not the presenter, setSharingButtonSelected shows the
     * toast saying the host stopped the sharing.
     */
    private void stopSharingView() {
        checkToSwitchPanel(E_SessionStateChange.KSessionStateChangeSharingLeft);
        FragmentManager fm = getRetainedChildFragmentManager();
        int id = R.id.fl_pager_holder;
        if (FragmentUtil.findFragmentById(fm, id) != null) {
            FragmentUtil.removeFragmentById(getRetainedChildFragmentManager(), id);
        }
        setSharingButtonSelected(false);
    }

    /**
     * Taps made while annotating belong to the drawing, so they do not toggle the bars.
     */
    private void onSharingTapped() {
        if (annotationInProgress) {
            Log.d(TAG, "onSharingUISingleTapped, annotaion is in progress!");
            return;
        }
        setHeaderFooterVisible(!controlsVisible);
    }

    /**
     * Returns a copy of the rect shifted down by the sharing fragment's y position on screen, so
     * popups shown on the decor view line up with the page. x is not changed. For example, a rect
     * with top 100 inside a fragment at y 240 becomes top 340. Without a sharing fragment the
     * offset stays 0.
     */
    protected RectF adjustRectF(RectF rectF) {
        RectF res = new RectF(rectF);
        int[] offsets = new int[2];
        if (null != sharingFragment)
            sharingFragment.getLocationOnScreen(offsets);
        res.top += offsets[1];
        res.bottom += offsets[1];
        return res;
    }

    /**
     * Always throws, so DTMF sent through this class fails unless a subclass overrides it.
     */
    @Override
    public void callDtmf(String key) {
        throw new UnsupportedOperationException("DTMF only support PBX");
    }

    @Override
    public boolean canShow() {
        return controlsVisible;
    }

    /**
     * Picks the panel after a session change. When video joins or leaves while the sharing panel
     * is showing, the sharing panel stays and the fragment adjusts its video presentation.
     * Otherwise, video joining opens panel 3, and video leaving moves panel 3 back to panel 1.
     * Sharing joining opens panel 2. Sharing leaving goes to panel 3 while the video session is
     * still joined, and to panel 1 otherwise. panelFlipper must already exist.
     */
    protected void checkToSwitchPanel(E_SessionStateChange eSessionStateChange) {

        if (eSessionStateChange == null)
            return;

        switch (eSessionStateChange) {
            case kSessionStateChangeVideoJoined:
                if (panelFlipper.getDisplayedChild() == 2) {
                    sharingFragment.checkVideoPresentMode();
                } else {
                    switchToPanel(3);
                }
                break;
            case kSessionStateChangeVideoLeft:
                if (panelFlipper.getDisplayedChild() == 2) {
                    sharingFragment.checkVideoPresentMode();
                } else {
                    if (panelFlipper.getDisplayedChild() == 3)
                        switchToPanel(1);
                }
                break;
            case KSessionStateChangeSharingJoined:
                // switchToPanel(2) falls back to the meet-control panel when the manager reports
                // no sharing in progress.
                switchToPanel(2);
                break;
            case KSessionStateChangeSharingLeft:
                if (LiveMeetManager.getInst().isVideoSessionJoined())
                    switchToPanel(3);
                else
                    switchToPanel(1);
                break;
            default:
                break;
        }
    }

    /**
     * Reached from more-options item 2 and from audio option 109. It logs the user action before
     * muting everyone.
     */
    protected void clickOnMuteAll() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnMuteAll");
        muteAllParticipants();
    }

    /**
     * A page is resolved to the file that owns it. Other entity types and null are ignored.
     */
    @Override
    public void copyCurrentPageTo(EntityBase base) {
        if (base == null) {
            return;
        }
        if (base instanceof BinderFile) {
            copyFileToBinder((BinderFile) base);
        } else if (base instanceof BinderPage) {
            copyFileToBinder(((BinderPage) base).getFile());
        }
    }

    /**
     * Opens the binder picker with the snapshot bitmap and thumbnail paths, action id 142 and
     * action module 1, so the captured screen can be copied into a chosen binder.
     */
    @Override
    public void copyCurrentScreenTo(String bmpPath, String thumbPath) {
        Bundle args = new Bundle();
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_create_binder", true);
        args.putBoolean("show_current_binder", false);
        args.putString("action_type", "action_snap_screen");
        args.putInt("action_id", 142);
        args.putInt("action_module", 1);
        args.putString("screen_bmp_path", bmpPath);
        args.putString("screen_bmp_thumb_path", thumbPath);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                SelectBinderFragment.class.getName(), args, "select_binder_fragment");
    }

    /**
     * Builds a map from action id to string id. onMoreOptionSelected dispatches on these keys.
     * Invite needs the call to be active and the invite feature for the user's role. Mute All
     * needs presenter or host rights in a telephony or VoIP channel. Leave Audio appears only in
     * VoIP. Lock or unlock appears only for the host of a personal room, and never both. The
     * recording entry appears only for hosts when the recording flags allow it.
     */
    protected ArrayAdapter<String> createMoreOptions(View anchor, AlertDialog.Builder builder) {
        SparseIntArray options = new SparseIntArray();
        boolean host = LiveMeetManager.getInst().isHost();
        boolean canInviteAsHost = MXUIFeatureConfig.hasInviteParticipant() && host;
        boolean canInviteAsAttendee = MXUIFeatureConfig.hasInviteForAttendee() && !host;
        if (LiveMeetManager.getInst().isInCall() && (canInviteAsHost || canInviteAsAttendee)) {
            options.put(0, R.string.Invite);
        }
        if (MXUIFeatureConfig.hasParticipantsList()) {
            options.put(1, R.string.Participants);
        }
        SessionRoster me = getMyself();
        if (me != null) {
            // A null roster skips both Mute All and Leave Audio. Only the log below records it.
            if (me.isInTelephonyChannel()) {
                if (me.isPresenter() || me.isHost()) {
                    options.put(2, R.string.Mute_All);
                }
            } else if (me.isInVoipChannel()) {
                if (me.isPresenter() || me.isHost()) {
                    options.put(2, R.string.Mute_All);
                }
                options.put(10, R.string.Leave_Audio);
            }
        } else {
            Log.i(TAG, "createMoreOptions(), <SessionRoster> me cannot be null!!");
        }
        if (isHost()) {
            BinderObject binderObj = LiveMeetManager.getInst().getBinderObject();
            if (binderObj != null && binderObj.isPersonalRoom()) {
                if (isMeetLocked()) {
                    options.put(4, R.string.UnLock_meet_access);
                } else {
                    options.put(3, R.string.Lock_meet_access);
                }
            }
            // The recording entry needs both recording flags and the feature. It also needs either
            // the "Belrazo Android" user agent or auto recording to be disabled.
            if (Flaggr.getInstance().isEnabled(R.bool.enable_meet_recording) && MXUIFeatureConfig.hasMeetRecording()
                    && Flaggr.getInstance().isEnabled(R.bool.enable_meet_recording_control)
                    && ("Belrazo Android".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())
                    || !MXUIFeatureConfig.isAutoRecordingEnabled())) {
                // Start appears for any status other than paused, resumed or started, including a
                // null status. Resume appears only when paused. Stop appears when started or
                // resumed.
                MxSessionProvider.MxRecordingStatus status = getRecordingStatus();
                if (status != MxSessionProvider.MxRecordingStatus.PAUSED
                        && status != MxSessionProvider.MxRecordingStatus.RESUMED
                        && status != MxSessionProvider.MxRecordingStatus.STARTED) {
                    options.put(5, R.string.Start_Record);
                } else if (status == MxSessionProvider.MxRecordingStatus.PAUSED) {
                    options.put(7, R.string.Resume_Record);
                } else {
                    options.put(6, R.string.stop_record);
                }
            }
        }

        if (MXUIFeatureConfig.hasMeetLink()) {
            options.put(8, R.string.Copy_Meet_Link);
        }

        if (MXUIFeatureConfig.hasInviteViaSMS()) {
            options.put(9, R.string.SMS_Meet_Link);
        }
        return AndroidUtils.createArrayAdapter(getActivity(), options, 10);
    }

    @Override
    public void enableVoice(boolean enable) {
        if (enable && !MXUIFeatureConfig.hasVOIP()) {
            MXUIFeatureConfig.hasTelephony();
        }
    }

    /**
     * Whether this ends the meeting or only leaves it is decided by the presenter. Both end-meet
     * dialogs and the direct end path come here.
     */
    protected void endOrLeaveMeet() {
        if (mPresenter != null) {
            mPresenter.leaveMeet();
        }
    }

    /**
     * Sets the activity result immediately. A positive delay posts message 2, and the handler
     * drops that message if the fragment has detached by then. For example, finish(RESULT_OK,
     * 1500) closes the screen about 1.5 seconds later. A delay of 0 or less finishes at once.
     */
    protected void finish(int resultCode, long delay) {
        Log.i(TAG, "finish(resultCode = " + resultCode + ", delay = " + delay + "ms)...");
        if (getActivity() == null) {
            Log.w(TAG, "finish: activity finished");
            return;
        }

        Log.i(TAG, "finish");
        getActivity().setResult(resultCode);
        if (0 < delay) {
            mHandler.sendEmptyMessageDelayed(2, delay);
        } else {
            finishAtOnce();
        }
    }

    /**
     * Under LiveMeetActivity, the activities stacked above the meeting are cleared first. If the
     * activity is the task root, the whole task is finished and cleared. Otherwise only the
     * activity finishes. The activity must still be attached, and both callers check this.
     */
    protected void finishAtOnce() {
        if (getActivity() instanceof LiveMeetActivity)
            Navigator.clearTopActivitiesInMeet();
        if (getActivity().isTaskRoot()) {
            Navigator.finishAndClearTask(getActivity());
        } else {
            getActivity().finish();
        }
    }

    protected SessionRoster getMyself() {
        return mPresenter != null ? mPresenter.getMyself() : null;
    }

    protected MxSessionProvider.MxRecordingStatus getRecordingStatus() {
        return mPresenter != null ? mPresenter.getRecordingStatus() : null;
    }

    @Override
    public void hideAudioProgress() {
        if (audioProgressView != null) {
            audioProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Arguments containing "panel_id" are treated as a return from the floating view. In that case
     * the automatic voice-option prompt is skipped.
     */
    protected boolean isBackFromFloating() {
        Bundle argument = getArguments();
        if (argument != null) {
            return argument.containsKey("panel_id");
        }

        return false;
    }

    /**
     * True only while the inflated call layout is still attached to a parent. onCallUserExceed
     * uses this to decide whether to remove it.
     */
    protected boolean isCallUi() {
        return null != callView && null != callView.getParent();
    }

    protected boolean isHost() {
        return mPresenter != null && mPresenter.isHost();
    }

    protected boolean isMeetLocked() {
        return mPresenter != null && mPresenter.isMeetLocked();
    }

    /**
     * Every time it runs, it acquires the wake lock and asks for the overlay permission and phone
     * permissions. On Android S or later it asks for READ_PHONE_STATE and BLUETOOTH_CONNECT under
     * request code 8225. Older versions use the group for request code 20200. The auto-start steps
     * below run only when there is no saved state and a presenter exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LiveMeetManager.getInst().initWakeLock();

        AndroidUtils.requestSystemAlertPermission(this);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (AndroidUtils.isAndroidS()) {
                mPermissionHelper.checkAndRequestPermissions(activity, new String[]{
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.BLUETOOTH_CONNECT"}, 8225, null);
            } else {
                mPermissionHelper.checkAndRequestPermissions(activity, 20200, null);
            }
        }
        // State is being restored, so the auto-start steps are skipped and sharing, audio and
        // camera are not started a second time.
        if (null != savedInstanceState) {
            return;
        }

        if (mPresenter == null) {
            return;
        }

        // A host with nothing shared and no pages auto-shares their location when the session
        // config asks for it. Otherwise the screen, file and whiteboard auto-starts are checked
        // independently, so more than one of them can fire.
        if (LiveMeetManager.getInst().isHost()
                && !LiveMeetManager.getInst().isSharingInProgress()
                && (LiveMeetManager.getInst().getAllPages() == null
                || LiveMeetManager.getInst().getAllPages().isEmpty())
                && mMeetController != null
                && mMeetController.getMeetSessionConfig().isAutoShareHostLocation()) {
            mShareHelper.autoShareLoction();
        } else {
            // Start screen sharing automatically if necessary.
            if (LiveMeetManager.getInst().dsNeedAutoStart()) {
                Log.i(TAG, "auto start screen sharing.");
                startScreenSharing();
            }

            // Start sharing files if necessary.
            if (MXUIFeatureConfig.hasAutoShareFile()) {
                // 3 is the share-file item id, the same one the share menu uses.
                onShareOptionItemClick(3);
            }

            // Start whiteboard sharing if necessary.
            if (MXUIFeatureConfig.hasAutoShareWhiteboard()) {
                onShareWhiteboard();
            }
        }

        // With the "Belrazo Android" user agent, an existing audio or PBX call session counts as
        // already being in audio. The voice dialog appears only when there is no auto-join, no
        // joined audio and no call session. With other user agents, VoIP joins automatically or
        // the dialog is shown, the front camera may start, and a host refreshes the meeting tags.
        if ("Belrazo Android".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
            // Check whether an audio call is already in progress.
            CallSession callSession = MXAudioCallManager.getInstance().getCallSession();
            if (null == callSession) {
                callSession = PBXCallManager.getInstance().getCallSession();
            }
            Log.i(TAG, "onActivityCreated: callsession={}", callSession);
            if (!(LiveMeetManager.getInst().audioNeedAutoJoin() || mPresenter.isInAudio() || callSession != null)) {
                showVoiceOptionDialog(true);
            }
        } else {
            // Join audio conference if necessary
            CallSession callSession = MXAudioCallManager.getInstance().getCallSession();
            if (!mPresenter.isInAudio() && callSession == null) {
                if (MXUIFeatureConfig.hasAutoJoinVOIP()) {
                    startVoIP();
                } else {
                    showVoiceOptionDialog(true);
                }
            }

            // Start video to camera if necessary
            if (!LiveMeetManager.getInst().isVideoSessionJoined() && MXUIFeatureConfig.hasAutoStartVideo()) {
                turnOnCameraWithPermission(MXCamerasUtil.getFrontCameraId());
            }

            // Update tag if necessary
            if (LiveMeetManager.getInst().isHost()) {
                LiveMeetManager.getInst().updateMeetTags();
            }
        }
    }

    /**
     * Handles overlay permission (109), screen capture (8210), annotation image (201), signature
     * (202) and bubble (203) results. After the switch, the share helper also receives each
     * result, including results handled above. The early returns inside the screen-capture case
     * skip the share helper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 109: // overlay permission
                if (AndroidUtils.isAndroidM()) {
                    if (Settings.canDrawOverlays(getContext())) {
                        Log.i(TAG, "REQUEST_CODE_OVERLAY_PERMISSION is granted!");
                    } else {
                        Log.w(TAG, "REQUEST_CODE_OVERLAY_PERMISSION, not granted!!");
                    }
                }
                break;

            case 8210: // screen capture permission
                if (resultCode != Activity.RESULT_OK) {
                    Log.d(TAG, "Failed to start screen share, request denied by user.");
                    return;
                }

                final Context context = getActivity();
                if (context == null) {
                    Log.d(TAG, "Failed to start screen share, activity context removed.");
                    return;
                }

                // From Android Q on, a MediaProjection is obtained inside ScreenShareService
                // running in the foreground. The grant is passed in the intent, and the bound
                // connection later forwards the projection. Older versions get the projection
                // directly and start sharing at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent intent = new Intent(getContext(), ScreenShareService.class);
                    intent.putExtra("result_code", resultCode);
                    intent.putExtra("data", data);

                    Log.d(TAG, "startForegroundService()");

                    getContext().startForegroundService(intent);
                    getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    final MediaProjectionManager mediaProjectionManager =
                            (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
                    if (mPresenter != null) {
                        mPresenter.startScreenSharing(mediaProjection);
                    }
                }
                break;

            case 201: // annotation image picked
                // Cleared before the result is checked, so a cancelled pick allows a new one.
                pickingImage = false;
                if (resultCode == Activity.RESULT_OK && sharingFragment != null) {
                    String path = AndroidUtils.getPathForAnnotationImage(getContext(), data);
                    if (path != null) {
                        sharingFragment.addImageAnnotation(path);
                    } else {
                        Log.e(TAG, "The image path is null when add image annotation.");
                    }
                }
                break;

            case 202: // signature edited
                if (resultCode == Activity.RESULT_OK && sharingFragment != null) {
                    // Only the first signature, made when no path had been saved yet, is placed on
                    // the page automatically. saveSignature still runs for every OK result.
                    if (awaitingSignature) {
                        String path = GlobalSettings.read("KEY_SIGNATURE_PATH", null);
                        if (path != null) {
                            sharingFragment.addImageAnnotation(path);
                            awaitingSignature = false;
                        }
                    }
                    sharingFragment.saveSignature();
                }
                break;

            case 203: // bubble created or edited
                if (resultCode == Activity.RESULT_OK && sharingFragment != null) {
                    sharingFragment.saveAudioBubble((BubbleTagData) data.getParcelableExtra("BubbleTagData"));
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

        if (mShareHelper != null) {
            mShareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A null error is taken as a normal departure from audio and shows nothing. Any other error
     * goes through the same alerts as onSessionError.
     */
    @Override
    public void onAudioLeft(SessionError error) {
        if (error == null)
            return;
        onSessionError(error);
    }

    /**
     * The state travels as a message so that updateCallState runs on the handler's thread, after
     * the handler's detached-activity check.
     */
    @Override
    public void onCallStateChanged(CallState state) {
        Message msg = Message.obtain(mHandler, 1002);
        msg.obj = state;
        msg.sendToTarget();
    }

    /**
     * Replaces the call UI with a participant grid in meet_control_container and re-enables chat.
     * An existing grid is reused. The tap listener is set again each time because a found fragment
     * may not have it yet.
     */
    @Override
    public void onCallUserExceed() {
        if (null == getActivity()) return;
        if (null != mMeetContainer && isCallUi()) {
            mMeetContainer.removeView(callView);
        }
        setChatButtonEnabled(true);

        FragmentManager fm = getRetainedChildFragmentManager();
        int id = R.id.meet_control_container;
        ParticipantGridFragment participantGridFragment =
                (ParticipantGridFragment) FragmentUtil.findFragmentById(fm, id);
        if (participantGridFragment == null) {
            participantGridFragment = new ParticipantGridFragment();
            FragmentUtil.addFragmentById(fm, participantGridFragment, null, id);
        }
        participantGridFragment.setOnSingleTapListener(this);

        if (meetTitleView != null) {
            meetTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the call layout and appends it to mMeetContainer, so onViewCreated must have run
     * first. The keypad is child 1 of the call flipper. The keypad button starts disabled. The
     * duration label starts at "00:00", the value DateUtils gives for 0 seconds, and stays hidden.
     * The title view is hidden while the call UI is shown.
     */
    protected void onCallViewCreated() {
        if (meetTitleView != null) {
            meetTitleView.setVisibility(View.GONE);
        }
        callView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_uc_call, null);

        callFlipper = (ViewFlipper) callView.findViewById(R.id.call_flipper);
        keypadView = (KeypadView) callFlipper.getChildAt(1);
        if (keypadView != null) {
            keypadView.setOnKeypadListener(this);
            keypadView.getHideButton().setOnClickListener(this);
            keypadView.getEndButton().setOnClickListener(this);
        }

        mBtnKeypad = (MeetBgCallButton) callView.findViewById(R.id.btn_keypad);
        if (mBtnKeypad != null) {
            mBtnKeypad.setEnabled(false);
            mBtnKeypad.setIcon(R.drawable.selector_tel_keypad_line);
            mBtnKeypad.setText(R.string.UC_keypad);
            mBtnKeypad.setTextColor(ApplicationDelegate.getColor(R.color.color_black));
            mBtnKeypad.setOnClickListener(this);
        }

        Log.d(TAG, "onViewCreated====");
        rippleView = (MXRippleView) callView.findViewById(R.id.ripple_view);
        calleeNameView = (TextView) callView.findViewById(R.id.tv_callee_name);
        mTvStatus = (TextView) callView.findViewById(R.id.tv_status);
        peerAvatarView = (MXAvatarImageView) callView.findViewById(R.id.iv_avatar);
        audioNotJoinedIcon = (ImageView) callView.findViewById(R.id.iv_audio_not_joined);
        audioNotJoinedIcon.setColorFilter(OrgBranding.getInstance().getMeetColorFilter());
        mTvDuration = (TextView) callView.findViewById(R.id.tv_duration);
        mTvDuration.setText(DateUtils.formatElapsedTime(0));
        mTvDuration.setVisibility(View.GONE);

        mMeetContainer.addView(callView);
    }

    @Override
    public void onCameraClosed() {
        refreshVideoButton();
    }

    @Override
    public void onCameraOpened() {
        refreshVideoButton();
    }

    @Override
    public void onChatWindowClosed(View view) {
        chatWindowShown = false;

        if (chatHolderView != null) {
            chatHolderView.setVisibility(View.GONE);
            AndroidUtils.hideSoftKeyboard(getContext(), chatHolderView);
        }
    }

    @Override
    public void onChronometerTick(long time, long start, long elapsed) {
    }

    /**
     * Handles the call-view buttons: the keypad button opens the keypad, the hide button restores
     * the call info, and the floating dial-pad button ends or leaves the meeting like the footer
     * end button does.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_keypad) {
            showKeypad();
        } else if (id == R.id.hideKeypadButton) {
            hideKeypad();
        } else if (id == R.id.dialpad_floating_action_button) {
            onEndMeetClicked(view);
        }
    }

    /**
     * For "force_stop_sharing_dlg", screen sharing is force-ended first, then file presenting if
     * it is also running, and only after that is the share menu opened. A failure at any step
     * leaves the menu closed and shows nothing. The tag "start_sharing_confirm_dlg" starts screen
     * sharing.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);

        String tag = dialog.getTag();
        if ("force_stop_sharing_dlg".equals(tag)) {
            if (isScreenShareStarted()) {
                forceEndScreenSharing(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        if (isFileShareStarted()) {
                            forceEndFilePresenting(new ApiCallback<Void>() {
                                @Override
                                public void onCompleted(Void aVoid) {
                                    showShareMenu(mBtnSharing);
                                }

                                @Override
                                public void onFailed(SessionError error) {

                                }
                            });
                        } else {
                            showShareMenu(mBtnSharing);
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {

                    }

                });

            } else if (isFileShareStarted()) {
                forceEndFilePresenting(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        showShareMenu(mBtnSharing);
                    }

                    @Override
                    public void onFailed(SessionError error) {

                    }
                });

            } else {
                showShareMenu(mBtnSharing);
            }
        } else if ("start_sharing_confirm_dlg".equals(tag)) {
            startScreenSharing();
        }

    }

    /**
     * Only taps on the sharing panel (child 2) toggle the bars. Other panels handle their own
     * taps.
     */
    @Override
    public void onClickUp() {
        if (panelFlipper == null)
            return;

        if (panelFlipper.getDisplayedChild() == 2) {
            onSharingTapped();
        }
    }

    /**
     * Returns early when the application delegate is not initialised. mShareHelper and
     * mMeetController then stay null, and the instance is not retained. Otherwise the fragment
     * survives configuration changes, so the helpers created here last as long as the fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ApplicationDelegate.isInitialized()) {
            return;
        }
        Icepick.restoreInstanceState(this, savedInstanceState);
        mShareHelper = new ShareFileHelper(this, mPermissionHelper, this);
        mMeetController = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        setRetainInstance(true);
    }

    /**
     * Opens the bubble editor in the container activity for request 203. onActivityResult hands
     * the edited bubble back to the sharing fragment.
     */
    @Override
    public void onCreateBubble(Object bubble) {
        Bundle args = new Bundle();
        args.putParcelable("BubbleTagData", (BubbleTagData) bubble);
        UIDevice.showAdaptiveUIForResult(getActivity(), this, 203,
                Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                BubblesFragment.class.getName(), args, BubblesFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRootView = inflater.inflate(R.layout.fragment_live_meet, container, false);
    }

    /**
     * Only when the activity itself is finishing does the meeting UI go inactive. If the meeting
     * has not ended, the current panel is handed to the floating view so the session continues
     * there. The presenter and share helper are then cleaned up and nulled, which turns all later
     * guarded calls into no-ops.
     */
    @Override
    public void onDestroy() {
        if (getActivity().isFinishing()) {
            LiveMeetManager.getInst().setMeetUIActive(false);
            if (!meetEnded) {
                MeetFloatingViewMgr.getInstance().switchToFloating(panelFlipper.getDisplayedChild(), getActivity());
            }
        }
        stopRingbackTone();
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
        if (mShareHelper != null) {
            mShareHelper.cleanup();
            mShareHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Detaches this fragment from the retained sharing fragment so it does not call a destroyed
     * view. On Q or later it unbinds the screen-share service only if a connection is live.
     */
    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        if (sharingFragment != null) {
            sharingFragment.setActionPanelHelper(null);
            sharingFragment.setOnLiveSharingEventListener(null);
            sharingFragment.setMotionEventListener(null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && screenShareService != null) {
            Log.d(TAG, "unbindService()");
            getContext().unbindService(serviceConnection);
            screenShareService = null;
        }
        super.onDestroyView();
    }

    /**
     * Bubbles open the bubble editor and tags open the tag editor. Both return under request 203.
     */
    @Override
    public void onEditBubble(Object bubble) {
        Bundle args = new Bundle();
        BubbleTagData bubbleTagData = (BubbleTagData) bubble;
        args.putParcelable("BubbleTagData", bubbleTagData);
        Class _class = bubbleTagData.mIsBubble ? BubblesEditFragment.class : TagsEditFragment.class;
        UIDevice.showAdaptiveUIForResult(getActivity(), this, 203,
                Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                _class.getName(), args, _class.getName());

    }

    @Override
    public void onEditSignature() {
        if (GlobalSettings.read("KEY_SIGNATURE_PATH", null) == null) {
            awaitingSignature = true;
        }
        UIDevice.showAdaptiveUIForResult(getActivity(), this, 202,
                Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                SignatureFragment.class.getName(), null);
    }

    /**
     * Ending a file share uses the same teardown as ending a screen share.
     */
    @Override
    public void onFileShareEnded() {
        Log.d(TAG, "onFileShareEnded");
        onScreenShareEnded();
    }

    /**
     * Mirrors showSharingFragment but uses the file-presenting provider's fragment.
     */
    @Override
    public void onFileShareStarted() {
        checkToSwitchPanel(E_SessionStateChange.KSessionStateChangeSharingJoined);
        if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
            FragmentManager fm = getRetainedChildFragmentManager();
            int id = R.id.fl_pager_holder;
            if (FragmentUtil.findFragmentById(fm, id) != null) {
                FragmentUtil.removeFragmentById(getRetainedChildFragmentManager(), id);
            }
            FragmentUtil.addFragmentById(getRetainedChildFragmentManager(), LiveMeetManager.getInst().getFilePresentingProvider().createFilePresentingFragment(), id);
            onSharingPageSwitched();
        }
    }

    @Override
    public void onHideAnnotSelectContextMenu() {
        if (annotationContextMenu != null && annotationContextMenu.isShowing()) {
            Log.d(TAG, "hideSelectContextMenu()");
            annotationContextMenu.dismiss();
            annotationContextMenu = null;
        }
    }

    /**
     * Ignores its argument and reads the host role again from the presenter, then refreshes the
     * header indicators.
     */
    @Override
    public void onHostChanged(boolean isHost) {
        setLeaveButton(isHost());
        refreshUI();
    }

    @Override
    public void onInviteDone() {
        //DO NOTHING.
    }

    @Override
    public void onInviteFailed(int errCode, String errMsg) {
        //DO NOTHING.
    }

    /**
     * Both the ended and left callbacks go to quitMeet, which ignores every call after the first.
     */
    @Override
    public void onMeetEnded() {
        quitMeet();
    }

    @Override
    public void onMeetLeft() {
        quitMeet();
    }

    @Override
    public void onMeetLeftFailed(int errCode, String errMsg) {
        //DO NOTHING.
    }

    /**
     * Undoes the keep-screen-on flag that onResume sets, so the screen can sleep while the meeting
     * is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Asks for the permissions tied to request code 20151, then opens a content chooser for any
     * image type. The result returns as request 201 and becomes an image annotation.
     */
    @Override
    public void onPickImage() {
        // if last active annotation is image, don't pick new annotation image
        if (sharingFragment != null && sharingFragment.getActionPanel().isLastActiveImage()) {
            return;
        }
        // try to avoid show chooser dialog twice
        if (pickingImage) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.checkAndRequestPermissions(activity,
                20151, new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        pickingImage = true;
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, 201);
                    }
                });
    }

    /**
     * The sharing button is enabled when a share feature is on and either the meeting is flexible
     * or this user is the presenter. For example, in a non-flexible meeting where someone else
     * presents, it is disabled. A non-presenter has the button cleared, and a presenter with an
     * active share has it selected. A null presenter shows no toast.
     */
    @Override
    public void onPresenterChanged(SessionRoster presenter) {
        // Enable share button if presenter available
        if (mBtnSharing != null) {
            boolean hasShare = MXUIFeatureConfig.hasShareDocument() || MXUIFeatureConfig.hasShareScreen();
            boolean isPresenter = presenter != null && presenter.isMyself();
            boolean enabled = hasShare && ((!LiveMeetManager.getInst().isFlexible() && isPresenter) || LiveMeetManager.getInst().isFlexible());
            mBtnSharing.setEnabled(enabled);

            if (!isPresenter) {
                setSharingButtonSelected(false);
            } else if (isFileShareStarted() || isScreenShareStarted()) {
                setSharingButtonSelected(true);
            }
        }

        if (null != sharingFragment) {
            sharingFragment.refreshAnnotationToolbar();
        }

        // Show a toast to notify who is the presenter now
        showPresenterToast(presenter);
    }

    @Override
    public void onReclaimHostFailed(int errCode, String errMsg) {
        //DO NOTHING.
    }

    @Override
    public void onReclaimHostSuccess() {
        setLeaveButton(true);
        refreshUI();
    }

    /**
     * Coming back to the full screen removes the floating view, marks the meeting UI active, keeps
     * the screen on and re-syncs the speaker icon with the audio manager.
     */
    @Override
    public void onResume() {
        if (mPresenter != null) {
            mPresenter.checkVideoStatus();
        }
        LiveMeetManager.getInst().setMeetUIActive(true);
        MeetFloatingViewMgr.getInstance().destroyFloatView();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MXAudioManager mxAudioManager = LiveMeetManager.getInst().getMXAudioManager();
        if (mxAudioManager != null) {
            setSpeakerButtonChecked(mxAudioManager.isSpeakerphoneOn());
        }
        super.onResume();
    }

    /**
     * Copies the displayed child into mPanelId just before Icepick saves the fragment's state.
     * panelFlipper must exist by then.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPanelId = panelFlipper.getDisplayedChild();
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onScreenShareEnded() {
        stopSharingView();
    }

    @Override
    public void onScreenShareStarted() {
        showSharingFragment();
    }

    /**
     * Code 3 shows the proxy error. 1030 reports that another operation is in progress. 1031
     * offers a retry that rejoins audio unmuted. 1033 and 1034 ask the user to rejoin audio. Every
     * other code is ignored.
     */
    @Override
    public void onSessionError(SessionError error) {
        switch (error.getErrorCode()) {
            case 3:
                MXAlertDialog.showAlert(getActivity(),
                        getString(R.string.Proxy_Error_Please_contact_your_admin), null);
                break;
            case 1030: {
                MXAlertDialog.showAlert(getActivity(), getString(
                        R.string.Action_failed_as_another_operation_is_in_progress), null);
                break;
            }
            case 1031: {
                MXAlertDialog.showConfirmDialog(getActivity(), "",
                        getString(R.string.Unlabel_to_join_the_audio_Please_check_your_network),
                        R.string.Retry,
                        new MXAlertDialog.OnConfirmDialogListener() {

                            @Override
                            public void onConfirmed() {
                                joinAudioConference(false);
                            }

                            @Override
                            public void onCancelled() {

                            }
                        });
                break;
            }
            case 1033:
            case 1034: {
                MXAlertDialog.showAlert(getActivity(), getString(
                        R.string.Unlabel_to_join_the_audio_Please_rejoin_the_audio), null);
                break;
            }
        }
    }

    // Share file helper callback
    @Override
    public void onShareBinderFiles(String binderId, List<BinderFile> binderFiles) {
        // Every share callback below follows the same pattern: refuse with a warning while someone
        // else presents, and otherwise pass the source to the presenter.
        if (isSharingBlocked()) {
            showSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareBinderFiles(binderId, binderFiles);
        }
    }

    @Override
    public void onShareFile(String filePath) {
        if (isSharingBlocked()) {
            showSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareFile(filePath);
        }
    }

    @Override
    public void onShareFileFromUri(Uri fileUri) {
        if (isSharingBlocked()) {
            showSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareFile(fileUri);
        }
    }

    @Override
    public void onShareGeoLocation(ImageProcessor.BitmapInfo bitmapInfo, String address) {
        if (isSharingBlocked()) {
            showSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareGeoLocation(bitmapInfo, address);
        }
    }

    /**
     * Action 4 starts screen sharing and 3 picks files. For files, an SDK add-files listener takes
     * over. Failing that, a 2FA listener runs first and opens the file selector when it completes.
     * With neither, the selector opens directly. Separately, existing meeting files are shared as
     * well whenever the presenter has any to save.
     */
    protected void onShareOptionItemClick(int actionId) {
        Log.d(TAG, "onShareOptionItemClick(), actionId = {}", actionId);

        if (isSharingBlocked()) {
            showSharingWarning();
            return;
        }

        switch (actionId) {
            case 4: // share screen
                startScreenSharing();
                break;

            case 3: // share file
                if (null != mMeetController && null != mMeetController.getAddSharingFilesActionListener()) {
                    mMeetController.getAddSharingFilesActionListener().onAction(mBtnSharing, null);
                } else if (null != mMeetController && null != mMeetController.get2FAActionListener()) {
                    mMeetController.get2FAActionListener().onAction(mBtnSharing, new com.belrazo.sdk.common.ApiCallback<Boolean>() {
                        @Override
                        public void onCompleted(Boolean result) {
                            Log.i(TAG, "AbsMeetFragment add file 2FA: onCompleted() called with: result = {}", result);
                            showImportFileDialog();
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            Log.e(TAG, "AbsMeetFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errCode, errMsg);
                        }
                    });
                } else {
                    Log.i(TAG, "AbsMeetFragment add file 2FA: no 2FA required");
                    showImportFileDialog();
                }
                if (hasFileToSave()) {
                    startShareExistingFiles();
                }
                break;
        }
    }

    @Override
    public void onShareRemoteDesktopFile(XeAgent xeAgent, Entry entry) {
        if (isSharingBlocked()) {
            showSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareAgentFiles(xeAgent, entry);
        }
    }

    @Override
    public void onShareVideoFile(ImageProcessor.VideoInfo videoInfo) {
        if (isSharingBlocked()) {
            showSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareVideoFile(videoInfo);
        }
    }

    @Override
    public void onShareWebNote(String key, String url) {
        if (isSharingBlocked()) {
            showSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareWebNote(key, url);
        }
    }

    @Override
    public void onShareWebUrl(String key, String url) {
        if (isSharingBlocked()) {
            showSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareUrlFile(key, url);
        }
    }

    @Override
    public void onShareWhiteboard() {
        if (isSharingBlocked()) {
            showSharingWarning();
            return;
        }
        if (mPresenter != null) {
            // The name is the localised word for whiteboard, an underscore, and the local
            // date-time string.
            String whiteboardName = ApplicationDelegate.getString(R.string.Whiteboard) + "_" + DateFormatUtil.getLocalDateTimeString(getActivity());
            mPresenter.startWhiteBoard(whiteboardName);
        }
    }

    @Override
    public void onSharingPageSwitched() {
        if (sharingFragment != null) {
            sharingFragment.refreshAnnotationToolbar();
        }
    }

    /**
     * The menu view is inflated once, and its buttons forward delete, done, bring-to-front and
     * edit to the sharing fragment. Signature, text and audio-bubble shapes get both extra
     * buttons. Other shapes get bring-to-front only for a single selection and never get edit.
     */
    @Override
    public void onShowAnnotContextMenu(RectF rectF, ShapeDrawStyle shapeDrawStyle, boolean isMultipleSelect) {
        if (annotationContextView == null) {
            annotationContextView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_annotation_select_context_control, null);
            annotationContextView.findViewById(R.id.btnDelete)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sharingFragment != null) {
                                sharingFragment.deleteSelectedElement();
                            }
                        }
                    });

            annotationContextView.findViewById(R.id.btnDone)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sharingFragment != null) {
                                sharingFragment.doneSelectedElement();
                            }
                        }
                    });

            bringToFrontSplitView = annotationContextView.findViewById(R.id.btnBringToFrontSplit);
            editSplitView = annotationContextView.findViewById(R.id.btnEditSplit);
            bringToFrontButton = (Button) annotationContextView.findViewById(R.id.btnBringToFront);
            editButton = (Button) annotationContextView.findViewById(R.id.btnEdit);

            bringToFrontButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharingFragment != null) {
                        sharingFragment.bringSelectedElementToFront();
                    }
                }
            });

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharingFragment != null) {
                        sharingFragment.editSelectedElement();
                    }
                }
            });
        }

        // While the menu is already showing, a new selection neither moves it nor changes its
        // buttons.
        if (annotationContextMenu != null && annotationContextMenu.isShowing()) {
            return;
        }

        Log.d(TAG, "showSelectContextMenu called with: rectF = {}, shapeDrawStyle = {}, isMultipleSelect = {}", rectF, shapeDrawStyle, isMultipleSelect);

        if (shapeDrawStyle == ShapeDrawStyle.Signature || shapeDrawStyle == ShapeDrawStyle.Text || shapeDrawStyle == ShapeDrawStyle.AudioBubble) {
            bringToFrontButton.setVisibility(View.VISIBLE);
            bringToFrontSplitView.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            editSplitView.setVisibility(View.VISIBLE);

        } else {
            bringToFrontButton.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            bringToFrontSplitView.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            editButton.setVisibility(View.GONE);
            editSplitView.setVisibility(View.GONE);
        }

        if (null == annotationContextMenu) {
            annotationContextMenu = new TooltipPopupWindow(annotationContextView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
                    .setCornerRadius(4)
                    .setAnchorRect(adjustRectF(rectF))
                    .setBackgroundColor(Color.BLACK);
        }

        annotationContextMenu.show(getActivity().getWindow().getDecorView());
    }

    /**
     * The indicator popup is built on first use at the size given by the dimension resource. It is
     * centred on the bubble by subtracting half the size from the adjusted centre. For example,
     * with size 48, a centre of (300, 500) and a fragment top of 200, the popup goes to (276,
     * 676). The drawable must be an AnimationDrawable for the start and stop calls.
     */
    @Override
    public void onShowBubblePlayIndicator(boolean isShow, RectF rectF) {
        Log.d(TAG, "showBubblePlayIndicator() called with: isShow = [" + isShow + "], rectF = [" + rectF + "]");
        final int size = (int) getResources().getDimension(R.dimen.audio_play_indicator_size);
        if (audioIndicatorPopup == null) {
            audioIndicatorView = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            audioIndicatorView.setLayoutParams(layoutParams);
            audioIndicatorView.getLayoutParams().height = size;
            audioIndicatorView.getLayoutParams().width = size;
            audioIndicatorView.setImageResource(R.drawable.audio_play_indicator);
            audioIndicatorView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            audioIndicatorPopup = new PopupWindow(audioIndicatorView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        AnimationDrawable animationDrawable = (AnimationDrawable) audioIndicatorView.getDrawable();
        if (isShow) {
            int offset = size / 2;
            RectF adjustedRectF = adjustRectF(rectF);
            audioIndicatorPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, (int) adjustedRectF.centerX() - offset, (int) adjustedRectF.centerY() - offset);
            animationDrawable.start();
        } else {
            animationDrawable.stop();
            audioIndicatorPopup.dismiss();
        }
    }

    /**
     * A single tap on the participant grid toggles the bars from controlsVisible.
     */
    @Override
    public void onSingleTapConfirmed() {
        setHeaderFooterVisible(!controlsVisible);
    }

    @Override
    public void onSnapFailed(int errCode, String errMsg) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed);
    }

    @Override
    public void onSnapSuccess() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Saved_successfully);
    }

    @Override
    @Deprecated
    public void onSoundDevReleased() {
        //DO NOTHING.
    }

    @Override
    public void onUndoRedoChanged(boolean undo, boolean redo) {
        if (sharingFragment != null) {
            sharingFragment.setUndoEnabled(undo);
            sharingFragment.setRedoEnabled(redo);
        }
    }

    /**
     * Shows the SDK's message text as a toast. The numeric code is not used.
     */
    @Override
    public void onVideoSessionJoinFailed(int i, String s) {
        UIDevice.showToastMessage(ApplicationDelegate.getContext(), s);
    }

    @Override
    public void onVideoSessionJoinSuccess() {
        checkToSwitchPanel(E_SessionStateChange.kSessionStateChangeVideoJoined);
        refreshVideoButton();
    }

    @Override
    public void onVideoSessionLeaveSuccess() {
        checkToSwitchPanel(E_SessionStateChange.kSessionStateChangeVideoLeft);
        refreshVideoButton();
    }

    @Override
    public void onVideoSingleTapped() {
        toggleHeaderFooter();
    }

    /**
     * The header and footer are built before refreshUI because refreshUI touches mBtnAudio and
     * mBtnVideo. Child fragments are looked up in the retained child manager first, so existing
     * instances are reused after the view is rebuilt. restorePanel runs last because it needs the
     * flipper and the sharing and video fragments.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initHeaderBar(view);
        initAudioControls(view);

        refreshUI();
        controlsVisible = true;

        panelFlipper = (ViewFlipper) view.findViewById(R.id.flipper);

        final FragmentManager fm = super.getRetainedChildFragmentManager();
        int id;

        mMeetContainer = (ViewGroup) view.findViewById(R.id.meet_control_container);

        id = R.id.sharing_container;
        if ((sharingFragment = (LiveSharingFragment) FragmentUtil.findFragmentById(fm, id)) == null) {
            sharingFragment = new LiveSharingFragment();
            FragmentUtil.addFragmentById(fm, sharingFragment, null, id);
        }
        sharingFragment.setMotionEventListener(this);
        sharingFragment.setActionPanelHelper(this);
        sharingFragment.setOnLiveSharingEventListener(new AbsLiveSharingFragment.OnLiveSharingEventListener() {
            @Override
            public BinderPage getCurrentPage() {
                // Supplies the annotation layer with the page shown by the current pager fragment,
                // or null when nothing is being shared.
                SharingPageFragment pagerFragment = (SharingPageFragment) FragmentUtil.findFragmentById(fm, R.id.fl_pager_holder);
                if (pagerFragment != null) {
                    return pagerFragment.getSharingPage();
                }
                return null;
            }

            @Override
            public void onAnnotationEnded() {
                setHeaderFooterVisible(true);
                annotationInProgress = false;
            }

            @Override
            public void onAnnotationStarted() {
                setHeaderFooterVisible(false);
                annotationInProgress = true;
            }

            @Override
            public void onAnnotationToolSelected() {
                setHeaderFooterVisible(false);
                annotationInProgress = true;
            }

            @Override
            public void onSnapClick() {
                Log.d(TAG, "onSnapClick");
                saveCurrentPageToGallery();
            }
        });

        id = R.id.meet_sharing_pause;
        if ((sharingPauseFragment = (LiveSharingPauseFragment) FragmentUtil.findFragmentById(fm, id)) == null) {
            sharingPauseFragment = new LiveSharingPauseFragment();
            FragmentUtil.addFragmentById(fm, sharingPauseFragment, null, id);
        }

        id = R.id.video_container;
        if ((videoFragment = (VideoFragment) FragmentUtil.findFragmentById(fm, id)) == null) {
            videoFragment = new VideoFragment();
            FragmentUtil.addFragmentById(fm, videoFragment, null, id);
        }

        id = R.id.livechat_container;
        if ((liveChatFragment = (LiveChatFragment) FragmentUtil.findFragmentById(fm, id)) == null) {
            liveChatFragment = new LiveChatFragment();
            FragmentUtil.addFragmentById(fm, liveChatFragment, null, id);
        }

        liveChatFragment.setOnLiveChatEventListener(this);
        chatHolderView = view.findViewById(R.id.livechat_holder);
        chatHolderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChatWindowClosed(v);
            }
        });

        restorePanel(savedInstanceState);

        // Dismiss any action sheet left from a previous view.
        Fragment fragment = getFragmentManager().findFragmentByTag("action_sheet");
        if (fragment instanceof ActionSheet) {
            ((ActionSheet) fragment).dismiss();
        }
    }

    /**
     * After stopRingbackTone releases the player, the next call creates a new looping one. The
     * ripple animation runs together with the tone.
     */
    protected void playRingbackTone() {
        if (ringbackPlayer == null) {
            ringbackPlayer = MediaPlayer.create(getContext(), R.raw.ringback_tone);
            ringbackPlayer.setLooping(true);
        }

        ringbackPlayer.start();
        if (rippleView != null) {
            rippleView.startRipple();
        }
    }

    @Override
    public void playTone(int type, int timeoutMs) {
        //DO NOTHING
    }

    /**
     * Runs once per meeting. If both the recording URL and the customizer callback exist, the URL
     * is delivered first. The meeting start timestamp is reset and open option dialogs are closed.
     * Only under LiveMeetActivity does it stop the meeting service, call onPostQuitMeet and
     * broadcast ACTION_QUIT_MEET with the recording flag and org id.
     */
    protected void quitMeet() {
        if (meetEnded) {
            Log.w(TAG, "quitMeet: already ended!");
            return;
        }

        if (!meetEnded && null != MXUICustomizer.getOnRequestMeetRecordingUrlCallback() && null != recordingUrl)
            MXUICustomizer.getOnRequestMeetRecordingUrlCallback().onRequestUrlSuccess(recordingUrl);

        meetEnded = true;
        LiveMeetManager.getInst().setMeetStartedTimestamp(0);

        if (moreOptionsDialog != null && moreOptionsDialog.isShowing()) {
            moreOptionsDialog.dismiss();
        }
        if (audioOptionDialog != null && audioOptionDialog.isShowing()) {
            audioOptionDialog.dismiss();
        }
        if (getActivity() instanceof LiveMeetActivity) {
            Log.i(TAG, "quitMeet(), finishing...");
            LiveMeetManager.getInst().stopMeetService();
            onPostQuitMeet();
            Intent intent = new Intent(SdkIntent.ACTION_QUIT_MEET);
            intent.putExtra("key_is_recording", recordingStarted);
            recordingStarted = false;
            intent.putExtra("key_org_id", orgId);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void selectTelephony() {
        showDialInDialog();
    }

    @Override
    public void selectVoIP() {
        startVoIP();
    }

    /**
     * Refreshes the speaker button first. If the SDK supplied an audio-button callback, the host
     * app owns the icon and nothing more happens here. VoIP shows mute or unmute icons, and any
     * other VoIP status leaves the icon as it is. Telephony shows phone icons. With no channel,
     * the button is disabled and muted when VoIP is unsupported, and shows the no-audio icon
     * otherwise.
     */
    @Override
    public void setAudioButtonStatus(SessionRoster roster) {
        Log.d(TAG, "setAudioButtonStatus roster=" + roster);
        if (mBtnAudio == null || roster == null) {
            return;
        }

        setSpeakerIcon();

        if (null != mMeetController && null != mMeetController.getOnAudioButtonCreatedCallback())
            return;

        if (roster.isInVoipChannel()) {
            Participant.VoipStatus status = roster.getVoipStatus();
            if (status == Participant.VoipStatus.Mute) {
                mBtnAudio.setImageResource(R.drawable.liveshare_audio_muted);
                mBtnAudio.setContentDescription("muted");
            } else if (status == Participant.VoipStatus.Unmute) {
                mBtnAudio.setImageResource(R.drawable.liveshare_audio_on);
                mBtnAudio.setContentDescription("unmuted");
            }

        } else if (roster.isInTelephonyChannel()) {
            if (roster.isTelephonyMuted()) {
                mBtnAudio.setImageResource(R.drawable.liveshare_phone_muted);
                mBtnAudio.setContentDescription("muted");
            } else {
                mBtnAudio.setImageResource(R.drawable.liveshare_phone_on);
                mBtnAudio.setContentDescription("unmuted");
            }
        } else {
            // If VOIP is not support, just show mute icon and disable it
            if (mPresenter != null && !mPresenter.isVoIPSupported()) {
                mBtnAudio.setImageResource(R.drawable.liveshare_audio_muted);
                mBtnAudio.setEnabled(false);
            } else {
                mBtnAudio.setImageResource(R.drawable.audio_state_none);
                mBtnAudio.setContentDescription("audio_off");
            }
        }
    }

    /**
     * Throws when the chat window is open and unread messages arrive. A count of 0 hides the
     * badge. Counts above 99 show "...", so 150 shows "..." and 7 shows "7".
     */
    @Override
    public void setChatBadge(int count) throws LiveMeetView.ChatWindowAlreadyShownException {
        if (chatWindowShown && count > 0) {
            throw new LiveMeetView.ChatWindowAlreadyShownException("The chat window is already shown!");
        }
        if (chatBadgeView != null) {
            chatBadgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

            if (count > 99) {
                chatBadgeView.setText("...");
            } else {
                chatBadgeView.setText(String.valueOf(count));
            }
        }
    }

    protected void setChatButtonEnabled(boolean isEnabled) {
        if (chatButton != null) {
            chatButton.setEnabled(isEnabled);
        }
    }

    @Override
    public void setLeaveButton(boolean canEnd) {
        //DO NOTHING.
    }

    @Override
    public void setMeetId(String meetId) {
        if (meetIdView != null) {
            meetIdView.setText(BinderUtil.formatSessionNumber(meetId));
        }
    }

    @Override
    public void setMeetLink(String url) {
        mMeetLink = url;
    }

    @Override
    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /**
     * Started shows the indicator, remembers that recording ran and fetches the URL. Paused and
     * None hide it. Any other status leaves the indicator as it is.
     */
    @Override
    public void setRecordingState(MxSession.RecordingStatus status) {
        Log.d(TAG, "setRecordingStatus(), status={}", status);

        if (status == MxSession.RecordingStatus.Started) {
            if (recordingIndicator != null)
                recordingIndicator.setVisibility(View.VISIBLE);
            recordingStarted = true;
            fetchRecordingUrl();
        } else if (status == MxSession.RecordingStatus.Paused || status == MxSession.RecordingStatus.None) {
            if (recordingIndicator != null)
                recordingIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setSharingButton(boolean canSharing) {
        if (mBtnSharing != null) {
            mBtnSharing.setEnabled(canSharing);
        }
    }

    @Override
    public void setSharingButtonSelected(boolean isSharingNow) {
        // The earlier selected state is read before the update so the code below can tell when a
        // running share was cleared.
        boolean isSelected = mBtnSharing != null && mBtnSharing.isSelected();

        if (mBtnSharing != null) {
            mBtnSharing.setImageResource(isSharingNow ? R.drawable.liveshare_screenshare_on : R.drawable.liveshare_screenshare);
            mBtnSharing.setSelected(isSharingNow);
        }

        // 如果之前手动选中,现在自动取消选择,toast提示已经被host停止
        if (isSelected && !isSharingNow && !LiveMeetManager.getInst().isPresenter()) {
            UIDevice.showToastMessageCenter(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Msg_host_stop_your_sharing));
        }
    }

    @Override
    public void setSpeakerButtonChecked(boolean isChecked) {
        Log.d(TAG, "setSpeakerButtonChecked: checked={}", isChecked);
        if (mBtnSpeaker != null) {
            mBtnSpeaker.setImageResource(isChecked ? R.drawable.speak_on : R.drawable.speak_off);
        }
    }

    /**
     * Skipped when the SDK owns the speaker button. Otherwise the speaker can be toggled only
     * while this user is in the VoIP channel, so telephony or no audio disables it.
     */
    protected void setSpeakerIcon() {
        if (mMeetController != null && mMeetController.getOnSpeakerButtonCreatedCallback() != null)
            return;
        SessionRoster me = LiveMeetManager.getInst().getMyRoster();
        boolean bVoiceIsOn = (me != null && me.isInVoipChannel());
        mBtnSpeaker.setEnabled(bVoiceIsOn);
    }

    @Override
    public void showAudioProgress() {
        if (audioProgressView != null) {
            audioProgressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showFileConvertFailed() {
        UIDevice.showShortToast(getContext(), R.string.Preview_not_available);
    }

    protected void showImportFileDialog() {
        if (mShareHelper != null) {
            mShareHelper.showFileSelector(getRetainedChildFragmentManager());
        }
    }

    @Override
    public void showLockIndication(boolean isLocked) {
        if (isLocked) {
            if (lockIndicator != null) {
                lockIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            if (lockIndicator != null) {
                lockIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void showPeerAvatar(String avatarPath, String avatarPath2x) {
        if (peerAvatarView != null) {
            peerAvatarView.setAvatarPicture2x(avatarPath, avatarPath2x);
        }
    }

    @Override
    public void showPeerName(String name) {
        if (calleeNameView != null) {
            if (!TextUtils.isEmpty(name)) {
                calleeNameView.setText(name);
            } else {
                calleeNameView.setText(R.string.Unknown);
            }
        }
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity(), false);
    }

    @Override
    public void showToastMessage(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showUploadFileErrorDialog(int errCode, String errMsg) {
        if (errCode == 2050) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.file_not_support), null);
        }
    }

    /**
     * Needs an attached activity and either telephony or VoIP enabled. connect=true marks the
     * automatic prompt, which is skipped after returning from the floating view. The options are
     * 101 for internet audio and 102 for dial-in, the latter only when the manager reports
     * telephony. With no options, no dialog appears.
     */
    @Override
    public void showVoiceOptionDialog(boolean connect) {
        Log.i(TAG, "showVoiceOptionDialog begin");
        if (getActivity() == null) {
            Log.w(TAG, "showVoiceOptionDialog: activity destroyed!");
            return;
        }
        if (!MXUIFeatureConfig.hasTelephony() && !MXUIFeatureConfig.hasVOIP()) {
            return;
        }
        if (connect && isBackFromFloating()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        final ArrayAdapter<String> adapter = createAudioOptions(mBtnAudio, builder);
        if (adapter.getCount() > 0) {
            builder.setTitle(R.string.Title_Select_Audio_Option);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int actionId = (int) adapter.getItemId(which);
                    onVoiceOptionSelected(actionId);
                }
            });
            audioOptionDialog = builder.create();
            audioOptionDialog.show();
        }
        Log.i(TAG, "showVoiceOptionDialog end");
    }

    /**
     * Asks the system for screen-capture consent under request 8210. Sharing starts only when
     * onActivityResult receives RESULT_OK. Without a presenter, nothing is requested.
     */
    protected void startScreenSharing() {
        if (mPresenter == null) {
            return;
        }

        Context context = getActivity();
        if (context == null) {
            Log.d(TAG, "Failed to start screen share, activity context removed.");
            return;
        }

        final MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 8210);
    }

    /**
     * Joins audio after the permissions for request code 20190 are granted. Whether it joins muted
     * comes from the feature config.
     */
    protected void startVoIP() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.w(TAG, "startVoIP(), the current fragment is detached!");
            return;
        }

        mPermissionHelper.checkAndRequestPermissions(activity,
                20190, new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        joinAudioConference(MXUIFeatureConfig.joinMeetWithMuted());
                    }
                });
    }

    /**
     * When no player exists it leaves the player alone but still stops the ripple.
     */
    protected void stopRingbackTone() {
        if (ringbackPlayer != null) {
            ringbackPlayer.release();
            ringbackPlayer = null;
        }
        if (rippleView != null) {
            rippleView.stopRipple();
        }
    }

    @Override
    public void stopTone() {
        //DO NOTHING
    }

    /**
     * With an SDK floating listener, that listener runs and the meeting moves to the floating view
     * on the current panel. Otherwise the activity simply finishes, and onDestroy then moves a
     * meeting that has not ended to floating.
     */
    @Override
    public void switchToFloating() {
        if (null != mMeetController && null != mMeetController.getSwitchToFloatingViewActionListener()) {
            mMeetController.getSwitchToFloatingViewActionListener().onAction(null, null);
            MeetFloatingViewMgr.getInstance().switchToFloating(panelFlipper.getDisplayedChild(), getActivity());
        } else {
            getActivity().finish();
        }
    }

    protected void switchToMeetControl() {
        Log.d(TAG, "switchToMeetControl()");
        // While this user presents the screen, the flipper shows child 0. In every other case it
        // shows the control panel, child 1. The bars are shown either way.
        boolean hasPending = LiveMeetManager.getInst().isScreenSharingStarted() && LiveMeetManager.getInst().isPresenter();
        if (hasPending) {
            if (panelFlipper != null && panelFlipper.getDisplayedChild() != 0) {
                panelFlipper.setDisplayedChild(0);
            }
        } else {
            if (panelFlipper != null && panelFlipper.getDisplayedChild() != 1) {
                panelFlipper.setDisplayedChild(1);
            }
        }
        setHeaderFooterVisible(true);
    }

    /**
     * The video button is refreshed after every switch, including for unknown ids, which switch
     * nothing.
     */
    @Override
    public void switchToPanel(int panelId) {
        switch (panelId) {
            case 1: // meet control
                switchToMeetControl();
                break;

            case 2: // sharing
                if (LiveMeetManager.getInst().isSharingInProgress()) {
                    showSharingPanel();
                } else {
                    switchToMeetControl();
                }
                break;

            case 3: // video
                switchToVideoPanel();
                break;
        }

        refreshVideoButton();
    }

    @Override
    public void toggleAutoScreenOff(boolean enable) {
        LiveMeetManager.getInst().toggleAutoScreenOff(enable);
    }

    /**
     * Sharing, video and more-options follow the call state. The audio button depends only on VoIP
     * support.
     */
    protected void updateCallButtons(boolean isInCall) {
        Log.i(TAG, "updateCallButtons: enabled={}", isInCall);

        mBtnSharing.setEnabled(isInCall && mPresenter != null && mPresenter.isSharingSupported());
        mBtnVideo.setEnabled(isInCall && mPresenter != null && mPresenter.isVideoSupported());
        mBtnAudio.setEnabled(mPresenter != null && mPresenter.isVoIPSupported());
        moreButton.setEnabled(isInCall);
    }

    /**
     * Empty here. It runs on every duration message and on each connecting or connected state.
     */
    protected void updateCallDuration() {
    }

    /**
     * The first CONNECTING or CONNECTED state stamps the same start time into this fragment and
     * the manager. Later transitions keep it. quitMeet resets the manager's timestamp but not
     * mStartTime.
     */
    protected void updateCallState(CallState callState) {
        if (null == callState) return;

        switch (callState) {
            case CONNECTING:
                if (mStartTime == 0) {
                    long now = System.currentTimeMillis();
                    LiveMeetManager.getInst().setMeetStartedTimestamp(now);
                    mStartTime = now;
                }
                updateCallDuration();
                break;
            case CONNECTED:
                if (mStartTime == 0) {
                    long now = System.currentTimeMillis();
                    LiveMeetManager.getInst().setMeetStartedTimestamp(now);
                    mStartTime = now;
                }
                updateCallDuration();
                break;
            default:
                break;
        }

    }

    private void showParticipants() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnParticipants");
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                ParticipantListFragment.class.getName(), null);
    }

    private void resumeRecording() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnResumeRec");
        startRecording();
    }

    private void sendMeetLinkSms() {
        if (!TextUtils.isEmpty(mMeetLink)) {
            LocalSMSClient.send(getContext(), mMeetLink);
        }
    }

    private void onStartRecordingClicked() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnStartRec");
        startRecording();
    }

    private void onStopRecordingClicked() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnStopRec");
        stopRecording();
    }

    /**
     * Fetches only while no URL is known. A failure leaves it null, so the next refreshUI or
     * Started status tries again.
     */
    private void fetchRecordingUrl() {
        if (recordingUrl == null) {
            LiveMeetManager.getInst().fetchMeetRecordingPublicViewUrl(new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlFailed(int errCode, String errMsg) {
                }

                @Override
                public void onRequestPublicViewUrlSuccess(String url, String downloadUrl, String thumbnailUrl) {
                    recordingUrl = url;
                }
            });
        }
    }

    /**
     * Chat counts as enabled unless a session config exists and turns it off.
     */
    private boolean isChatEnabled() {
        if (null != mMeetController && null != mMeetController.getMeetSessionConfig())
            return mMeetController.getMeetSessionConfig().isChatEnabled();
        return true;
    }

    /**
     * Opens the camera only after the permissions for request code 20210 are granted.
     */
    private void turnOnCameraWithPermission(final int cameraId) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.checkAndRequestPermissions(activity,
                20210, new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        turnOnCamera(cameraId);
                    }
                });
    }

    /**
     * Gives the main video view and the sharing fragment a bottom margin of the footer height plus
     * 10 pixels. For example, a 120-pixel footer gives 130. When the bars are hidden the margin is
     * 10.
     */
    private void updateVideoMargin(int actionBarHeight) {
        if (null != LiveMeetManager.getInst().getVideoScreenView()) {
            MXMainScreenView videoScreenView = LiveMeetManager.getInst().getVideoScreenView();
            int margin = actionBarHeight + 10;
            videoScreenView.onUIContainerChanged(margin);
            if (sharingFragment != null)
                sharingFragment.refreshVideoUIByBottomMargin(margin);
        }
    }

    private void turnOnCamera(int cameraId) {
        if (mPresenter != null) {
            mPresenter.turnOnCamera(cameraId);
        }
    }

    /**
     * While this user's video is running, the menu offers the other camera when more than one
     * exists: back (102) when front is capturing, front (101) otherwise. It always offers stop
     * (103). With no video running, no menu appears and option 101 turns the camera on directly.
     */
    private void showVideoMenu(View anchor) {
        ArrayList<ActionItem> actions = new ArrayList<>();
        if (LiveMeetManager.getInst().isVideoSessionJoined() && LiveMeetManager.getInst().isMyVideoStarted()) {
            if (MXCamerasUtil.getCameraCount() > 1) {
                if (LiveMeetManager.getInst().getVideoProvider().getCameraCapture().getCaptureSource()
                        == CameraCapture.VideoCaptureSource.Front) {
                    actions.add(new ActionItem(102, R.string.Back_Camera));
                } else {
                    actions.add(new ActionItem(101, R.string.Front_Camera));
                }
            }
            actions.add(new ActionItem(103, R.string.stop_my_video));

            if (AndroidUtils.isTablet(getContext()) || !Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
                PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
                for (int i = 0; i < actions.size(); i++) {
                    ActionItem item = actions.get(i);
                    popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitle());
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onVideoOptionSelected(item.getItemId());
                        return false;
                    }

                });
                popupMenu.show();
            } else {
                ActionSheet.Builder builder = ActionSheet.newBuilder(getContext(), getFragmentManager());
                builder.setCancelText(ApplicationDelegate.getString(R.string.Cancel));
                builder.setCancelable(true);
                builder.setListener(new ActionSheet.Listener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        onVideoOptionSelected(index);
                    }
                });
                builder.setItems(actions);
                builder.setTag("action_sheet");
                builder.show();
            }
            return;
        }
        onVideoOptionSelected(101);
    }

    /**
     * Reached while a share is running. The presenter gets the share options. A host who is not
     * presenting is offered a force stop. Anyone else sees the sharing warning.
     */
    private void onSharingButtonClicked(View anchor) {
        if (LiveMeetManager.getInst().isPresenter()) {
            onSharingButtonTapped();
        } else if (LiveMeetManager.getInst().isHost()) {
            showForceStopDialog();
        } else {
            showSharingWarning();
        }
    }

    /**
     * The speaker icon starts from the audio manager's current state. The speaker button flips
     * speakerphone through forceSpeakerOn. The sharing button opens the share menu when nothing is
     * shared, and otherwise applies the role checks. Finally, SDK callbacks receive the audio and
     * speaker buttons, and from then on setAudioButtonStatus and setSpeakerIcon leave those
     * buttons alone.
     */
    private void initAudioControls(View view) {
        footerBar = view.findViewById(R.id.action_bar_footer);
        mBtnAudio = (ImageButton) view.findViewById(R.id.btn_voice);
        audioProgressView = (ProgressBar) view.findViewById(R.id.progress_voice);
        mBtnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAudioOptions(v);
            }
        });

        RelativeLayout mBtnSpeakerLayout = (RelativeLayout) view.findViewById(R.id.layout_speaker);
        mBtnSpeaker = (ImageButton) view.findViewById(R.id.btn_speaker);
        if (LiveMeetManager.getInst().getMXAudioManager() != null) {
            setSpeakerButtonChecked(LiveMeetManager.getInst().getMXAudioManager().isSpeakerphoneOn());
        }
        setSpeakerIcon();
        mBtnSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveMeetManager.postMeetLog("[UserAction]mSpeakerToggleBtn clicked");
                MXAudioManager mxAudioManager = LiveMeetManager.getInst().getMXAudioManager();
                if (mxAudioManager == null) {
                    return;
                }
                boolean newStatus = !mxAudioManager.isSpeakerphoneOn();
                Log.i(TAG, "onClick: changed to {}", newStatus);
                mxAudioManager.forceSpeakerOn(newStatus);
            }
        });

        endMeetButton = (ImageButton) view.findViewById(R.id.btn_end_meet);
        endMeetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEndMeetClicked(view);
            }
        });

        mBtnVideo = (ImageButton) view.findViewById(R.id.btn_video);
        mBtnVideo.setImageResource(R.drawable.meet_video_muted);
        mBtnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVideoMenu(mBtnVideo);
            }
        });

        mBtnSharing = (ImageButton) view.findViewById(R.id.btn_sharing);
        mBtnSharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveMeetManager.postMeetLog("[UserAction]onClickSharing");
                if (!isFileShareStarted() && !isScreenShareStarted()) {
                    showShareMenu(mBtnSharing);
                } else {
                    onSharingButtonClicked(view);
                }
            }
        });

        if (null != mMeetController && null != mMeetController.getOnAudioButtonCreatedCallback())
            mMeetController.getOnAudioButtonCreatedCallback().onCompleted(mBtnAudio);

        if (null != mMeetController && null != mMeetController.getOnSpeakerButtonCreatedCallback())
            mMeetController.getOnSpeakerButtonCreatedCallback().onCompleted(mBtnSpeaker);
    }

    /**
     * Applies the org's navigation colour and, on Q or later, opts the bar out of force dark so
     * that colour is kept. The more-options dialog is rebuilt on each tap from the current roles
     * and state. The floating button is hidden when the session config disables minimising. The
     * optional title stub is inflated, and a failure is only logged.
     */
    private void initHeaderBar(View view) {
        headerBar = view.findViewById(R.id.action_bar_header);
        headerBar.setBackgroundColor(OrgBranding.getInstance().getMeetNavBgColor());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            headerBar.setForceDarkAllowed(false);
        }

        moreButton = (ImageButton) view.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
                final ArrayAdapter<String> adapter = createMoreOptions(v, builder);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int actionId = (int) adapter.getItemId(which);
                        onMoreOptionSelected(actionId);
                    }
                });
                moreOptionsDialog = builder.create();
                moreOptionsDialog.show();
            }
        });

        View switchToFloatingButton = view.findViewById(R.id.btn_switch_to_floating);
        switchToFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mMeetController && null != mMeetController.getSwitchToFloatingViewActionListener()) {
                    mMeetController.getSwitchToFloatingViewActionListener().onAction(v, null);
                    MeetFloatingViewMgr.getInstance().switchToFloating(panelFlipper.getDisplayedChild(), getActivity());
                } else {
                    getActivity().finish();
                }
            }
        });
        if (mMeetController != null && !mMeetController.getMeetSessionConfig().isMinimizeViewEnabled()) {
            switchToFloatingButton.setVisibility(View.INVISIBLE);
        }

        view.findViewById(R.id.title_layout);
        ViewStub stub = (ViewStub) view.findViewById(R.id.vsTitle);
        if (stub != null) {
            stub.setLayoutResource(R.layout.layout_meet_title);
            try {
                meetTitleView = stub.inflate();
            } catch (RuntimeException e) {
                Log.w(TAG, "onHeaderBarCreated: <layout_meet_title> not found!");
            }
        }
        if (meetTitleView != null)
            meetTitleView.setVisibility(View.GONE);
        meetIdView = (TextView) view.findViewById(R.id.tv_call_id);
        if (meetIdView != null) {
            meetIdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleViewClick(v);
                }
            });
        }

        recordingIndicator = view.findViewById(R.id.iv_rec_indication);
        if (recordingIndicator != null) {
            recordingIndicator.setVisibility(View.INVISIBLE);
        }
        lockIndicator = view.findViewById(R.id.iv_lock_indication);
        if (lockIndicator != null) {
            lockIndicator.setVisibility(View.INVISIBLE);
        }
        mTvMeetTime = (TextView) view.findViewById(R.id.meet_info_time);

        chatButton = (ImageButton) view.findViewById(R.id.btn_livechat);
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChat();
            }
        });

        chatButtonContainer = view.findViewById(R.id.chat_btn_container);
        if (chatButtonContainer != null) {
            // The chat button's container is hidden when the session config disables chat.
            chatButtonContainer.setVisibility(!isChatEnabled() ? View.GONE : View.VISIBLE);
        }

        chatBadgeView = (TextView) view.findViewById(R.id.tv_badge);
    }

    /**
     * "End and Save" is offered only when there are files to save and the save feature is on.
     * Tablets with an activity get an AlertDialog. Positive saves when a host has files, and
     * otherwise ends or leaves. Neutral always ends. Tablets without an activity fall back to
     * MXAlertDialog on the application context. Phones get the same AlertDialog, or nothing
     * without an activity.
     */
    private void showEndMeetDialog(View anchor) {
        // Show "End and Save" action only when there're files can be saved.
        boolean isSaveEnabled = hasFileToSave() && MXUIFeatureConfig.hasSaveMeetFile();
        if (AndroidUtils.isTablet(ApplicationDelegate.getContext())) {
            if (getActivity() != null) {

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Show save menu only when there're files need to save
                            if (hasFileToSave() && isHost() && MXUIFeatureConfig.hasSaveMeetFile()) {
                                showSaveToBinderDialog();
                            } else {
                                endOrLeaveMeet();
                            }
                        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                            endOrLeaveMeet();
                        }
                        dialog.dismiss();
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
                if (isHost()) {
                    if (isSaveEnabled) {
                        // "End and Save" menu next to "End" menu.
                        builder.setMessage(R.string.Ending_Meet);
                        builder.setPositiveButton(R.string.End_and_Save, listener);
                        builder.setNeutralButton(R.string.End, listener);
                    } else {
                        builder.setMessage(R.string.Do_you_want_to_end_your_Meet);
                        builder.setPositiveButton(R.string.End, listener);
                    }
                } else {
                    builder.setMessage(R.string.Do_you_want_to_leave_meet_room);
                    builder.setPositiveButton(R.string.Leave, listener);
                }
                builder.setNegativeButton(R.string.Cancel, listener);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                builder.create().show();
            } else {
                // titleId and actionId hold string resource ids. -1 means only a confirm dialog is
                // needed. Otherwise both ids go into the menu, and the listener compares the value
                // it reports with them.
                int titleId = R.string.End;
                int msgId = R.string.Do_you_want_to_end_your_Meet;
                getString(msgId);
                int actionId;
                if (!isHost()) {
                    titleId = R.string.Leave;
                    msgId = R.string.Do_you_want_to_leave_meet_room;
                    getString(msgId);
                    actionId = -1;
                } else if (isSaveEnabled) {
                    actionId = R.string.End_and_Save;
                } else {
                    actionId = -1;
                }

                if (actionId == -1) {
                    MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null,
                            getString(msgId), titleId, new MXAlertDialog.OnConfirmDialogListener() {

                                @Override
                                public void onConfirmed() {
                                    endOrLeaveMeet();
                                }

                                @Override
                                public void onCancelled() {
                                }
                            });
                } else {
                    final ArrayList<Integer> actions = new ArrayList<>();
                    actions.add(titleId);
                    actions.add(actionId);
                    MXAlertDialog.showMenuDialog(ApplicationDelegate.getContext(),
                            getString(R.string.Ending_Meet), actions, new MXAlertDialog.OnMenuDialogListener() {

                                @Override
                                public void onItemClicked(int index) {
                                    if (index == actions.get(0)) {
                                        endOrLeaveMeet();
                                    } else if (index == actions.get(1)) {
                                        showSaveToBinderDialog();
                                    }
                                }

                                @Override
                                public void onCancelled() {
                                }
                            });
                }
            }
        } else {
            if (getActivity() != null) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Show save menu only when there're files need to save
                            if (hasFileToSave() && isHost() && MXUIFeatureConfig.hasSaveMeetFile()) {
                                showSaveToBinderDialog();
                            } else {
                                endOrLeaveMeet();
                            }
                        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                            endOrLeaveMeet();
                        }
                        dialog.dismiss();
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
                if (isHost()) {
                    builder.setMessage(R.string.Do_you_want_to_end_your_Meet);
                    if (isSaveEnabled) {
                        builder.setPositiveButton(R.string.End_and_Save, listener);
                        builder.setNeutralButton(R.string.End, listener);
                    } else {
                        builder.setPositiveButton(R.string.End, listener);
                    }
                } else {
                    builder.setMessage(R.string.Do_you_want_to_leave_meet_room);
                    builder.setPositiveButton(R.string.Leave, listener);
                }
                builder.setNegativeButton(R.string.Cancel, listener);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * Id 3 is share pages and id 4 is share screen, the ids onShareOptionItemClick switches on.
     * With both features off, no menu appears.
     */
    private void showShareMenu(View anchor) {
        if (!MXUIFeatureConfig.hasShareScreen() && !MXUIFeatureConfig.hasShareDocument()) {
            return;
        }

        if (AndroidUtils.isTablet(ApplicationDelegate.getContext()) || !Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
            if (MXUIFeatureConfig.hasShareDocument()) {
                popupMenu.getMenu().add(0, 3, 0, R.string.Share_Pages);
            }
            if (MXUIFeatureConfig.hasShareScreen()) {
                popupMenu.getMenu().add(0, 4, 0, R.string.Share_Screen);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onShareOptionItemClick(item.getItemId());
                    return false;
                }

            });
            popupMenu.show();
        } else {
            ArrayList<ActionItem> actions = new ArrayList<>();
            if (MXUIFeatureConfig.hasShareDocument()) {
                actions.add(new ActionItem(3, R.string.Share_Pages));
            }
            if (MXUIFeatureConfig.hasShareScreen()) {
                actions.add(new ActionItem(4, R.string.Share_Screen));
            }
            ActionSheet.Builder builder = ActionSheet.newBuilder(getContext(), getFragmentManager());
            builder.setCancelText(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelable(true);
            builder.setListener(new ActionSheet.Listener() {
                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                    onShareOptionItemClick(index);
                }
            });
            builder.setItems(actions);
            builder.setTag("action_sheet");
            builder.show();
        }
    }

    /**
     * The title is visible only when the bars are visible and no call is running. Showing slides
     * both bars to offset 0, applies the footer-height video margin and refreshes the speaker
     * button. Hiding slides the header up and the footer down by their own heights, for example
     * -96 and +120 pixels, and drops the margin.
     */
    private void setHeaderFooterVisible(boolean visible) {
        controlsVisible = visible;

        if (meetTitleView != null) {
            meetTitleView.setVisibility((visible && !LiveMeetManager.getInst().isInCall()) ? View.VISIBLE : View.GONE);
        }

        if (visible) {
            AnimationHelper.translateY(headerBar, 0, View.VISIBLE);
            AnimationHelper.translateY(footerBar, 0, View.VISIBLE);
            updateVideoMargin(footerBar.getHeight());
            setSpeakerIcon();
        } else {
            int headerBarHeight = headerBar.getHeight();
            int footerBarHeight = footerBar.getHeight();

            AnimationHelper.translateY(headerBar, -headerBarHeight, View.GONE);
            AnimationHelper.translateY(footerBar, footerBarHeight, View.GONE);
            updateVideoMargin(0);
        }
    }

    /**
     * Inside a channel, the tap toggles mute through toggleAudioForRoster. Outside any channel,
     * VoIP starts directly when it is the only audio path. Otherwise the voice dialog opens with
     * connect=false, so it is never suppressed. Without a roster, nothing happens.
     */
    private void showAudioOptions(View anchor) {
        SessionRoster me = getMyself();
        if (me == null) {
            return;
        }

        ArrayList<ActionItem> actions = new ArrayList<>();

        if (me.isInTelephonyChannel()) {
            toggleAudioForRoster(me, me.isTelephonyMuted());
        } else if (me.isInVoipChannel()) {
            toggleAudioForRoster(me, me.isVoipMuted());
        } else {
            // Show VoIP or Telephony options according to the related feature config
            boolean voipSupported = MXUIFeatureConfig.hasVOIP();
            boolean telephonySupported = MXUIFeatureConfig.hasTelephony() && LiveMeetManager.getInst().hasTelephony();
            if (voipSupported && !telephonySupported) {
                startVoIP();
            } else {
                showVoiceOptionDialog(false);
            }
        }

        if (actions.size() > 0) {
            if (AndroidUtils.isTablet(getContext()) || !Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
                PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
                for (int i = 0; i < actions.size(); i++) {
                    ActionItem item = actions.get(i);
                    popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitle());
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onAudioOptionSelected(item.getItemId());
                        return false;
                    }

                });
                popupMenu.show();
            } else {
                ActionSheet.Builder builder = ActionSheet.newBuilder(getContext(), getFragmentManager());
                builder.setCancelText(ApplicationDelegate.getString(R.string.Cancel));
                builder.setCancelable(true);
                builder.setListener(new ActionSheet.Listener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        onAudioOptionSelected(index);
                    }
                });
                builder.setItems(actions);
                builder.setTag("action_sheet");
                builder.show();
            }
        }
    }

    /**
     * The shared PageFeedShareHelper is reset and then configured with the presenter as the page
     * data source before saving. The presenter must implement PageElementsDataProvider.
     */
    private void saveToAlbum(EntityBase entityBase) {
        PageFeedShareHelper.getInstance().cleanup();
        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        PageFeedShareHelper.getInstance().setSource(entityBase);
        PageFeedShareHelper.getInstance().saveToAlbumWithOptions();
    }

    /**
     * An SDK end-or-leave listener takes over when one is set. During a call with savable files
     * the end dialog opens. During a call without them, the ringback stops and the meeting ends or
     * is left at once, with no confirmation. Outside a call the dialog always opens.
     */
    private void onEndMeetClicked(View v) {
        LiveMeetManager.postMeetLog("[UserAction] Exit button is clicked");
        if (null != mMeetController && null != mMeetController.getEndOrLeaveMeetActionListener()) {
            mMeetController.getEndOrLeaveMeetActionListener().onAction(v, null);
        } else if (LiveMeetManager.getInst().isInCall()) {
            if (hasFileToSave() && MXUIFeatureConfig.hasSaveMeetFile()) {
                showEndMeetDialog(v);
            } else {
                stopRingbackTone();
                endOrLeaveMeet();
            }
        } else {
            showEndMeetDialog(v);
        }
    }

    /**
     * Keys match those built in createMoreOptions. Invite asks the controller registered for the
     * current meet id. Without an invite listener, it broadcasts ACTION_INVITE_PEOPLE with
     * invite_type 5. Item 10 reuses audio option 110 to leave audio.
     */
    private void onMoreOptionSelected(int actionId) {
        switch (actionId) {
            case 0: { // invite
                String meetId = LiveMeetManager.getInst().getMeetId();
                MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                        .getObject(meetId, "MeetSessionController");
                if (controller != null && controller.getInviteMemberActionListener() != null) {
                    controller.getInviteMemberActionListener().onAction(null, null);
                    return;
                }
                Intent intent = new Intent(SdkIntent.ACTION_INVITE_PEOPLE);
                intent.putExtra("invite_type", 5);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                break;
            }

            case 1:
                showParticipants();
                break;

            case 2:
                clickOnMuteAll();
                break;

            case 3:
                lockMeetAccess();
                break;

            case 4:
                unlockMeet();
                break;

            case 5:
                onStartRecordingClicked();
                break;

            case 6:
                onStopRecordingClicked();
                break;

            case 7:
                resumeRecording();
                break;

            case 8:
                copyMeetLink();
                break;

            case 9:
                sendMeetLinkSms();
                break;

            case 10:
                onAudioOptionSelected(110);
                break;

            default:
                break;
        }
    }

    /**
     * The panel is chosen from the manager's live state, not from savedInstanceState. File sharing
     * gives 2. Screen sharing gives 2 for viewers. The presenter, like the no-sharing case, gets 3
     * with video joined and 1 otherwise, and switchToMeetControl then shows child 0 for a
     * screen-sharing presenter. The flipper is checked afterwards because the switch can land on a
     * different child.
     */
    private void restorePanel(Bundle savedInstanceState) {
        int panelId;
        if (LiveMeetManager.getInst().isFileSharingStarted()) {
            panelId = 2;
        } else if (LiveMeetManager.getInst().isScreenSharingStarted()) {
            if (!LiveMeetManager.getInst().isPresenter()) {
                panelId = 2;
            } else if (!LiveMeetManager.getInst().isVideoSessionJoined()) {
                panelId = 1;
            } else {
                panelId = 3;
            }
        } else if (!LiveMeetManager.getInst().isVideoSessionJoined()) {
            panelId = 1;
        } else {
            panelId = 3;
        }
        switchToPanel(panelId);

        if (panelFlipper.getDisplayedChild() == 3) {
            videoFragment.setNeedAttachVideoWindow(true);
        }
        if (panelFlipper.getDisplayedChild() == 2 && LiveMeetManager.getInst().isVideoSessionJoined()) {
            sharingFragment.setNeedAttachVideoWindow(true);
        }
    }

    /**
     * The presenter always stops sharing. ScreenShareService is stopped only when asked to and
     * only on Q or later, where it was started. Stop-screen-share (106) passes true and stop from
     * the file menu (104) passes false.
     */
    private void stopSharing(boolean stopService) {
        Log.d(TAG, "stopSharing()");

        if (mPresenter != null) {
            mPresenter.stopSharing(stopService);
        }

        if (stopService && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent(getContext(), ScreenShareService.class);
            getContext().stopService(intent);
        }
    }

    /**
     * Opening the chat window marks messages read. Closing it also hides the soft keyboard.
     */
    private void toggleChat() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnChat");
        chatWindowShown = !chatWindowShown;
        if (chatWindowShown) {
            markChatRead();
            chatHolderView.setVisibility(View.VISIBLE);
        } else {
            chatHolderView.setVisibility(View.GONE);
            AndroidUtils.hideSoftKeyboard(getContext(), chatHolderView);
        }
    }

    private void copyMeetLink() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnCopyLink");
        if (!TextUtils.isEmpty(mMeetLink)) {
            ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), mMeetLink);
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        }
    }

    /**
     * Shows the call info (child 0) again and brings back the bars that showKeypad hid.
     */
    private void hideKeypad() {
        setHeaderFooterVisible(true);
        if (callFlipper != null && callFlipper.getDisplayedChild() != 0) {
            callFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Builds the voice choices: 101 for internet audio when VoIP is on, and 102 for dial-in when
     * telephony is configured and available. Both can be absent, giving an empty adapter.
     */
    private ArrayAdapter<String> createAudioOptions(View anchor, AlertDialog.Builder builder) {
        SparseIntArray options = new SparseIntArray();
        if (MXUIFeatureConfig.hasVOIP()) {
            options.put(101, R.string.Call_using_Internet_Audio);
        }

        boolean hasTelephony = MXUIFeatureConfig.hasTelephony()
                && LiveMeetManager.getInst().hasTelephony();
        if (hasTelephony) {
            options.put(102, R.string.Dial_in);
        }
        return AndroidUtils.createArrayAdapter(getActivity(), options, 0);
    }

    private void forceEndScreenSharing(ApiCallback<Void> callback) {
        if (mPresenter != null) {
            mPresenter.forceEndScreenSharing(callback);
        }
    }

    private void onVoiceOptionSelected(int actionId) {
        if (actionId == 101) {
            startVoIP();
        } else if (actionId == 102) {
            showDialInDialog();
        }
    }

    private void onStopSharingSelected(View anchor, int actionId) {
        if (actionId == 106) {
            stopSharing(true);
        }
    }

    /**
     * Requires the video fragment. 101 asks for the front camera, and a front id of -1 falls back
     * to the back camera. 102 uses the back camera and 103 turns the camera off. Other ids are
     * ignored.
     */
    private void onVideoOptionSelected(int actionId) {
        if (videoFragment == null) return;
        switch (actionId) {
            case 101: { // front camera, falls back to the back one
                int cameraId = MXCamerasUtil.getFrontCameraId();
                turnOnCameraWithPermission(cameraId == -1 ? MXCamerasUtil.getBackCameraId() : cameraId);
                break;
            }

            case 102: // back camera
                turnOnCameraWithPermission(MXCamerasUtil.getBackCameraId());
                break;

            case 103: // stop video
                turnOffCamera();
                break;

            default:
                break;
        }
    }

    /**
     * Shows the icon when at least one other participant has joined the meeting but is in neither
     * the VoIP nor the telephony channel. It runs on every handler message, and every participant
     * is cast to SessionRoster.
     */
    private void updateNotJoinedIcon() {
        int visibility = View.GONE;
        for (Participant item : LiveMeetManager.getInst().getAllParticipants()) {
            SessionRoster roster = (SessionRoster) item;
            if (!roster.isMyself() && roster.getInvitedState() == SessionRoster.InviteState.JOINED
                    && !roster.isInVoipChannel() && !roster.isInTelephonyChannel()) {
                visibility = View.VISIBLE;
            }
        }
        if (null != audioNotJoinedIcon)
            audioNotJoinedIcon.setVisibility(visibility);
    }

    /**
     * Builds the display name from first name, last name, email and name, then shows the localised
     * "is presenter now" toast.
     */
    private void showPresenterToast(SessionRoster roster) {
        if (null != roster) {
            String name = CoreStringUtil.getFullName(roster.getFirstName(), roster.getLastName(), roster.getEmail(), roster.getName());
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.is_presenter_now, name));
        }
    }

    private void joinAudioConference(boolean muted) {
        if (mPresenter != null) {
            mPresenter.joinAudioConf(muted);
        }
    }

    private void forceEndFilePresenting(ApiCallback<Void> callback) {
        if (mPresenter != null) {
            mPresenter.forceEndFilePresenting(callback);
        }
    }

    /**
     * Hides the bars and shows the keypad, which is child 1 of the call flipper.
     */
    private void showKeypad() {
        setHeaderFooterVisible(false);
        if (callFlipper != null) {
            callFlipper.setDisplayedChild(1);
        }
    }

    /**
     * 105 runs the same add-files flow as share-file: the SDK listener, then 2FA, then the
     * selector directly. 104 stops sharing but leaves ScreenShareService running.
     */
    private void onShareOptionSelected(View anchor, int actionId) {
        switch (actionId) {
            case 105: // add file
                if (null != mMeetController && null != mMeetController.getAddSharingFilesActionListener()) {
                    mMeetController.getAddSharingFilesActionListener().onAction(mBtnSharing, null);
                } else if (null != mMeetController && null != mMeetController.get2FAActionListener()) {
                    mMeetController.get2FAActionListener().onAction(mBtnSharing, new com.belrazo.sdk.common.ApiCallback<Boolean>() {
                        @Override
                        public void onCompleted(Boolean result) {
                            Log.i(TAG, "AbsMeetFragment add file 2FA: onCompleted() called with: result = {}", result);
                            showImportFileDialog();
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            Log.e(TAG, "AbsMeetFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errCode, errMsg);
                        }
                    });
                } else {
                    Log.i(TAG, "AbsMeetFragment add file 2FA: no 2FA required");
                    showImportFileDialog();
                }
                break;

            case 104: // stop sharing
                stopSharing(false);
                break;
        }
    }

    /**
     * Opens the binder picker with action_snap_page, action id 124 and action module 1. The file's
     * item and object ids go in as a Parceler-wrapped BinderFileVO under "entity". A null file is
     * ignored.
     */
    private void copyFileToBinder(BinderFile binderFile) {
        if (binderFile == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_create_binder", true);
        args.putBoolean("show_current_binder", false);
        args.putString("action_type", "action_snap_page");
        args.putInt("action_id", 124);
        args.putInt("action_module", 1);
        EntityVO vo = new BinderFileVO();
        vo.setItemId(binderFile.getId());
        vo.setObjectId(binderFile.getObjectId());
        args.putParcelable("entity", Parcels.wrap(vo));
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                SelectBinderFragment.class.getName(), args, "select_binder_fragment");
    }

    /**
     * A muted user is unmuted (107) if they are the host or attendees may unmute themselves.
     * Otherwise the tap does nothing. An unmuted user is muted (108).
     */
    private void toggleAudioForRoster(SessionRoster roster, boolean muted) {
        if (muted) {
            if (roster.isHost() ||
                    (MXUIFeatureConfig.hasUnmuteForAttendee() && !roster.isHost())) {
                onAudioOptionSelected(107);
            }
        } else {
            onAudioOptionSelected(108);
        }
    }

    /**
     * 107 unmutes, 108 mutes, 109 mutes everyone and 110 leaves audio. Each logs a user action
     * first. Any other id is ignored.
     */
    private void onAudioOptionSelected(int actionId) {
        Log.d(TAG, "onAudioOptionItemClick(), actionId={}", actionId);
        switch (actionId) {
            case 107:
                LiveMeetManager.postMeetLog("[UserAction]onAudioOptionItemClick unmuteSelf");
                unmuteSelf();
                break;

            case 108:
                LiveMeetManager.postMeetLog("[UserAction]onAudioOptionItemClick muteSelf");
                muteSelf();
                break;

            case 109:
                clickOnMuteAll();
                break;

            case 110:
                LiveMeetManager.postMeetLog("[UserAction]onAudioOptionItemClick leaveAudio");
                leaveAudioConference();
                break;

            default:
                break;
        }
    }

    /**
     * Called from quitMeet after the meeting service stops and before the quit broadcast, and only
     * when the host activity is LiveMeetActivity.
     */
    protected abstract void onPostQuitMeet();

    /**
     * Session changes that checkToSwitchPanel maps to panel switches. Each one carries an int
     * matching its position in declaration order.
     */
    protected enum E_SessionStateChange {
        kSessionStateChangeVideoJoined(0),
        kSessionStateChangeVideoLeft(1),
        KSessionStateChangeSharingJoined(2),
        KSessionStateChangeSharingLeft(3);
        private int value;

        E_SessionStateChange(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
