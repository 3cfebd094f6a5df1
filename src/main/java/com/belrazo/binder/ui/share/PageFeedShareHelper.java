package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The share choices for a page, file or resource of a feed: copy or share its public link, open
 * it in another app (with or without its annotations), or save it to the album. One shared
 * instance; a caller clears it with cleanup, then sets the data provider, the activity and the
 * source before asking.
 */
public class PageFeedShareHelper {
    private static final String TAG = "PageFeedShareHelper";
    private static final PageFeedShareHelper instance = new PageFeedShareHelper();

    private PageElementsDataProvider dataProvider;
    private Activity activity;
    private EntityBase source;

    public static PageFeedShareHelper getInstance() {
        return instance;
    }

    public void cleanup() {
        dataProvider = null;
        activity = null;
        source = null;
    }

    public void setDataProvider(PageElementsDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setAttachedActivity(Activity activity) {
        this.activity = activity;
    }

    /** A BinderPage, a BinderFile or a BinderResource. */
    public void setSource(EntityBase source) {
        this.source = source;
    }

    /**
     * @param canOpenIn     whether another app can open the source
     * @param hasAnnotation whether the page has annotations, which adds "open with annotations"
     * @param url           the public link, or empty for none
     * @param type          1 for the pages of a file, 2 for the resource of a feed
     */
    public void showShareOptions(boolean canOpenIn, boolean hasAnnotation, final String url, int type) {
        if (activity == null) {
            return;
        }
        List<String> titles = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        if (!TextUtils.isEmpty(url)) {
            titles.add(activity.getString(R.string.Copy_Link));
            actions.add(() -> copyLink(url));
            titles.add(activity.getString(R.string.Share_Link));
            actions.add(() -> ShareMenuHelper.sharePlainText(url));
        }
        if (canOpenIn) {
            titles.add(activity.getString(R.string.Open_in));
            actions.add(() -> openIn(false));
            if (hasAnnotation) {
                titles.add(activity.getString(R.string.Open_in_with_Annotations));
                actions.add(() -> openIn(true));
            }
        }
        if (titles.isEmpty()) {
            Log.w(TAG, "showShareOptions: nothing to offer, type={}", type);
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(titles.toArray(new String[0]), (dialog, which) -> actions.get(which).run())
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    /**
     * Saves the page picture (or a video page's video) to the album; a page with annotations
     * first asks whether they are drawn on it.
     */
    public void saveToAlbumWithOptions() {
        final BinderPage page = getPage();
        if (activity == null || page == null) {
            return;
        }
        List<BinderPageElement> elements = dataProvider == null ? null : dataProvider.getPageElements(page);
        if (page.getType() == 70 || elements == null || elements.isEmpty()) {
            saveToAlbum(page, false);
            return;
        }
        String[] titles = {activity.getString(R.string.With_Annotations),
                activity.getString(R.string.Without_Annotations)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.Save_to_Album)
                .setItems(titles, (dialog, which) -> saveToAlbum(page, which == 0))
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    private BinderPage getPage() {
        if (source instanceof BinderPage) {
            return (BinderPage) source;
        }
        if (source instanceof BinderFile) {
            return ((BinderFile) source).getFirstPage();
        }
        return null;
    }

    private void copyLink(String url) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, url));
        UIDevice.showShortToast(activity, R.string.Link_copied);
    }

    /** A resource (or a file's original) opens as it is; a page is rendered first. */
    private void openIn(boolean withAnnotation) {
        BinderResource resource = null;
        if (source instanceof BinderResource) {
            resource = (BinderResource) source;
        } else if (source instanceof BinderFile && !withAnnotation) {
            resource = ((BinderFile) source).getOriginalResource();
        }
        if (resource != null) {
            new OpenResourceInTask(activity, resource, withAnnotation).execute();
            return;
        }
        BinderPage page = getPage();
        if (page != null) {
            new OpenPageInTask(activity, dataProvider, page).execute(withAnnotation);
        }
    }

    /** Renders or copies off the UI thread, then tells the outcome. */
    private void saveToAlbum(final BinderPage page, final boolean withAnnotation) {
        final Activity target = activity;
        final PageElementsDataProvider provider = dataProvider;
        new Thread(() -> {
            boolean saved;
            ContentResolver resolver = target.getContentResolver();
            String name = BinderPageUtil.getPageName(page);
            if (page.getType() == 70) {
                saved = saveVideo(resolver, page.getVectorPath(), name);
            } else {
                Bitmap bitmap = BinderPageUtil.renderPage(provider, page, withAnnotation);
                saved = bitmap != null
                        && MediaStore.Images.Media.insertImage(resolver, bitmap, name, null) != null;
            }
            target.runOnUiThread(() -> UIDevice.showShortToast(ApplicationDelegate.getContext(),
                    saved ? R.string.Saved_to_Album : R.string.Failed_to_save_to_album));
        }).start();
    }

    private static boolean saveVideo(ContentResolver resolver, String path, String name) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(path); OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "saveVideo", e);
            resolver.delete(uri, null, null);
            return false;
        }
    }
}
