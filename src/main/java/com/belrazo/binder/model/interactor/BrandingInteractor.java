package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.EntityBase;

/**
 * The signed-in user's organization branding: whether it has one, its tags (string values keyed
 * by tag name, e.g. "Show_Todo" = "0"), whether the logo is hidden, and its pictures. Values are
 * read from what the organization's capabilities said last; until they are known, every tag has
 * its default.
 */
public interface BrandingInteractor extends Interactor {
    boolean hasBranding();

    /** The tag as a number; defaultValue when it is missing or not a number. */
    int getTagValue(String tag, int defaultValue);

    /** The tag's text; defaultValue when it is missing. */
    String getTagValue(String tag, String defaultValue);

    boolean isHideBelrazoLogo();

    /** The local path of the watermark picture put on clips, or null. */
    String getBrandingClipWaterMarkPath();

    /** The local path of the default binder cover, or null. */
    String getBrandingBinderCoverPath();

    /** The default binder cover as a local file, to the listener. */
    void getDefaultBrandingCoverPath(EntityBase.OnDownloadListener listener);
}
