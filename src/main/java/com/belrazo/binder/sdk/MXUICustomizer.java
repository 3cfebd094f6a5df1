package com.belrazo.binder.sdk;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;

/**
 * What the host app can customize in the embedded UI: callbacks for events the UI hands over
 * (a failed share, a tapped location, a moved header bar, a meet's recording address, the end of
 * a meet), the feature switches, and layout choices. A callback that is not set is null, and the
 * UI then handles the event itself.
 */
public final class MXUICustomizer {
    private static ShareResourceCallback shareResourceCallback;
    private static OnLocationClickedCallback onLocationClickedCallback;
    private static OnHeaderBarHeightChangedCallback onHeaderBarHeightChangedCallback;
    private static OnRequestMeetRecordingUrlCallback onRequestMeetRecordingUrlCallback;
    private static OnEndMeetListener onEndMeetListener;
    private static boolean forceTablet;
    private static boolean appReviewForceInvisible;
    /** Where files the host adds go: a binder, and a folder in it (null: the top level). */
    private static BinderObject uploadBinder;
    private static BinderFolder uploadFolder;

    private MXUICustomizer() {
    }

    public static ShareResourceCallback getShareResourceCallback() {
        return shareResourceCallback;
    }

    public static OnLocationClickedCallback getOnLocationClickedCallback() {
        return onLocationClickedCallback;
    }

    public static OnHeaderBarHeightChangedCallback getOnHeaderBarHeightChangedCallback() {
        return onHeaderBarHeightChangedCallback;
    }

    public static OnRequestMeetRecordingUrlCallback getOnRequestMeetRecordingUrlCallback() {
        return onRequestMeetRecordingUrlCallback;
    }

    public static OnEndMeetListener getOnEndMeetListener() {
        return onEndMeetListener;
    }

    /** The feature switches (meet flags and the rest). */
    public static MXUIFeatureCustomizeConfigure getCustomizeUIConfig() {
        return MXUIFeatureCustomizeConfigure.getInstance();
    }

    /** Whether the UI lays itself out for a tablet whatever the screen. */
    public static boolean isForceTablet() {
        return forceTablet;
    }

    /** Whether the app review prompt is never shown. */
    public static boolean isAppReviewForceInvisible() {
        return appReviewForceInvisible;
    }

    /** Sets the binder (and folder) the files the host adds next are uploaded to. */
    public static void setResourceUploader(BinderObject binder, BinderFolder folder) {
        uploadBinder = binder;
        uploadFolder = folder;
    }

    /** A location in a binder was tapped; locationId names it, null when the tap was on the tool. */
    public interface OnLocationClickedCallback {
        void onLocationClicked(String binderId, String locationId);
    }

    /** The conversation's header bar moved: top within its parent, y on the screen. */
    public interface OnHeaderBarHeightChangedCallback {
        void onHeightChanged(int top, int y);
    }

    /** A meet's recording has an address. */
    public interface OnRequestMeetRecordingUrlCallback {
        void onRequestUrlSuccess(String url);
    }

    /** Ending a meet from the UI succeeded or failed. */
    public interface OnEndMeetListener {
        void onMeetEnded(String meetId);

        void onMeetEndFailed(int errorCode, String errorMessage);
    }
}
