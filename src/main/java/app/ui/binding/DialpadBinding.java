/*
 * Connects a dialpad layout to a DialerActions view model: taps on keys and buttons go through
 * numbered BindingClickListener objects into handleClick, which forwards them to the view model as
 * digit appends, backspace, call, transfer or dismiss requests. The private constructor maps the
 * inflated views, clears their binding tags, creates twenty listeners and ends with invalidateAll.
 * Pending work is kept in mDirtyFlags under synchronized(this): setViewModel sets bit 0x1,
 * invalidateAll sets bit 0x2, and executeBindings takes and clears both. A full pass (0x2)
 * attaches listeners and picks icons and separator colors from whether dialpad_background is dark;
 * either bit refreshes footer visibility from isCallingAllowed.
 */
package app.ui.binding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evrizo.mobile.android.ui.KeyboardlessEditText;

import app.voip.ui.DialerDialogFragment.DialerActions;
import app.call.ui.UiUtils;
import callback.BindingClickListener;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.appcompat.content.res.AppCompatResources;

/**
 * Acts as the single click handler for every listener it creates, so a tap on any wired view ends
 * up in handleClick with that listener's id.
 */
public class DialpadBinding extends VoipDialerBinding implements BindingClickListener.ClickHandler {

    /**
     * Null means the layout pulls in no included sub-layouts for mapBindings to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 32 to 35 of the bindings array, so views found by id rather than by
     * binding tag land at fixed indices the private constructor can read.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        // Filled once at class load and only read afterwards, by mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.evrizo.mobile.android.R.id.bottom_bar, 32);
        sViewsWithIds.put(com.evrizo.mobile.android.R.id.dial_string_layout, 33);
        sViewsWithIds.put(com.evrizo.mobile.android.R.id.dialed_number, 34);
        sViewsWithIds.put(com.evrizo.mobile.android.R.id.emergency_number, 35);
    }
    /**
     * Each listenerN carries id N and passes it to handleClick; which view gets which listener is
     * decided in executeBindings, not by the number in the field name.
     */
    private final View.OnClickListener listener2;
    private final View.OnClickListener listener14;
    private final View.OnClickListener listener1;
    private final View.OnClickListener listener15;
    private final View.OnClickListener listener3;
    private final View.OnClickListener listener8;
    private final View.OnClickListener listener11;
    private final View.OnClickListener listener13;
    private final View.OnClickListener listener12;
    private final View.OnClickListener listener6;
    private final View.OnClickListener listener18;
    private final View.OnClickListener listener9;
    private final View.OnClickListener listener7;
    private final View.OnClickListener listener10;
    private final View.OnClickListener listener4;
    private final View.OnClickListener listener16;
    private final View.OnClickListener listener19;
    private final View.OnClickListener listener17;
    private final View.OnClickListener listener5;
    private final View.OnClickListener listener20;
    /**
     * Held in a field so the constructor can clear its binding tag; the root is cast from slot 0
     * of the bindings array.
     */
    private final RelativeLayout rootLayout;
    /**
     * The eleven separators are plain Views whose only bound property is a background color chosen
     * in executeBindings.
     */
    private final View separator1;
    private final View separator10;
    private final View separator11;
    private final View separator2;
    private final View separator3;
    private final View separator4;
    private final View separator5;
    private final View separator6;
    private final View separator7;
    private final View separator8;
    private final View separator9;
    /**
     * Starts at -1 (all bits set) so hasPendingBindings reports true even before the constructor
     * reaches invalidateAll; bit 0x1 means the view model changed, bit 0x2 means a full rebind,
     * and higher bits are set only inside executeBindings on its local copy.
     */
    private long mDirtyFlags = -1L;

    /**
     * mapBindings fills an array of 36 slots, indices 0 to 35, which the private constructor then
     * casts to concrete view types.
     */
    public DialpadBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 36, sIncludes, sViewsWithIds));
    }

    /**
     * True whenever any dirty bit is set, for example 0x1 right after setViewModel and before the
     * next executeBindings clears it.
     */
    @Override
    public boolean hasPendingBindings() {
        // The lock matches the one used by setViewModel, invalidateAll and executeBindings, so the
        // flag read here is never half-updated.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the flags with 0x2 rather than OR-ing, which also discards the initial -1; 0x2
     * alone is enough because every block in executeBindings runs when bit 0x2 is set.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings instead of running it now, so several invalidations before the
        // next frame collapse into one pass.
        requestRebind();
    }

    /**
     * No observable fields are tracked, so a property change on an observed object never marks
     * this binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Called by the BindingClickListener objects with their own id; each branch reads mViewModel
     * once into a local so the null check and the call use the same reference, and a null view
     * model turns the tap into a no-op.
     */
    @Override
    public final void handleClick(int argId, View view) {
        // Ids outside 1 to 20 match no case and do nothing, and several ids share one action: 2, 3
        // and 4 all dismiss, and 5, 6 and 7 all transfer.
        switch (argId) {
            case 1: {
                // Id 1 comes from the call button's listener.
                final DialerActions actions = mViewModel;
                if (actions != null) {
                    actions.placeCall();
                }
                break;
            }
            case 2: {
                final DialerActions actions = mViewModel;
                if (actions != null) {
                    actions.dismissDialer();
                }
                break;
            }
            case 3: {
                final DialerActions actions = mViewModel;
                if (actions != null) {
                    actions.dismissDialer();
                }
                break;
            }
            case 4: {
                final DialerActions actions = mViewModel;
                if (actions != null) {
                    actions.dismissDialer();
                }
                break;
            }
            case 5: {
                final DialerActions actions = mViewModel;
                if (actions != null) {
                    actions.transferCall();
                }
                break;
            }
            case 6: {
                final DialerActions actions = mViewModel;
                if (actions != null) {
                    actions.transferCall();
                }
                break;
            }
            case 7: {
                final DialerActions actions = mViewModel;
                if (actions != null) {
                    actions.transferCall();
                }
                break;
            }
            // Id 8 is attached to avatarImage, so a tap on that image deletes a character.
            case 8: {
                final DialerActions actions = mViewModel;
                if (actions != null) {
                    actions.backspace();
                }
                break;
            }
            // Ids 9 to 17 append the digits 1 to 9 in order; for example keyRow4 gets listener12,
            // and id 12 appends '4'.
            case 9: {
                final DialerActions actions = mViewModel;
                if (actions != null) {
                    actions.appendChar('1');
                }
                break;
            }
            case 10: {
                final DialerActions actions = mViewModel;
                if (actions != null) {
                    actions.appendChar('2');
                }
                break;
            }
            case 11: {
                final DialerActions actions = mViewModel;
                if (actions != null) {
                    actions.appendChar('3');
                }
                break;
            }
            case 12: {
                final DialerActions actions = mViewModel;
                if (actions != null) {
                    actions.appendChar('4');
                }
                break;
            }
            case 13: {
                final DialerActions actions = mViewModel;
                if (actions != null) {
                    actions.appendChar('5');
                }
                break;
            }
            case 14: {
                final DialerActions actions = mViewModel;
                if (actions != null) {
                    actions.appendChar('6');
                }
                break;
            }
            case 15: {
                final DialerActions actions = mViewModel;
                if (actions != null) {
                    actions.appendChar('7');
                }
                break;
            }
            case 16: {
                final DialerActions actions = mViewModel;
                if (actions != null) {
                    actions.appendChar('8');
                }
                break;
            }
            case 17: {
                final DialerActions actions = mViewModel;
                if (actions != null) {
                    actions.appendChar('9');
                }
                break;
            }
            // Id 18 is attached to keyRow12, so that row types the star key.
            case 18: {
                final DialerActions actions = mViewModel;
                if (actions != null) {
                    actions.appendChar('*');
                }
                break;
            }
            // Id 19 is attached to keyRow1, so the first key row types '0', not '1'.
            case 19: {
                final DialerActions actions = mViewModel;
                if (actions != null) {
                    actions.appendChar('0');
                }
                break;
            }
            // Id 20 is attached to keyRow11, which types '#'.
            case 20: {
                final DialerActions actions = mViewModel;
                if (actions != null) {
                    actions.appendChar('#');
                }
                break;
            }
        }
    }

    /**
     * Sets the field before marking the flags, so a rebind started by requestRebind already sees
     * the new view model.
     */
    @Override
    public void setViewModel(DialerActions viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // OR-ing keeps any pending 0x2, so a full rebind requested earlier is not lost when
            // the view model is replaced.
            mDirtyFlags |= 0x1L;
        }
        // Lets observers of this binding know that the view model property changed.
        notifyPropertyChanged(15);
        // A rebind is needed because footer visibility depends on the view model's
        // isCallingAllowed.
        super.requestRebind();
    }

    /**
     * Runs one binding pass: copies and clears the dirty bits, works only from the local copy,
     * then updates views in two groups, a full-rebind group under bit 0x2 and a visibility group
     * under mask 0x3.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a change that arrives while this pass runs
        // sets fresh bits and triggers another pass instead of being wiped out.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once so every step in this pass sees the same view model even if setViewModel runs
        // on another thread meanwhile.
        final DialerActions viewModel = this.mViewModel;
        // Records which theme variant (dark or light background) each view resolves to
        if ((dirtyFlags & 0x2L) != 0) {
                 dirtyFlags |= UiUtils.isDarkColor(getColorFromResource(this.backButton, com.evrizo.mobile.android.R.color.dialpad_background)) ? 0x8L : 0x4L;
        }
        if ((dirtyFlags & 0x2L) != 0) {
                 dirtyFlags |= UiUtils.isDarkColor(getColorFromResource(separator11, com.evrizo.mobile.android.R.color.dialpad_background)) ? 0x20000000L : 0x10000000L;
        }
        if ((dirtyFlags & 0x2L) != 0) {
                 dirtyFlags |= UiUtils.isDarkColor(getColorFromResource(separator8, com.evrizo.mobile.android.R.color.dialpad_background)) ? 0x2000L : 0x1000L;
        }
        if ((dirtyFlags & 0x2L) != 0) {
                 dirtyFlags |= UiUtils.isDarkColor(getColorFromResource(separator3, com.evrizo.mobile.android.R.color.dialpad_background)) ? 0x20L : 0x10L;
        }
        if ((dirtyFlags & 0x2L) != 0) {
                 dirtyFlags |= UiUtils.isDarkColor(getColorFromResource(separator9, com.evrizo.mobile.android.R.color.dialpad_background)) ? 0x20000L : 0x10000L;
        }
        if ((dirtyFlags & 0x2L) != 0) {
                 dirtyFlags |= UiUtils.isDarkColor(getColorFromResource(separator2, com.evrizo.mobile.android.R.color.dialpad_background)) ? 0x200000L : 0x100000L;
        }
        if ((dirtyFlags & 0x2L) != 0) {
                 dirtyFlags |= UiUtils.isDarkColor(getColorFromResource(this.avatarImage, com.evrizo.mobile.android.R.color.dialpad_background)) ? 0x800000L : 0x400000L;
        }
        if ((dirtyFlags & 0x2L) != 0) {
                 dirtyFlags |= UiUtils.isDarkColor(getColorFromResource(separator1, com.evrizo.mobile.android.R.color.dialpad_background)) ? 0x800L : 0x400L;
        }
        if ((dirtyFlags & 0x2L) != 0) {
                 dirtyFlags |= UiUtils.isDarkColor(getColorFromResource(separator10, com.evrizo.mobile.android.R.color.dialpad_background)) ? 0x80L : 0x40L;
        }
        if ((dirtyFlags & 0x2L) != 0) {
                 dirtyFlags |= UiUtils.isDarkColor(getColorFromResource(separator5, com.evrizo.mobile.android.R.color.dialpad_background)) ? 0x8000000L : 0x4000000L;
        }
        if ((dirtyFlags & 0x2L) != 0) {
                 dirtyFlags |= UiUtils.isDarkColor(getColorFromResource(separator6, com.evrizo.mobile.android.R.color.dialpad_background)) ? 0x80000L : 0x40000L;
        }
        if ((dirtyFlags & 0x2L) != 0) {
                 dirtyFlags |= UiUtils.isDarkColor(getColorFromResource(this.deleteButton, com.evrizo.mobile.android.R.color.dialpad_background)) ? 0x80000000L : 0x40000000L;
        }
        if ((dirtyFlags & 0x2L) != 0) {
                 dirtyFlags |= UiUtils.isDarkColor(getColorFromResource(separator4, com.evrizo.mobile.android.R.color.dialpad_background)) ? 0x8000L : 0x4000L;
        }
        if ((dirtyFlags & 0x2L) != 0) {
                 dirtyFlags |= UiUtils.isDarkColor(getColorFromResource(separator7, com.evrizo.mobile.android.R.color.dialpad_background)) ? 0x2000000L : 0x1000000L;
        }
        // Zero equals View.VISIBLE, which is the value used whenever calling is allowed.
        int calling_visibility = 0;
        // Mask 0x3 means this runs after setViewModel (0x1) or a full rebind (0x2); with neither
        // bit set the footer keeps its current visibility.
        if ((dirtyFlags & 0x3L) != 0) {
            // A null view model counts as calling not allowed, so before a view model is set the
            // footer is hidden.
            final boolean callingAllowed = viewModel != null ? viewModel.isCallingAllowed() : false;
            dirtyFlags |= callingAllowed ? 0x200L : 0x100L;
            if (!callingAllowed) {
                // The hidden footer takes no space. The default of 0 is View.VISIBLE.
                calling_visibility = View.GONE;
            }
        }
        // Only a full rebind reattaches listeners and drawables; setViewModel alone does not reach
        // this block, because the listeners read mViewModel at click time anyway.
        if ((dirtyFlags & 0x2L) != 0) {
                // Tapping callButton reaches handleClick with id 1, which places a call.
                this.callButton.setOnClickListener(listener1);
                this.avatarImage.setOnClickListener(listener8);
                // Each themed image is loaded through AppCompatResources with the view's own
                // context, so the drawable is resolved against that view's theme.
                final Context avatarContext = this.avatarImage.getContext();
                int drawable = 0;
                // The _w drawable is picked when UiUtils.isDarkColor reports dialpad_background as
                // dark, otherwise the _b drawable; the same test repeats for deleteButton,
                // backButton and each separator.
                if (UiUtils.isDarkColor(getColorFromResource(this.avatarImage, com.evrizo.mobile.android.R.color.dialpad_background))) {
                    drawable = com.evrizo.mobile.android.R.drawable.voip_dialer_keypad_back_w;
                }
                else {
                    drawable = com.evrizo.mobile.android.R.drawable.voip_dialer_keypad_back_b;
                }
                final Drawable avatarDrawable = AppCompatResources.getDrawable(avatarContext, drawable);
                ImageViewBindingAdapter.setImageDrawable(this.avatarImage, avatarDrawable);
                // Listener numbers do not follow row order: keyRow1 gets id 19 ('0'), keyRow2 to
                // keyRow10 get ids 9 to 17 ('1' to '9'), keyRow11 gets 20 ('#') and keyRow12 gets
                // 18 ('*').
                keyRow1.setOnClickListener(listener19);
                keyRow2.setOnClickListener(listener9);
                keyRow3.setOnClickListener(listener10);
                keyRow4.setOnClickListener(listener11);
                keyRow5.setOnClickListener(listener12);
                keyRow6.setOnClickListener(listener13);
                keyRow7.setOnClickListener(listener14);
                keyRow8.setOnClickListener(listener15);
                keyRow9.setOnClickListener(listener16);
                keyRow10.setOnClickListener(listener17);
                keyRow11.setOnClickListener(listener20);
                keyRow12.setOnClickListener(listener18);
                // deleteButton gets a hide-style drawable as its background and listener 3, which
                // dismisses the dialer rather than deleting a character.
                final Context deleteButtonContext = this.deleteButton.getContext();
                int deleteIconRes = 0;
                if (UiUtils.isDarkColor(getColorFromResource(this.deleteButton, com.evrizo.mobile.android.R.color.dialpad_background))) {
                    deleteIconRes = com.evrizo.mobile.android.R.drawable.voip_dialler_hide_w;
                }
                else {
                    deleteIconRes = com.evrizo.mobile.android.R.drawable.voip_dialler_hide_b;
                }
                final Drawable deleteBackground = AppCompatResources.getDrawable(deleteButtonContext, deleteIconRes);
                ViewBindingAdapter.setBackground(this.deleteButton, deleteBackground);
                this.deleteButton.setOnClickListener(listener3);
                // contactLabel (id 4) and optionsLayout (id 2) both dismiss the dialer.
                contactLabel.setOnClickListener(listener4);
                optionsLayout.setOnClickListener(listener2);
                // Each separator's background becomes a solid color drawable: line_separator_w
                // over a dark dialpad_background, line_separator_b over a light one.
                ViewBindingAdapter.setBackground(separator1, Converters.convertColorToDrawable(UiUtils.isDarkColor(getColorFromResource(separator1, com.evrizo.mobile.android.R.color.dialpad_background)) ? getColorFromResource(separator1, com.evrizo.mobile.android.R.color.line_separator_w) : getColorFromResource(separator1, com.evrizo.mobile.android.R.color.line_separator_b)));
                ViewBindingAdapter.setBackground(separator2, Converters.convertColorToDrawable(UiUtils.isDarkColor(getColorFromResource(separator2, com.evrizo.mobile.android.R.color.dialpad_background)) ? getColorFromResource(separator2, com.evrizo.mobile.android.R.color.line_separator_w) : getColorFromResource(separator2, com.evrizo.mobile.android.R.color.line_separator_b)));
                ViewBindingAdapter.setBackground(separator3, Converters.convertColorToDrawable(UiUtils.isDarkColor(getColorFromResource(separator3, com.evrizo.mobile.android.R.color.dialpad_background)) ? getColorFromResource(separator3, com.evrizo.mobile.android.R.color.line_separator_w) : getColorFromResource(separator3, com.evrizo.mobile.android.R.color.line_separator_b)));
                ViewBindingAdapter.setBackground(separator4, Converters.convertColorToDrawable(UiUtils.isDarkColor(getColorFromResource(separator4, com.evrizo.mobile.android.R.color.dialpad_background)) ? getColorFromResource(separator4, com.evrizo.mobile.android.R.color.line_separator_w) : getColorFromResource(separator4, com.evrizo.mobile.android.R.color.line_separator_b)));
                ViewBindingAdapter.setBackground(separator5, Converters.convertColorToDrawable(UiUtils.isDarkColor(getColorFromResource(separator5, com.evrizo.mobile.android.R.color.dialpad_background)) ? getColorFromResource(separator5, com.evrizo.mobile.android.R.color.line_separator_w) : getColorFromResource(separator5, com.evrizo.mobile.android.R.color.line_separator_b)));
                ViewBindingAdapter.setBackground(separator6, Converters.convertColorToDrawable(UiUtils.isDarkColor(getColorFromResource(separator6, com.evrizo.mobile.android.R.color.dialpad_background)) ? getColorFromResource(separator6, com.evrizo.mobile.android.R.color.line_separator_w) : getColorFromResource(separator6, com.evrizo.mobile.android.R.color.line_separator_b)));
                ViewBindingAdapter.setBackground(separator7, Converters.convertColorToDrawable(UiUtils.isDarkColor(getColorFromResource(separator7, com.evrizo.mobile.android.R.color.dialpad_background)) ? getColorFromResource(separator7, com.evrizo.mobile.android.R.color.line_separator_w) : getColorFromResource(separator7, com.evrizo.mobile.android.R.color.line_separator_b)));
                ViewBindingAdapter.setBackground(separator8, Converters.convertColorToDrawable(UiUtils.isDarkColor(getColorFromResource(separator8, com.evrizo.mobile.android.R.color.dialpad_background)) ? getColorFromResource(separator8, com.evrizo.mobile.android.R.color.line_separator_w) : getColorFromResource(separator8, com.evrizo.mobile.android.R.color.line_separator_b)));
                ViewBindingAdapter.setBackground(separator9, Converters.convertColorToDrawable(UiUtils.isDarkColor(getColorFromResource(separator9, com.evrizo.mobile.android.R.color.dialpad_background)) ? getColorFromResource(separator9, com.evrizo.mobile.android.R.color.line_separator_w) : getColorFromResource(separator9, com.evrizo.mobile.android.R.color.line_separator_b)));
                ViewBindingAdapter.setBackground(separator10, Converters.convertColorToDrawable(UiUtils.isDarkColor(getColorFromResource(separator10, com.evrizo.mobile.android.R.color.dialpad_background)) ? getColorFromResource(separator10, com.evrizo.mobile.android.R.color.line_separator_w) : getColorFromResource(separator10, com.evrizo.mobile.android.R.color.line_separator_b)));
                ViewBindingAdapter.setBackground(separator11, Converters.convertColorToDrawable(UiUtils.isDarkColor(getColorFromResource(separator11, com.evrizo.mobile.android.R.color.dialpad_background)) ? getColorFromResource(separator11, com.evrizo.mobile.android.R.color.line_separator_w) : getColorFromResource(separator11, com.evrizo.mobile.android.R.color.line_separator_b)));
                // backButton gets a transfer-style drawable as its background and listener 6,
                // which transfers the call.
                final Context backButtonContext = this.backButton.getContext();
                int transferIconRes = 0;
                if (UiUtils.isDarkColor(getColorFromResource(this.backButton, com.evrizo.mobile.android.R.color.dialpad_background))) {
                    transferIconRes = com.evrizo.mobile.android.R.drawable.voip_dialler_transfer_w;
                }
                else {
                    transferIconRes = com.evrizo.mobile.android.R.drawable.voip_dialler_transfer_b;
                }
                final Drawable transferBackground = AppCompatResources.getDrawable(backButtonContext, transferIconRes);
                ViewBindingAdapter.setBackground(this.backButton, transferBackground);
                this.backButton.setOnClickListener(listener6);
                // footerLayout (id 5) and statusText (id 7) also transfer the call, so every view
                // wired to ids 5 to 7 does the same thing.
                footerLayout.setOnClickListener(listener5);
                statusText.setOnClickListener(listener7);
        }
        // Applies the visibility computed above under the same 0x3 mask, so the value written is
        // always the one just derived, never the default left from a skipped block.
        if ((dirtyFlags & 0x3L) != 0) {
                footerLayout.setVisibility(calling_visibility);
        }
    }

    /**
     * Receives the 36-slot array from mapBindings; the super call casts fixed slots to the shared
     * view fields, and slots 32 to 35 are the views found through sViewsWithIds.
     */
    private DialpadBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (FloatingActionButton) bindings[0x1], (ImageView) bindings[0x8], (RelativeLayout) bindings[0x20], (LinearLayout) bindings[0x1d], (LinearLayout) bindings[0x9], (LinearLayout) bindings[0xb], (LinearLayout) bindings[0xd], (LinearLayout) bindings[0xf], (LinearLayout) bindings[0x11], (LinearLayout) bindings[0x13], (LinearLayout) bindings[0x15], (LinearLayout) bindings[0x17], (LinearLayout) bindings[0x19], (LinearLayout) bindings[0x1f], (LinearLayout) bindings[0x1b], (RelativeLayout) bindings[0x21], (KeyboardlessEditText) bindings[0x22], (TextView) bindings[0x23], (ImageButton) bindings[0x3], (TextView) bindings[0x4], (LinearLayout) bindings[0x2], (ImageButton) bindings[0x6], (LinearLayout) bindings[0x5], (TextView) bindings[0x7]);
        // Clearing each bound view's tag removes the marker mapBindings used to find it, so the
        // tag is free for other use.
        this.callButton.setTag(null);
        this.avatarImage.setTag(null);
        keyRow1.setTag(null);
        keyRow2.setTag(null);
        keyRow3.setTag(null);
        keyRow4.setTag(null);
        keyRow5.setTag(null);
        keyRow6.setTag(null);
        keyRow7.setTag(null);
        keyRow8.setTag(null);
        keyRow9.setTag(null);
        keyRow10.setTag(null);
        keyRow11.setTag(null);
        keyRow12.setTag(null);
        this.deleteButton.setTag(null);
        contactLabel.setTag(null);
        optionsLayout.setTag(null);
        // Slot 0 holds the root layout, cast here to a RelativeLayout.
        rootLayout = ((RelativeLayout) bindings[0x0]);
        rootLayout.setTag(null);
        // Separators sit in the even slots 10 to 30, between the key rows in the odd slots 9 to
        // 27.
        separator1 = ((View) bindings[0xa]);
        separator1.setTag(null);
        separator2 = ((View) bindings[0xc]);
        separator2.setTag(null);
        separator3 = ((View) bindings[0xe]);
        separator3.setTag(null);
        separator4 = ((View) bindings[0x10]);
        separator4.setTag(null);
        separator5 = ((View) bindings[0x12]);
        separator5.setTag(null);
        separator6 = ((View) bindings[0x14]);
        separator6.setTag(null);
        separator7 = ((View) bindings[0x16]);
        separator7.setTag(null);
        separator8 = ((View) bindings[0x18]);
        separator8.setTag(null);
        separator9 = ((View) bindings[0x1a]);
        separator9.setTag(null);
        separator10 = ((View) bindings[0x1c]);
        separator10.setTag(null);
        separator11 = ((View) bindings[0x1e]);
        separator11.setTag(null);
        this.backButton.setTag(null);
        footerLayout.setTag(null);
        statusText.setTag(null);
        // Tags the root view with this binding so the binding can later be found from the view.
        setRootTag(root);
        // Each listener is passed this object and its id, so a tap on any wired view ends up in
        // handleClick with that id.
        listener2 = new BindingClickListener(this, 2);
        listener14 = new BindingClickListener(this, 14);
        listener1 = new BindingClickListener(this, 1);
        listener15 = new BindingClickListener(this, 15);
        listener3 = new BindingClickListener(this, 3);
        listener8 = new BindingClickListener(this, 8);
        listener11 = new BindingClickListener(this, 11);
        listener13 = new BindingClickListener(this, 13);
        listener12 = new BindingClickListener(this, 12);
        listener6 = new BindingClickListener(this, 6);
        listener18 = new BindingClickListener(this, 18);
        listener9 = new BindingClickListener(this, 9);
        listener7 = new BindingClickListener(this, 7);
        listener10 = new BindingClickListener(this, 10);
        listener4 = new BindingClickListener(this, 4);
        listener16 = new BindingClickListener(this, 16);
        listener19 = new BindingClickListener(this, 19);
        listener17 = new BindingClickListener(this, 17);
        listener5 = new BindingClickListener(this, 5);
        listener20 = new BindingClickListener(this, 20);
        // Runs last so that all view fields and listeners are assigned before the first pass,
        // which needs bit 0x2 to attach listeners and drawables.
        invalidateAll();
    }

    /**
     * Nothing sets this binding's variables by id; each variable has its own setter.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false signals that no variable id is handled here, so generic id-based setting
        // has no effect and setViewModel must be used.
        return false;
    }
}
