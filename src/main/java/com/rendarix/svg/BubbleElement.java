/*
 * Builds a bubble as a group of two children created on first use: an image for the picture and a
 * textarea for the tag's text. setBackgroundImage places the picture and records the centre,
 * setTagData places and styles the text, and setScale resizes both relative to the scale last
 * applied. Rotation is stored here and passed only to the picture. copyFrom takes over the
 * source's state and looks the two children up again in this group.
 */
package com.rendarix.svg;

import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

/**
 * A speech bubble or tag on a page: its picture as an image child, its text as a textarea child
 * centred on the picture, and the voice note it plays. It turns and scales about its centre.
 */
public class BubbleElement extends SvgGroup {
    private BubbleTagData tagData;
    private SvgImageElement background;
    private SVGTextareaElement textArea;
    private PointF center = new PointF();
    /**
     * The scale currently applied, relative to the picture's own size; setScale works from the
     * ratio to it.
     */
    private float bubbleScale = 1;
    private int rotation;
    private float fontSize;
    private String voicePath;

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.AudioBubble;
    }

    public BubbleTagData getTagData() {
        return tagData;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
        // Only the picture is turned; the text box keeps its place and orientation.
        if (background != null) {
            background.setRotation(rotation);
            background.onRefresh();
        }
    }

    /** Scales the bubble to the given size about its centre, 1 being its picture's own size. */
    public void setScale(float scale) {
        // A scale of zero or below, or a bubble without a picture, leaves everything unchanged,
        // bubbleScale included.
        if (scale <= 0 || background == null) {
            return;
        }
        // Scales by the ratio to the current scale: from 1 to 2 the factor is 2, then from 2 to
        // 1.5 it is 0.75.
        background.scale(scale / bubbleScale);
        if (textArea != null) {
            float factor = scale / bubbleScale;
            textArea.setFontSize(textArea.getFontSize() * factor);
            float w = textArea.getWidth() * factor;
            float h = textArea.getHeight() * factor;
            // The text box is resized by the same factor and centred again on the picture's
            // centre.
            textArea.setX(background.getCenter().x - w / 2);
            textArea.setY(background.getCenter().y - h / 2);
            textArea.setWidth(w);
            textArea.setHeight(h);
            textArea.onRefresh();
        }
        bubbleScale = scale;
    }

    /** The picture, bmWidth by bmHeight, centred on the point. */
    public void setBackgroundImage(String path, PointF point, int bmWidth, int bmHeight) {
        // The picture child is added once; later calls only update it.
        if (background == null) {
            background = new SvgImageElement();
            addChild(background);
        }
        background.setImagePath(path);
        // The name is the part after the last '/', so "a/b/c.png" gives "c.png"; a path without
        // '/' is used whole.
        background.setImageName(path == null ? null : path.substring(path.lastIndexOf('/') + 1));
        background.setX(point.x - bmWidth / 2f);
        background.setY(point.y - bmHeight / 2f);
        background.setWidth(bmWidth);
        background.setHeight(bmHeight);
        // The stored rotation is applied again, so replacing the picture keeps the bubble turned.
        background.setRotation(rotation);
        background.onRefresh();
        // Updates the existing centre object in place instead of replacing it.
        center.set(point.x, point.y);
    }

    /**
     * Takes the tag's data and shows its text in a textWidth by textHeight box centred on
     * textCenter, in the tag's font and colours.
     */
    public void setTagData(BubbleTagData data, PointF textCenter, int textWidth, int textHeight) {
        tagData = data;
        if (textArea == null) {
            textArea = new SVGTextareaElement();
            addChild(textArea);
        }
        textArea.setX(textCenter.x - textWidth / 2f);
        textArea.setY(textCenter.y - textHeight / 2f);
        textArea.setWidth(textWidth);
        textArea.setHeight(textHeight);
        textArea.setFontFamily(data.mFontName);
        textArea.setAlignment(TextUtils.isEmpty(data.mAlign) ? "middle" : data.mAlign);
        // A tag font size of zero or less falls back to the size given by setFontSize, so that
        // should be set first.
        textArea.setFontSize(data.mFontSize > 0 ? data.mFontSize : fontSize);
        textArea.setFillColor(data.mFontColor != null ? data.mFontColor : Color.BLACK);
        textArea.setStrokeColor(data.mOutlineColor);
        textArea.setStrokeWidth(data.mStrokeWidth);
        // Bold and italic together give "font-weight:bold;font-style:italic;"; neither gives an
        // empty style.
        StringBuilder style = new StringBuilder();
        if (data.mIsFontBold) {
            style.append("font-weight:bold;");
        }
        if (data.mIsFontItalic) {
            style.append("font-style:italic;");
        }
        textArea.setStyle(style.toString());
        textArea.multiline = true;
        textArea.setText(data.mTextString);
    }

    @Override
    public void copyFrom(SvgElement toCopy) {
        super.copyFrom(toCopy);
        if (toCopy instanceof BubbleElement) {
            BubbleElement e = (BubbleElement) toCopy;
            // The tag data object is shared with the source, while the centre gets a new PointF.
            tagData = e.tagData;
            center = new PointF(e.center.x, e.center.y);
            bubbleScale = e.bubbleScale;
            rotation = e.rotation;
            fontSize = e.fontSize;
            voicePath = e.voicePath;
            // Taken from this group's own children instead of the source's fields, so the copy
            // edits its own picture and text.
            background = (SvgImageElement) findChild(SvgImageElement.class);
            textArea = (SVGTextareaElement) findChild(SVGTextareaElement.class);
        }
    }
}
