/*
 * Binds a contact search row: the contact's first and last name are joined into one text view, and
 * a RelativeLayout is shown only when the contact has presence data. setContact stores the
 * contact, sets bit 0x1 and schedules a rebind. executeBindings snapshots and clears the bits
 * under the lock. When the contact bit or the initial bit 0x2 is set, it recomputes the text and
 * the visibility together. The photo, activity, expiry and note views found by id are not updated
 * here.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.PresenceDTO;

public class VoipSearchRowBindingImpl extends VoipSearchRowBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 3 to 6 of the seven come from ids. Slot 0 is the root LinearLayout, slot 1 the
        // name text view and slot 2 the RelativeLayout that presence shows or hides.
        sViewsWithIds.put(R.id.photoFrame, 3);
        sViewsWithIds.put(R.id.contactActivity, 4);
        sViewsWithIds.put(R.id.activityExpiryTimeText, 5);
        sViewsWithIds.put(R.id.noteTextField, 6);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.RelativeLayout mboundView2;

    public VoipSearchRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private VoipSearchRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[3]
            );
        this.mPresenceText.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.RelativeLayout) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Sets bit 0x2 so that the first pass fills the name and the visibility even if setContact
        // is never called. With no contact, the text is a single space and the RelativeLayout is
        // GONE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * True while a bit from setContact or the initial pass is still set.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses property id 13, the same id that ContactPhotoBindingImpl.setContact notifies for its
     * contact.
     */
    @Override
    public void setContact(ContactDTO Contact) {
        this.mContact = Contact;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    /**
     * No observed fields exist, since zero is passed to the base constructor, so this never asks
     * for a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        java.lang.String contactFirstname = null;
        int contactPresenceJavaLangObjectNullViewVISIBLEViewGONE = 0;
        PresenceDTO contactPresence = null;
        java.lang.String contactFirstnameEmpty = null;
        java.lang.String contactFirstnameContactLastnameContactFirstname = null;
        java.lang.String contactLastname = null;
        boolean contactPresenceJavaLangObjectNull = false;

        // Snapshot and reset under the lock, so a contact set during the pass is picked up by the
        // next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ContactDTO contact = mContact;
        // 0x3 means the contact changed (0x1) or this is the initial pass (0x2). There is only one
        // variable, so both lead to the same full recompute.
        if ((dirtyFlags & 0x3L) != 0) {

                // A null name part is treated as empty text. Firstname "Ann" with a null
                // lastname shows "Ann ", and a null contact shows " ".
                if (contact != null) {
                    // read contact.firstname
                    contactFirstname = contact.getFirstname();
                    // read contact.presence
                    contactPresence = contact.getPresence();
                    // read contact.lastname
                    contactLastname = contact.getLastname();
                }
                // read contact.firstname + " "
                contactFirstnameEmpty = ((contactFirstname != null ? contactFirstname : "") + (" "));

                // read contact.presence != null
                contactPresenceJavaLangObjectNull = (contactPresence) != (null);

            if((dirtyFlags & 0x3L) != 0) {
                if(contactPresenceJavaLangObjectNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

                // read contact.firstname + " " + contact.lastname
                contactFirstnameContactLastnameContactFirstname = (contactFirstnameEmpty) + (contactLastname != null ? contactLastname : "");

                // read contact.presence != null ? View.VISIBLE : View.GONE
                contactPresenceJavaLangObjectNullViewVISIBLEViewGONE = ((contactPresenceJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // The joined name goes into the view held as mPresenceText. mboundView2 is VISIBLE when
        // presence is non-null and GONE otherwise, and GONE also removes its space from the
        // layout.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mPresenceText, contactFirstnameContactLastnameContactFirstname);
            this.mboundView2.setVisibility(contactPresenceJavaLangObjectNullViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): contact
        flag 1 (0x2L): null
        flag 2 (0x4L): contact.presence != null ? View.VISIBLE : View.GONE
        flag 3 (0x8L): contact.presence != null ? View.VISIBLE : View.GONE
    flag mapping end*/

    /**
     * Nothing sets this binding's variables by id; each variable has its own setter.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
