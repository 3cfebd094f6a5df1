/*
 * Base presenter for flow details that show binder files or pages. Once the binder loads, it
 * creates a file interactor and routes deletes, public-link requests and email shares through it.
 * Download links are rebuilt from the domain URL, the board object id, a caller path and the `&t=`
 * token of the returned download URL. `sharePage` remembers the shared page so a later
 * share-by-email event can send that page's public link. Page elements are fetched on demand and
 * cached for the page most recently loaded.
 */
package com.belrazo.binder.ui.flow;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsView;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AbsFilePageDetailsPresenter<T extends EntityBase> extends AbsFlowDetailsPresenter<FileFlowDetailsView, T> implements BinderFileFolderInteractor.OnBinderFileFolderCallback, PageElementsDataProvider {
    private final static String TAG = AbsFilePageDetailsPresenter.class.getSimpleName();

    /**
     * Elements from the last completed subscription; they are read together with
     * `pageElementsPageId` to tell which page they belong to.
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();

    private volatile String pageElementsPageId;

    /**
     * Set when a page's public view URL is obtained in `sharePage`, and cleared after an email
     * attempt; it is null when no share is pending.
     */
    private List<BinderPage> pendingEmailPages = null;

    /**
     * Created only in `subscribeFileCallback`, which `onBinderLoadSuccess` calls, so methods using
     * it need the binder loaded first.
     */
    protected BinderFileFolderInteractor mFileInteractor;

    @Override
    public void cleanup() {
        super.cleanup();
        if (mFileInteractor != null) {
            mFileInteractor.cleanup();
            mFileInteractor = null;
        }

        // Drops the cached elements so nothing from this presenter is returned after cleanup.
        pageElements.set(null);
    }

    public abstract void share(T item);

    /**
     * Deletes a single file through the file interactor; the outcome is only logged.
     */
    public void deleteFile(BinderFile file) {
        if (null == file) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }
        mFileInteractor.deleteFiles(Arrays.asList(file), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void v) {
                Log.e(TAG, "deleteFile(), success!");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "deleteFile(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    /**
     * Each call starts a new one-shot element subscription that stores its result and cleans
     * itself up on completion or error. The return value is whatever is cached by the time
     * `subscribeElements` returns, so a caller may get null until an earlier request for the same
     * page has completed.
     */
    @Override
    public List<BinderPageElement> getPageElements(final BinderPage page) {
        final PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {

            @Override
            public void onCompleted(List<BinderPageElement> result) {
                pageElementsPageId = page.getId();
                pageElements.set(result);
                interactor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, message);
                interactor.cleanup();
            }
        });
        // Elements stored for another page are not returned.
        return TextUtils.equals(pageElementsPageId, page.getId()) ? pageElements.get() : null;
    }

    /**
     * Returns false here, so the share is not handled by this class.
     */
    public boolean handleShareResource(String viewUrl, String pictureUrl, String downloadUrl) {
        return false;
    }

    /**
     * Forwards the failure to the share callback registered with the UI customizer; true means a
     * callback received it.
     */
    public boolean handleShareResourceFailed(int errorCode, String errorMsg) {
        ShareResourceCallback callback = MXUICustomizer.getShareResourceCallback();
        if (callback != null) {
            callback.shareResourceFailed(errorCode, errorMsg);
            return true;
        }
        return false;
    }

    @Override
    public void onBinderLoadSuccess(boolean isCreated) {
        super.onBinderLoadSuccess(isCreated);
        // The file interactor exists only from this point on.
        subscribeFileCallback();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // share page url event
        if (event.getId() == 112) {
            // Mode 1 means share by email; other modes do nothing here.
            int mode = event.getArguments().getInt("email_public_link_type");
            List<ContactInfo> contacts = (List) event.getSource();
            event.getArguments().getString("email_public_link_url");
            final List<String> emails = new ArrayList<>();
            // A null contact list yields an empty recipient list rather than skipping the request.
            if (contacts != null) {
                for (ContactInfo info : contacts) {
                    emails.add(info.getEmail());
                }
            }
            // share by email
            if (mode == 1) {
                // Without a prior successful `sharePage` there is no page to send, so the event is
                // ignored.
                if (pendingEmailPages == null) {
                    return;
                }
                mFileInteractor.emailPublicViewUrl(null, null, pendingEmailPages, emails, null, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.d(TAG, "emailPublicViewUrl onCompleted");
                        // Cleared on success and on error alike, so one share produces at most one
                        // email request.
                        pendingEmailPages = null;
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                        pendingEmailPages = null;
                    }
                });
            }
        }
    }

    /**
     * Asks the binder interactor for a public URL of the resource and hands the view a board link
     * plus the file name with extension. When there is no binder interactor, nothing happens and
     * no progress is shown.
     */
    public void requestDownloadUrl(final String path, BinderResource resource) {
        if (resource == null) {
            return;
        }
        final String fileName = resource.getNameWithExt();
        if (mBinderInteractor != null) {
            if (mView != null) {
                mView.showProgress();
            }
            mBinderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, message);
                    if (mView != null) {
                        mView.onRequestDownloadUrlFailed(errorCode, message);
                        mView.hideProgress();
                    }
                }

                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String previewUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, previewUrl, downloadUrl);
                    String domainUrl = ApplicationDelegate.getInstance().getDomainUrl();
                    String base = domainUrl + "/board/" + mBinderObject.getObjectId() + path;
                    // The `&t=` token is cut from the last occurrence to the end. For example,
                    // `…?id=5&t=ab` gives `&t=ab`, and the link becomes domain + `/board/` +
                    // objectId + path + `&t=ab`. The download URL must contain `&t=`, since -1
                    // from `lastIndexOf` would make `substring` throw.
                    String url = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    String link = base + url;

                    if (mView != null) {
                        mView.onRequestDownloadUrlSuccess(link, fileName);
                        mView.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * GIF pages are shared as their underlying file and all other pages as the page itself;
     * exactly one of the two lists is non-null.
     */
    public void sharePage(BinderPage page) {
        if (mView != null) {
            mView.showProgress();
        }
        List<BinderFile> files = null;
        List<BinderPage> pages = null;
        if (page.isGif()) {
            files = Arrays.asList(page.getFile());
        } else {
            pages = Arrays.asList(page);
        }
        mFileInteractor.requestPublicViewUrl(files, pages, new OnRequestPublicViewUrlCallback() {

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onPagePublicViewUrlRequestFailed(errorCode, message);
                }
            }

            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String previewUrl, String downloadUrl) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onPagePublicViewUrlRequestSuccess(page, viewUrl, previewUrl, downloadUrl);
                }
                // Remembered so a following share-by-email event sends this page.
                pendingEmailPages = Arrays.asList(page);
            }

        });
    }

    /**
     * Passes this presenter as the binder file/folder callback; no signature-file callback is
     * registered.
     */
    public void subscribeFileCallback() {
        mFileInteractor = new BinderFileFolderInteractorImpl();
        mFileInteractor.init(mBinderObject, this, null);
    }

    /**
     * Derives the download name from the first page, and does nothing for null or empty input.
     * Example: a file named `report.v2.docx` with `isMKType` false is cut at its first dot and
     * becomes `report.pdf`. For a nameless page with sequence 3, the name is `3`, then `3.mp4` for
     * a video page, and `3.pdf` when `isMKType` is false. The link is built the same way as in the
     * resource overload.
     */
    public void requestDownloadUrl(String path, List<BinderPage> pages, boolean isMKType) {
        if (pages != null && !pages.isEmpty()) {
            BinderPage page = pages.get(0);
            BinderFile f = page.getFile();
            String fileName = f != null ? f.getName() : null;
            if (TextUtils.isEmpty(fileName)) {
                fileName = String.valueOf(page.getSequence());
            }
            // video page
            if (page.getType() == 70) {
                fileName = fileName + ".mp4";
            }
            if (!isMKType) {
                if (fileName.contains(".")) {
                    fileName = fileName.substring(0, fileName.indexOf("."));
                }
                fileName = fileName + ".pdf";
            }
            if (mView != null) {
                mView.showProgress();
            }
            // The name is copied into a final local so the callback can use it.
            final String downloadName = fileName;
            mFileInteractor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, message);
                    if (mView != null) {
                        mView.hideProgress();
                        mView.onRequestDownloadUrlFailed(errorCode, message);
                    }
                }

                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String previewUrl, String downloadUrl) {
                    Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, previewUrl, downloadUrl);
                    String domainUrl = ApplicationDelegate.getInstance().getDomainUrl();
                    String base = domainUrl + "/board/" + mBinderObject.getObjectId() + path;
                    String url = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    String link = base + url;

                    if (mView != null) {
                        mView.hideProgress();
                        mView.onRequestDownloadUrlSuccess(link, downloadName);
                    }
                }

            });
        }
    }
}
