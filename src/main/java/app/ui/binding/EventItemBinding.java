/*
 * Binds one event list row to an EventView item and an EventListViewModel presenter. Each setter
 * stores its value, sets a bit in mDirtyFlags and requests a rebind. executeBindings later takes
 * and clears those bits under the instance lock and updates only the view groups whose masks
 * match: 0x1 for item, 0x2 for presenter and 0x4 for a full pass. Three click listeners share this
 * object as handler and carry source IDs 1 to 3, which handleClick maps to presenter calls.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.ui.adapter.EventView;

import java.util.Date;

import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.BindingClickListener;
import app.event.ui.EventListViewModel;

public class EventItemBinding extends EventItemBaseBinding implements BindingClickListener.ClickHandler {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists views that have IDs but no binding expressions, placed at slots 10 and 11 of the array
     * that mapBindings returns.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final View.OnClickListener headerClickListener;
    private final View.OnClickListener contentClickListener;
    private final View.OnClickListener actionClickListener;
    /**
     * Starts with every bit set, so hasPendingBindings reports true even before the constructor's
     * invalidateAll narrows the flags to 0x4.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(com.evrizo.mobile.android.R.id.schedule_time_layout, 10);
        sViewsWithIds.put(com.evrizo.mobile.android.R.id.conference_info_layout, 11);
    }

    public EventItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Asks for 12 slots. Slots 0 to 9 hold the views that the constructor untags, and slots 10
        // and 11 hold the two views from sViewsWithIds.
        this(bindingComponent, root, mapBindings(
                bindingComponent,
                root,
                12,
                sIncludes,
                sViewsWithIds));
    }

    private EventItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,

                (android.widget.RelativeLayout) bindings[11],
                (android.widget.TextView) bindings[6],
                (android.widget.TextView) bindings[4],
                (android.widget.TextView) bindings[3],
                (android.widget.TextView) bindings[2],
                (android.widget.LinearLayout) bindings[0],
                (android.widget.ImageButton) bindings[9],
                (android.widget.ImageView) bindings[5],
                (android.widget.LinearLayout) bindings[7],
                (android.widget.RelativeLayout) bindings[10],
                (android.widget.TextView) bindings[1],
                (android.widget.ImageButton) bindings[8]);


        // Clears the tags that data binding read while mapping the views. setRootTag then marks
        // the root as belonging to this binding.
        this.recurringTypeText.setTag(null);
        this.organiserText.setTag(null);
        this.titleText.setTag(null);
        this.endDateText.setTag(null);
        this.contentView.setTag(null);
        this.joinButton.setTag(null);
        this.recurrenceView.setTag(null);
        this.joinLayout.setTag(null);
        this.startDateText.setTag(null);
        this.collabJoinButton.setTag(null);

        setRootTag(root);

        // The numbers are the source IDs passed back to handleClick. executeBindings attaches 3 to
        // joinButton, 1 to contentView and 2 to collabJoinButton.
        this.headerClickListener = new BindingClickListener(this, 3);
        this.contentClickListener = new BindingClickListener(this, 1);
        this.actionClickListener = new BindingClickListener(this, 2);

        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Replaces the flags instead of ORing them. 0x4 alone still gives a full pass,
                // because each group mask in executeBindings (0x5, 0x6, 0x7) contains it.
                mDirtyFlags = 0x4L;
        }

        requestRebind();
    }

    /**
     * The super call registers 0 local fields, so no observable object ever reports a change here.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {

        return false;
    }

    @Override
    public final void handleClick(int sourceId, View callbackArg_0) {

        // Each case copies the fields into locals before the null check, so a setter running
        // meanwhile cannot swap in null between the check and the call. A null presenter makes the
        // click do nothing, while a null item is passed on as it is. Source 1 opens the event
        // details, source 2 joins with true and source 3 joins with false.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety

                // presenter
                EventListViewModel presenter = this.presenter;
                // item
                EventView item = this.item;

                // presenter != null
                boolean presenterJavaLangObjectNull = false;


                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.openEventDetails(item);
                }


                break;
            }
            case 2: {
                // localize variables for thread safety

                // item
                EventView item = this.item;
                // presenter
                EventListViewModel presenter = this.presenter;

                // presenter != null
                boolean presenterJavaLangObjectNull = false;


                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.joinEvent(true, item);
                }


                break;
            }
            case 3: {
                // localize variables for thread safety

                // presenter
                EventListViewModel presenter = this.presenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // item
                EventView item = this.item;


                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.joinEvent(false, item);}
                break;
            }
        }
    }
    @Override
    public void setViewModel(EventView Item) {
        this.item = Item;
        synchronized (this) {
            // Bit 0x1 limits the next pass to the item texts and recurrence views, plus the
            // joinLayout visibility, which depends on both item and presenter.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }
    @Override
    public void setPresenter(EventListViewModel presenter) {
        this.presenter = presenter;
        synchronized (this) {
            // Bit 0x2 recomputes the two join button visibilities and the joinLayout visibility,
            // but not the item texts.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }
    @Override
    protected void executeBindings() {
        // The snapshot and the clear happen in one locked block. A setter that runs during the
        // pass therefore sets new bits and causes another pass, and its change is not lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }


        // localize variables for thread safety
        // item
        EventView item = this.item;
        // presenter
        EventListViewModel presenter = this.presenter;
        // item.getStartDate()
        Date itemStartDate = null;
        // item.getRecurrence()
        String itemRecurrence = null;
        // item.getEndTime()
        String itemEndTime = null;
        // item.getOrganiser()
        String itemOrganiser = null;
        // item.getStartTime()
        String itemStartTime = null;
        // item.getTitle()
        String itemTitle = null;
        // item.isRecurring() ? View.VISIBLE : View.INVISIBLE
        int recurrenceTextVisibility = 0;
        // item.isRecurring() ? View.VISIBLE : View.GONE
        int recurringIconVisibility = 0;
        // presenter.isJoinable(item.getStartDate()) ? View.VISIBLE : View.GONE
        int joinButtonVisibility = 0;
        // presenter.isCollaborationEnabled() ? View.VISIBLE : View.GONE
        int collaborationButtonVisibility = 0;
        // !presenter.isCollaborationEnabled() ? View.VISIBLE : View.GONE
        int headerLayoutVisibility = 0;

        // Example: after setPresenter alone the flags are 0x2. This block runs but its 0x5 part is
        // skipped, so only the join visibilities are recomputed, and only the 0x6 and 0x7 writes
        // below take effect.
        if ((dirtyFlags & 0x7L) != 0) {

            if ((dirtyFlags & 0x5L) != 0) {
                // item.isRecurring()
                boolean itemRecurring = false;

                // With a null item every text stays null and itemRecurring stays false, so the
                // text views are cleared and the recurrence views are hidden.
                if(item != null) {
                    // read item.isRecurring()
                    itemRecurring = item.isRecurring();
                    // read item.getRecurrence()
                    itemRecurrence = item.getRecurrenceText();
                    // read item.getEndTime()
                    itemEndTime = item.getEndDateText();
                    // read item.getOrganiser()
                    itemOrganiser = item.getOrganiserName();
                    // read item.getStartTime()
                    itemStartTime = item.getStartDateText();
                    // read item.getTitle()
                    itemTitle = item.getTitle();
                }
                // The recurrence icon uses GONE while the recurrence text uses INVISIBLE, so the
                // text keeps its space in the row when an event does not recur.
                if((dirtyFlags & 0x5L) != 0) {
                    if(itemRecurring) {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200L;
                    }
                }

                // read item.isRecurring() ? View.VISIBLE : View.GONE
                recurringIconVisibility = itemRecurring ? android.view.View.VISIBLE : android.view.View.GONE;
                // read item.isRecurring() ? View.VISIBLE : View.INVISIBLE
                recurrenceTextVisibility = itemRecurring ? android.view.View.VISIBLE : android.view.View.INVISIBLE;
            }

            // The start date is read whenever any bit is set, not only on item passes, because a
            // presenter change alone can also change joinability. When item is null, isJoinable
            // receives null.
            if (item != null) {
                // read item.getStartDate()
                itemStartDate = item.getStartDate();
            }

            // presenter.isJoinable(item.getStartDate())
            boolean presenterSItemJ = false;
            if(presenter != null) {
                // read presenter.isJoinable(item.getStartDate())
                presenterSItemJ = presenter.isJoinable(itemStartDate);
            }
            if((dirtyFlags & 0x7L) != 0) {
                if(presenterSItemJ) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }

            // read presenter.isJoinable(item.getStartDate()) ? View.VISIBLE : View.GONE
            joinButtonVisibility = ((presenterSItemJ) ? (android.view.View.VISIBLE) : (android.view.View.GONE));

            // With collaboration enabled, joinButton is GONE and collabJoinButton is VISIBLE; with
            // it disabled, the reverse holds. A null presenter leaves presenterR false, so
            // joinButton shows.
            if ((dirtyFlags & 0x6L) != 0) {
                // presenter.isCollaborationEnabled()
                boolean presenterR = false;

                if(presenter != null) {
                    // read presenter.isCollaborationEnabled()
                    presenterR = presenter.isCollaborationEnabled();
                }
                if((dirtyFlags & 0x6L) != 0) {
                    if(presenterR) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }

                // read presenter.isCollaborationEnabled() ? View.VISIBLE : View.GONE
                collaborationButtonVisibility = presenterR ? android.view.View.VISIBLE : android.view.View.GONE;
                // read !presenter.isCollaborationEnabled()
                boolean jX6y = !presenterR;

                if((dirtyFlags & 0x6L) != 0) {
                    if(jX6y) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }

                // read !presenter.isCollaborationEnabled() ? View.VISIBLE : View.GONE
                headerLayoutVisibility = jX6y ? android.view.View.VISIBLE : android.view.View.GONE;
            }
        }


        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.recurringTypeText, itemRecurrence);
            this.recurringTypeText.setVisibility(recurrenceTextVisibility);
            TextViewBindingAdapter.setText(this.organiserText, itemOrganiser);
            TextViewBindingAdapter.setText(this.titleText, itemTitle);
            TextViewBindingAdapter.setText(this.endDateText, itemEndTime);
            this.recurrenceView.setVisibility(recurringIconVisibility);
            TextViewBindingAdapter.setText(this.startDateText, itemStartTime);
        }
        // Listeners are attached only on full passes. handleClick reads item and presenter at
        // click time, so later setter calls need no reattachment.
        if ((dirtyFlags & 0x4L) != 0) {
            this.contentView.setOnClickListener(this.contentClickListener);
            this.joinButton.setOnClickListener(this.headerClickListener);
            this.collabJoinButton.setOnClickListener(this.actionClickListener);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.joinButton.setVisibility(headerLayoutVisibility);
            this.collabJoinButton.setVisibility(collaborationButtonVisibility);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.joinLayout.setVisibility(joinButtonVisibility);
        }
    }
}
