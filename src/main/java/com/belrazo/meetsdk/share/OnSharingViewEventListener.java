package com.belrazo.meetsdk.share;

import android.graphics.RectF;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

/**
 * What happens on the shared pages of a meet (SharingPageFragment): the page in view, the
 * annotation on it, the laser pointer and the videos played on it. The file presenting component
 * passes it on to the meet.
 */
public interface OnSharingViewEventListener {
    /** The page everyone is shown now. */
    BinderPage getSharingPage();

    void onPageSelected(BinderPage page);

    /** A video on the page started (status 10) at time, or stopped. */
    void setVideoStatus(String pageId, int status, long time);

    void onCreateAudioBubble(BubbleTagData bubbleTag);

    void onEditAudioBubble(BubbleTagData bubbleTag);

    void onEditSignature();

    void onPickImage();

    void onShowBubblePlayIndicator(boolean show, RectF hitRect);

    void onSetUndoEnabled(boolean enabled);

    void onSetRedoEnabled(boolean enabled);

    void onShowSelectContextMenu(RectF selectRect, ShapeDrawStyle shapeDrawStyle, boolean canAudio);

    void onHideSelectContextMenu();

    /** The presenter's laser pointer moved to x, y (thousandths of the page's size). */
    void onLaserPointerMoved(String pageId, long xBasis1000, long yBasis1000);

    void onLaserPointerCleared(String pageId);
}
