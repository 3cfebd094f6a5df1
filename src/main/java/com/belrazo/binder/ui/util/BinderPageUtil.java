package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.sdk.R;
import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Names and pictures of pages: what a page is called, what the user may do with it (save to the
 * album, open in another app, annotate), a place page's address, and loading its picture.
 */
public final class BinderPageUtil {
    private static final int PAGE_TYPE_IMAGE = 10;
    private static final int PAGE_TYPE_AUDIO = 30;
    private static final int PAGE_TYPE_VIDEO = 70;
    private static final int PAGE_TYPE_WEB_LINK = 60;
    /** The page tag a place picture keeps its place in. */
    private static final String TAG_GEO_LOCATION = "geo_location";

    private BinderPageUtil() {
    }

    /** The page's name, else its document's, else a name of its kind ("Page"). */
    public static String getPageName(BinderPage page) {
        if (page == null) {
            return "";
        }
        if (!TextUtils.isEmpty(page.getName())) {
            return page.getName();
        }
        if (!TextUtils.isEmpty(page.getOriginalDocumentName())) {
            return page.getOriginalDocumentName();
        }
        return getDefaultFileName(page);
    }

    public static String getPageName(BinderFile file) {
        if (file == null) {
            return "";
        }
        return !TextUtils.isEmpty(file.getName()) ? file.getName() : getDefaultFileName(file.getFirstPage());
    }

    public static String getPageName(EntityBase entity) {
        if (entity instanceof BinderFile) {
            return getPageName((BinderFile) entity);
        }
        if (entity instanceof BinderPage) {
            return getPageName((BinderPage) entity);
        }
        return "";
    }

    /** A name by the page's kind, for pages nobody named. */
    public static String getDefaultFileName(BinderPage page) {
        int type = page != null ? page.getType() : 0;
        switch (type) {
            case PAGE_TYPE_IMAGE:
                return ApplicationDelegate.getString(R.string.Image);
            case PAGE_TYPE_VIDEO:
                return ApplicationDelegate.getString(R.string.Video);
            case PAGE_TYPE_AUDIO:
                return ApplicationDelegate.getString(R.string.Audio);
            case PAGE_TYPE_WEB_LINK:
                return ApplicationDelegate.getString(R.string.Web_Link);
            default:
                return ApplicationDelegate.getString(R.string.Page);
        }
    }

    /** Pictures and videos can go to the album. */
    public static boolean canSaveToAlbum(BinderPage page) {
        return page != null && (page.getType() == PAGE_TYPE_IMAGE || page.getType() == PAGE_TYPE_VIDEO);
    }

    /** Every page must be one that can. */
    public static boolean canSaveToAlbum(List<BinderPage> pages) {
        if (pages == null || pages.isEmpty()) {
            return false;
        }
        for (BinderPage p : pages) {
            if (!canSaveToAlbum(p)) {
                return false;
            }
        }
        return true;
    }

    /** Pages another app can open: they keep an original document (web links have none). */
    public static boolean canOpenIn(List<BinderPage> pages) {
        if (pages == null || pages.isEmpty()) {
            return false;
        }
        for (BinderPage p : pages) {
            if (p.getType() == PAGE_TYPE_WEB_LINK || p.getOriginalResource() == null) {
                return false;
            }
        }
        return true;
    }

    /** Whether the page has annotations drawn on it. */
    public static boolean isAnnotationAvailable(BinderPage page) {
        return page != null && !TextUtils.isEmpty(page.getVectorPath());
    }

    /** The address of a place page, or null for another page. */
    public static String getGeoLocationAddress(BinderPage page) {
        if (page == null) {
            return null;
        }
        Map<String, String> tags = page.getPageTags();
        String geo = tags != null ? tags.get(TAG_GEO_LOCATION) : null;
        if (TextUtils.isEmpty(geo)) {
            return null;
        }
        try {
            return new JSONObject(geo).optString("address", null);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Copies a place page's address to the clipboard. */
    public static void onCopyAddress(BinderPage page) {
        String address = getGeoLocationAddress(page);
        if (address != null) {
            ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), address);
        }
    }

    /** A place picture's file name: the place's title, else "Location". */
    public static String getGeoLocationFileDefaultName(ImageProcessor.BitmapInfo info, Context context) {
        String geo = info != null && info.tags != null ? info.tags.get(TAG_GEO_LOCATION) : null;
        if (!TextUtils.isEmpty(geo)) {
            try {
                String title = new JSONObject(geo).optString("title", null);
                if (!TextUtils.isEmpty(title)) {
                    return title;
                }
            } catch (JSONException e) {
                // falls back to the default name
            }
        }
        return context.getString(R.string.Location);
    }

    /** A white placeholder of the given size, shown while a page's picture loads. */
    /** The longer side, in pixels, of a page rendered by renderPage. */
    public static final int RENDER_MAX_SIZE = 2048;
    /** The bounds an element's SVG names: x, y, width and height. */
    private static final Pattern SVG_BOUNDS = Pattern.compile("\\s(x|y|width|height)=\"(-?\\d+(?:\\.\\d+)?)\"");

    /**
     * The page as a picture: its background image turned by the page's rotation, at most
     * RENDER_MAX_SIZE on its longer side, or a white sheet of the page's size when it has no
     * background. With {@code withAnnotations} the pictures the page's elements carry (their
     * "image" resources) are drawn over it where the element's SVG names its bounds; the elements'
     * vector strokes are not drawn. Null when nothing can be drawn.
     */
    public static Bitmap renderPage(PageElementsDataProvider dataProvider, BinderPage page, boolean withAnnotations) {
        if (page == null) {
            return null;
        }
        Bitmap background = null;
        String path = page.getBackgroundPath();
        if (!TextUtils.isEmpty(path) && new java.io.File(path).isFile()) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > RENDER_MAX_SIZE) {
                sample *= 2;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            opts.inMutable = true;
            try {
                background = BitmapFactory.decodeFile(path, opts);
            } catch (OutOfMemoryError e) {
                background = null;
            }
        }
        Bitmap result;
        if (background != null) {
            int rotation = page.getRotation() % 360;
            if (rotation != 0) {
                Matrix m = new Matrix();
                m.postRotate(rotation);
                Bitmap rotated = Bitmap.createBitmap(background, 0, 0, background.getWidth(), background.getHeight(), m, true);
                if (rotated != background) {
                    background.recycle();
                }
                background = rotated;
            }
            result = background.isMutable() ? background : background.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            int w = Math.max(1, Math.round(page.getWidth()));
            int h = Math.max(1, Math.round(page.getHeight()));
            float scale = Math.min(1f, (float) RENDER_MAX_SIZE / Math.max(w, h));
            w = Math.max(1, Math.round(w * scale));
            h = Math.max(1, Math.round(h * scale));
            try {
                result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                return null;
            }
            result.eraseColor(Color.WHITE);
        }
        if (withAnnotations && dataProvider != null) {
            List<BinderPageElement> elements = dataProvider.getPageElements(page);
            if (elements != null && !elements.isEmpty()) {
                Canvas canvas = new Canvas(result);
                for (BinderPageElement element : elements) {
                    String image = element.getResourcePath("image");
                    if (TextUtils.isEmpty(image)) {
                        continue;
                    }
                    Bitmap picture = BitmapFactory.decodeFile(image);
                    if (picture != null) {
                        // The element's bounds, in page units, scaled from the page to the bitmap.
                        Map<String, Float> bounds = new HashMap<>();
                        Matcher m = SVG_BOUNDS.matcher(String.valueOf(element.getSvgTag()));
                        while (m.find()) {
                            bounds.put(m.group(1), Float.parseFloat(m.group(2)));
                        }
                        if (bounds.size() == 4 && page.getWidth() > 0 && page.getHeight() > 0) {
                            float sx = result.getWidth() / page.getWidth();
                            float sy = result.getHeight() / page.getHeight();
                            float x = bounds.get("x") * sx;
                            float y = bounds.get("y") * sy;
                            canvas.drawBitmap(picture, null, new RectF(x, y, x + bounds.get("width") * sx,
                                    y + bounds.get("height") * sy), null);
                        }
                        picture.recycle();
                    }
                }
            }
        }
        return result;
    }

    public static Drawable createWhiteboardHolder(int width, int height) {
        ColorDrawable d = new ColorDrawable(Color.WHITE);
        d.setBounds(0, 0, width, height);
        return d;
    }

    public static Drawable createWhiteboardHolder(BinderPage page) {
        return createWhiteboardHolder((int) page.getWidth(), (int) page.getHeight());
    }

    public static void showOriginalResource(BinderPage page, ImageView imageView) {
        showOriginalResource(page, imageView, null);
    }

    /** Loads the page's original picture (else its background) into the view. */
    public static void showOriginalResource(BinderPage page, ImageView imageView, Drawable placeholder) {
        BinderResource original = page.getOriginalResource();
        String source = original != null && !TextUtils.isEmpty(original.getPath()) ? original.getPath()
                : page.getBackgroundPath();
        if (TextUtils.isEmpty(source)) {
            source = page.getUrl();
        }
        imageView.setTag(R.id.glide_image_view_tag, source);
        Glide.with(imageView.getContext()).load(source).placeholder(placeholder).into(imageView);
    }
}
