/*
 * Provides the signing screen's action bar, inflated from sign_action_bar: a left and a right
 * button, each shown as either text or an image, a one-line title, a separate signing-title
 * container and a bookmark icon. Colors come from OrgBranding when the views are inflated and
 * again when the right button is re-enabled. Two flags record which form of the right button was
 * last chosen, so showRightButton and hideRightButton change only that form. setOnClickListener
 * gives one listener to the bar and most of its child views, so the handler must tell clicks apart
 * by the view it receives.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.sdk.R;

public class SignActionBarView extends LinearLayout {
    /**
     * Both start false; each showRightButtonAs* call and each private right-text helper sets
     * exactly one of them true.
     */
    private boolean rightImageShown;
    private boolean rightTextShown;
    private Button leftTextButton;
    private ImageButton leftImageButton;
    private Button rightTextButton;
    private ImageButton rightImageButton;
    private TextView signedTitleView;
    private TextView signingTitleView;
    private View signTitleContainer;
    private View rootView;

    private BrandingStateImageView bookmarkView;

    public SignActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this view as the parent attaches the layout's children to this layout, so
        // rootView is this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.sign_action_bar, this);
        leftTextButton = (Button) rootView.findViewById(R.id.btn_left_text);
        rightTextButton = (Button) rootView.findViewById(R.id.btn_right_text);
        leftImageButton = (ImageButton) rootView.findViewById(R.id.btn_left_image);
        rightImageButton = (ImageButton) rootView.findViewById(R.id.btn_right_image);
        signedTitleView = (TextView) rootView.findViewById(R.id.tv_signed_title);
        signingTitleView = (TextView) rootView.findViewById(R.id.tv_signing_title);
        // The signed title stays on one line and is cut with an ellipsis at the end instead of
        // wrapping.
        signedTitleView.setEllipsize(TextUtils.TruncateAt.END);
        bookmarkView = (BrandingStateImageView) rootView.findViewById(R.id.iv_flow_book_mark);
        signedTitleView.setHorizontallyScrolling(true);
        signedTitleView.setLines(1);
        signTitleContainer = rootView.findViewById(R.id.sign_title_container);
        // With custom navigation colors the title also takes the nav foreground color; otherwise
        // only the buttons get the branding color and the title keeps its layout color.
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            leftTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            leftImageButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            rightTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            rightImageButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            signedTitleView.setTextColor(OrgBranding.getInstance().getNavFgColor());
        } else {
            leftTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            rightTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            rightImageButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            leftImageButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
    }

    /**
     * Also calls super, so the bar itself reports clicks; the signing-title container is not
     * included and gets its listener through setSignTitleOnClickListener.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        leftTextButton.setOnClickListener(onClickListener);
        leftImageButton.setOnClickListener(onClickListener);
        rightTextButton.setOnClickListener(onClickListener);
        rightImageButton.setOnClickListener(onClickListener);
        bookmarkView.setOnClickListener(onClickListener);
        signedTitleView.setOnClickListener(onClickListener);
    }

    /**
     * Hides the signed title and shows the signing container; setTitle makes the signed title
     * visible again but leaves the container as it is.
     */
    public void setSignTitle(String title) {
        this.signedTitleView.setVisibility(GONE);
        this.signTitleContainer.setVisibility(VISIBLE);
        this.signingTitleView.setText(title);
    }

    public void setSignTitleOnClickListener(View.OnClickListener onClickListener) {
        if (signTitleContainer != null) {
            this.signTitleContainer.setOnClickListener(onClickListener);
        }
    }

    public void showSignContainer(boolean visible) {
        this.signTitleContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitle(CharSequence title) {
        signedTitleView.setText(title);
        signedTitleView.setVisibility(VISIBLE);
    }

    public void setTitle(int title) {
        signedTitleView.setText(title);
        signedTitleView.setVisibility(VISIBLE);
    }

    public void setTitleTextColor(int color) {
        signedTitleView.setTextColor(color);
    }

    public void setTitleOnClickListener(View.OnClickListener onClickListener) {
        if (signedTitleView != null) {
            signedTitleView.setOnClickListener(onClickListener);
        }
    }

    public void showBookmarkButton(boolean show) {
        if (bookmarkView != null) {
            bookmarkView.setVisibility(show?VISIBLE:GONE);
        }
    }

    public void setBookmarkActivated(boolean activated) {
        if (bookmarkView != null) {
            bookmarkView.setActivated(activated);
        }
    }


    public SignActionBarView(Context context) {
        super(context);
        initViews(context);
    }

    public void showLeftButton() {
    }

    public void showLeftButtonAsNormal(int textId) {
        showLeftText(textId, null);
    }

    /**
     * Shows the given drawable resource in place of the left text button.
     */
    public void showLeftButtonAsImage(int attrGetter) {
        leftImageButton.setImageResource(attrGetter);
        leftImageButton.setVisibility(VISIBLE);
        leftTextButton.setVisibility(GONE);
    }

    public void hideLeftButton() {

    }


    /**
     * Shows only the form chosen last; before any showRightButtonAs* call both flags are false and
     * nothing becomes visible.
     */
    public void showRightButton() {
        if (rightTextShown) {
            rightTextButton.setVisibility(VISIBLE);
        }
        if (rightImageShown) {
            rightImageButton.setVisibility(VISIBLE);
        }
    }


    public void hideRightButton() {
        if (rightTextShown) {
            rightTextButton.setVisibility(GONE);
        }
        if (rightImageShown) {
            rightImageButton.setVisibility(GONE);
        }
    }

    /**
     * Switches the right button to normal-weight text from a string resource and hides the image
     * form.
     */
    public void showRightButtonAsNormal(int key) {
        rightTextShown = true;
        rightImageShown = false;
        showRightNormalText(key, null);
        rightTextButton.setVisibility(VISIBLE);
        rightImageButton.setVisibility(GONE);
    }

    public void showRightButtonAsBold(int key) {
        rightTextShown = true;
        rightImageShown = false;
        showRightBoldText(key, null);
        rightTextButton.setVisibility(VISIBLE);
        rightImageButton.setVisibility(GONE);
    }

    /**
     * Resets the typeface and clears compound drawables so earlier styling does not carry over;
     * the tag holds a click argument, which its only caller passes as null.
     */
    private void showLeftText(int key, Object onClickArgument) {
        leftTextButton.setTypeface(null, Typeface.NORMAL);
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        leftTextButton.setText(key);
        leftTextButton.setTag(onClickArgument);
        leftTextButton.setVisibility(VISIBLE);
        leftImageButton.setVisibility(GONE);
    }

    public void showRightButtonAsImage(int attrGetter) {
        rightTextShown = false;
        rightImageShown = true;

        rightImageButton.setImageResource(attrGetter);
        rightImageButton.setVisibility(VISIBLE);
        rightTextButton.setVisibility(GONE);
    }

    /**
     * Repeats the flag updates made by its public caller, so the flags stay correct if it is
     * called on its own.
     */
    private void showRightBoldText(int key, Object onClickArgument) {

        rightTextButton.setTypeface(null, Typeface.BOLD);
        rightTextShown = true;
        rightImageShown = false;
        setRightButtonText(key, onClickArgument);
    }

    private void showRightNormalText(int key, Object onClickArgument) {

        rightTextButton.setTypeface(null, Typeface.NORMAL);
        rightTextShown = true;
        rightImageShown = false;
        setRightButtonText(key, onClickArgument);
    }

    /**
     * The tag carries onClickArgument for listeners to read back; every caller here passes null.
     */
    private void setRightButtonText(int key, Object onClickArgument) {
        rightTextButton.setText(key);
        rightTextButton.setTag(onClickArgument);
    }

    /**
     * Disabled text turns grey; re-enabling applies the same branding choice as initViews, so the
     * two must change together.
     */
    public void enableRightButton(boolean enable) {
        rightTextButton.setEnabled(enable);
        if (!enable) {
            rightTextButton.setTextColor(ContextCompat.getColor(getContext(), R.color.mxGrey20));
        } else {
            if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
                rightTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            } else {
                rightTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            }
        }
    }


}
