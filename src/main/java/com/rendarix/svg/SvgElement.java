package com.rendarix.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;

import app.annotation.AnnotationElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The base abstract class of a SVG element.
 */

public abstract class SvgElement extends AnnotationElement implements Serializable {

    /**
     * Represents a styling rule associated with a SVG element. This class represents the
     * "style" attribute of SVG element. It will help storing the property list and
     * also provide methods helping acquiring correct values of properties.
     */
    public static class Style implements Serializable {
        // The internal map that stores the property list of the style.
        HashMap<String, String> properties;

        /**
         * Private constructor. Accepts a rule text and parses it.
         *
         * @param info Rule text. MAY BE NULL.
         */

        private Style(String info) {
            properties = new HashMap<String, String>();

            // A null rule text leaves an empty property map, so every lookup returns null.
            if (info == null) return;

            // Split the text into tokens and iterate over them.
            String[] tokens = info.split(";");
            for (String token : tokens) {
                // A token must split into exactly two parts; a value that has its own colon, or an
                // "=" in it, is dropped. A later duplicate key overwrites an earlier one.
                String[] pairs = token.split(":");
                if (pairs.length == 2) {
                    String key = pairs[0].trim();
                    String value = pairs[1].trim();
                    properties.put(key, value);
                } else {
                    // Tokens that are not in "key:value" form may use "key=value" instead.
                    pairs = token.split("=");

                    if (pairs.length == 2) {
                        String key = pairs[0].trim();
                        String value = pairs[1].trim();
                        properties.put(key, value);
                    }
                }
            }
        }

        //make sure the color has a Opaque alpha
        private Integer withOpaqueAlpha(int color) {
            // A zero alpha byte is read as "no alpha given", so a colour that really has zero
            // alpha always comes back fully opaque.
            if ((color & 0xFF000000) == 0)
                return (color | 0xFF000000);
            else
                return color;
        }

        public String getProperty(String key) {
            return properties.get(key);
        }

        /**
         * Gets the color of a given key
         *
         * @param key The key
         * @return The color value of the key. Values without an alpha component are returned
         * with an opaque alpha; rgba() values keep their own alpha.
         */

        public Integer getColor(String key) {
            // Safety check
            String colorValue = properties.get(key);

            if (colorValue == null) return null;

            if (colorValue.startsWith("#")) {
                try {
                    // Six hex digits leave the alpha byte zero, so "#000000" becomes opaque black
                    // 0xFF000000. Eight digits whose first digit is above 7 exceed int range,
                    // throw, and give null.
                    String hex = colorValue.substring(1);
                    if (hex.length() == 3)
                        hex = new String(new char[]{hex.charAt(0), hex.charAt(0), hex.charAt(1), hex.charAt(1), hex.charAt(2), hex.charAt(2)});
                    int colorInt = Integer.parseInt(hex, 16);

                    return withOpaqueAlpha(colorInt);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (colorValue.startsWith("rgb(")) {

                // Spaces, tabs and newlines are stripped so "rgb( 1, 2, 3 )" still splits into
                // three numbers.
                colorValue = colorValue.substring(4).replace(")", "").replace(" ", "").replace("\t", "").replace("\n", "");

                try {
                    String[] pieces = colorValue.split(",");

                    if (pieces.length != 3) return null;

                    int colorInt = (Integer.parseInt(pieces[0], 10) << 16) |
                            (Integer.parseInt(pieces[1], 10) << 8) |
                            (Integer.parseInt(pieces[2], 10));

                    return withOpaqueAlpha(colorInt);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (colorValue.startsWith("rgba(")) {    //allows opacity for rgba(R, G, B, a)
                colorValue = colorValue.substring(5).replace(")", "").replace(" ", "").replace("\t", "").replace("\n", "");
                int colorInt;
                try {
                    String[] pieces = colorValue.split(",");

                    if (pieces.length != 4) return null;

                    colorInt = (Integer.parseInt(pieces[0], 10) << 16) |
                            (Integer.parseInt(pieces[1], 10) << 8) |
                            (Integer.parseInt(pieces[2], 10));
                    // An integer alpha piece becomes the top byte, so "rgba(255,0,0,128)" gives
                    // 0x80FF0000; a fraction such as 0.5 is scaled to the 0-255 range.
                    int a;
                    try {
                        a = Integer.parseInt(pieces[3], 10);
                    } catch (NumberFormatException e) {
                        a = Math.round(Float.parseFloat(pieces[3]) * 255);
                    }
                    colorInt = colorInt | (a << 24);

                    return colorInt;
                } catch (NumberFormatException e) {
                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * Gets the css text representation of the color.
         *
         * @param color The color value
         * @return A String tells the color value in css format.
         */

        public static String toCssColor(Integer color) {
            // The alpha is dropped in the output, and a missing colour is written as black.
            if (color == null) return "rgb(0,0,0)";

            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);

            return String.format(Locale.US, "rgb(%d,%d,%d)", r, g, b);
        }
    }

    public enum ElementType {
        svgGroup,
        svgPath,
        svgRect,
        svgCircle,
        svgEllipse,
        svgLine,
        svgPolyline,
        svgPolygon,
        svgText,
        svgImage,
        svgAudio,
    }

    // Stroke width of the handle ring.
    private static int handleStrokeWidth = 2;

    // Size of the handle
    protected static int handleSize = 16;

    // Radius of the center point.
    private static int handleDotRadius = 10;

    // Centerpoint of a handle
    protected PointF selectedPoint;

    // Label of the element
    private String label;

    // All element has a unique ID.
    private String uniqueId;

    // Style of the element
    private Style style;

    // Stroke color
    private Integer strokeColor;

    // Alpha of the stroke
    private Integer alpha = 0xFF;

    // Style of the line ending
    private Paint.Cap strokeCap = Paint.Cap.ROUND;

    // Stroke width
    protected float strokeWidth = 2;

    // Fill color
    private Integer fillColor;

    private RectF bounds;

    // The zoom scale of the SVG
    protected float scale = 1;

    protected Paint paint = new Paint();
    // The Skia path of the element.
    protected Path path = null;

    protected Paint fillPaint;

    // Semi-transparent paint used as a mask
    protected Paint maskPaint;

    protected SignElement text;

    // Excluded elements are not selectable.
    private boolean excluded;

    // Attributes of SVG
    protected Map<String, String> attributes = null;

    // Parent element
    private SvgGroup parent = null;

    // Selection state of the element
    protected Boolean selected = false;

    // Children of the element
    private List<SvgElement> children = null;

    protected ModelCallback callback;

    // Paint used to draw the handles
    private Paint handlePaint = new Paint();

    protected int zIndex = -1;

    public abstract ShapeDrawStyle getDrawStyle();

    // Retrieves default layer index of the element.
    public int getDefaultLayer() {
        return 0;
    }

    protected int getSignFieldColor(String uniqueId) {
        UserObject signee = AnnotationDataMgr.getInstance().getSignee(uniqueId);
        if (signee != null) return signee.getSignFieldColor();
        // White is used when no signee is registered for the id.
        return Color.WHITE;
    }

    protected int getSignHandlerColor(String uniqueId) {
        UserObject signee = AnnotationDataMgr.getInstance().getSignee(uniqueId);
        if (signee != null) return signee.getSignFieldHandlerColor();
        // This fixed light grey is used when no signee is registered for the id.
        return Color.parseColor("#F0F0F5");
    }

    public Integer getFillColor() {
        // An explicitly set colour takes precedence over the style's "fill" property.
        if (this.fillColor != null)
            return this.fillColor;

        if (style != null)
            return style.getColor("fill");
        else
            return null;
    }

    public List<PointF> getControlPoints() {
        return null;
    }

    public String getLabel() {
        return label;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    protected Paint getFillPaint() {
        if (fillPaint == null) {
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.CYAN);
        }
        return fillPaint;
    }

    public SvgGroup getParent() {
        return parent;
    }

    public Integer getAlpha() {
        return alpha;
    }

    public Paint.Cap getStrokeCap() {
        return strokeCap;
    }

    public Integer getStrokeColor() {
        // An explicitly set colour takes precedence over the style's "stroke" property.
        if (this.strokeColor != null)
            return this.strokeColor;

        if (style != null)
            return style.getColor("stroke");
        else
            return null;
    }

    /**
     * Creates a stroke paint
     *
     * @return The paint created. If the element does not has a stroke color, this method
     * will return null.
     */

    Paint createStrokePaint() {
        Integer color = getStrokeColor();

        if (color != null) {
            Paint toReturn = new Paint(Paint.ANTI_ALIAS_FLAG);
            toReturn.setStyle(Paint.Style.STROKE);
            toReturn.setColor(color);
            toReturn.setStrokeWidth(strokeWidth);
            // This must follow setColor, because setAlpha replaces the alpha byte that setColor
            // took from the colour.
            toReturn.setAlpha(alpha);
            toReturn.setStrokeCap(strokeCap);
            return toReturn;
        }

        return null;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public Style getStyle() {
        return style;
    }

    /** The element's text, for elements that carry one; null for the others. */
    public String getText() {
        return null;
    }

    public boolean hasText() {
        return false;
    }

    public ModelCallback getCallback() {
        return callback;
    }

    /** The colour an element of this kind is drawn in when none is given; null for none. */
    public Integer getDefaultColor() {
        return null;
    }

    public boolean isResizable() {
        return false;
    }

    /** Moves the handle hit by hitHandle to the point; the element changes with it. */
    public void dragHandle(float x, float y) {
    }

    /** Resizes a resizable element by its handle to the point. */
    public void resize(float x, float y) {
    }

    /** Draws the element as selected: the element with its handles. */
    public void drawSelected(Canvas canvas) {
        drawContent(canvas);
        drawHandles(canvas);
    }

    public ElementType getElementType() {
        return ElementType.svgPath;
    }

    public String getUniqueId() {
        // An element without its own id takes its parent's id.
        if (uniqueId == null && getParent() != null)
            return getParent().getUniqueId();
        else
            return uniqueId;
    }

    // Decides by the current sign stage whether the element with the given id may be signed.
    protected boolean isSignable(String uniqueId) {
        // Stage 1: a field with no signee may be signed by anyone; otherwise only when the
        // assignee matches its signee. Stage 3 never allows signing. Stage 2 needs a current
        // signee that matches a known signee. Any other stage allows it.
        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            UserObject assignee = AnnotationDataMgr.getInstance().getAssignee();
            UserObject signee = AnnotationDataMgr.getInstance().getSignee(uniqueId);
            if (signee == null) return true;
            if (assignee != null)
                return assignee.equals(signee);
            return false;
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            return false;
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            UserObject currentSignee = AnnotationDataMgr.getInstance().getCurrentSignee();
            UserObject signee = AnnotationDataMgr.getInstance().getSignee(uniqueId);
            return currentSignee != null && signee != null && currentSignee.equals(signee);
        }
        return true;
    }

    /**
     * return true if the all the element is in the drawable rect
     */
    public boolean isInDrawableArea() {
        return isInsideDrawable(getBounds());
    }

    public boolean isContainer() {
        return false;
    }

    protected boolean isInsideDrawable(RectF boundF) {
        // A null drawable rect means there is no limit, so every bound counts as inside.
        return AnnotationDataMgr.getInstance().getDrawableRectF() == null ||
                AnnotationDataMgr.getInstance().getDrawableRectF().contains(boundF);
    }

    public boolean isEditable() {
        return true;
    }

    public String getTagName() {
        return "";
    }

    /**
     * Draws the content of the SVG element. Subclasses implement this method; the handles
     * are drawn by drawHandles().
     *
     * @param canvas The canvas to draw on.
     */
    public void drawContent(Canvas canvas) {

    }

    public String getContent() {
        return "";
    }

    private int pendingCount = 0;

    public void finishChildren(final Interactor.Callback<Void> done) {

        if (children != null && children.size() > 0) {
            // The shared counter is reset on every call, and done fires once, when the last child
            // reports completion. A child error is logged and passed on to done.
            pendingCount = 0;
            for (SvgElement e : children) {
                e.finishChildren(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        pendingCount++;
                        if (pendingCount == children.size()) {
                            done.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.d("SvgElement", "onError() called with: errorCode = [" + errorCode + "], message = [" + errorMessage + "]");
                        done.onError(errorCode, errorMessage);
                    }
                });
            }
        } else {
            done.onCompleted(null);
        }
    }

    protected void drawHandles(Canvas canvas) {

        List<PointF> controlPoints = getControlPoints();
        if (controlPoints != null) {
            for (PointF point : controlPoints) {

                handlePaint.setAntiAlias(true);
                handlePaint.setStyle(Paint.Style.STROKE);
                handlePaint.setColor(Color.BLUE);
                handlePaint.setAlpha(200);
                handlePaint.setStrokeWidth(handleStrokeWidth * scale);
                // Circle body of the point
                canvas.drawCircle(point.x, point.y, handleSize * scale, handlePaint);

                // The white fill, radius (16 - 2) * scale, stops at 14 and leaves the ring, which
                // spans 15 to 17, visible. It has to come before the blue dot, or it would cover
                // the dot.
                handlePaint.setStyle(Paint.Style.FILL);
                handlePaint.setColor(Color.WHITE);

                // Circle body of the point
                canvas.drawCircle(point.x, point.y, (handleSize - handleStrokeWidth) * scale, handlePaint);

                handlePaint.setStyle(Paint.Style.FILL);
                handlePaint.setColor(Color.BLUE);

                // Circle body of the point
                canvas.drawCircle(point.x, point.y, handleDotRadius * scale, handlePaint);
            }
        }

    }

    /**
     * Determines if a given point hits the handler.
     *
     * @param touch The touch point where the user activates the action.
     * @return true if a hit is registered; false otherwise
     */
    public boolean hitHandle(PointF touch) {
        List<PointF> controlPoints = getControlPoints();
        if (controlPoints != null) {
            for (PointF point : controlPoints) {
                // The hit radius is a fixed 32 and ignores scale, while the handles are drawn at
                // handleSize * scale. The first control point in list order wins and becomes
                // selectedPoint.
                if (distance(touch, point) <= handleSize * 2) {
                    selectedPoint = point;

                    return true;
                }

            }
        }
        return false;
    }

    private float distance(PointF touch, PointF point) {
        return (float) Math.sqrt(Math.pow((touch.x - point.x), 2) + Math.pow((touch.y - point.y), 2));
    }

    /**
     * Call all the draw methods that needs to draw the element. Should be overridden by a subclass
     * if additional draw methods needs to be invoked.
     *
     * @param canvas The canvas to draw on.
     */

    public void draw(Canvas canvas) {
        drawContent(canvas);
        drawHandles(canvas);
    }

    /**
     * A method to determine if the given point is inside the bounds of this element.
     *
     * @param x X-coordinate of the point to test.
     * @param y Y-coordinate of the point to test.
     * @return true if the point is inside the bounds; false otherwise.
     */
    public boolean contains(float x, float y) {
        // The test uses getBounds, so it includes the stroke padding.
        return getBounds().contains(x, y);
    }

    /**
     * A method to refresh the Skia path base on other properties related to the SVG element.
     */
    public void refresh() {
        onRefresh();
    }

    // Refreshes the necessary cacheContent of the element. This method should be overridden by subclasses.

    public void onRefresh() {
    }

    /**
     * Moves the SVG element by the given distance. Subclasses implement this method.
     *
     * @param dx Move distance on x-axis.
     * @param dy Move distance on y-axis.
     */
    public void onMove(float dx, float dy) {

    }

    /**
     * Moves the SVG element; the values are passed on to onMove().
     *
     * @param x Movement on the x-axis.
     * @param y Movement on the y-axis.
     */
    public void moveTo(float x, float y, boolean needTracking) {
        onMove(x, y);
    }

    /**
     * A method invoked when the SVG element is transformed.
     */

    public void onTransformed() {

    }

    /**
     * Moves the element by the given distance. If the move takes the element out of the
     * drawable area, it is reverted to the original place.
     *
     * @param dx The movement distance on the x-axis.
     * @param dy The movement distance on the y-axis.
     */
    public void moveBy(float dx, float dy) {
        onMove(dx, dy);
        if (!isInDrawableArea()) {//moved out of the drawable area
            // Undo the move if any part of the bounds left the drawable rect; when no drawable
            // rect is set, every move is kept.
            onMove(-dx, -dy);//reverse the move
        }
    }

    // Applies scale to the SVG element.

    public void applyScale(float scale) {
        this.scale = scale;
        // The width is multiplied, not replaced, so calling this twice with 2 leaves the stroke
        // four times wider while scale stays 2.
        strokeWidth *= scale;
    }

    // Mark the element as selected / deselected.
    public void setSelected(boolean selected) {
        // The state is pushed down to every descendant, replacing whatever state each child had.
        this.selected = selected;

        // Propagate selected state to children
        if (getChildren() != null) {
            for (SvgElement e : children) {
                e.setSelected(selected);
            }
        }
    }

    public void onDragStart(float x, float y) {
    }

    @Override
    public RectF getBounds() {
        if (path == null) {
            // The path is built lazily; if onRefresh still leaves it null, the bounds are an empty
            // rect at the origin.
            onRefresh();
        }

        // Get the bound of the thing
        RectF toReturn = new RectF();

        if (path != null)
            path.computeBounds(toReturn, true);

        // Check if the stroke color is null or not
        if (getStrokeColor() != null) {
            // The negative inset grows the rect by the full stroke width on every side, so a path
            // spanning 0..100 with width 2 gives -2..102.
            toReturn.inset(-strokeWidth, -strokeWidth);
        }

        return toReturn;

    }

    public void setChildren(ArrayList<SvgElement> children) {
        this.children = children;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        SvgElement clone = (SvgElement) super.clone();
        if (clone != null) clone.copyFrom(this);
        return clone;
    }

    public void setFillColor(Integer fillColor) {
        this.fillColor = fillColor;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof SvgElement))
            return false;
        // An element without its own id is equal only to itself.
        if (uniqueId == null)
            return false;
        return uniqueId.equals(((SvgElement) obj).uniqueId);
    }

    public void setCallback(ModelCallback callback) {
        this.callback = callback;
        // The same callback is set on every descendant.
        if (children != null) {
            for (SvgElement child : children) {
                child.setCallback(callback);
            }
        }
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public void setParent(SvgGroup parent) {
        this.parent = parent;
    }

    public void setPath(Path path) {
        this.path = path;
        if (this.path != null) {
            if (this.bounds == null)
                this.bounds = new RectF();
            // The cached bounds come from getBounds, so they include the stroke padding.
            this.bounds.set(getBounds());
        } else if (this.bounds != null) {
            this.bounds.setEmpty();
        }
    }

    public void setAlpha(Integer alpha) {
        this.alpha = alpha;
    }

    Paint createFillPaint() {
        Integer color = getFillColor();

        if (color != null) {
            Paint toReturn = new Paint(Paint.ANTI_ALIAS_FLAG);
            toReturn.setStyle(Paint.Style.FILL);
            // The colour's own alpha byte is kept; the element's alpha is not applied here.
            toReturn.setColor(color);
            return toReturn;
        }

        return null;
    }

    public void setStrokeCap(Paint.Cap strokeCap) {
        this.strokeCap = strokeCap;
    }

    public void setStrokeColor(Integer strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public boolean isSelectable() {
        return !isChecked() && !excluded;
    }

    public void setStyle(String text) {
        this.style = new Style(text);
    }

    public SvgElement copyElement() {
        SvgElement toReturn = null;
        try {
            toReturn = (SvgElement) this.clone();
        } catch (CloneNotSupportedException e) {
            Log.e("SvgElement", "cloneElement: ", e);
        }
        return toReturn;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void copyFrom(SvgElement toCopy) {
        super.copyFrom(toCopy);
        this.label = toCopy.label;
        this.uniqueId = toCopy.uniqueId;
        // Style, bounds and path are shared with the source, not copied, so setPath on either
        // element rewrites the bounds both of them hold. Children, attributes and text get their
        // own copies.
        this.style = toCopy.style;
        this.bounds = toCopy.bounds;
        this.strokeColor = toCopy.strokeColor;
        this.alpha = toCopy.alpha;
        this.strokeCap = toCopy.strokeCap;
        this.strokeWidth = toCopy.strokeWidth;
        this.fillColor = toCopy.fillColor;
        this.path = toCopy.path;
        this.excluded = toCopy.excluded;

        if (toCopy.children != null) {
            this.children = new ArrayList<>();
            for (SvgElement svgElement : toCopy.children) {
                SvgElement element = svgElement.copyElement();
                // Any element that has children must be an SvgGroup, or this cast throws
                // ClassCastException.
                element.setParent((SvgGroup) this);
                this.children.add(element);
            }
        }

        if (toCopy.attributes != null)
            this.attributes = new HashMap<>(toCopy.attributes);
        else
            this.attributes = null;
        this.selected = toCopy.selected;
        if (toCopy.text != null) {
            try {
                this.text = (SignElement) toCopy.text.clone();
            } catch (CloneNotSupportedException e) {
                Log.e("SvgElement", "Error when clone element", e);
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer toReturn = new StringBuffer();

        toReturn.append("uniqueId = " + getUniqueId() + ", " + getElementType());

        return toReturn.toString();
    }

    protected Paint getMaskPaint() {
        if (maskPaint == null) {
            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setStyle(Paint.Style.FILL);
            maskPaint.setColor(Color.GRAY);
            maskPaint.setAlpha(127);
        }
        return maskPaint;
    }

    public Rect getInvalidateRect() {
        Rect rect = new Rect();
        getBounds().roundOut(rect);
        // The padding covers the handle circles drawn around the control points: at scale 1.5 it
        // is round(24) + 1 = 25 pixels on each side.
        int offset = Math.round(handleSize * scale) + 1;
        rect.left -= offset;
        rect.top -= offset;
        rect.right += offset;
        rect.bottom += offset;
        return rect;
    }

    public Boolean isSelected() {
        // An element counts as selected when it or any ancestor is selected.
        if (getParent() != null)
            return selected || getParent().isSelected();
        return selected;
    }

    public List<SvgElement> getChildren() {
        return children;
    }
}
