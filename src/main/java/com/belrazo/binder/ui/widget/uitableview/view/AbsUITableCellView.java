/*
 * Base for table cells that report taps on the whole cell to an OnCellClickListener, with the
 * cell's index path. Each cell can show an optional accessory image, looked up by id in the
 * inflated layout. The accessory can be hidden, given a built-in type, or given a resource or
 * drawable. Its touch area is enlarged, and its clicks and long clicks go to a separate internal
 * listener. Subclasses here call super.initChildViews() before their own lookups, so the accessory
 * and the default background are set up first.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewInternalAccessoryListener;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public abstract class AbsUITableCellView extends UITableItemView implements View.OnClickListener {
    protected ImageView accessoryView;

    protected OnCellClickListener onCellClickListener;

    public AbsUITableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
        // Calling super skips any setOnClickListener override in subclasses, so the cell itself
        // always routes its taps to onClick below.
        super.setOnClickListener(this);
    }

    /**
     * Grows the child's hit rectangle outward by each margin. Negative margins are treated as 0,
     * so the area never shrinks. For example, a hit rect of (left 100, top 10, right 140, bottom
     * 50) with 30 on every side becomes (70, -20, 170, 80). getHitRect gives coordinates in the
     * child's parent, so the result is only right when the child is a direct child of parent. A
     * view holds one TouchDelegate, so running this replaces any delegate parent had before.
     */
    protected static Runnable getTouchDelegateAction(final View parent, final View child,
                                                     final int top, final int bottom, final int left, final int right) {
        return new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                child.getHitRect(bounds);
                bounds.top -= Math.max(0, top);
                bounds.bottom += Math.max(0, bottom);
                bounds.left -= Math.max(0, left);
                bounds.right += Math.max(0, right);
                TouchDelegate touchDelegate = new TouchDelegate(bounds, child);
                parent.setTouchDelegate(touchDelegate);
            }
        };
    }

    @Override
    protected void initChildViews() {
        this.accessoryView = (ImageView) findViewById(R.id.accessory);
        setDefaultBackgroundColor();
        if(accessoryView != null) {
            int extraPixels = 30;
            // This is posted rather than run now, because the accessory's hit rect is only known
            // after layout. Run now, it would be empty.
            post(AbsUITableCellView.getTouchDelegateAction(this, accessoryView, extraPixels, extraPixels, extraPixels, extraPixels));
        }
    }

    @Override
    public void onClick(View v) {
        if (onCellClickListener != null) {
            onCellClickListener.onCellClick(v, indexPath);
        }
    }

    /**
     * NONE hides the accessory. DISCLOSURE and CHECKMARK show it with their own image. Any other
     * type shows it but keeps whatever image it already had. The type must not be null, because
     * the switch throws on null. The layout must contain the accessory view.
     */
    public void setAccessory(AccessoryType type) {
        if (AccessoryType.NONE == type) {
            accessoryView.setVisibility(View.GONE);
        } else {
            accessoryView.setVisibility(View.VISIBLE);
            switch (type) {
                case DISCLOSURE:
                    accessoryView.setImageResource(R.drawable.accessory_disclosure);
                    break;
                case CHECKMARK:
                    accessoryView.setImageResource(R.drawable.acessory_checkmark);
                    break;
            }
        }
    }

    @Override
    public void setIndexPath(IndexPath indexPath) {
        super.setIndexPath(indexPath);
        // Reapplies the inherited default and pressed colors each time the cell gets a new index
        // path.
        setBackgroundColor(colorLineDefault, colorLinePressed);
    }

    @Override
    public void setInternalAccessoryListener(final UITableViewInternalAccessoryListener listener) {
        if (listener != null && accessoryView != null) {
            // setting the on click listener to accessory view replaces any
            // listener previously set on it

            accessoryView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCellAccessoryClick(v, indexPath);
                }
            });

            accessoryView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return listener.onCellAccessoryLongClick(v, indexPath);
                }
            });
        }
        this.internalAccessoryListener = listener;
    }

    public void setOnCellClickListener(OnCellClickListener onCellClickListener) {
        this.onCellClickListener = onCellClickListener;
    }

    /**
     * A resource id of 0 hides the accessory. Any other id shows it with that image.
     */
    public void setAccessory(int res) {
        if (res == 0) {
            accessoryView.setVisibility(View.GONE);
        } else {
            accessoryView.setVisibility(View.VISIBLE);
            accessoryView.setImageResource(res);
        }
    }

    /**
     * A null drawable hides the accessory.
     */
    public void setAccessory(Drawable accessory) {
        if (accessory == null) {
            accessoryView.setVisibility(View.GONE);
        } else {
            accessoryView.setVisibility(View.VISIBLE);
            accessoryView.setImageDrawable(accessory);
        }
    }
}
