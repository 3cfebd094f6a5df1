/*
 * Custom navigation bar with a left slot, a centred title or logo, and a right slot. The left slot
 * switches between a text button and an image button; the right slot flips between a text button,
 * an image button and a custom view container. initViews inflates the layout into this view and
 * colours it from OrgBranding: nav foreground colours when nav customisation is on, otherwise the
 * branding colour. The show and hide methods set which child each slot displays and whether the
 * slot is visible. backOnLeft records whether the left slot currently acts as a back button.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

public class ActionBarView extends LinearLayout {

	/**
	 * Set true only by showDefaultBackButton and showCustomizedBackButton; hideLeftButton and the
	 * other left-button methods reset it to false.
	 */
	private boolean backOnLeft;
	private View rootView;
	/**
	 * Child 0 is the text button and child 1 the image button.
	 */
	private ViewSwitcher leftSwitcher;
	private Button leftTextButton;
	private ImageButton leftImageButton;
	/**
	 * Child 0 is the text button, child 1 the image button and child 2 the custom container.
	 */
	private ViewFlipper rightFlipper;
	private Button rightTextButton;
	private ImageButton rightImageButton;

	private TextView titleView;
	private ImageView logoView;
	private FrameLayout rightCustomizeContainer;
	private View headerView;

	public ActionBarView(Context context) {
		super(context);
		initViews(context);
	}

	public ActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.action_bar_default_v2, this);
		leftTextButton = (Button) rootView.findViewById(R.id.btn_left_text);
		leftImageButton = (ImageButton) rootView.findViewById(R.id.btn_left_image);
		rightTextButton = (Button) rootView.findViewById(R.id.btn_right_text);
		rightImageButton = (ImageButton) rootView.findViewById(R.id.btn_right_image);
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		// Titles stay on one line and are cut with an ellipsis at the end.
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setHorizontallyScrolling(true);
		titleView.setLines(1);
		leftSwitcher = (ViewSwitcher) rootView.findViewById(R.id.vs_left);
		rightFlipper = (ViewFlipper) rootView.findViewById(R.id.vs_right);
		logoView = (ImageView) rootView.findViewById(R.id.iv_logo);
		headerView= rootView.findViewById(R.id.action_bar_header);
		// The header always takes the nav background colour, whether or not nav customisation is
		// enabled.
		headerView.setBackgroundColor(OrgBranding.getInstance().getNavBgColor());

		// Without nav customisation, only the buttons are tinted; the title keeps the colour from
		// the layout.
		if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
			leftTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
			leftImageButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
			rightTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
			rightImageButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
			titleView.setTextColor(OrgBranding.getInstance().getNavFgColor());
		} else {
			leftTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
			leftImageButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
			rightTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
			rightImageButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
		}

		rightCustomizeContainer = (FrameLayout) rootView.findViewById(R.id.right_customize_view_container);
	}

	/**
	 * Disabled text is coloured mxGrey20 here. setRightButtonTextEnable does the same job with
	 * mxGrey40 and a null check.
	 */
	public void enableRightButton(boolean enable) {
		rightTextButton.setEnabled(enable);
		if (!enable) {
			rightTextButton.setTextColor(ContextCompat.getColor(getContext(),R.color.mxGrey20));
		} else if (OrgBranding.getInstance().isNavCustomizeEnabled()){
			rightTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
		} else {
			rightTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
		}
	}

    public void hideLeftButton() {
        backOnLeft = false;
        leftSwitcher.setVisibility(View.INVISIBLE);
    }

    public void hideRightButton() {
        rightFlipper.setVisibility(View.INVISIBLE);
    }

    public boolean isBackOnLeft() {
        return backOnLeft;
    }

    /**
     * A null configuration leaves the bar unchanged; otherwise the configuration applies itself to
     * this bar.
     */
    public void setActionBarConfiguration(SimpleBarConfiguration conf) {
        if (conf == null) {
            return;
        }
        conf.configure(this);
    }

    public void setHeaderbarBackgroundColor(int color) {
        this.headerView.setBackgroundColor(color);
    }

    /**
     * A height of 0 means keep the current height. The view must already have layout params, for
     * example from its parent.
     */
    public void setHeight(int height) {
        if (height != 0) {
            ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
            layoutParams.height = height;
        }
    }

    public void setLeftButtonTextColor(int color) {
        if (leftTextButton != null) {
            leftTextButton.setTextColor(color);
        }
    }

    /**
     * One listener serves the bar, both side buttons and the title, so it has to tell them apart
     * by view or by the tags the show methods set.
     */
    @Override
	public void setOnClickListener(OnClickListener listener) {
		super.setOnClickListener(listener);
		leftTextButton.setOnClickListener(listener);
		leftImageButton.setOnClickListener(listener);
		rightTextButton.setOnClickListener(listener);
		rightImageButton.setOnClickListener(listener);
		titleView.setOnClickListener(listener);
	}

	public void setRightButtonTextColor(int color) {
		if (rightTextButton != null) {
			rightTextButton.setTextColor(color);
		}
	}
	
	public void setRightButtonTextEnable(boolean isEnable){
		if(rightTextButton != null){
			rightTextButton.setEnabled(isEnable);
			if(isEnable){
			    if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
                    rightTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
                } else {
                    rightTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
                }
				
			}else{
			    rightTextButton.setTextColor(getResources().getColor(R.color.mxGrey40));
			}
		}
	}

    /**
     * Replaces any earlier custom view, then flips the right slot to its custom container.
     */
    public void setRightCustomizeLayout(View view) {
        if (rightCustomizeContainer != null &&
                view != null) {
            rightCustomizeContainer.removeAllViews();
            rightCustomizeContainer.addView(view);

            showRightCustomizeLayout(true);
        }
    }

    public void setRightImageButtonPadding(int padding) {
        rightImageButton.setPadding(padding, padding, padding, padding);
    }

    public void setTitle(int titleId) {
        titleView.setText(titleId);
        titleView.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.GONE);
    }

    /**
     * Only this overload collapses the side slots. If both were left INVISIBLE, for example after
     * hideLeftButton and hideRightButton, they become GONE so the title can use their space. A
     * later show method makes a slot VISIBLE again.
     */
    public void setTitle(CharSequence title) {
        // if titles or action buttons not set explicitly - remove the views, so they will not create blank area on navigator bar.
        if (leftSwitcher.getVisibility() == View.INVISIBLE
                && rightFlipper.getVisibility() == View.INVISIBLE) {
            leftSwitcher.setVisibility(View.GONE);
            rightFlipper.setVisibility(View.GONE);
        }
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.GONE);
    }

    /**
     * The logo and the title are mutually exclusive; showing one hides the other.
     */
    public void setTitleImage(int imageResId) {
        logoView.setImageResource(imageResId);
        logoView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * Uses the white back arrow with black text.
     */
    public void showCustomizedBackButton(int textId) {
        showCustomizedBackButton(R.drawable.white_navigatorbar_back, textId,
                Color.BLACK);
    }

    public void showCustomizedBackButton(int iconResId, int titleResId,
                                         int textColor) {
        backOnLeft = true;
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0,
                0, 0);
        // A resource id of 0 or less keeps whatever text the button already had.
        if (titleResId > 0) {
            leftTextButton.setText(titleResId);
        }
        leftTextButton.setTextColor(textColor);
        leftSwitcher.setVisibility(View.VISIBLE);
        leftSwitcher.setDisplayedChild(0);
    }

    public void showDefaultBackButton(int textId) {
        showDefaultBackButton(null, textId);
    }

    /**
     * Calling with 0 clears the text and the tag before the given text is set.
     */
    public void showDefaultBackButton(String text) {
        showDefaultBackButton(0);
        leftTextButton.setText(text);
    }

    public void showDefaultBackButton(Object tag, int textId) {
        backOnLeft = true;
        // The chevron gets the same tint rule as the buttons: the nav foreground filter or the
        // branding filter.
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_chevron_left);
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            drawable.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
        } else {
            drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // Text is set with zero drawable padding; with no text, the button shows only the chevron.
        if (textId > 0) {
            leftTextButton.setText(textId);
            leftTextButton.setCompoundDrawablePadding(UIDevice.dip2px(getContext(), 0.0f));
        } else {
            leftTextButton.setText("");
        }

        leftTextButton.setTag(tag);
        leftSwitcher.setVisibility(View.VISIBLE);
        leftSwitcher.setDisplayedChild(0);
    }

    public void showLeftButton() {
        leftSwitcher.setVisibility(View.VISIBLE);
    }

    public void showLeftButtonAsImage(int imageResId) {
        backOnLeft = false;
        leftImageButton.setImageResource(imageResId);
        leftSwitcher.setVisibility(View.VISIBLE);
        leftSwitcher.setDisplayedChild(1);
    }

    public void showLeftButtonAsNormal(int textId) {
        showLeftButtonAsNormal(textId, null);
    }

    /**
     * Removes any back icon, so the left text button becomes a plain action and backOnLeft turns
     * false.
     */
    public void showLeftButtonAsNormal(int textId, Object tag) {
        leftTextButton.setTypeface(null, Typeface.NORMAL);
        backOnLeft = false;
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        leftTextButton.setText(textId);
        leftTextButton.setTag(tag);
        leftSwitcher.setVisibility(View.VISIBLE);
        leftSwitcher.setDisplayedChild(0);
    }

    public void showRightButton() {
        rightFlipper.setVisibility(View.VISIBLE);
    }

    public void showRightButtonAsBold(int textId) {
        showRightButtonAsBold(textId, null);
    }

    /**
     * The bold and normal variants differ only in typeface; both show child 0 with the given text
     * and tag.
     */
    public void showRightButtonAsBold(int textId, Object tag) {
        rightTextButton.setTypeface(null, Typeface.BOLD);
        setRightButtonContent(textId, tag);
    }

    public void showRightButtonAsImage(int imageResId) {
        showRightButtonAsImage(imageResId, 0);
    }

    public void showRightButtonAsImage(int imageResId, int padding) {
        rightImageButton.setImageResource(imageResId);
        rightImageButton.setPadding(padding, padding, padding, padding);
        rightFlipper.setVisibility(View.VISIBLE);
        rightFlipper.setDisplayedChild(1);
    }

    public void showRightButtonAsNormal(int textId) {
        showRightButtonAsNormal(textId, null);
    }

    public void showRightButtonAsNormal(int textId, Object tag) {
        rightTextButton.setTypeface(null, Typeface.NORMAL);
        setRightButtonContent(textId, tag);
    }

    private void setRightButtonContent(int textId, Object tag) {
        rightTextButton.setText(textId);
        rightTextButton.setTag(tag);
        rightFlipper.setVisibility(View.VISIBLE);
        rightFlipper.setDisplayedChild(0);
    }

    /**
     * Child 2 is displayed even when visible is false; only the whole right slot is hidden.
     */
    public void showRightCustomizeLayout(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        rightFlipper.setVisibility(visibility);
        rightFlipper.setDisplayedChild(2);
    }

}
