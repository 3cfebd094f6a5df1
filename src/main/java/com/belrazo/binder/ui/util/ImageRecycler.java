package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Lets go of the pictures list rows show once the list goes away: adapters register the row
 * views they create, and recycleAdapterView clears the image views in them.
 */
public final class ImageRecycler {
    private static final Map<Adapter, List<View>> ADAPTER_VIEWS = new WeakHashMap<>();

    private ImageRecycler() {
    }

    public static synchronized void addAdapterView(Adapter adapter, View view) {
        if (adapter == null || view == null) {
            return;
        }
        List<View> views = ADAPTER_VIEWS.get(adapter);
        if (views == null) {
            views = new ArrayList<>();
            ADAPTER_VIEWS.put(adapter, views);
        }
        views.add(view);
    }

    public static synchronized void recycleAdapterView(Adapter adapter) {
        List<View> views = ADAPTER_VIEWS.remove(adapter);
        if (views == null) {
            return;
        }
        for (View v : views) {
            recycleViews(v);
        }
    }

    private static void recycleViews(View view) {
        if (view instanceof ImageView) {
            recycle((ImageView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recycleViews(group.getChildAt(i));
            }
        }
    }

    /** Clears the view's picture; the bitmap itself is left to the garbage collector. */
    public static void recycle(ImageView view) {
        if (view != null) {
            view.setImageDrawable(null);
        }
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    static Bitmap bitmapOf(Drawable d) {
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }
}
