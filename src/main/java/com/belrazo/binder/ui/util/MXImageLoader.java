package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Loads pictures into views with Glide: page thumbnails, avatars and binder covers. The address
 * loaded is kept on the view under R.id.glide_image_view_tag.
 */
public final class MXImageLoader {
    private MXImageLoader() {
    }

    /** A page's thumbnail, else its background picture. */
    public static void loadPageThumbnail(BinderPage page, ImageView view) {
        loadPageThumbnail(page, view, 0, 0);
    }

    /** Sized to width x height when both are set; the page loads through MXGlideModule's PageThumbModelLoader. */
    public static void loadPageThumbnail(BinderPage page, ImageView view, int width, int height) {
        String source = pageSource(page);
        view.setTag(R.id.glide_image_view_tag, source);
        RequestBuilder<?> request = Glide.with(view.getContext()).load(page);
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        request.into(view);
    }

    /** A small page icon; the placeholder shows while it loads and when there is no picture. */
    public static void loadPageThumbnailForSmallIcon(BinderPage page, ImageView view, int placeholderRes) {
        String source = pageSource(page);
        view.setTag(R.id.glide_image_view_tag, source);
        Glide.with(view.getContext()).load(source).placeholder(placeholderRes).error(placeholderRes).into(view);
    }

    private static String pageSource(BinderPage page) {
        if (page == null) {
            return null;
        }
        String path = page.getThumbnailPath();
        if (TextUtils.isEmpty(path)) {
            path = page.getBackgroundPath();
        }
        if (TextUtils.isEmpty(path)) {
            path = page.getUrl();
        }
        return path;
    }

    /** The member's picture, or their initials when they have none. */
    public static void loadBinderMemberAvatar(DecoratedFeed feed, BinderMember member, MXAvatarImageView view) {
        if (view == null) {
            return;
        }
        String picture = member != null ? member.getPicture2x() : null;
        view.setAvatarPicture(picture, ContactInfo.getInitials(member));
    }

    public static void loadAvatar2x(ImageView view, String url) {
        loadAvatar(view, url);
    }

    public static void loadRosterAvatar(ImageView view, String url) {
        loadAvatar(view, url);
    }

    private static void loadAvatar(ImageView view, String url) {
        view.setTag(R.id.glide_image_view_tag, url);
        Glide.with(view.getContext()).load(url).placeholder(R.drawable.mx_default_avatar)
                .error(R.drawable.mx_default_avatar).circleCrop().into(view);
    }

    /** A picture file or address sized to width x height (ignored when 0). */
    public static void load(Object source, int placeholderRes, int errorRes, int width, int height, ImageView view) {
        load(source, placeholderRes, errorRes, width, height, view, false, false, null, null);
    }

    /**
     * skipCache loads it afresh; fitCenter fits it into the view; transformation (e.g. a circle
     * crop) is applied when given; scaleType, when given, is set on the view first.
     */
    public static void load(Object source, int placeholderRes, int errorRes, int width, int height, ImageView view,
            boolean skipCache, boolean fitCenter, Transformation<Bitmap> transformation,
            ImageView.ScaleType scaleType) {
        if (scaleType != null) {
            view.setScaleType(scaleType);
        }
        view.setTag(R.id.glide_image_view_tag, source != null ? source.toString() : null);
        RequestBuilder<?> request = Glide.with(view.getContext()).load(source);
        if (placeholderRes != 0) {
            request = request.placeholder(placeholderRes);
        }
        if (errorRes != 0) {
            request = request.error(errorRes);
        }
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        if (skipCache) {
            request = request.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        if (fitCenter) {
            request = request.fitCenter();
        }
        if (transformation != null) {
            request = request.transform(transformation);
        }
        request.into(view);
    }

    /** The same with drawables (e.g. initials) as placeholder and error picture; null for none. */
    public static void load(Object source, Drawable placeholder, Drawable error, int width, int height, ImageView view,
            boolean skipCache, boolean fitCenter, Transformation<Bitmap> transformation,
            ImageView.ScaleType scaleType) {
        if (scaleType != null) {
            view.setScaleType(scaleType);
        }
        view.setTag(R.id.glide_image_view_tag, source != null ? source.toString() : null);
        RequestBuilder<?> request = Glide.with(view.getContext()).load(source).placeholder(placeholder).error(error);
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        if (skipCache) {
            request = request.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        if (fitCenter) {
            request = request.fitCenter();
        }
        if (transformation != null) {
            request = request.transform(transformation);
        }
        request.into(view);
    }
}
