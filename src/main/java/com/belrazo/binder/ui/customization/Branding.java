/*
 * Answers feature-visibility questions for the UI from the organization's branding settings, read
 * through a BrandingInteractor. Most has* checks read a numeric branding tag with a default of 1
 * and treat any non-zero value as enabled. Some checks are first gated by a local feature flag or
 * a customizer switch. getAddFileFeatureMask supplies the bit mask that hasAddFileOption tests
 * individual options against.
 */
package com.belrazo.binder.ui.customization;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BrandingInteractor;
import com.belrazo.binder.model.interactor.BrandingInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.AddFileManager;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class Branding {
    private final static String logTag = Branding.class.getSimpleName();
    private static Branding instance = null;

    private BrandingInteractor interactor = new BrandingInteractorImpl();

    private Branding() {
    }

    public static Branding getInstance() {
        if (instance == null) {
            synchronized (Branding.class) {
                if (instance == null) {
                    instance = new Branding();
                    // Called only for its side effect; the returned SDK is discarded.
                    SdkFactory.getBinderSdk();
                }
            }
        }
        return instance;
    }

    /**
     * True when the two values share at least one set bit. For example, option 4 against mask 6
     * gives 4 & 6 = 4, so true; against mask 3 it gives 0, so false.
     */
    public static boolean hasAddFileOption(int optionNum, int optionMask) {
        return ((optionNum & optionMask) != 0x0);
    }

    /**
     * The singleton itself survives and keeps referring to the same interactor.
     */
    public void cleanup() {
        if (interactor != null)
            interactor.cleanup();
    }

    public boolean hasFeedBack() {
        return interactor.getTagValue("Show_Send_Feedback", 1) != 0;
    }

    public boolean hasBinderOption() {
        return interactor.getTagValue("Show_Binder_Options", 1) != 0;
    }

    public boolean hasShareOption() {
        return interactor.getTagValue("Show_Share", 1) != 0;
    }

    public boolean hasAppReview() {
        // A customizer override hides app review whatever the branding tag says.
        if (MXUICustomizer.isAppReviewForceInvisible())
            return false;
        return interactor.getTagValue("Show_App_Review", 1) != 0;
    }

    public boolean hasMeetNow() {
        return interactor.getTagValue("Show_Meet_Now", 1) != 0;
    }

    public boolean hasMeetSchedule() {
        return interactor.getTagValue("Show_Schedule_Meet", 1) != 0;
    }

    public boolean hasMeetVideo() {
        return interactor.getTagValue("Show_Meet_Video", 1) != 0;
    }

    public boolean hasMeetVoIP() {
        return interactor.getTagValue("Show_Meet_Audio", 1) != 0;
    }

    public boolean hasMeetTelephony() {
        return interactor.getTagValue("Enable_Meet_Telephony", 1) != 0;
    }

    public boolean disableAutoJoinMeetAudio() {
        return interactor.getTagValue("Disable_Auto_Join_Meet_Audio", 1) != 0;
    }

    public boolean hasScreenShare() {
        return interactor.getTagValue("Show_Meet_Share_Screen", 1) != 0;
    }

    public boolean hasStartMeetFromBinder() {
        return interactor.getTagValue("Start_Meet_From_Binder", 1) != 0;
    }

    public boolean hasNewBinder() {
        return interactor.getTagValue("Show_New_Binder", 1) != 0;
    }

    public boolean hasAddFile() {
        return interactor.getTagValue("Show_Add_File", 1) != 0;
    }

    public boolean hasOnLineIndicator() {
        return interactor.getTagValue("Show_Presence_Indicator", 1) != 0;
    }

    public boolean hasCopyMoveToAnotherBinder() {
        return interactor.getTagValue("Allow_CopyMove_AnotherBinder", 1) != 0;
    }

    public boolean hasTodo() {
        // The local flag is checked first; when it is off, the branding tag is never read.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_todo))
            return false;

        return interactor.getTagValue("Show_Todo", 1) != 0;
    }

    public boolean hasMore() {
        // Depends only on the local flag and the feature config, not on any branding tag.
        return Flaggr.getInstance().isEnabled(R.bool.enable_more) && MXUIFeatureConfig.hasAddFileMore();
    }

    public boolean hasClipWatermarkImage() {
        // Unlike the numeric checks, this reads a string tag with a null default and is true only
        // for a non-empty value.
        return !TextUtils.isEmpty(interactor.getTagValue("Note_Watermark_Image", null));
    }

    public boolean hasClipWatermark() {
        return interactor.getTagValue("Show_Note_Watermark", 1) != 0;
    }

    public String getClipWatermarkImagePath() {
        return interactor.getBrandingClipWaterMarkPath();
    }

    public boolean hasBinderEmailAddress() {
        return interactor.getTagValue("Show_Binder_Email_Address", 1) != 0;
    }

    public boolean isHideBelrazoLogo() {
        return interactor.isHideBelrazoLogo();
    }

    /**
     * Gives the same result as isHideBelrazoLogo.
     */
    public boolean shouldHideBelrazoLogo() {
        return interactor.isHideBelrazoLogo();
    }

    public void getDefaultBrandingCoverPath(EntityBase.OnDownloadListener listener) {
        interactor.getDefaultBrandingCoverPath(listener);
    }

    public String getDefaultBrandingCoverPath() {
        return interactor.getBrandingBinderCoverPath();
    }

    public int getAddFileFeatureMask() {
        int featureMask;
        // With branding, the mask is parsed from a JSON tag by AddFileManager.OrgConfig; without
        // branding, a fixed mask is used instead.
        if (interactor.hasBranding()) {
            String jsonConfig = interactor.getTagValue("JSON_Android_Add_File_Options", null);
            Log.d(logTag, "getAddPageOptionMask(), json = {}", jsonConfig);
            featureMask = AddFileManager.OrgConfig.getAddFileFeatureMask(jsonConfig);
        } else {
            featureMask = 1048575;
        }
        return featureMask;
    }
}
