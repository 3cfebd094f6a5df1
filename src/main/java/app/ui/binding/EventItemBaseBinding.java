package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.ui.adapter.EventView;

import app.event.ui.EventListViewModel;

/**
 * Holds the views of event_item_view, one row of the event list (title, organiser, start and end
 * time, recurrence, and the join buttons), and its variables: the event shown and the list's view
 * model that handles the clicks. EventItemBinding binds them; EventViewHolder also updates single
 * views from change payloads.
 */
public abstract class EventItemBaseBinding extends ViewDataBinding {
    public final RelativeLayout conferenceInfoLayout;
    public final TextView recurringTypeText;
    public final TextView endDateText;
    public final TextView startDateText;
    public final TextView organiserText;
    public final LinearLayout contentView;
    public final ImageButton collabJoinButton;
    public final ImageView recurrenceView;
    public final LinearLayout joinLayout;
    public final RelativeLayout scheduleTimeLayout;
    public final TextView titleText;
    public final ImageButton joinButton;

    protected EventView item;
    protected EventListViewModel presenter;

    protected EventItemBaseBinding(Object bindingComponent, View root, int localFieldCount,
                                   RelativeLayout conferenceInfoLayout, TextView recurringTypeText,
                                   TextView endDateText, TextView startDateText, TextView organiserText,
                                   LinearLayout contentView, ImageButton collabJoinButton,
                                   ImageView recurrenceView, LinearLayout joinLayout,
                                   RelativeLayout scheduleTimeLayout, TextView titleText,
                                   ImageButton joinButton) {
        super(bindingComponent, root, localFieldCount);
        this.conferenceInfoLayout = conferenceInfoLayout;
        this.recurringTypeText = recurringTypeText;
        this.endDateText = endDateText;
        this.startDateText = startDateText;
        this.organiserText = organiserText;
        this.contentView = contentView;
        this.collabJoinButton = collabJoinButton;
        this.recurrenceView = recurrenceView;
        this.joinLayout = joinLayout;
        this.scheduleTimeLayout = scheduleTimeLayout;
        this.titleText = titleText;
        this.joinButton = joinButton;
    }

    public EventView getViewModel() {
        return item;
    }

    public abstract void setViewModel(EventView viewModel);

    public abstract void setPresenter(EventListViewModel presenter);

    /** Nothing sets these variables by id; each has its own setter. */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
