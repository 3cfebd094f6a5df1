/*
 * An SVG shape element drawn in the Highlight style and created with alpha 127.
 */
package app.annotation;

import com.rendarix.svg.SvgShapeElement;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

public class HighlightElement extends SvgShapeElement {
    public HighlightElement() {
        this.setAlpha(127);
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Highlight;
    }
}
