/*
 * Holds a text box's rectangle, its text and its font settings. Its path is only the box outline;
 * the text itself is laid out again on every draw. drawBody calls prepareText, which copies the
 * value, sets up textPaint through updatePaint and splits the text into lines, wrapping at the box
 * width when multiline. drawBody then centres the lines vertically when needed and draws each one
 * aligned in the box, with an optional stroked outline. applyScale multiplies the geometry and the
 * font size together. Resizing through the single bottom-right handle is clamped to a minimum
 * size.
 */
package com.rendarix.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A box of text (the SVG textarea): x, y, width and height, the text, its font (family, size, bold
 * and italic from the style's font-weight and font-style) and its alignment in the box ("start",
 * "middle"/"center" or "end"). The text wraps at the box width when multiline, up to maxLines
 * lines. The fill colour colours the text; a stroke colour with a width outlines it.
 */
public class SVGTextareaElement extends SvgElement {
    protected float x;
    protected float y;
    protected float width;
    protected float height;
    /** The text as set. */
    protected String value;
    /** The text as drawn, made from value by prepareText. */
    protected String textValue = "";
    protected String fontFamily;
    protected String alignment = "start";
    protected boolean multiline;
    /**
     * Integer.MAX_VALUE means no limit on the number of drawn lines.
     */
    protected int maxLines = Integer.MAX_VALUE;
    /**
     * The default size is 16, and applyScale multiplies it along with the box.
     */
    protected float fontSize = 16;
    /** A sign field (a field placeholder), not plain text. */
    protected boolean isSignField;
    protected boolean hasStroke;
    protected TextPaint textPaint;
    protected Paint strokePaint;
    protected Paint fieldPaint;
    protected Paint handlePaint;
    private boolean editable = true;
    /**
     * scaleX becomes the paint's horizontal text stretch, while scaleY is a vertical canvas scale
     * about the box's top-left corner in drawBody.
     */
    private float scaleX = 1;
    private float scaleY = 1;
    /**
     * prepareText fills this list and drawBody reads it right away; it is rebuilt from scratch on
     * every draw.
     */
    private final List<String> lines = new ArrayList<>();

    public SVGTextareaElement() {
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Text;
    }

    @Override
    public ElementType getElementType() {
        return ElementType.svgText;
    }

    @Override
    public String getTagName() {
        return "textArea";
    }

    @Override
    public String getText() {
        return value;
    }

    public void setText(String text) {
        this.value = text;
        // onRefresh only rebuilds the box path; the new text is wrapped into lines at the next
        // draw.
        onRefresh();
    }

    /** What a field shows as its label: its text, else its label, else nothing. */
    public String getLabelText() {
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        // An empty value falls back to the label, so value "" with label "Name" gives "Name", and
        // a null label gives "".
        return getLabel() == null ? "" : getLabel();
    }

    @Override
    public boolean hasText() {
        return !TextUtils.isEmpty(value);
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setLeft(float left) {
        this.x = left;
    }

    public void setTop(float top) {
        this.y = top;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    /**
     * Returns the inherited scale field, not scaleX or scaleY.
     */
    public float getScale() {
        return scale;
    }

    /** The font size, in page pixels at the current scale. */
    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * This is the size that updatePaint hands to the text paint.
     */
    public float getCurrentFontSize() {
        return fontSize;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public boolean isBold() {
        return getStyle() != null && "bold".equals(getStyle().getProperty("font-weight"));
    }

    public boolean isItalic() {
        return getStyle() != null && "italic".equals(getStyle().getProperty("font-style"));
    }

    public Typeface getTypeface() {
        int style = Typeface.NORMAL;
        // Both flags are tested first so that bold plus italic is not reduced to just one of them.
        if (isBold() && isItalic()) {
            style = Typeface.BOLD_ITALIC;
        } else if (isBold()) {
            style = Typeface.BOLD;
        } else if (isItalic()) {
            style = Typeface.ITALIC;
        }
        // A null or empty family uses the default typeface, still with the bold or italic style.
        return TextUtils.isEmpty(fontFamily) ? Typeface.create(Typeface.DEFAULT, style)
                : Typeface.create(fontFamily, style);
    }

    /** The narrowest the box may get: two characters of the font. */
    public float getMinWidth() {
        // Font size 16 gives a minimum width of 32.
        return 2 * fontSize;
    }

    @Override
    public void applyScale(float scale) {
        // Geometry and font size scale together, so the text keeps its fit in the box. x 10 and
        // font 16 at scale 1.5 become 15 and 24, and each call multiplies again.
        super.applyScale(scale);
        x *= scale;
        y *= scale;
        width *= scale;
        height *= scale;
        fontSize *= scale;
        onRefresh();
    }

    /** Sets up the text paint from the font, colours and size. */
    public void updatePaint() {
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        // The fill colours the text; without a fill, the stroke colour does, and without either,
        // black.
        Integer color = getFillColor();
        if (color == null) {
            color = getStrokeColor();
        }
        textPaint.setColor(color != null ? color : Color.BLACK);
        // An outline is drawn only when fill, stroke and a positive width are all set, so
        // stroke-only text is painted solid in the stroke colour.
        hasStroke = getStrokeColor() != null && getFillColor() != null && getStrokeWidth() > 0;
        textPaint.setTypeface(getTypeface());
        // Fake bold and a -0.25 skew are added on top of the typeface style, so fonts without a
        // real bold or italic face still look styled.
        textPaint.setFakeBoldText(isBold());
        textPaint.setTextSkewX(isItalic() ? -0.25f : 0);
        textPaint.setTextSize(getCurrentFontSize());
        textPaint.setTextScaleX(scaleX);
        textPaint.setAntiAlias(true);
    }

    /** Makes the text to draw from the value, sets up the paint and breaks the text into lines. */
    public void prepareText() {
        textValue = value == null ? "" : value;
        updatePaint();
        lines.clear();
        // The limit -1 keeps trailing empty strings, so "a\n" gives the paragraphs "a" and "", and
        // the final blank line is kept.
        for (String paragraph : textValue.split("\n", -1)) {
            // Without wrapping, each paragraph is one line and may run past the box edges.
            if (!multiline || width <= 0) {
                lines.add(paragraph);
                continue;
            }
            String rest = paragraph;
            while (!rest.isEmpty()) {
                // breakText counts how many leading characters fit within the box width.
                int n = textPaint.breakText(rest, true, width, null);
                // When not even one character fits, taking one anyway makes sure the loop always
                // moves on and ends.
                if (n <= 0) {
                    n = 1;
                } else if (n < rest.length()) {
                    // Backs up to the last space so words stay whole: in "hello world" with 8
                    // characters fitting, the space at 5 gives n 6, the line "hello" and the rest
                    // "world". A space at index 0 does not count, so the break then falls inside
                    // the word.
                    int space = rest.lastIndexOf(' ', n);
                    if (space > 0) {
                        n = space + 1;
                    }
                }
                // trim drops the space left at the break and any leading spaces.
                lines.add(rest.substring(0, n).trim());
                rest = rest.substring(n);
            }
            // An empty paragraph never enters the loop above, so a blank line is added here to
            // keep the gap between paragraphs.
            if (paragraph.isEmpty()) {
                lines.add("");
            }
        }
        // Lines beyond maxLines are dropped from the end; the first lines stay.
        while (lines.size() > maxLines) {
            lines.remove(lines.size() - 1);
        }
    }

    @Override
    public void onRefresh() {
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        // Only the box goes into the path; the text is not part of it.
        path.addRect(x, y, x + width, y + height, Path.Direction.CCW);
        setPath(path);
    }

    @Override
    public RectF getBounds() {
        return new RectF(x, y, x + width, y + height);
    }

    @Override
    public List<PointF> getControlPoints() {
        List<PointF> points = new ArrayList<>();
        // The box has a single handle, at its bottom-right corner.
        points.add(new PointF(x + width, y + height));
        return points;
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    /** Drags the bottom-right handle: the box follows it, no smaller than its minimum width. */
    @Override
    public void resize(float x1, float y1) {
        // The size is clamped to at least twice the font size wide and one font size high. With x
        // 10, font 16 and the handle dragged to 20, the width becomes 32, not 10.
        width = Math.max(getMinWidth(), x1 - x);
        height = Math.max(fontSize, y1 - y);
        if (selectedPoint != null) {
            // The handle moves to the clamped corner, so it can lag behind the finger at the
            // minimum size.
            selectedPoint.set(x + width, y + height);
        }
        onRefresh();
    }

    @Override
    public void dragHandle(float x1, float y1) {
        // Every handle drag goes to resize, because the only handle is the bottom-right one.
        resize(x1, y1);
    }

    @Override
    public void onMove(float dx, float dy) {
        x += dx;
        y += dy;
        onRefresh();
    }

    /** The field's background, or null for plain text. */
    protected Paint getFieldPaint() {
        return fieldPaint;
    }

    /** The outline of the text, or of the box when selected. */
    protected Paint getStrokePaint() {
        if (strokePaint == null) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
        }
        Integer color = getStrokeColor();
        strokePaint.setColor(color != null ? color : Color.BLUE);
        strokePaint.setStrokeWidth(Math.max(1, getStrokeWidth()));
        return strokePaint;
    }

    @Override
    public void drawContent(Canvas canvas) {
        drawBody(canvas, false);
    }

    /** Draws the box: the field background unless fit, then the text in it. */
    public void drawBody(Canvas canvas, boolean fit) {
        // fit leaves out only the field background; the text is still drawn.
        if (!fit && getFieldPaint() != null) {
            canvas.drawRect(getBounds(), getFieldPaint());
        }
        // The layout is redone on each draw, so changes to the value, style or width show without
        // any other call.
        prepareText();
        if (lines.isEmpty()) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full line height.
        float lineHeight = fm.descent - fm.ascent;
        float top = y;
        // Sign fields, and text shorter than the box, are centred vertically; otherwise the text
        // starts at the top and may run past the bottom. Height 100 with two lines of 20 gives top
        // y+30.
        if (isSignField || height > lineHeight * lines.size()) {
            top = y + (height - lineHeight * lines.size()) / 2;
        }
        canvas.save();
        // Scaling about (x,y) stretches the text vertically by scaleY while the box's top-left
        // corner stays put.
        canvas.scale(1, scaleY, x, y);
        // Subtracting the negative ascent places the first line's tallest glyphs right at the top.
        float baseline = top - fm.ascent;
        for (String line : lines) {
            float lineWidth = textPaint.measureText(line);
            float left = x;
            if ("middle".equals(alignment) || "center".equals(alignment)) {
                left = x + (width - lineWidth) / 2;
            } else if ("end".equals(alignment)) {
                left = x + width - lineWidth;
            }
            if (hasStroke) {
                // A copy is used so the outline settings don't change textPaint. The outline is
                // drawn first, so the fill then covers the stroke's inner half.
                Paint outline = new TextPaint(textPaint);
                outline.setStyle(Paint.Style.STROKE);
                outline.setStrokeWidth(getStrokeWidth());
                outline.setColor(getStrokeColor());
                canvas.drawText(line, left, baseline, outline);
            }
            canvas.drawText(line, left, baseline, textPaint);
            baseline += lineHeight;
        }
        canvas.restore();
    }

    @Override
    public void drawSelected(Canvas canvas) {
        drawBody(canvas, false);
        // The selection frame uses the stroke colour, or blue without one, and is at least 1 pixel
        // wide.
        canvas.drawRect(getBounds(), getStrokePaint());
        drawHandles(canvas);
    }

    @Override
    public String getContent() {
        StringBuilder sb = new StringBuilder();
        // Box and font size are written as truncated integers.
        sb.append(String.format(Locale.US, "<textArea x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" ", (int) x,
                (int) y, (int) width, (int) height));
        sb.append(String.format(Locale.US, "font-size=\"%d\" ", (int) fontSize));
        if (!TextUtils.isEmpty(fontFamily)) {
            sb.append("font-family=\"").append(fontFamily).append("\" ");
        }
        // The alignment is written as stored, so "center" passes through unchanged.
        sb.append("text-anchor=\"").append(alignment).append("\" ");
        sb.append("fill=\"").append(Style.toCssColor(getFillColor())).append("\"");
        // Stroke attributes appear only with a colour and a positive width, matching the case
        // where the text is outlined in practice.
        if (getStrokeColor() != null && getStrokeWidth() > 0) {
            sb.append(String.format(Locale.US, " stroke=\"%s\" stroke-width=\"%d\"",
                    Style.toCssColor(getStrokeColor()), (int) getStrokeWidth()));
        }
        sb.append(">");
        // Encoding keeps markup characters in the text from breaking the tag.
        sb.append(TextUtils.htmlEncode(value == null ? "" : value));
        sb.append("</textArea>");
        return sb.toString();
    }

    @Override
    public void copyFrom(SvgElement toCopy) {
        // The paint and the laid-out lines are not copied, since drawing rebuilds them.
        super.copyFrom(toCopy);
        if (toCopy instanceof SVGTextareaElement) {
            SVGTextareaElement e = (SVGTextareaElement) toCopy;
            x = e.x;
            y = e.y;
            width = e.width;
            height = e.height;
            value = e.value;
            fontFamily = e.fontFamily;
            alignment = e.alignment;
            multiline = e.multiline;
            maxLines = e.maxLines;
            fontSize = e.fontSize;
            isSignField = e.isSignField;
            editable = e.editable;
        }
    }
}
