/*
 * Declares the row binding for the contacts list. It holds the six views of layout
 * contacts_list_item_rx2 as final fields and leaves the setters for contact, vcard and presence
 * abstract, for a concrete subclass to implement. The static inflate methods go through
 * ViewDataBinding.inflateInternal and cast the binding it returns to this type. getContact and
 * getVcard return whatever the subclass setters stored.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;

import contacts.ContactViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class ContactListItemBinding extends ViewDataBinding {
    @NonNull
    public final CircleImageView avatarImage;
    @NonNull
    public final TextView detailText;
    @NonNull
    public final TextView lastSeenText;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final ImageView statusIcon;
    @NonNull
    public final CircleImageView secondaryAvatar;
    protected VcardDTO vcard;

    /**
     * Views are assigned by position, not by parameter name: the second view becomes nameText, the
     * third avatarImage and the fifth lastSeenText.
     */
    protected ContactListItemBinding(Object bindingComponent, View root, int localFieldCount, TextView detailText, TextView mEmail, CircleImageView mIvAvatar, ImageView mIvOnlineStatus, TextView mPersonalStatus, CircleImageView mSecondaryAvatar) {
        super(bindingComponent, root, localFieldCount);
        this.detailText = detailText;
        this.nameText = mEmail;
        this.avatarImage = mIvAvatar;
        this.statusIcon = mIvOnlineStatus;
        this.lastSeenText = mPersonalStatus;
        this.secondaryAvatar = mSecondaryAvatar;
    }

    /**
     * Written only through the subclass setters; as fields they default to null.
     */
    protected ContactDTO contact;
    protected ContactViewHolder presence;

    public abstract void setPresence(@Nullable ContactViewHolder presence);

    public abstract void setContact(@Nullable ContactDTO contact);

    public ContactDTO getContact() {
        return contact;
    }

    public abstract void setVcard(@Nullable VcardDTO vcard);

    public VcardDTO getVcard() {
        return this.vcard;
    }

    @NonNull
    public static ContactListItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument form with DataBindingUtil's default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This version is deprecated.
     */
    @NonNull
    @Deprecated
    public static ContactListItemBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup root, boolean attachToRoot,
                                                 Object bindingComponent) {
        // The cast assumes the binding returned for contacts_list_item_rx2 is a
        // ContactListItemBinding; any other binding type throws ClassCastException.
        return (ContactListItemBinding) ViewDataBinding.inflateInternal(inflater,
                R.layout.contacts_list_item_rx2, root, attachToRoot, bindingComponent);
    }
}
