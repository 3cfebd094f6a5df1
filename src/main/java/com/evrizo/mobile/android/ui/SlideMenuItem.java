/*
 * A clickable row in a slide-out menu that shows a label, an optional left icon, a badge count, a
 * glow marker and an external-link indicator, all found by id among the row's child views. The row
 * wraps a MenuConfig.MenuItem2 that supplies the label, URL and flags, so setMenuItemObject must
 * run before isExternal, getItemName, the URL getters or setSelected(true), which all read it. A
 * tap clears any glow and fades the background between two colors over 200 ms. Only when that fade
 * ends does it report itemId to the callback and set the selected background. Three boolean flags
 * stop a second glow or badge fade from starting while one is still running.
 */
package com.evrizo.mobile.android.ui;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrizo.mobile.android.MenuConfig;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;

public class SlideMenuItem extends LinearLayout implements View.OnClickListener{
    /**
     * Source of the label, URL and external/webview flags; null until setMenuItemObject is called.
     */
    private MenuConfig.MenuItem2 menuItem;

    private ItemSelectedCallback callback;
    boolean selected = false;
    private int badgesCount = 0;

    /**
     * True while the glow marker should be visible; a tap clears it and animates the glow out.
     */
    private boolean badgeGlow = false;

    /**
     * -1 means no id has been assigned through setItemId.
     */
    private int itemId = -1;
    /**
     * -1 means no icon, and the icon code in setIconResourceId and setMenuItemObject then leaves
     * the title's drawables untouched.
     */
    private int iconResourceId = -1;

    public interface ItemSelectedCallback {
        void onItemSelected(int position);
    }

    /**
     * The row registers itself as its own click listener, so onClick runs for a tap anywhere on
     * the row.
     */
    public SlideMenuItem(Context context, AttributeSet attrs) {
        super(context,attrs);
        setOnClickListener(this);
    }

    public boolean isExternal() {
        return this.menuItem.isExternal();
    }

    public int getBadgesCount() {
        return badgesCount;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public int getItemId() {
        return itemId;
    }

    public String getItemName() {
        return this.menuItem.getLabel();
    }
    public MenuConfig.MenuItem2 getMenuItemObject() {
        return menuItem;
    }

    public String getWebViewURL() {
        return this.menuItem.getUrl();
    }

    public boolean isWebView() {
        return this.menuItem.isWebView();
    }

    /**
     * Stores the count first, because setBadgeText reads the field, possibly only after the
     * fade-in ends.
     */
    public void setBadgesCount(int badgesCount, boolean animate) {
        this.badgesCount = badgesCount;
        showBadge(findViewById(R.id.menu_item_badges), animate);
    }

    /**
     * When turning the glow on, 90 is the fade-in's start offset in milliseconds.
     */
    public void setBadgeGlow(boolean glow, boolean animate) {
        badgeGlow = glow;
        if (glow) {
            showGlow(findViewById(R.id.badge_glow_view), 90, animate);
        } else {
            hideGlow(findViewById(R.id.badge_glow_view), animate);
        }
    }

    @Override
    public void onClick(View v) {
        // The glow counts as acknowledged on tap, so it is animated out before the selection fade
        // starts.
        if (badgeGlow) {
            badgeGlow = false;
            hideGlow(findViewById(R.id.badge_glow_view), true);
        }
        animateSelect(v);
    }

    public void setCallback(ItemSelectedCallback callback) {
        this.callback = callback;
    }

    /**
     * Places the icon to the left of the title text; -1 keeps whatever drawables the title already
     * has.
     */
    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
        TextView title = (TextView) findViewById(R.id.menu_item_name);

        if (iconResourceId != -1) {
            title.setCompoundDrawablesWithIntrinsicBounds(iconResourceId, 0, 0, 0);
        }
    }
    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    /**
     * For an external item the external indicator is shown and the badge view is hidden.
     */
    public void setMenuItemObject(MenuConfig.MenuItem2 menuItem) {
        this.menuItem = menuItem;
        if (menuItem.isExternal()) {
            findViewById(R.id.external_indicator).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_item_badges).setVisibility(View.GONE);
        } else {
            findViewById(R.id.external_indicator).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.menu_item_name)).setText(menuItem.getLabel());
        TextView title = (TextView) findViewById(R.id.menu_item_name);


        // Reapplies a stored icon, so setIconResourceId and setMenuItemObject work in either
        // order.
        if (iconResourceId != -1) {
            title.setCompoundDrawablesWithIntrinsicBounds(iconResourceId, 0, 0, 0);
        }
    }
    /**
     * A selected row gets the solid selected color, or the selector drawable if it is external; a
     * deselected row always goes back to the selector drawable.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            updateBackground();
        } else {
            super.setBackgroundResource(R.drawable.slide_menu_item_selector);
        }
    }

    /**
     * Set in onAnimationStart and cleared in onAnimationEnd; while it is set, showGlow ignores new
     * requests.
     */
    boolean showingGlow = false;
    boolean hidingGlow = false;

    private void  showGlow(final View badgeView, int offset, boolean animate) {
        // Returns with no effect when the view is missing or a show fade is already running.
        if (badgeView == null || showingGlow) { return; }

        if (animate) {
            Animation grow_fadein_glow = AnimationUtils.loadAnimation(EvrizoApplication.getInstance(), R.anim.grow_fadein_glow);
            grow_fadein_glow.setStartOffset(offset);
            // The listener is attached after startAnimation; the view's visibility changes to
            // VISIBLE only in onAnimationEnd.
            badgeView.startAnimation(grow_fadein_glow);
            grow_fadein_glow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    showingGlow = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showingGlow = false;
                    badgeView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    private void  hideGlow(final View badgeView, boolean animate) {
        // Same guard as showGlow, using the hide flag, so overlapping hide requests are dropped.
        if (badgeView == null || hidingGlow) { return; }

        if (animate) {
            Animation grow_fadein_glow = AnimationUtils.loadAnimation(EvrizoApplication.getInstance(), R.anim.shrink_fadeout_glow);
            grow_fadein_glow.setStartOffset(90);
            badgeView.startAnimation(grow_fadein_glow);
            grow_fadein_glow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    hidingGlow = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE rather than GONE keeps the glow's space in the layout.
                    badgeView.setVisibility(View.INVISIBLE);
                    hidingGlow = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            badgeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True from the start to the end of a badge fade-in; while set, count changes update the text
     * at once.
     */
    boolean badgeAnimating = false;
    private void showBadge(final View badgeView, boolean animate) {

        if (badgeView == null)
            return;

        // While an animation is running, the text is updated directly
        if (animate && !badgeAnimating){
            // The glow fade-in animation is reused for the badge, and its text is written when the
            // fade ends.
            Animation grow_fadein = AnimationUtils.loadAnimation(EvrizoApplication.getInstance(), R.anim.grow_fadein_glow);
            grow_fadein.setStartOffset(90);
            badgeView.startAnimation(grow_fadein);
            grow_fadein.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    badgeAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    badgeAnimating = false;
                    setBadgeText(badgeView);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }else {
            setBadgeText(badgeView);
        }
    }

    /**
     * Example: a count of 3 makes the view visible with the text "3"; a count of 0 or a negative
     * count sets it to GONE.
     */
    private void setBadgeText(View badgeView) {
        if (badgesCount > 0){
            badgeView.setVisibility(View.VISIBLE);
            ((TextView)badgeView).setText(badgesCount + "");
        }else {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the given view, which is the row when called from onClick, from the upper-value color
     * to the selected color; ArgbEvaluator interpolates each ARGB channel.
     */
    private void animateSelect(final View view) {
        Integer colorFrom = ContextCompat.getColor(getContext(), R.color.slide_menu_left_selected_upper_value);
        Integer colorTo = ContextCompat.getColor(getContext(), R.color.slide_menu_left_selected);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                view.setBackgroundColor((Integer)animator.getAnimatedValue());
            }

        });
        colorAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // Passes itemId from setItemId, not a list position; setCallback must have been
                // called before the first tap.
                callback.onItemSelected(itemId);
                // Sets the final background after the fade, so an external row returns to the
                // selector drawable instead of keeping the solid color.
                updateBackground();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        colorAnimation.setDuration(200);
        colorAnimation.start();

    }

    private void updateBackground(){
        if (!isExternal()) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.slide_menu_left_selected));
        } else {
            super.setBackgroundResource(R.drawable.slide_menu_item_selector);
        }

    }
}
