/*
 * Abstract data-binding base for an event list row. It keeps references to the row's accept
 * button, layouts, title, subtitle, icons, more button and seven labels, all set once by a
 * subclass constructor. It also declares setters for two bound variables: the event shown and the
 * actions view model that handles it. The view fields are public and final so callers can reach
 * the views directly, while the variables are protected for subclass binding code.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.ui.adapter.EventView;

import app.event.ui.EventActionsViewModel;

public abstract class EventItemBinding2 extends ViewDataBinding {


    public final Button acceptButton;
    public final LinearLayout actionsLayout;
    public final TextView titleView;
    public final LinearLayout detailsLayout;
    public final TextView subtitleView;
    public final ImageView iconOne;
    public final ImageView iconTwo;
    public final ImageView iconThree;
    public final ImageButton moreButton;
    public final TextView labelOne;
    public final TextView labelTwo;
    public final TextView labelThree;
    public final TextView labelFour;
    public final TextView labelFive;
    public final TextView labelSix;
    public final TextView labelSeven;

    /**
     * No getters are declared for these variables, unlike the call and user bases in this package.
     */
    protected EventActionsViewModel presenter;
    protected EventView event;

    /**
     * Parameter names differ from some fields: actionLayout feeds actionsLayout, title feeds
     * titleView and subtitle feeds subtitleView. The three icons and seven labels are stored in
     * the order given.
     */
    protected EventItemBinding2(Object bindingComponent, View root,
                                int localFieldCount, Button acceptButton, LinearLayout actionLayout,
                                TextView title, LinearLayout detailsLayout,
                                TextView subtitle, ImageView iconOne, ImageView iconTwo,
                                ImageView iconThree, ImageButton moreButton,
                                TextView labelOne, TextView labelTwo, TextView labelThree,
                                TextView labelFour, TextView labelFive, TextView labelSix,
                                TextView labelSeven) {
        super(bindingComponent, root, localFieldCount);
        this.acceptButton = acceptButton;
        this.actionsLayout = actionLayout;
        this.titleView = title;
        this.detailsLayout = detailsLayout;
        this.subtitleView = subtitle;
        this.iconOne = iconOne;
        this.iconTwo = iconTwo;
        this.iconThree = iconThree;
        this.moreButton = moreButton;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.labelFive = labelFive;
        this.labelSix = labelSix;
        this.labelSeven = labelSeven;
    }


    /**
     * Both setters accept null, so an implementation has to bind a row that has no event or no
     * presenter.
     */
    public abstract void setEvent(@Nullable EventView event);

    public abstract void setPresenter(@Nullable EventActionsViewModel viewModel);

}
