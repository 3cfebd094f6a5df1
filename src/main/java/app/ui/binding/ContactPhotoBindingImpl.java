/*
 * Binds a contact row: it shows the contact's display name in a text view and, when the row's root
 * layout is tapped, hands the current contact to the picker dialog. Each setter stores its
 * variable, sets a dirty bit and schedules a rebind. executeBindings later reads and clears the
 * bits under the object lock and updates only what changed. Clicks reach handleClick through a
 * BindingClickListener with id 1, which reads the fields at tap time.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import callback.BindingClickListener;
import app.calllog.ContactViewHolder;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;

import app.diversion.ui.ContactPickerDialog;

public class ContactPhotoBindingImpl extends PickContactListItemBinding  implements BindingClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.photoFrame, 2);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mRootLayout;
    // listeners
    private final android.view.View.OnClickListener mCallback1;

    public ContactPhotoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Three slots: 0 is the root ConstraintLayout, 1 the name text view and 2 the photo view,
        // found through the R.id.photoFrame entry in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ContactPhotoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[2]
            );
        this.nameText.setTag(null);
        this.mRootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        mCallback1 = new BindingClickListener(this, 1);
        invalidateAll();
    }

    /**
     * Resets the bits to 0x8 alone, the initial pass. Because the mask 0xc includes 0x8, that pass
     * also writes the name, and it is the only pass that attaches the click listener.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        }
        return false;
    }

    /**
     * Bit 0x4 makes the next pass rewrite the name text; the listener is not attached again.
     */
    @Override
    public void setContact(ContactDTO Contact) {
        this.mContact = Contact;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    /**
     * Bit 0x2 is in no mask that executeBindings tests, so the next pass only clears it, and the
     * new dialog is used from the next tap on.
     */
    @Override
    public void setContactDetail(ContactPickerDialog ContactDetail) {
        this.mContactDetail = ContactDetail;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }
    /**
     * Only stores the value: no dirty bit is set, no rebind is requested and executeBindings does
     * not read it.
     */
    @Override
    public void setViewModel(ContactViewHolder ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        java.lang.String contactDisplayName = null;

        // Snapshot and reset under the lock, so a setter that runs during this pass leaves its bit
        // for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ContactDTO contact = mContact;
        // 0xc means the contact changed (0x4) or this is the initial pass (0x8). A null contact
        // leaves the name null, and the text view is given null.
        if ((dirtyFlags & 0xcL) != 0) {

                if (contact != null) {
                    // read contact.displayName
                    contactDisplayName = contact.getDisplayName();
                }
        }
        if ((dirtyFlags & 0xcL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, contactDisplayName);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            this.mRootLayout.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void handleClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        ContactPickerDialog contactDetail = mContactDetail;
        // Only contactDetail is null-checked. A null contact is passed to onContactSelected as is.
        ContactDTO contact = mContact;

        if (contactDetail != null) {
            contactDetail.onContactSelected(contact);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 1 (0x2L): contactDetail
        flag 2 (0x4L): contact
        flag 3 (0x8L): null
    flag mapping end*/

    /**
     * Nothing sets this binding's variables by id; each variable has its own setter.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
