package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.belrazo.binder.ui.drawable.CircleCrop;
import com.belrazo.binder.ui.drawable.CirclePlaceholder;
import com.belrazo.sdk.R;

import android.graphics.Bitmap;

/**
 * A person's avatar: their picture cropped to a circle (or, with shape type 0, a square with
 * rounded corners), their initials while it loads or when there is none, an optional ring, and
 * an optional green presence dot at the bottom right.
 */
public class MXAvatarImageView extends AppCompatImageView {
    /** Square with rounded corners. */
    public static final int SHAPE_ROUNDED_SQUARE = 0;
    /** Circle, the default. */
    public static final int SHAPE_CIRCLE = 1;

    private static final int PRESENCE_COLOR = 0xFF2BB673;

    private int shapeType = SHAPE_CIRCLE;
    private int borderWidth;
    private int borderColor = Color.WHITE;
    private boolean presence;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MXAvatarImageView(Context context) {
        super(context);
    }

    public MXAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXAvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The picture at url (a file path or an address); the initials until it is there or if it fails. */
    public void setAvatarPicture(String url, String initials) {
        load(url, initials);
    }

    /** The same for the double-resolution picture. */
    public void setAvatarPicture2x(String url, String initials) {
        load(url, initials);
    }

    /** A drawable in place of a picture; 0 shows the default avatar. */
    public void setAvatarPictureResource(int resId) {
        Glide.with(getContext()).clear(this);
        setImageResource(resId == 0 ? R.drawable.mx_default_avatar : resId);
    }

    /** A picture given as encoded image bytes (e.g. from a vCard); the initials when there are none. */
    public void setImageByte(byte[] data, String initials) {
        if (data == null || data.length == 0) {
            load(null, initials);
        } else {
            Glide.with(getContext()).load(data).placeholder(new CirclePlaceholder(initials))
                    .error(new CirclePlaceholder(initials)).transform(shape()).into(this);
        }
    }

    /** A ring of width pixels in color around the avatar; 0 removes it. */
    public void setBorder(int width, int color) {
        borderWidth = width;
        borderColor = color;
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        invalidate();
    }

    /** {@link #SHAPE_ROUNDED_SQUARE} or {@link #SHAPE_CIRCLE}; applies to pictures loaded afterwards. */
    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    /** Shows or hides the online dot. */
    public void showPresence(boolean show) {
        if (presence != show) {
            presence = show;
            invalidate();
        }
    }

    private void load(String url, String initials) {
        CirclePlaceholder placeholder = new CirclePlaceholder(initials);
        if (url == null || url.isEmpty()) {
            Glide.with(getContext()).clear(this);
            setImageDrawable(placeholder);
            return;
        }
        setTag(R.id.glide_image_view_tag, url);
        Glide.with(getContext()).load(url).placeholder(placeholder).error(new CirclePlaceholder(initials))
                .transform(shape()).into(this);
    }

    private Transformation<Bitmap> shape() {
        if (shapeType == SHAPE_ROUNDED_SQUARE) {
            return new RoundedCorners(Math.max(1, Math.min(getWidth(), getHeight()) / 8));
        }
        return new CircleCrop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(borderColor);
            if (shapeType == SHAPE_CIRCLE) {
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f - borderWidth / 2f, paint);
            } else {
                canvas.drawRect(borderWidth / 2f, borderWidth / 2f, getWidth() - borderWidth / 2f,
                        getHeight() - borderWidth / 2f, paint);
            }
        }
        if (presence) {
            float r = size / 8f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(getWidth() - r - 1, getHeight() - r - 1, r + 1, paint);
            paint.setColor(PRESENCE_COLOR);
            canvas.drawCircle(getWidth() - r - 1, getHeight() - r - 1, r - 1, paint);
        }
    }
}
