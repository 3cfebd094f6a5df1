package com.belrazo.binder.ui.page;

import android.content.Context;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.DrawLayer;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;

/**
 * A page container that can be annotated: the annotation layer lies over the page and shows its
 * annotations; while it is edited, the layer draws with the current tool in the colour and width
 * picked, and its page control hears when its changes can be undone or redone.
 */
public abstract class AnnotatablePageContainer extends PageContainer {
    private DrawLayer drawLayer;
    private Integer color;
    private Float width;
    private boolean editing;

    public AnnotatablePageContainer(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (drawLayer == null && getTag() instanceof BinderPage) {
            drawLayer = new DrawLayer(getContext(), (BinderPage) getTag());
            addView(drawLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void startEdit() {
        editing = true;
        drawLayer.setColor(color);
        drawLayer.setStrokeWidth(width);
        drawLayer.setTool(mShapeDrawStyle);
        UndoRedoManager.getInstance().setPageControl(mPageControl);
        UndoRedoManager.getInstance().reset();
    }

    @Override
    public boolean isEditing() {
        return editing;
    }

    @Override
    public void setAnnotationTool(ShapeDrawStyle shapeStyle) {
        super.setAnnotationTool(shapeStyle);
        if (editing) {
            drawLayer.setTool(shapeStyle);
        }
    }

    @Override
    public void setColor(int shapeColor) {
        color = shapeColor;
        if (drawLayer != null) {
            drawLayer.setColor(color);
        }
    }

    @Override
    public void setStrokeWidth(float width) {
        this.width = width;
        if (drawLayer != null) {
            drawLayer.setStrokeWidth(width);
        }
    }

    @Override
    public void doneEdit(boolean valueChanged) {
        super.doneEdit(valueChanged);
        editing = false;
        if (drawLayer != null) {
            drawLayer.setTool(null);
        }
    }
}
