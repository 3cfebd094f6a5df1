/*
 * Shows the contents of a vCard contact file attached to a binder and lets the user save that
 * contact to the device. onCreate unwraps the file description from the fragment arguments.
 * onViewCreated looks up the views and calls loadContactFile, which runs a ContactFileLoadTask on
 * the thread pool with the resource's path. The task's success callback hands the parsed VCard to
 * showContact, which fills the header, phone, email and address sections and hides the spinner.
 * That VCard is kept so saveContactToDevice can use it later, and onDestroy cancels a task that is
 * still running.
 */
package com.belrazo.binder.ui.page;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.task.ContactFileLoadTask;
import com.belrazo.binder.ui.util.ContactFileUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.ListProperty;
import ezvcard.property.Photo;
import ezvcard.property.SimpleProperty;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import java.util.List;

import org.parceler.Parcels;

/**
 * Also serves as the source of its own action bar configuration and as a click listener that
 * chooses between saving the contact and closing by view id.
 */
public class ContactFileDetailsFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener {
    /**
     * Stays null when the fragment was created without arguments; loadContactFile then returns at
     * once.
     */
    private BinderFile binderFile;
    /**
     * Set only by showContact after a successful parse, so a save request before loading finishes
     * does nothing.
     */
    private VCard vCard;
    private ProgressBar progressBar;
    private MXAvatarImageView avatarView;
    private ImageView bigAvatarView;
    private LinearLayout phonesLayout;
    private LinearLayout emailsLayout;
    private LinearLayout addressLayout;

    private TextView nameView;
    private TextView statusView;
    /**
     * Kept so onDestroy can cancel an unfinished load; it stays null if loadContactFile returned
     * early.
     */
    private ContactFileLoadTask loadTask;

    /**
     * @see MXFragment#onCreate(Bundle)
     * <p>
     * Get the passed binderFile from the arguments.
     * </p>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.getArguments() != null) {
            // The argument under the key BinderFileVO is a Parceler-wrapped BinderFileVO; it is
            // converted to a BinderFile once here and read later by loadContactFile.
            BinderFileVO binderFileVO = Parcels.unwrap(super.getArguments().getParcelable("BinderFileVO"));
            this.binderFile = binderFileVO.toBinderFile();
        }
    }

    /**
     * @see MXFragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     * <p>
     * Inflate view from layout file and save the layout to mRootView.
     * </p>
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRootView = inflater.inflate(R.layout.fragment_contact_file_details, container, false);
        return this.mRootView;
    }

    /**
     * @see MXFragment#onDestroy()
     * <p>
     * Cancel the loadTask when fragment is destroyed.
     * </p>
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
    }

    /**
     * @see MXFragment#onViewCreated(View, Bundle)
     * <p>
     * Initialize the UI.
     * </p>
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up in mRootView, the view inflated in onCreateView, before loading
        // starts, so showContact finds them set; each use there is still null-checked.
        this.progressBar = (ProgressBar) this.mRootView.findViewById(R.id.progress);

        this.avatarView = (MXAvatarImageView) this.mRootView.findViewById(R.id.iv_avatar);
        this.bigAvatarView = (ImageView) this.mRootView.findViewById(R.id.iv_big_avatar);
        this.nameView = (TextView) this.mRootView.findViewById(R.id.tv_name);
        this.statusView = (TextView) this.mRootView.findViewById(R.id.tv_status);

        this.phonesLayout = (LinearLayout) this.mRootView.findViewById(R.id.layout_phones);
        this.emailsLayout = (LinearLayout) this.mRootView.findViewById(R.id.layout_emails);
        this.addressLayout = (LinearLayout) this.mRootView.findViewById(R.id.layout_address);

        // Loading starts on every view creation, so a recreated view starts a new task and
        // loadTask then refers to that new task.
        this.loadContactFile();
    }

    /**
     * Load and parse the contact file in the background
     */
    private void loadContactFile() {
        // A missing file, original resource or path ends the load quietly: no task is created,
        // loadTask stays null and no rows are added.
        if (this.binderFile == null) {
            return;
        }
        BinderResource resource = this.binderFile.getOriginalResource();
        if (resource == null) {
            return;
        }
        String filePath = resource.getPath();
        if (filePath == null) {
            return;
        }
        long fileSize = resource.getContentLength();
        // The first task argument is true when the content length is above 64000: 70000 gives
        // true, while exactly 64000 gives false.
        int maxFileSize = 64000;
        // Only a success callback is supplied; showContact itself returns when the VCard is null
        // or the activity is destroyed.
        this.loadTask = new ContactFileLoadTask(fileSize > maxFileSize, new ContactFileLoadTask.CallBack() {
            @Override
            public void onLoadSuccess(VCard vCard) {
                showContact(vCard);
            }
        });
        // THREAD_POOL_EXECUTOR lets this parse run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);
    }


    /**
     * The action bar gets the Contact Details title, the default back button labelled Back, and a
     * plain right button labelled Save contact.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean withHandler) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Contact_Details);
                actionBarView.showDefaultBackButton(R.string.Back);
                actionBarView.showRightButtonAsNormal(R.string.Save_contact);
            }
        };
    }

    @Override
    public void onClick(View view) {
        // The right text button saves the parsed contact and the left text button closes the
        // adaptive UI; any other id is ignored.
        int i = view.getId();
        if (i == R.id.btn_right_text) {
            this.saveContactToDevice();
        } else if (i == R.id.btn_left_text) {
            this.onClose();
        }
    }

    protected void onClose() {
        // Closes by passing the hosting activity to UIDevice.destroyAdaptiveUI.
        UIDevice.destroyAdaptiveUI(this.getActivity());
    }

    private void showContact(VCard vcard) {
        // A null VCard, or a host activity that is already destroyed, ends the method before any
        // view is touched, so a result that arrives after the screen is gone is dropped.
        if (vcard == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity.isDestroyed()) {
            return;
        }

        this.vCard = vcard;
        String name = "";
        // The displayed name comes only from the formatted name property; the given and family
        // names are used only for the avatar initials.
        SimpleProperty fullName = vcard.getFormattedName();
        if (fullName != null) {
            name = (String) fullName.getValue();
        }
        String firstName = "";
        String lastName = "";
        StructuredName structuredName = vcard.getStructuredName();
        if (structuredName != null) {
            firstName = structuredName.getGiven();
            lastName = structuredName.getFamily();
        }
        List<Photo> photos = vcard.getPhotos();
        Bitmap bitmap = null;
        byte[] imageData = null;
        // Only the first photo is used. decodeByteArray returns null for bytes it cannot decode;
        // the small avatar then still gets the raw bytes, while the big avatar is set to a null
        // bitmap.
        if (photos != null && !photos.isEmpty()) {
            Photo photo = photos.get(0);
            imageData = photo.getData();
            if (imageData != null) {
                bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            }
        }
        // Without photo data, the small avatar falls back to a picture built from the initials
        // alone.
        if (imageData != null) {
            if (this.avatarView != null) {
                this.avatarView.setImageByte(imageData, UserNameUtil.getInitials(firstName, lastName));
            }
            if (this.bigAvatarView != null) {
                this.bigAvatarView.setImageBitmap(bitmap);
            }
        } else {
            if (this.avatarView != null) {
                this.avatarView.setAvatarPicture(null, UserNameUtil.getInitials(firstName, lastName));
            }
        }
        if (this.nameView != null) {
            this.nameView.setText(name);
        }
        ListProperty org = vcard.getOrganization();
        if (org != null) {
            // The organization's first value becomes the status line; any later organization units
            // are not shown.
            List<String> values = org.getValues();
            if (values != null && !values.isEmpty()) {
                if (this.statusView != null) {
                    this.statusView.setText(values.get(0).toString());
                }
            }
        }
        List<Telephone> allPhones = vcard.getTelephoneNumbers();
        if (allPhones != null) {
            for (Telephone phone : allPhones) {
                // A phone with no type parameter is skipped. Only the first type picks the label:
                // a number typed CELL then VOICE is shown as Phone, and one typed only FAX falls
                // to Other.
                if(phone.getTypes() != null && phone.getTypes().size() > 0){
                    String type = getString(R.string.Other);
                    if(phone.getTypes().get(0) == TelephoneType.CELL) {
                        type = getString(R.string.Phone);
                    }else if(phone.getTypes().get(0) == TelephoneType.WORK) {
                        type = getString(R.string.Work_phone);
                    }else if(phone.getTypes().get(0) == TelephoneType.HOME) {
                        type = getString(R.string.Home_);
                    }
                    this.addContactItem(this.phonesLayout, type, phone.getText());
                }
            }

        }
        List<Email> allEmails = vcard.getEmails();
        if (allEmails != null) {
            for (Email email : allEmails) {
                // Emails, unlike phones, are always listed; an email with no type gets the Other
                // label, and only HOME or WORK as the first type changes it.
                String emailTye = getString(R.string.Other);
                if (!email.getTypes().isEmpty()) {
                    if(email.getTypes().get(0) == EmailType.HOME) {
                        emailTye = getString(R.string.Home_);
                    }else if(email.getTypes().get(0) == EmailType.WORK) {
                        emailTye = getString(R.string.Work);
                    }
                }
                this.addContactItem(this.emailsLayout, emailTye, email.getValue());
            }
        }
        List<Address> allAddresses = vcard.getAddresses();
        if (allAddresses != null) {
            for (Address address : allAddresses) {
                String addressType = getString(R.string.Other);
                if (!address.getTypes().isEmpty()) {
                    if(address.getTypes().get(0) == AddressType.HOME) {
                        addressType = getString(R.string.Home_);
                    }else if(address.getTypes().get(0) == AddressType.WORK) {
                        addressType = getString(R.string.Work);
                    }
                }
                // Only the street part of each address is shown; the city, region and postal code
                // are not.
                this.addContactItem(this.addressLayout, addressType, address.getStreetAddress());
            }
        }
        // The spinner is hidden only after every section has been filled.
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one title and value row and appends it to the given section, so each call adds a
     * row after any rows already there.
     */
    private void addContactItem(ViewGroup group, String title, String value) {
        Activity activity = getActivity();
        View contactItem = LayoutInflater.from(activity).inflate(R.layout.layout_contact_item, null, false);
        TextView titleView = (TextView) contactItem.findViewById(R.id.tv_title);
        TextView valueView = (TextView) contactItem.findViewById(R.id.tv_value);
        if (titleView != null) {
            titleView.setText(title);
        }
        if (valueView != null) {
            valueView.setText(value);
        }
        group.addView(contactItem);
    }

    private void saveContactToDevice() {
        // Nothing is saved until showContact has stored a parsed VCard.
        if (this.vCard == null) {
            return;
        }
        Activity activity = getActivity();
        ContactFileUtil.saveContact(activity, this.vCard);
    }
}
