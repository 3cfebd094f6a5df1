/*
 * Places and edits one bubble element that carries text and a voice path. A down on the current
 * bubble selects it and anchors a drag, and each single-finger move shifts it by the finger's
 * delta. An up off the bubble ends its edit, tries to select another element at that point and
 * asks the page control for a new bubble styled from the current text settings. updateBubble
 * builds the element or relabels it, sets its background image at the last down point and lays out
 * its text, while pinch and rotate go straight to the element.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.rendarix.svg.BubbleElement;
import com.rendarix.svg.SvgElement;
import com.rendarix.svg.SvgImageElement;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.util.Log;

public class AudioBubbleDrawer extends DrawerBase<BubbleElement> {
    /**
     * Last down position; updateBubble anchors the background image here, so the bubble appears
     * where the gesture began.
     */
    private PointF downPoint = new PointF();
    /**
     * Drag anchor, where an x of -1 means none has been recorded; each move measures its delta
     * from here and then overwrites it.
     */
    private PointF lastPoint = new PointF(-1, -1);
    private boolean selected = false;

    private PointF lastUpPoint = new PointF();

    @Override
    public void draw(Canvas canvas) {
        if (mSvgElement != null) {
            mSvgElement.draw(canvas);
        }
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void drawSelectedSvgElement(SvgElement svgElement) {
        super.drawSelectedSvgElement(svgElement);
        selected = true;
    }

    @Override
    public boolean isSupportGestureDetect() {
        return mSvgElement != null;
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        mTouchResult.mIsHandled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mapPoint(downPoint, event);
                // The hit test checks raw touch coordinates against the element's bounds; a hit
                // both selects the bubble and shows its context menu.
                if (mSvgElement != null && mSvgElement.getBounds().contains(event.getX(), event.getY())) {
                    mSvgElement.setSelected(true);
                    selected = true;
                    mTouchResult.mIsShowSelectContextMenu = true;
                    drawRequired();

                    mapPoint(lastPoint, event);
                } else {
                    selected = false;
                    mTouchResult.mIsShowSelectContextMenu = false;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (selected && event.getPointerCount() == 1) {
                    // Example: anchor (100,100) and a move to (104,97) shift the bubble by (4,-3),
                    // then the anchor becomes (104,97), so each delta counts only once.
                    if (lastPoint.x != -1) {
                        float deltaX = event.getX() - lastPoint.x;
                        float deltaY = event.getY() - lastPoint.y;

                        mSvgElement.moveBy(deltaX, deltaY);
                        mapPoint(lastPoint, event);
                        mTouchResult.mIsShowSelectContextMenu = false;
                        drawRequired();
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                if (mSvgElement != null && !mSvgElement.getBounds().contains(event.getX(), event.getY())) {
                    mDrawCallback.onDrawFinished();
                }
                if (isPointValid(event) && !selected) {
                    lastUpPoint.x = event.getX();
                    lastUpPoint.y = event.getY();
                    mSelectCallback.selectElementByXY(event.getX(), event.getY());
                }

                // A new bubble is requested when there is none yet or the lift landed off an
                // unselected bubble; missing text settings fall back to black, no outline and size
                // 50.
                if (mSvgElement == null || (!mSvgElement.getBounds().contains(event.getX(), event.getY()) && !selected)) {
                    BubbleTagData bubbleTagData = new BubbleTagData(true);
                    if (mTextTagData == null) {
                        mTextTagData = new TextTagData();
                        mTextTagData.mFontColor = Color.BLACK;
                        mTextTagData.mOutlineColor = null;
                        mTextTagData.mFontSize = 50;
                    }
                    if (mTextTagData != null) {
                        bubbleTagData.mFontName = mTextTagData.mFontName;
                        // Bubble text is always centered; the other style fields are copied from
                        // the current text settings.
                        bubbleTagData.mAlign = "center";

                        bubbleTagData.mIsFontBold = mTextTagData.mIsFontBold;
                        bubbleTagData.mIsFontItalic = mTextTagData.mIsFontItalic;
                        bubbleTagData.mOutlineColor = mTextTagData.mOutlineColor;
                        bubbleTagData.mStrokeWidth = mTextTagData.mStrokeWidth;
                        bubbleTagData.mFontColor = mTextTagData.mFontColor;
                        bubbleTagData.mFontSize = mTextTagData.mFontSize;
                    }

                    mPageControl.createAudioBubble(bubbleTagData);
                }

                if (mSvgElement != null) {
                    mTouchResult.mIsShowSelectContextMenu = true;
                }

                break;
        }

        return mTouchResult;
    }

    @Override
    public boolean scaleTo(float scale, float pivotX, float pivotY, float startVectorLen) {
        // The gesture value becomes the element's absolute scale rather than being multiplied onto
        // the current one.
        mSvgElement.setScale(scale);
        return true;
    }

    @Override
    public boolean rotate(int rotation) {
        // The angle is subtracted from the current rotation, so a rotation of 30 with an angle of
        // 10 becomes 20.
        mSvgElement.setRotation(mSvgElement.getRotation() - rotation);
        return true;
    }

    public void updateBubble(BubbleTagData bubbleTagData, String path, int bmWidth, int bmHeight) {
        Log.d("AudioBubbleDrawer", "updateBubble() called with: bubbleTagData = [" + bubbleTagData + "], backgroundFileName = [" + path + "], width = [" + bmWidth + "], height = [" + bmHeight + "]");
        if (mSvgElement == null) {
            mSvgElement = new BubbleElement();
            bubbleTagData.genNewID();
            mSvgElement.setLabel(bubbleTagData.mId);
            initSvgElement(mSvgElement);
            mSvgElement.setCenter(new PointF(0, 0));
        } else {
            BubbleTagData cur = mSvgElement.getTagData();
            // A changed resource index or flip gives the bubble a new id, and the old element is
            // erased by its unique id before relabeling.
            if (cur.mResIndex != bubbleTagData.mResIndex || cur.mIsFlip != bubbleTagData.mIsFlip) {
                bubbleTagData.genNewID();
                mSelectCallback.eraseElementById(mSvgElement.getUniqueId());
                mSvgElement.setLabel(bubbleTagData.mId);
            }
        }

        mSvgElement.setBackgroundImage(path, downPoint, bmWidth, bmHeight);

        // center the text on the bubble's image child
        SvgImageElement svgImageElement = (SvgImageElement) mSvgElement.findChild(SvgImageElement.class);
        PointF textCenter = new PointF(svgImageElement.getX() + svgImageElement.getWidth() / 2, svgImageElement.getY() + svgImageElement.getHeight() / 2);
        // Bubbles wrap text 40 units narrower than the image; data that is neither bubble nor
        // voice gets text with zero limits, and voice-only data sets no text.
        if (bubbleTagData.mIsBubble) {
            mSvgElement.setTagData(bubbleTagData, textCenter, bmWidth - 40, bmHeight);
        }

        if (!bubbleTagData.mIsBubble && !bubbleTagData.mIsVoice) {
            mSvgElement.setTagData(bubbleTagData, textCenter, 0, 0);
        }
        mSvgElement.setVoicePath(bubbleTagData.mVoicePath);

    }
}
