/*
 * Creates a new page container for a numeric page type, choosing among PDF, image, media, web,
 * unknown-type and screen-share containers. Each call builds a fresh instance, and any type not
 * listed returns null, so callers must check the result.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;

import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.page.media.MediaPageContainer;
import com.belrazo.binder.ui.page.pdf.PdfPageContainer;
import com.belrazo.binder.ui.page.web.WebPageContainer;
import com.belrazo.meetsdk.screenshare.MxDSPageContainerView;
import com.belrazo.sdk.R;

public abstract class PageContainerFactoryBase extends AbsPageContainerFactory {

    @Override
    public PageContainer create(Context context, int pageType) {
        PageContainer page = null;
        // pageType is the numeric page type code
        switch (pageType) {
            case 50: {
                // The constructor flag is false when the native PDF feature flag is enabled and
                // true when it is off.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_native_pdf)) {
                    page = new PdfPageContainer(context, false);
                } else {
                    page = new PdfPageContainer(context, true);
                }
                break;
            }

            // Types 0 and 10 share the image container, just as 30, 40 and 70 share the media one
            // and 20 and 60 share the web one.
            case 0:
            case 10:
                page = new ImagePageContainer(context);
                break;
            case 30:
            case 40:
            case 70: {
                page = new MediaPageContainer(context);
                break;
            }
            case 1:
                page = new UnknownPageContainer(context);
                break;
            case 80:
                page = new MxDSPageContainerView(context);
                break;
            case 20:
            case 60:
                page = new WebPageContainer(context);
                break;
            default:
                page = null;
                break;
        }
        return page;
    }
}
