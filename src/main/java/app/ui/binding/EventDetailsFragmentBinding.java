/*
 * Binds one event's details from an EventView and an EventActionsViewModel onto views declared in
 * its base class. Each setter stores its variable, marks a dirty bit and requests a rebind.
 * executeBindings later clears the bits under the lock and refreshes only the groups those bits
 * touch. Clicks on the join and more buttons come back through handleClick, which forwards them to
 * the presenter together with the current event.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.ui.adapter.EventView;

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.event.ui.EventActionsViewModel;
import callback.BindingClickListener;

/**
 * Binds event_details_fragment, the details of one event: title, date and time, recurrence,
 * organiser, participants, dial-in numbers with the PIN, and notes. The join button shows while the
 * presenter says the event can be joined; the more button opens the web meeting when the event
 * allows one. Dirty bits: 0x1 event, 0x2 presenter, 0x4 full rebind.
 */
public class EventDetailsFragmentBinding extends EventItemBinding2 implements BindingClickListener.ClickHandler {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final View rootView;
    private final View.OnClickListener joinListener;
    private final View.OnClickListener linkListener;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with the
     * full-rebind bit before any bind runs.
     */
    private long mDirtyFlags = -1L;

    public EventDetailsFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // Slot 0 is the root; 1 to 16 follow the order of the base class's views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private EventDetailsFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (Button) bindings[1], (LinearLayout) bindings[2],
                (TextView) bindings[3], (LinearLayout) bindings[4], (TextView) bindings[5],
                (ImageView) bindings[6], (ImageView) bindings[7], (ImageView) bindings[8],
                (ImageButton) bindings[9], (TextView) bindings[10], (TextView) bindings[11],
                (TextView) bindings[12], (TextView) bindings[13], (TextView) bindings[14],
                (TextView) bindings[15], (TextView) bindings[16]);
        this.rootView = (View) bindings[0];
        // Clears the tag of every mapped view, root included, so tags set in the layout do not
        // stay on them; setRootTag then tags the root with this binding.
        for (int i = 0; i < 17; i++) {
            ((View) bindings[i]).setTag(null);
        }
        setRootTag(root);
        // 1 and 2 are the source ids that handleClick tests: 1 joins the event, and any other id
        // opens the meeting link.
        this.joinListener = new BindingClickListener(this, 1);
        this.linkListener = new BindingClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The value is assigned rather than OR-ed in, because 0x4 already selects every group
            // in executeBindings, so pending 0x1 or 0x2 bits would add nothing.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The base receives a local field count of 0, so no observable field is registered and
        // this never asks for a rebind.
        return false;
    }

    @Override
    public void setEvent(EventView event) {
        this.event = event;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    public void setPresenter(EventActionsViewModel viewModel) {
        this.presenter = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        requestRebind();
    }

    /**
     * Does nothing while either variable is unset; the current presenter and event are read at
     * click time, not at bind time.
     */
    @Override
    public final void handleClick(int sourceId, View view) {
        EventActionsViewModel presenter = this.presenter;
        EventView event = this.event;
        if (presenter == null || event == null) {
            return;
        }
        if (sourceId == 1) {
            presenter.onJoin(event);
        } else {
            presenter.openMeetingLink(event);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Reads and clears the flags in one locked step, so a setter that runs during this bind
        // sets its bit again and schedules another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        EventView event = this.event;
        EventActionsViewModel presenter = this.presenter;
        // 0x5 is the event bit or the full-rebind bit. A presenter-only change (0x2) skips this
        // group, since none of these texts depend on the presenter.
        if ((dirtyFlags & 0x5L) != 0) {
            boolean recurring = event != null && event.isRecurring();
            TextViewBindingAdapter.setText(this.titleView, event != null ? event.getTitle() : null);
            TextViewBindingAdapter.setText(this.subtitleView, event != null ? event.getDateTimeText() : null);
            TextViewBindingAdapter.setText(this.labelOne, event != null ? event.getRecurrenceText() : null);
            this.labelOne.setVisibility(recurring ? View.VISIBLE : View.GONE);
            this.iconOne.setVisibility(recurring ? View.VISIBLE : View.GONE);
            TextViewBindingAdapter.setText(this.labelTwo, event != null ? event.getOrganiserName() : null);
            TextViewBindingAdapter.setText(this.labelThree, event != null ? event.getParticipantNames() : null);
            TextViewBindingAdapter.setText(this.labelFour, event != null ? event.getDialInNumbersLines() : null);
            TextViewBindingAdapter.setText(this.labelFive, event != null ? event.getPinCode() : null);
            TextViewBindingAdapter.setText(this.labelSix, event != null ? event.getNotes() : null);
            TextViewBindingAdapter.setText(this.labelSeven, event != null ? event.getDateRangeText() : null);
            this.moreButton.setVisibility(event != null && event.isWebMeetAllowed() ? View.VISIBLE : View.GONE);
        }
        // Join visibility depends on both variables, so 0x7 reruns it on any change. For example,
        // after setPresenter alone the flags are 0x2, only this block runs, and the button shows
        // only if canJoin returns true for the current event.
        if ((dirtyFlags & 0x7L) != 0) {
            boolean canJoin = presenter != null && event != null && presenter.canJoin(event);
            this.acceptButton.setVisibility(canJoin ? View.VISIBLE : View.GONE);
        }
        // Only a full rebind attaches the listeners. A later setEvent (0x1) leaves them in place,
        // which is enough because handleClick reads the current event when the click happens.
        if ((dirtyFlags & 0x4L) != 0) {
            this.acceptButton.setOnClickListener(this.joinListener);
            this.moreButton.setOnClickListener(this.linkListener);
        }
    }
}
