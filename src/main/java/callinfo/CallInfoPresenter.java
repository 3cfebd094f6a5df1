package callinfo;

import android.graphics.drawable.Drawable;

/**
 * What a call_recording_item row shows and does (CallInfoBinding): the caller's name, a subtitle,
 * the timer text and two action buttons with their icons, visibility and clicks.
 */
public interface CallInfoPresenter {

    String getCallerName();

    String getSubtitle();

    boolean isSubtitleVisible();

    CharSequence getTimerText();

    Drawable getPrimaryIcon();

    boolean isPrimaryActionVisible();

    Drawable getSecondaryIcon();

    boolean isSecondaryActionVisible();

    void onPrimaryClick();

    void onSecondaryClick();
}
