/*
 * A framed button for a sign field type, shown with a title, an icon and one of two looks.
 * Enabled, it fills with the given color and shows a tinted drag indicator, with the icon and text
 * in white. Disabled, it uses an outline background, hides the indicator and greys the icon and
 * text. setTitleAndIcon stores the colors and then applies the state, because setEnabled reads
 * those colors.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;

public class SignFieldButton extends FrameLayout {
    private LayoutInflater inflater;
    private View container;
    private ImageView dragIndicator;
    private ImageView itemIcon;
    private TextView titleView;
    /**
     * Fill color, also used for the 1-pixel stroke when enabled; it is 0 until setTitleAndIcon
     * runs.
     */
    private int fillColor;
    /**
     * Used only to tint the drag indicator; the border uses fillColor.
     */
    private int strokeColor;

    public SignFieldButton(Context context) {
        super(context);
        initViews(context);
    }

    public SignFieldButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public SignFieldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * inflate with a non-null root attaches the layout to this frame and returns the root, so
     * container is this view itself.
     */
    private void initViews(Context context) {
        inflater = LayoutInflater.from(context);
        container = inflater.inflate(R.layout.sign_filed_button_layout, this);
        dragIndicator = (ImageView) container.findViewById(R.id.drag_indicator);
        itemIcon = (ImageView) container.findViewById(R.id.filed_item_icon);
        titleView = (TextView) container.findViewById(R.id.sign_filed_title);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            if (container != null) {
                // A new rounded drawable is built on each call, with corner radius dimen_3 and a
                // 1-pixel stroke in the fill color.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(fillColor);
                drawable.setCornerRadius(ApplicationDelegate.getDimen(R.dimen.dimen_3));
                drawable.setStroke(1, fillColor);
                container.setBackgroundDrawable(drawable);
            }
            if (dragIndicator != null) {
                dragIndicator.setVisibility(View.VISIBLE);
                dragIndicator.setColorFilter(strokeColor);
            }
            if (itemIcon != null) {
                itemIcon.setColorFilter(ApplicationDelegate.getColor(R.color.white));
            }
            if (titleView != null) {
                titleView.setTextColor(ApplicationDelegate.getColor(R.color.white));
            }
        } else {
            if (container != null) {
                container.setBackgroundResource(R.drawable.outline);
            }
            if (dragIndicator != null) {
                dragIndicator.setVisibility(View.INVISIBLE);
            }
            if (itemIcon != null) {
                itemIcon.setColorFilter(ApplicationDelegate.getColor(R.color.transaction_step_disabled));
            }
            if (titleView != null) {
                titleView.setTextColor(ApplicationDelegate.getColor(R.color.transaction_step_disabled));
            }
        }
    }

    /**
     * Colors are stored before setEnabled runs, because it reads them.
     */
    public void setTitleAndIcon(String title, int drawableId, int background, int strokeColor, boolean enable) {
        if (titleView != null) {
            titleView.setText(title);
        }
        if (itemIcon != null) {
            itemIcon.setImageResource(drawableId);
        }
        this.fillColor = background;
        this.strokeColor = strokeColor;
        setEnabled(enable);
    }
}
