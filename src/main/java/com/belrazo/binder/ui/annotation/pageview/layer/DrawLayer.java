package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.ArrowLineDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.EllipseDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.EraserDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.IDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.LineDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.MarkerDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.PenDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.RectDrawer;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableAction;
import com.belrazo.util.Log;
import com.rendarix.svg.EllipseElement;
import com.rendarix.svg.RectElement;
import com.rendarix.svg.SvgElement;
import com.rendarix.svg.SvgShapeElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The annotation layer over a page: it draws the page's stored annotations and, while the page is
 * edited, the ones drawn. The drawer of the tool in use turns the touches
 * into an element; each finished element stays on the layer and is added to the page's
 * annotations through the page's PageProfileInteractor. Tools without a drawer here, or none, leave the
 * touches to the page. The eraser takes the element under the finger off the layer and the page.
 * Each element added or erased can be undone and redone through the UndoRedoManager.
 */
public class DrawLayer extends View implements DrawCallback, SelectCallback, Undoable {
    private static final String TAG = "DrawLayer";
    /** The type of an eraser's change (an element drawn is type 0). */
    private static final int ERASED = 1;

    private final PageProfileInteractor interactor = new PageProfileInteractorImpl();
    private final List<SvgElement> elements = new ArrayList<>();
    private final RectF drawableRect = new RectF();
    /** The stored item id of each element saved. */
    private final Map<SvgElement, String> saved = new HashMap<>();
    private IDrawer drawer;
    private Integer color;
    private Float width;

    public DrawLayer(Context context, BinderPage page) {
        super(context);
        interactor.init(page, null);
    }

    /** Takes the drawer of the tool, drawing in the colour and width set (else its own). */
    public void setTool(ShapeDrawStyle style) {
        drawer = newDrawer(style);
        if (drawer != null) {
            drawer.setDrawableRectF(drawableRect);
            drawer.setDrawCallback(this);
            drawer.setSelectCallback(this);
            setColor(color);
            setStrokeWidth(width);
        }
    }

    /** The colour of the elements drawn next; null keeps the drawer's own. */
    public void setColor(Integer color) {
        this.color = color;
        if (drawer != null && color != null) {
            drawer.setStrokeColor(color);
        }
    }

    /** The width of the elements drawn next; null keeps the drawer's own. */
    public void setStrokeWidth(Float width) {
        this.width = width;
        if (drawer != null && width != null) {
            drawer.setStrokeWidth(width);
        }
    }

    private static IDrawer newDrawer(ShapeDrawStyle style) {
        if (style == null) {
            return null;
        }
        switch (style) {
            case Points:
                return new PenDrawer();
            case Rect:
                return new RectDrawer();
            case Highlight:
                return new MarkerDrawer();
            case Line:
                return new LineDrawer();
            case ArrowLine:
                return new ArrowLineDrawer();
            case Ellipse:
                return new EllipseDrawer();
            case Eraser:
                return new EraserDrawer();
            default:
                return null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> stored) {
                elements.clear();
                for (BinderPageElement element : stored) {
                    SvgElement shown = read(element.getSvgTag());
                    elements.add(shown);
                    saved.put(shown, element.getId());
                }
                invalidate();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "onAttachedToWindow(), the annotations were not read: {} {}", errorCode, message);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        interactor.cleanup();
    }

    /** A stored annotation as the tools draw it: a rectangle, an ellipse, or a stroke through its points. */
    private static SvgElement read(String svg) {
        int style = svg.indexOf("style=\"") + 7;
        List<Float> n = new ArrayList<>();
        Matcher number = Pattern.compile("(?<![a-z\\d.])-?\\d+(\\.\\d+)?").matcher(svg.substring(0, style));
        while (number.find()) {
            n.add(Float.parseFloat(number.group()));
        }
        SvgElement element;
        if (svg.startsWith("<rect")) {
            RectElement rect = new RectElement();
            rect.setX(n.get(0));
            rect.setY(n.get(1));
            rect.setWidth(n.get(n.size() - 2));
            rect.setHeight(n.get(n.size() - 1));
            element = rect;
        } else if (svg.startsWith("<ellipse")) {
            EllipseElement ellipse = new EllipseElement();
            ellipse.setCenterX(n.get(0));
            ellipse.setCenterY(n.get(1));
            ellipse.setRadiusX(n.get(2));
            ellipse.setRadiusY(n.get(3));
            element = ellipse;
        } else {
            SvgShapeElement stroke = new PenDrawer.PenElement();
            for (int i = 0; i + 1 < n.size(); i += 2) {
                stroke.setPoint(n.get(i), n.get(i + 1));
            }
            element = stroke;
        }
        element.setStyle(svg.substring(style, svg.indexOf('"', style)));
        element.setStrokeWidth(Float.parseFloat(element.getStyle().getProperty("stroke-width")));
        element.setAlpha(Math.round(Float.parseFloat(element.getStyle().getProperty("stroke-opacity")) * 255));
        element.refresh();
        return element;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawableRect.set(0, 0, w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawer == null) {
            return false;
        }
        if (drawer.onTouchEvent(event).mIsDrawRequired) {
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (SvgElement element : elements) {
            element.drawContent(canvas);
        }
        if (drawer != null) {
            drawer.draw(canvas);
        }
    }

    @Override
    public void onDrawFinished() {
        SvgElement element = drawer.getCurrentSvgElement();
        element.refresh();
        drawer.clear();
        UndoableAction added = new UndoableAction();
        added.mLayer = this;
        added.mOldSvgElement = element;
        added.mNewSvgElement = element;
        redo(0, element);
        UndoRedoManager.getInstance().pushUndo(added);
    }

    /** Puts the element on the layer and adds it to the page's annotations (an erased one: takes it off again). */
    @Override
    public void redo(int type, final SvgElement element) {
        if (type == ERASED) {
            undo(0, element);
            return;
        }
        elements.add(element);
        invalidate();
        interactor.createElement(element.getContent(), new Interactor.Callback<BinderPageElement>() {
            @Override
            public void onCompleted(BinderPageElement response) {
                if (elements.stream().anyMatch(shown -> shown == element)) {
                    saved.put(element, response.getId());
                } else {
                    interactor.deleteElement(response.getId(), null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "redo(), the element was not saved: {} {}", errorCode, message);
            }
        });
    }

    @Override
    public void redo(int type, List<SvgElement> list) {
        for (SvgElement element : list) {
            redo(type, element);
        }
    }

    /** Takes the element off the layer and off the page's annotations (an erased one: puts it back). */
    @Override
    public void undo(int type, SvgElement element) {
        if (type == ERASED) {
            redo(0, element);
            return;
        }
        elements.removeIf(shown -> shown == element);
        invalidate();
        String id = saved.remove(element);
        if (id != null) {
            interactor.deleteElement(id, null);
        }
    }

    @Override
    public void undo(int type, List<SvgElement> list) {
        for (SvgElement element : list) {
            undo(type, element);
        }
    }

    @Override
    public void selectElementByXY(float x, float y) {
        // No drawer here selects.
    }

    /** Takes the topmost element under the point off the layer and the page, as a change that can be undone. */
    @Override
    public void eraseElementByXY(float x, float y) {
        for (int i = elements.size() - 1; i >= 0; i--) {
            SvgElement element = elements.get(i);
            if (element.contains(x, y)) {
                UndoableAction erased = new UndoableAction();
                erased.mType = ERASED;
                erased.mLayer = this;
                erased.mOldSvgElement = element;
                erased.mNewSvgElement = element;
                undo(0, element);
                UndoRedoManager.getInstance().pushUndo(erased);
                return;
            }
        }
    }

    @Override
    public void eraseElementById(String uniqueId) {
        // No drawer here erases by id.
    }

    @Override
    public void invalidateDrawLayer() {
        invalidate();
    }
}
