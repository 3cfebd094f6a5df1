package callback;

import android.view.View;

/**
 * The click listener a binding attaches to its views: each instance carries the source id it was
 * built with and hands clicks back to the binding with that id, so one handleClick/onClick method
 * serves every clickable view of a layout.
 */
public class BindingClickListener implements View.OnClickListener {

    /** Bindings that receive clicks through handleClick. */
    public interface ClickHandler {
        void handleClick(int sourceId, View view);
    }

    /** Bindings that receive clicks through onClick. */
    public interface Listener {
        void onClick(int sourceId, View view);
    }

    private final ClickHandler handler;
    private final Listener listener;
    private final int sourceId;

    public BindingClickListener(ClickHandler handler, int sourceId) {
        this.handler = handler;
        this.listener = null;
        this.sourceId = sourceId;
    }

    public BindingClickListener(Listener listener, int sourceId) {
        this.handler = null;
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        if (handler != null) {
            handler.handleClick(sourceId, view);
        } else {
            listener.onClick(sourceId, view);
        }
    }
}
