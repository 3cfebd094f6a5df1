/*
 * Shows a page's background picture, clamps pinch zoom to between 1x and 5x, and resets the zoom
 * on a double tap. The page comes from the container's tag when it is attached, and the picture is
 * either read from the page's local path or downloaded first.
 */
package com.belrazo.binder.ui.page.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.page.AnnotatablePageContainer;

/**
 * Shows a picture or whiteboard page: its background picture, fetched when it is not here yet,
 * fitted to the view and zoomed by pinching. While it is edited, the annotation layer lies over it.
 */
public class ImagePageContainer extends AnnotatablePageContainer {
    private final ImageView imageView;

    public ImagePageContainer(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The picture is added in the constructor, so the annotation layer, which the base class
        // adds on attach, comes after it.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }

    @Override
    protected void onAttachedToWindow() {
        // super runs first so the base class can add its annotation layer. The page is then taken
        // from the tag and loaded.
        super.onAttachedToWindow();
        if (getTag() instanceof BinderPage) {
            mPage = (BinderPage) getTag();
            load();
        }
    }

    private void load() {
        String path = mPage.getBackgroundPath();
        if (!TextUtils.isEmpty(path)) {
            show(path);
            return;
        }
        // When there is no local path, the picture is downloaded. post runs show on the UI thread,
        // where the view may be changed.
        mPage.downloadBackgroundPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String itemId, String destPath) {
                post(() -> show(destPath));
            }
        });
    }

    private void show(String path) {
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        super.onScale(detector);
        // After the base handling, the scale is clamped to the range 1 to 5, so a scale of 6.2
        // becomes 5 and 0.8 becomes 1.
        mScale = Math.max(1f, Math.min(mScale, 5f));
        imageView.setScaleX(mScale);
        imageView.setScaleY(mScale);
        return true;
    }

    @Override
    public boolean isScaled() {
        // The page counts as zoomed only above 1x, and the clamp keeps the scale from dropping
        // below that.
        return mScale > 1f;
    }

    @Override
    protected void onDoubleTapped() {
        mScale = 1f;
        imageView.setScaleX(1f);
        imageView.setScaleY(1f);
    }
}
