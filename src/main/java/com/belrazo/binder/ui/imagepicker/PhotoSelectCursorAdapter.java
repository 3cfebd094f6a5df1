/*
 * Shows the images of a MediaStore cursor as grid cells, each with the picture and a corner mark
 * that is visible only for positions present in tick. The picture is loaded with Glide from the
 * cursor's DATA path on every bind. As the grid's scroll listener, it pauses Glide loads during a
 * fling and resumes them in any other scroll state. Nothing in this class adds to or removes from
 * tick, so whoever changes it must refresh the grid before the marks change.
 */
package com.belrazo.binder.ui.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.sdk.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pictures of the photo picker as grid cells, a mark on the picked ones. tick holds the picked
 * positions and their paths, in the order they were picked. While the grid flings, pictures are
 * not loaded.
 */
public class PhotoSelectCursorAdapter extends CursorAdapter implements AbsListView.OnScrollListener {
    /** Picked position to the picture's path. */
    public final Map<Integer, String> tick = new LinkedHashMap<>();
    /**
     * Kept for the Glide calls in onScrollStateChanged, which get no context of their own.
     */
    private final Context context;

    public PhotoSelectCursorAdapter(Context context, Cursor cursor) {
        // Flags 0 register no content observer, so the grid does not follow later changes to the
        // media store by itself.
        super(context, cursor, 0);
        this.context = context;
    }

    /** The path of the picture at the position. */
    @Override
    public String getItem(int position) {
        // CursorAdapter moves the cursor to the position and returns it, or returns null when it
        // has no valid data.
        Cursor cursor = (Cursor) super.getItem(position);
        // Throws IllegalArgumentException when the cursor has no DATA column.
        return cursor == null ? null : cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
    }

    public List<String> getSelectedFilePaths() {
        // A copy in pick order, because LinkedHashMap keeps insertion order; putting an already
        // present position again does not move it.
        return new ArrayList<>(tick.values());
    }

    public boolean hasSelectedItems() {
        return !tick.isEmpty();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        FrameLayout cell = new FrameLayout(context);
        // The cell height is one third of the screen width, e.g. 1080 px wide gives 360 px.
        int size = context.getResources().getDisplayMetrics().widthPixels / 3;
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        ImageView picture = new ImageView(context);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The picture must be child 0 and the mark child 1, because bindView finds them by index.
        cell.addView(picture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView mark = new ImageView(context);
        mark.setImageResource(R.drawable.photo_picked);
        cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP | android.view.Gravity.END));
        return cell;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        FrameLayout cell = (FrameLayout) view;
        ImageView picture = (ImageView) cell.getChildAt(0);
        ImageView mark = (ImageView) cell.getChildAt(1);
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        Glide.with(context).load(new File(path)).into(picture);
        // The mark follows the cursor position, not the path, so it stays on that position if the
        // cursor's rows change.
        mark.setVisibility(tick.containsKey(cursor.getPosition()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scrolling and idle both resume loading; only a fling pauses it.
        if (scrollState == SCROLL_STATE_FLING) {
            Glide.with(context).pauseRequests();
        } else {
            Glide.with(context).resumeRequests();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
