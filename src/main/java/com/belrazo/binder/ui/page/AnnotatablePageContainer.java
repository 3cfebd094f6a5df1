package com.belrazo.binder.ui.page;

import android.content.Context;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.DrawLayer;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;

/**
 * A page container that can be annotated: while it is edited, the annotation layer lies over the
 * page with the current tool in the colour picked, and its page control hears when its changes can be undone or redone.
 */
public abstract class AnnotatablePageContainer extends PageContainer {
    private DrawLayer drawLayer;
    private Integer color;

    public AnnotatablePageContainer(Context context) {
        super(context);
    }

    @Override
    public void startEdit() {
        drawLayer = new DrawLayer(getContext(), mPage);
        drawLayer.setColor(color);
        drawLayer.setTool(mShapeDrawStyle);
        addView(drawLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        UndoRedoManager.getInstance().setPageControl(mPageControl);
        UndoRedoManager.getInstance().reset();
    }

    @Override
    public boolean isEditing() {
        return drawLayer != null;
    }

    @Override
    public void setAnnotationTool(ShapeDrawStyle shapeStyle) {
        super.setAnnotationTool(shapeStyle);
        if (drawLayer != null) {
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
    public void doneEdit(boolean valueChanged) {
        super.doneEdit(valueChanged);
        if (drawLayer != null) {
            removeView(drawLayer);
            drawLayer = null;
        }
    }
}
