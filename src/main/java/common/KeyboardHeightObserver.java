package common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the layout of a root view and tells its listeners how much of the window the soft
 * keyboard covers. The keyboard counts as open when it covers more than 15% of the root view.
 */
public class KeyboardHeightObserver implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface Listener {
        void onKeyboardClosed();

        void onKeyboardHeightChanged(int height);
    }

    private final Activity activity;
    private final View rootView;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Rect visibleFrame = new Rect();
    private int lastHeight = -1;

    public KeyboardHeightObserver(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    /**
     * Starts watching with the first listener.
     */
    public void addListener(Listener listener) {
        if (listeners.isEmpty() && rootView != null) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        listeners.addIfAbsent(listener);
    }

    /**
     * Stops watching when the last listener is gone.
     */
    public void removeListener(Listener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        if (activity.isFinishing()) {
            return;
        }
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int rootHeight = rootView.getRootView().getHeight();
        int height = rootHeight - visibleFrame.bottom;
        if (height < rootHeight * 15 / 100) {
            height = 0;
        }
        if (height == lastHeight) {
            return;
        }
        lastHeight = height;
        for (Listener listener : listeners) {
            if (height == 0) {
                listener.onKeyboardClosed();
            } else {
                listener.onKeyboardHeightChanged(height);
            }
        }
    }
}
