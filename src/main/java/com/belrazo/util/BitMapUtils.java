package com.belrazo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * The small pictures sign fields draw: a signer's round avatar (their picture, or their initials on
 * a disc, or a blank disc for an anonymous signer) and the icons of the field kinds.
 */
public class BitMapUtils {
    private static final BitMapUtils INSTANCE = new BitMapUtils();

    public static BitMapUtils getInstance() {
        return INSTANCE;
    }

    private BitMapUtils() {
    }

    /**
     * A round avatar size * scale pixels across: the picture at the path when isPicture, a blank
     * grey disc when anonymous, else the text (initials) on a grey disc. Null when the picture
     * cannot be read.
     */
    public Bitmap getBitmap(String pictureOrText, float size, float scale, boolean isPicture, boolean anonymous) {
        int d = Math.max(1, Math.round(size * scale));
        Bitmap out = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (isPicture && !anonymous) {
            Bitmap picture = BitmapFactory.decodeFile(pictureOrText);
            if (picture == null) {
                out.recycle();
                return null;
            }
            BitmapShader shader = new BitmapShader(picture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix m = new Matrix();
            float s = (float) d / Math.min(picture.getWidth(), picture.getHeight());
            m.setScale(s, s);
            shader.setLocalMatrix(m);
            paint.setShader(shader);
            canvas.drawCircle(d / 2f, d / 2f, d / 2f, paint);
            return out;
        }
        paint.setColor(Color.parseColor("#8A8F99"));
        canvas.drawCircle(d / 2f, d / 2f, d / 2f, paint);
        if (!anonymous && !TextUtils.isEmpty(pictureOrText)) {
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(Color.WHITE);
            text.setTextSize(d * 0.45f);
            text.setTextAlign(Paint.Align.CENTER);
            float baseline = d / 2f - (text.ascent() + text.descent()) / 2;
            canvas.drawText(pictureOrText, d / 2f, baseline, text);
        }
        return out;
    }

    /** The drawable drawn size pixels high, its width in proportion; null when there is none. */
    public Bitmap getItemBitMap(int drawableRes, float size) {
        Drawable drawable = drawableRes == 0 ? null : ContextCompat.getDrawable(ApplicationDelegate.getContext(), drawableRes);
        if (drawable == null) {
            return null;
        }
        int h = Math.max(1, Math.round(size));
        int iw = drawable.getIntrinsicWidth();
        int ih = drawable.getIntrinsicHeight();
        int w = iw > 0 && ih > 0 ? Math.max(1, Math.round((float) h * iw / ih)) : h;
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(out));
        return out;
    }
}
