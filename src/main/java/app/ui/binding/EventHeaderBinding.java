package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.ui.adapter.EventView;

/**
 * Holds the views of event_item_header, the header row of the event list, and the event it shows.
 * EventItemHeaderBinding binds it.
 */
public abstract class EventHeaderBinding extends ViewDataBinding {
    public final TextView titleText;

    protected EventView viewModel;

    protected EventHeaderBinding(Object bindingComponent, View root, int localFieldCount, TextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
    }

    public EventView getViewModel() {
        return viewModel;
    }

    public abstract void setViewModel(EventView viewModel);
}
