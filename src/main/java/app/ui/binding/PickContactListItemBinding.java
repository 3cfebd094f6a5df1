/*
 * Abstract data-binding base for one contact row in the picker list. It holds the name text and
 * avatar views plus three variables (a contact, a picker dialog and a view holder) that subclasses
 * set, and inflate builds the row from pick_contact_list_item.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.calllog.ContactViewHolder;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;

import app.diversion.ui.ContactPickerDialog;
import de.hdodenhof.circleimageview.CircleImageView;

public abstract class PickContactListItemBinding
extends ViewDataBinding {
    public final CircleImageView avatarImage;
    protected ContactDTO mContact;
    protected ContactPickerDialog mContactDetail;
    protected ContactViewHolder mViewModel;
    public final TextView nameText;

    /**
     * The TextView comes before the avatar in the parameters; both go to final fields.
     */
    protected PickContactListItemBinding(Object bindingComponent, View view, int localFieldCount, TextView textView, CircleImageView circleImageView) {
        super(bindingComponent, view, localFieldCount);
        this.nameText = textView;
        this.avatarImage = circleImageView;
    }

    @NonNull
    public static PickContactListItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Uses DataBindingUtil's default component, so callers need not supply one.
        return PickContactListItemBinding.inflate(layoutInflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static PickContactListItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent, @Nullable Object component) {
        // inflateInternal returns a ViewDataBinding; the cast requires that the binding mapped to
        // this layout is a subclass of this type.
        return (PickContactListItemBinding)ViewDataBinding.inflateInternal(layoutInflater, R.layout.pick_contact_list_item, viewGroup, attachToParent, component);
    }

    /**
     * Null until a value is assigned to mContact.
     */
    public ContactDTO getContact() {
        return this.mContact;
    }

    public abstract void setContact(ContactDTO contact);

    public abstract void setContactDetail(ContactPickerDialog contactDetail);

    public abstract void setViewModel(ContactViewHolder viewModel);
}
