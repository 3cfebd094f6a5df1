package com.belrazo.binder.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Small view animations of the embedded UI. */
public final class AnimationHelper {
    public static final long DURATION = 200;

    private AnimationHelper() {
    }

    /**
     * Slides the view to translationY {@code y}. Made VISIBLE it shows before the slide; made
     * GONE or INVISIBLE it hides when the slide ends.
     */
    public static void translateY(final View view, int y, final int visibility) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (visibility == View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        view.animate().translationY(y).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setListener(null);
                if (!cancelled && visibility != View.VISIBLE) {
                    view.setVisibility(visibility);
                }
            }
        }).start();
    }
}
