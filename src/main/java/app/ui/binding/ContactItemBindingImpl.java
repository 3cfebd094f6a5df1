/*
 * Binds one contact list row to a ContactDTO and a ContactViewHolder. Each setter stores its
 * value, sets a bit in a dirty mask guarded by synchronizing on the binding, and requests a
 * rebind; executeBindings later copies the values into the views. The bits are 0x1 for the
 * contact, 0x4 for the presence holder and 0x8 for a full rebind. Contact values feed the two
 * upper text views. Presence values feed the note visibility, the avatar image and the last-seen
 * text, and a tap on the root layout goes through handleClick to the presence holder.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.PresenceDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;

import adapters.ImageBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.BindingClickListener;
import contacts.ContactViewHolder;
import de.hdodenhof.circleimageview.CircleImageView;

public class ContactItemBindingImpl extends ContactListItemBinding implements BindingClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but no binding expression get fixed slots after the tagged ones: the
     * photo frame in slot 5 and the image view in slot 6, which is why mapBindings fills an array
     * of 7.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.photoFrame, 5);
        sViewsWithIds.put(com.belrazo.sdk.R.id.imageView4, 6);
    }
    /**
     * Starts with every bit set, so the binding counts as pending from construction; the
     * constructor's invalidateAll then narrows the mask to 0x8.
     */
    private long mDirtyFlags = -1L;
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // listeners
    private final android.view.View.OnClickListener clickListener;

    public ContactItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the inflated tree and returns the 7-slot array that the private
        // constructor casts, with the root layout in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ContactItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[1]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[5]
            );
        this.nameText.setTag(null);
        this.detailText.setTag(null);
        this.avatarImage.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.lastSeenText.setTag(null);
        setRootTag(root);
        // listeners
        this.clickListener = new BindingClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs the mask. A full pass still refreshes every view,
                // because 0x8 falls inside both masks executeBindings tests (0x9 and 0xc) and is
                // the listener bit itself.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void setContact(ContactDTO Contact) {
        this.contact = Contact;
        synchronized(this) {
            // Bit 0x1 limits the next pass to the contact-driven text views;
            // notifyPropertyChanged(13) tells this binding's observers, and requestRebind
            // schedules the pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    @Override
    public void setPresence(ContactViewHolder Presence) {
        this.presence = Presence;
        synchronized(this) {
            // Bit 0x4 limits the next pass to the presence-driven views: note visibility, avatar
            // image and last-seen text.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }
    @Override
    public void setVcard(VcardDTO Vcard) {
        this.vcard = Vcard;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The mask is copied and cleared under the lock, so a setter that runs during binding sets
        // fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        ContactDTO contact = this.contact;
        ContactViewHolder presence = this.presence;
        String presenceActivityName = null;
        Drawable presencePresenceIcon = null;
        String contactDisplayName;
        String contactPresenceNote;

        // 0x9 means the contact changed or a full rebind is due. After only setPresence the mask
        // is 0x4, and 0x4 & 0x9 is 0, so this block is skipped and both contact text views keep
        // their text.
        if ((dirtyFlags & 0x9L) != 0) {
            PresenceDTO contactPresence;
            if (contact != null) {
                // read contact.presence
                contactPresence = contact.getPresence();
                // read contact.displayName
                contactDisplayName = contact.getDisplayName();
            } else {
                // A null contact, or a contact with no presence, gives null for both texts instead
                // of failing.
                contactDisplayName = null;
                contactPresence = null;
            }
            // read contact.presence.note
            contactPresenceNote = contactPresence != null ? contactPresence.getNote() : null;
        } else {
            contactDisplayName = null;
            contactPresenceNote = null;
        }
        // 0xc is the presence bit plus the full-rebind bit. After invalidateAll, 0x8 & 0xc is
        // nonzero, so presence values are read even if no holder was ever set.
        long presenceDirty = dirtyFlags & 0xcL;
        int presenceHasPresenceNoteVisibility = 0;
        int presenceHasPresenceStateVisibility = 0;
        String presenceActivityNamePresenceEndsText;
        if (presenceDirty != 0) {
            String presencePresenceEndsText;
            boolean presenceHasPresenceNote;
            boolean presenceHasPresenceState;
            if (presence != null) {
                // read presence.presenceIcon
                presencePresenceIcon = presence.getPresenceIcon();
                // read presence.presenceEndsText
                presencePresenceEndsText = presence.getPresenceEndsText();
                // read presence.hasPresenceNote
                presenceHasPresenceNote = presence.hasPresenceNote();
                // read presence.hasPresenceState
                presenceHasPresenceState = presence.hasPresenceState();
                // read presence.activityName
                presenceActivityName = presence.getActivityName();
            } else {
                // With no holder both flags are false, so the note and last-seen views become
                // INVISIBLE and the avatar gets a null drawable.
                presencePresenceIcon = null;
                presencePresenceEndsText = null;
                presenceHasPresenceNote = false;
                presenceHasPresenceState = false;
            }
            if (presenceDirty != 0) {
                // Bits 128/64 and 32/16 record which branch each flag took during this pass.
                dirtyFlags |= presenceHasPresenceNote ? 128L : 64L;
            }
            if ((dirtyFlags & 0xcL) != 0) {
                dirtyFlags |= presenceHasPresenceState ? 32L : 16L;
            }
            // read presence.hasPresenceNote ? View.VISIBLE : View.INVISIBLE
            presenceHasPresenceNoteVisibility = presenceHasPresenceNote ? android.view.View.VISIBLE : android.view.View.INVISIBLE;
            // read presence.hasPresenceState ? View.VISIBLE : View.INVISIBLE
            presenceHasPresenceStateVisibility = presenceHasPresenceState ? android.view.View.VISIBLE : android.view.View.INVISIBLE;
            // read presence.activityName + presence.presenceEndsText
            presenceActivityNamePresenceEndsText = presenceActivityName + presencePresenceEndsText;
        } else {
            presenceActivityNamePresenceEndsText = null;
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // nameText is given the presence note and detailText the display name; both get null
            // when the contact is missing.
            TextViewBindingAdapter.setText(this.nameText, contactPresenceNote);
            TextViewBindingAdapter.setText(this.detailText, contactDisplayName);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // INVISIBLE rather than GONE, so hidden views keep their space in the constraint
            // layout.
            this.nameText.setVisibility(presenceHasPresenceNoteVisibility);
            ImageBindingAdapter.setImage(this.avatarImage, presencePresenceIcon);
            TextViewBindingAdapter.setText(this.lastSeenText, presenceActivityNamePresenceEndsText);
            this.lastSeenText.setVisibility(presenceHasPresenceStateVisibility);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Attached only on full rebinds, because the listener object is final and never
            // changes.
            this.rootLayout.setOnClickListener(this.clickListener);
        }
    }
    // callbacks
    @Override
    public final void handleClick(int sourceId , android.view.View callbackArg_0) {
        // presence
        ContactViewHolder presence = this.presence;
        // presence != null
        boolean presenceJavaLangObjectNull = (presence) != (null);
        // A tap before any presence holder is set does nothing.
        if (presenceJavaLangObjectNull) {
            presence.openContact();
        }
    }

    /**
     * Nothing sets this binding's variables by id; each variable has its own setter.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
