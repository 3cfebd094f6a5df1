// Stand-in for BubbleView's com.cpiz.android.bubbleview.BubbleStyle (no registry serves the
// library).
package com.cpiz.android.bubbleview;

import android.view.View;

/**
 * A view drawn as a speech bubble whose arrow can point at a target view. BubbleLinearLayout
 * implements it; BubblePopupWindow sets its arrow.
 */
public interface BubbleStyle {

    enum ArrowDirection {
        None,
        Left,
        Up,
        Right,
        Down
    }

    void setArrowDirection(ArrowDirection arrowDirection);

    /** The view the arrow points at; null leaves the arrow in the middle of its side. */
    void setArrowTo(View targetView);
}
