/*
 * Declares the five views and the contact variable of a contact search row. A subclass implements
 * setContact and fills the views. Inflation loads R.layout.voip_search_row through
 * ViewDataBinding.inflateInternal and casts the result, and the three-argument form uses
 * DataBindingUtil's default component.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;

public abstract class VoipSearchRowBinding extends ViewDataBinding {
    /**
     * Written by the subclass's setContact and read in its binding pass; no getter is declared.
     */
    protected ContactDTO mContact;
    public final TextView mActivityExpiryTimeText;
    public final TextView mContactActivityText;
    public final TextView mPresenceText;
    public final TextView mNoteText;
    public final ImageView mPhotoFrame;

    /**
     * Assigns each view once; the subclass passes them in this parameter order.
     */
    protected VoipSearchRowBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView activityExpiryTimeText, TextView contactActivityText, TextView presenceText, TextView noteText, ImageView photoFrame) {
        super(_bindingComponent, _root, _localFieldCount);
        this.mActivityExpiryTimeText = activityExpiryTimeText;
        this.mContactActivityText = contactActivityText;
        this.mPresenceText = presenceText;
        this.mNoteText = noteText;
        this.mPhotoFrame = photoFrame;
    }
    public abstract void setContact(ContactDTO contact);
    public static VoipSearchRowBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static VoipSearchRowBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (VoipSearchRowBinding) ViewDataBinding.inflateInternal(inflater, R.layout.voip_search_row, root, attachToRoot, bindingComponent);
    }
}
