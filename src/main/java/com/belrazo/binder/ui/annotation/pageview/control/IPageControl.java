package com.belrazo.binder.ui.annotation.pageview.control;

import android.graphics.RectF;
import android.graphics.Typeface;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.rendarix.svg.SvgElement;

import java.util.Date;

/**
 * The screen around a page being viewed and annotated: what the page, its annotation layer and its
 * drawers ask of it (the action panel, menus, editors for bubbles, signatures and initials, the
 * laser pointer shared in a meet).
 */
public interface IPageControl {
    void onEnterPassword(BinderFile file);

    void onDownloadRequested(String fileName, String fileUrl, String fileMimeType, long fileSize, String binderId,
            String objectId);

    /** A bubble or tag is to be made; the screen opens its editor. */
    void createAudioBubble(BubbleTagData bubbleTag);

    void editAudioBubble(BubbleTagData bubbleTag);

    /** The element now selected, or null. */
    void getSelectElement(SvgElement selectedElement);

    void notifyPageSetInvalid();

    void setShapeDrawTool(ShapeDrawStyle shapeDrawTool);

    void updateSigner();

    void editInitials();

    void editSignature();

    String getSignaturePath();

    String getInitialsPath();

    boolean isAllElementSigned(String originPageId);

    void checkSigneeHasElement(BinderPageElement element);

    boolean isMeetInProgress();

    boolean isAttachmentViewMode();

    String formatDate(Date date);

    /** A comment is to be placed at this point, in fractions of the page's width and height. */
    void addPositionComment(float xPercent, float yPercent);

    void showPositionComment(BinderPositionComment positionComment);

    int getBrandingColor();

    void showBubblePlayIndicator(boolean show, RectF hitRect);

    void showActionPanel();

    void hideActionPanel();

    void showActionBarRightButton(boolean enable);

    void showStrokeSettingButton(Integer brushColor, float thickness);

    void showBubbleText(String content, float xf, float yf, Integer color, float fontSize, Integer orientation,
            float opacity, Typeface typeFace);

    void showTextStyleSelectView(TextTagData tag, float wPercent, float hPercent);

    void hideTextStyleSelectView();

    void setUndoEnabled(boolean enable);

    void setRedoEnabled(boolean enable);

    /** The rect, moved or cut as the screen needs to show something over it. */
    RectF adjustRectF(RectF rectF);

    void showSelectContextMenu(RectF selectRect, ShapeDrawStyle shapeDrawStyle, boolean canAudio);

    void hideSelectContextMenu();

    void showNetworkError();

    void showGenericError();

    /** The laser pointer is at this point of the page, in thousandths of its width and height. */
    void onLaserPointerMoved(String pageId, long xBasis1000, long yBasis1000);

    void onLaserPointerCleared(String pageId);

    void pickImage();
}
