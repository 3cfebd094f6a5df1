/*
 * Binds one contact row of a RecyclerView list and builds its long-press context menu. bind()
 * stores the ContactDTO on the data binding, then loads an avatar bitmap and a vCard on an io
 * thread and delivers them on the main thread into the binding. Contacts of type LOCAL are read
 * through ContactFetcher, and others through ContactInfoManager, keyed by id and a version number.
 * The holder passes itself to the binding through setPresence(this), and its public getters derive
 * presence text, icons and flags from the bound contact. The context menu is built from the
 * contact and whatever vCard has loaded when the user long-presses. All load handles share one
 * CompositeDisposable, which is cleared when a different contact is bound.
 */
package contacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.ContactListItemBinding;
import app.call.ui.UiUtils;
import app.chat.settings.BelrazoHelper;
import app.contacts.ContactApi;

import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.IllegalActivityIdException;
import com.evrizo.mobile.android.MenuConfig;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.VoipCallsController;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

    /**
     * Data binding for a contact row. It stays null when the View-only constructor is used, as it
     * is by the adapter's header, footer and permission holders, so every method that reads
     * presenter needs the binding constructor.
     */
    private ContactListItemBinding presenter;

    /**
     * Collects the handle of every avatar and vCard load started by this holder. Clearing it
     * disposes those loads, so a recycled row does not receive results meant for the contact it
     * showed before.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Leaves presenter null. Such a holder must never reach bind() or the presence getters.
     */
    public ContactViewHolder(View itemView) {
        super(itemView);
    }

    public ContactViewHolder(ContactListItemBinding presenter) {
        super(presenter.getRoot());
        this.presenter = presenter;
    }

    /**
     * Checks the flags in a fixed order: cell, work, home, fax. The first one that is set wins, so
     * a number flagged both work and home gets the work label. A number with none of these flags
     * gets the "other" label.
     */
    private String getPhoneTypeTitle(VcardDTO.Description.Tel tel) {
        if (tel.isCell()) {
            return itemView.getResources().getString(R.string.detail_cell_title);
        }
        if (tel.isWork()) {
            return itemView.getResources().getString(R.string.detail_work_title);
        }
        if (tel.isHome()) {
            return itemView.getResources().getString(R.string.detail_home_title);
        }
        if (tel.isFax()) {
            return itemView.getResources().getString(R.string.detail_fax_title);
        }
        return itemView.getResources().getString(R.string.detail_other_title);
    }

    /* Data loading */

    private void loadAvatar() {
        // The remote avatar is used only when the id is non-null, does not contain "internal", and
        // the image version is positive. The version goes to getAvatar as a string, so image 3
        // becomes "3". A LOCAL contact that fails this check falls through to the phone photo
        // lookup. Any other contact gets the placeholder.
        if (presenter.getContact().getId() != null && !presenter.getContact().getId().contains("internal")
                && presenter.getContact().getImage() > 0) {
            ContactInfoManager.getInstance(itemView.getContext()).getAvatar(presenter.getContact().getId(),
                    presenter.getContact().getImage() + "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Bitmap>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The handle goes into subscriptions, which bind() calls clear() on before
                            // loading a different contact.
                            subscriptions.add(d);
                            // The placeholder is set here and is replaced only if onNext() delivers a
                            // bitmap.
                            presenter.secondaryAvatar.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(),
                                    R.drawable.ic_avatar_contacts));
                        }

                        @Override
                        public void onNext(Bitmap avatar) {
                            presenter.secondaryAvatar.setImageBitmap(avatar);
                        }

                        // If the load fails, the placeholder set in onSubscribe stays in place.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else if ("LOCAL".equalsIgnoreCase(presenter.getContact().getType())) {
            // A local contact's photo is found by its preferred number rather than by id.
            new ContactFetcher()
                    .loadPhoto(itemView.getContext(), presenter.getContact().getPreferredNumber())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bitmap>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            subscriptions.add(d);
                            presenter.secondaryAvatar.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(),
                                    R.drawable.ic_avatar_contacts));
                        }

                        @Override
                        public void onNext(Bitmap bitmap) {
                            presenter.secondaryAvatar.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Puts the placeholder back, because a bitmap from an earlier local
                            // load may already be showing.
                            presenter.secondaryAvatar.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(),
                                    R.drawable.ic_avatar_contacts));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // Sets the placeholder at once. This replaces any bitmap left from the contact this
            // recycled view showed before.
            presenter.secondaryAvatar.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(),
                    R.drawable.ic_avatar_contacts));
        }
    }

    // Load vCard of the bound contact
    private void loadVcard() {
        // A contact with a null id starts no load. It keeps whatever vCard the binding already
        // holds; bind() resets that to null when the contact changes.
        if (presenter.getContact().getId() != null) {
            if (!"LOCAL".equalsIgnoreCase(presenter.getContact().getType())) {
                // Remote vCards are keyed by id and by the vCard version converted to a string, in
                // the same way the avatar uses the image version.
                ContactInfoManager.getInstance(itemView.getContext()).getVcard(presenter.getContact().getId(),
                        presenter.getContact().getVcard() + "")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<VcardDTO>() {

                            @Override
                            public void onSubscribe(Disposable d) {
                                subscriptions.add(d);
                            }

                            @Override
                            public void onNext(VcardDTO vcardDTO) {
                                // The context menu reads this vCard when it opens. Options that
                                // depend on phone numbers or emails therefore appear only after
                                // this delivery.
                                presenter.setVcard(vcardDTO);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure the vCard is cleared, so the menu behaves as if the
                                // contact had no numbers and no emails.
                                presenter.setVcard(null);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } else {
                // Local vCards are looked up by the contact's lookup key, not by its id.
                new ContactFetcher()
                        .loadVcard(itemView.getContext(), presenter.getContact().lookup)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<VcardDTO>() {

                            @Override
                            public void onSubscribe(Disposable d) {
                                subscriptions.add(d);
                            }

                            @Override
                            public void onNext(VcardDTO vcardDTO) {
                                presenter.setVcard(vcardDTO);
                            }

                            @Override
                            public void onError(Throwable e) {
                                presenter.setVcard(null);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }
    }

    /**
     * Decides between a full rebind and a partial refresh. For example, with the same id and image
     * version going from 2 to 3, contactDiff is false and imageDiff is true, so only the avatar
     * reloads and the loaded vCard is kept. A null incoming id always counts as a different
     * contact.
     */
    public void bind(final ContactDTO contact) {
        // All three comparisons must run before setContact, because they read the previously bound
        // contact. The version checks use != on numbers, not on contents.
        final boolean contactDiff = presenter.getContact() == null || contact.getId() == null
                || !contact.getId().equals(presenter.getContact().getId());
        final boolean imageDiff = presenter.getContact() == null || contact.getImage() != presenter.getContact().getImage();
        final boolean vcardDiff = presenter.getContact() == null || contact.getVcard() != presenter.getContact().getVcard();

        // This must come before the loads, because loadAvatar() and loadVcard() read the contact
        // from the binding.
        presenter.setContact(contact);

        if (contactDiff) {
            //Binding data
            subscriptions.clear();
            // Passes this holder to the binding as the source of its presence values.
            presenter.setPresence(this);
            // Drops the previous contact's vCard, so a long press during the new load does not
            // offer another person's numbers.
            presenter.setVcard(null);

            // Load additional data from repo
            loadAvatar();
            loadVcard();

            // The menu listener is only registered when the contact changes. An update for the
            // same contact keeps the listener set earlier.
            itemView.setOnCreateContextMenuListener(this);
        } else {
            // do not change cell content in case the same contact comes but with updated presence
            if (imageDiff) {
                loadAvatar();
            }
            if (vcardDiff) {
                loadVcard();
            }
        }
        // Asks the binding to re-evaluate all its expressions. This also happens when only
        // presence or other fields changed and no reload started.
        presenter.invalidateAll();
    }

    /**
     * Returns an empty string unless the activity has an expiration that is non-null, non-empty
     * and not "never". Otherwise it parses the ISO UTC value, formats it as a time or date, and
     * returns it with a leading space, such as " <ends> <time>", so it can be appended to other
     * text.
     */
    public String getPresenceEndsText() {
        String expire = "";
        if (presenter.getContact().getPresence() != null && presenter.getContact().getPresence().getActivity() != null
                && presenter.getContact().getPresence().getActivity().getExpiration() != null
                && presenter.getContact().getPresence().getActivity().getExpiration().length() > 0
                && !presenter.getContact().getPresence().getActivity().getExpiration().equals("never")) {
            expire = AppUtils.formatTimeOrDate(
                    AppUtils.parseIsoUtc(presenter.getContact().getPresence().getActivity().getExpiration()),
                    itemView.getContext().getApplicationContext());
            expire = " " + itemView.getResources().getString(R.string.presence_activity_ends) + " " + expire;
        }
        return expire;
    }

    /**
     * Looks up the activity name by id. An unknown id throws IllegalActivityIdException and gives
     * an empty string. With no presence or no activity, the company name is returned instead.
     */
    public String getActivityName() {
        if (presenter.getContact().getPresence() != null && presenter.getContact().getPresence().getActivity() != null) {
            String activity;
            try {
                activity = UserConfigManager.getInstance().getActivity(
                        presenter.getContact().getPresence().getActivity().getId()).getName();
            } catch (IllegalActivityIdException e) {
                activity = "";
            }
            return activity;
        }
        return presenter.getContact().getCompany();
    }

    /**
     * Returns null for PERSONAL contacts and for contacts without presence state. Being in a call
     * takes precedence over the activity. Otherwise the icon is green when the activity is
     * available and red when it is not, and null when there is no activity.
     */
    public Drawable getPresenceIcon() {
        Drawable presenceImage = null;
        if (!TextUtils.equals("PERSONAL", presenter.getContact().getType()) && hasPresenceState()) {
            if (presenter.getContact().isIncall()) {
                presenceImage = ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_line_state);
            } else if (presenter.getContact().getPresence() != null && presenter.getContact().getPresence().getActivity() != null) {
                if (presenter.getContact().getPresence().getActivity().isAvailable()) {
                    presenceImage = ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_presence_green);
                } else if (!presenter.getContact().getPresence().getActivity().isAvailable()) {
                    presenceImage = ContextCompat.getDrawable(itemView.getContext(),
                            R.drawable.ic_presence_red);
                }
            }
        }
        return presenceImage;
    }

    /**
     * True only when presence exists and its activity access is not "NONE". The equals call
     * requires the activity access to be non-null whenever presence is set.
     */
    public boolean hasPresenceState() {
        if (presenter.getContact().getPresence() != null) {
            boolean hasState = !presenter.getContact().getPresence().getActivityAccess().equals("NONE");
            return hasState;
        }
        return false;
    }

    /**
     * Same rule as hasPresenceState, applied to the note. The note must be non-null whenever
     * presence is set.
     */
    public boolean hasPresenceNote() {
        if (presenter.getContact().getPresence() != null) {
            boolean hasNote = !presenter.getContact().getPresence().getNote().equals("NONE");
            return hasNote;
        }
        return false;
    }

    /**
     * Non-local contacts open the in-app details screen. This requires the item view's context to
     * be a MainFragmentActivity. Local contacts open the system contact viewer, built from the id
     * and lookup key.
     */
    public void openContact() {
        if (!"LOCAL".equalsIgnoreCase(presenter.getContact().getType())) {
            Bitmap contactAvatar = null;
            BitmapDrawable bitmapDrawable = null;
            try {
                // If the displayed drawable is not a BitmapDrawable, the cast throws. The
                // exception is caught and bitmapDrawable stays null.
                bitmapDrawable = (BitmapDrawable) presenter.secondaryAvatar.getDrawable();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The image > 0 check keeps the placeholder from being passed on as the avatar of a
            // contact without a picture.
            if (presenter.getContact().getImage() > 0 && bitmapDrawable != null) {
                contactAvatar = bitmapDrawable.getBitmap();
            }
            ((MainFragmentActivity) itemView.getContext()).showContactDetails(presenter.getContact().getId(),
                    presenter.getContact().getDisplayName(), presenter.getContact(),
                    presenter.getVcard(), contactAvatar);
        } else {
            Intent contactIntent = ContactApi.getInstance().buildViewContactIntent(presenter.getContact().getId(),
                    presenter.getContact().lookup);
            itemView.getContext().startActivity(contactIntent);
        }
    }

    /**
     * Inflates the base menu, then makes items visible according to the contact type, where its
     * numbers come from, and the enabled features. It uses the vCard as loaded at the moment of
     * the long press.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(presenter.getContact().getDisplayName());
        MenuInflater inflater = new MenuInflater(v.getContext());
        inflater.inflate(R.menu.contact_context_menu, menu);

        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i) != null) {
                // Every inflated item must define an action view, because the tags are attached to
                // it. Handlers read the contact and vCard back from these tags.
                menu.getItem(i).getActionView().setTag(R.id.TAG_VIEW_HOLDER, presenter.getContact());
                menu.getItem(i).getActionView().setTag(R.id.TAG_VIEW_HOLDER_2, presenter.getVcard());
            }
        }

        // True unless the type is INHERITED or LOCAL (any case). It controls the "add as" submenu
        // built at the end.
        boolean itemAddEnabled = !TextUtils.equals(presenter.getContact().getType(), "INHERITED")
                && !"LOCAL".equalsIgnoreCase(presenter.getContact().getType());

        // LOCAL contacts, and contacts without a preferred number, take their numbers from the
        // vCard. Zero numbers show nothing, one number shows a single item, and more show one
        // submenu entry per number. A contact with a preferred number shows only the single item,
        // without an intent.
        if ("LOCAL".equalsIgnoreCase(presenter.getContact().getType())
                || TextUtils.isEmpty(presenter.getContact().getPreferredNumber())) {
            if (presenter.getVcard() != null && presenter.getVcard().getDescription().getTels() != null
                    && presenter.getVcard().getDescription().getTels().size() > 0) {
                if (presenter.getVcard().getDescription().getTels().size() > 1) {
                    // More than one telephone. Show specific options for each number.
                    menu.findItem(R.id.context_menu_call_multiple_numbers).setVisible(true);
                    for (VcardDTO.Description.Tel telephone : presenter.getVcard().getDescription().getTels()) {
                        // Builds a title such as "<call> <Work> (12345)".
                        String title = itemView.getResources().getString(R.string.detail_call)
                                + " " + getPhoneTypeTitle(telephone) + " (" + telephone.getNumber() + ")";
                        MenuItem item = menu.findItem(R.id.context_menu_call_multiple_numbers)
                                .getSubMenu().add(1,
                                        R.id.context_menu_call_multiple_numbers, 0, title);
                        Intent intent = new Intent();
                        intent.putExtra("number", telephone.getNumber());
                        intent.putExtra("name", presenter.getContact().getDisplayName());
                        item.setIntent(intent);
                    }
                    // Removes the contact and vCard tags set earlier from this parent item's
                    // action view.
                    menu.findItem(R.id.context_menu_call_multiple_numbers).getActionView()
                            .setTag(R.id.TAG_VIEW_HOLDER, null);
                    menu.findItem(R.id.context_menu_call_multiple_numbers).getActionView()
                            .setTag(R.id.TAG_VIEW_HOLDER_2, null);
                } else {
                    // Only 1 telephone
                    menu.findItem(R.id.context_menu_call_single_number).setVisible(true);
                    // Exactly one number here, so index 0 is that number.
                    VcardDTO.Description.Tel telephone = presenter.getVcard().getDescription().getTels().get(0);
                    MenuItem itemSingle = menu.findItem(R.id.context_menu_call_single_number);
                    Intent intent = new Intent();
                    intent.putExtra("number", telephone.getNumber());
                    intent.putExtra("name", presenter.getContact().getDisplayName());
                    itemSingle.setIntent(intent);
                }
            }
        } else if (!TextUtils.isEmpty(presenter.getContact().getPreferredNumber())) {
            // Single telephone - preferred number exists
            menu.findItem(R.id.context_menu_call_single_number).setVisible(true);
        }

        // Transfer options follow the same rules as the call options, and only apply when
        // CallTransferManager allows a transfer.
        if (CallTransferManager.canTransfer()) {
            // Blind Transfer options
            if ("LOCAL".equalsIgnoreCase(presenter.getContact().getType())
                    || TextUtils.isEmpty(presenter.getContact().getPreferredNumber())) {
                if (presenter.getVcard() != null && presenter.getVcard().getDescription().getTels() != null
                        && presenter.getVcard().getDescription().getTels().size() > 0) {
                    if (presenter.getVcard().getDescription().getTels().size() > 1) {
                        // More than one telephone. Show specific options for each number.
                        menu.findItem(R.id.context_menu_transfer_multiple_numbers).setVisible(true);
                        for (VcardDTO.Description.Tel telephone : presenter.getVcard().getDescription().getTels()) {
                            String title = itemView.getResources().getString(R.string.detail_call)
                                    + " " + getPhoneTypeTitle(telephone) + " (" + telephone.getNumber() + ")";
                            MenuItem item = menu.findItem(R.id.context_menu_transfer_multiple_numbers)
                                    .getSubMenu().add(1,
                                            R.id.context_menu_transfer_multiple_numbers, 0, title);
                            Intent intent = new Intent();
                            intent.putExtra("number", telephone.getNumber());
                            intent.putExtra("name", presenter.getContact().getDisplayName());
                            item.setIntent(intent);
                        }
                        menu.findItem(R.id.context_menu_transfer_multiple_numbers).getActionView()
                                .setTag(R.id.TAG_VIEW_HOLDER, null);
                        menu.findItem(R.id.context_menu_transfer_multiple_numbers).getActionView()
                                .setTag(R.id.TAG_VIEW_HOLDER_2, null);
                    } else {
                        // Only 1 telephone
                        menu.findItem(R.id.context_menu_transfer_single_number).setVisible(true);
                        VcardDTO.Description.Tel telephone = presenter.getVcard().getDescription().getTels().get(0);
                        MenuItem itemSingle = menu.findItem(R.id.context_menu_transfer_single_number);
                        Intent intent = new Intent();
                        intent.putExtra("number", telephone.getNumber());
                        intent.putExtra("name", presenter.getContact().getDisplayName());
                        itemSingle.setIntent(intent);
                    }
                }
            } else if (!TextUtils.isEmpty(presenter.getContact().getPreferredNumber())) {
                // Single telephone - preferred number exists
                menu.findItem(R.id.context_menu_transfer_single_number).setVisible(true);
                // With a preferred number, the single transfer item gets a "blindTransfer" action
                // intent, but only while a current call exists.
                if (VoipCallsController.getInstance().getCurrentCall() != null) {
                    MenuItem itemSingle = menu.findItem(R.id.context_menu_transfer_single_number);
                    Intent intent = new Intent();
                    intent.setAction("blindTransfer");
                    itemSingle.setIntent(intent);
                }
            }
        }

        // Chat needs a linked organization contact and a visible chats menu.
        if (ContactUtils.isLinkedOrgContact(presenter.getContact())
                && MenuConfig.getInstance().isMenuItemVisible("menu_chats", itemView.getContext())) {
            menu.findItem(R.id.context_menu_chat).setVisible(true);
        }
        // SMS options need SMS support and at least one vCard number. Unlike the call titles,
        // these titles leave out the call prefix.
        if (presenter.getContact().supportsSms() && presenter.getVcard() != null
                && presenter.getVcard().getDescription().getTels() != null
                && presenter.getVcard().getDescription().getTels().size() > 0) {
            if (presenter.getVcard().getDescription().getTels().size() > 1) {
                // More than one telephone. Show specific options for each number.
                menu.findItem(R.id.context_menu_sms_multiple_numbers).setVisible(true);
                for (VcardDTO.Description.Tel telephone : presenter.getVcard().getDescription().getTels()) {
                    String title = getPhoneTypeTitle(telephone)
                            + " (" + telephone.getNumber() + ")";
                    MenuItem item = menu.findItem(R.id.context_menu_sms_multiple_numbers)
                            .getSubMenu().add(1,
                                    R.id.context_menu_sms_multiple_numbers, 0, title);
                    Intent intent = new Intent();
                    intent.putExtra("number", telephone.getNumber());
                    intent.putExtra("name", presenter.getContact().getDisplayName());
                    item.setIntent(intent);
                }
            } else {
                // Only 1 telephone
                menu.findItem(R.id.context_menu_sms_single_number).setVisible(true);
                VcardDTO.Description.Tel telephone = presenter.getVcard().getDescription().getTels().get(0);
                MenuItem itemSingle = menu.findItem(R.id.context_menu_sms_single_number);
                Intent intent = new Intent();
                intent.putExtra("number", telephone.getNumber());
                intent.putExtra("name", presenter.getContact().getDisplayName());
                itemSingle.setIntent(intent);
            }
        }
        // Remove appears only for PERSONAL contacts without presence state. TextUtils.equals is
        // case-sensitive, so only an exact "LOCAL" type shows "add" here.
        if (TextUtils.equals("PERSONAL", presenter.getContact().getType()) && !hasPresenceState()) {
            menu.findItem(R.id.context_menu_remove).setVisible(true);
            UiUtils.setMenuItemColor(itemView.getContext(), menu.findItem(R.id.context_menu_remove),
                    R.color.text_color_red);
        } else if (TextUtils.equals("LOCAL", presenter.getContact().getType())) {
            menu.findItem(R.id.context_menu_add).setVisible(true);
        }
        if (!"LOCAL".equalsIgnoreCase(presenter.getContact().getType())) {
            menu.findItem(R.id.context_menu_share).setVisible(true);
            // put contact avatar
            final Bitmap avatarBitmap;
            // The instanceof check avoids the cast failure that openContact catches. The share
            // action receives null when there is no image or no bitmap.
            if (presenter.getContact() != null && presenter.getContact().getImage() > 0
                    && presenter.secondaryAvatar.getDrawable() instanceof BitmapDrawable) {
                avatarBitmap = ((BitmapDrawable) presenter.secondaryAvatar.getDrawable()).getBitmap();
            } else {
                avatarBitmap = null;
            }
            menu.findItem(R.id.context_menu_share).getActionView()
                    .setTag(R.id.TAG_VIEW_HOLDER_3, avatarBitmap); // preloaded avatar
        }
        // A non-null email list is enough to show email, even if that list is empty.
        if (presenter.getVcard() != null && presenter.getVcard().getDescription().getEmails() != null) {
            menu.findItem(R.id.context_menu_email).setVisible(true);
        }
        // When the collaboration flag is on, linked organization contacts get a stream submenu
        // with id 99 and order 7. It holds a "create" item with id 100 and one item with id 101
        // per group chat, and each of these intents carries that chat's id as "sessionId".
        if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCollaboration, false)) {
            if (ContactUtils.isLinkedOrgContact(presenter.getContact())) {
                Intent currentIntent = new Intent();
                currentIntent.putExtra("contact.id", presenter.getContact().getId());
                currentIntent.putExtra("name", presenter.getContact().getDisplayName());
                SubMenu streamMenu = menu.addSubMenu(0, 99, 7, itemView.getContext().getString(R.string.stream_title));
                streamMenu.setHeaderTitle(itemView.getContext().getString(R.string.stream_title));
                streamMenu.add(1, 100, 1, itemView.getContext().getString(R.string.create_stream)).setIntent(currentIntent);
                Context context = EvrizoApplication.getInstance();

                for (Chat chat : BelrazoHelper.getInstance(EvrizoApplication.getInstance()).getGroupChats()) {
                    MenuItem existinggroupMenuItem = streamMenu.add(1, 101, 2, itemView.getContext().getString(R.string.collaboration_add_to_group, chat.getTopic()));
                    existinggroupMenuItem.setIcon(UiUtils.tintDrawable(itemView.getContext(), itemView.getContext().getDrawable(R.drawable.ic_groupchat), R.color.accent_color));
                    Intent ongoingChatIntent = new Intent();
                    ongoingChatIntent.putExtra("contact.id", presenter.getContact().getId());
                    ongoingChatIntent.putExtra("name", presenter.getContact().getDisplayName());
                    ongoingChatIntent.putExtra("sessionId", chat.getId());
                    existinggroupMenuItem.setIntent(ongoingChatIntent);
                }
            }
        }
        // The submenu title reads "mark as" when the contact is already in the list, and "add as"
        // otherwise.
        if (itemAddEnabled) {
            SubMenu addMenu = menu.addSubMenu(0, R.id.context_menu_add_as,
                    9, presenter.getContact().isInlist() ?
                            R.string.context_menu_mark_as : R.string.context_menu_add_as);
            String contactStatus = presenter.getContact().getContactStatus();
            boolean isInList =  presenter.getContact().isInlist();
            // Each status item is checked only when the contact is in the list and its status
            // string equals that enum's name. The action view is set so the loop below can tag it.
            addMenu.add(0, 103, 0, R.string.add_local_contact_favorite)
                    .setActionView(R.layout.empty_list_header)
                    .setIcon(R.drawable.ic_navbar_star)
                    .setChecked(isInList && TextUtils.equals(contactStatus, ContactsManager.ContactStatus.FAVORITE.name()));
            addMenu.add(0, 102, 0, R.string.add_local_contact_contact)
                    .setActionView(R.layout.empty_list_header)
                    .setIcon(R.drawable.ic_navbar_star_hollow)
                    .setChecked(isInList && TextUtils.equals(contactStatus, ContactsManager.ContactStatus.CONTACT.name()));
            addMenu.add(0, 104, 0, R.string.add_local_contact_vip)
                    .setActionView(R.layout.empty_list_header)
                    .setIcon(R.drawable.ic_navbar_heart)
                    .setChecked(isInList && TextUtils.equals(contactStatus, ContactsManager.ContactStatus.VIP.name()));
            addMenu.add(0, 105, 0, R.string.add_local_contact_blocked)
                    .setActionView(R.layout.empty_list_header)
                    .setIcon(R.drawable.ic_navbar_block)
                    .setChecked(isInList && TextUtils.equals(contactStatus, ContactsManager.ContactStatus.BLOCKED.name()));
            for (int i = 0; i < addMenu.size(); i++) {
                if (addMenu.getItem(i) != null) {
                    addMenu.getItem(i).getActionView().setTag(R.id.TAG_VIEW_HOLDER, presenter.getContact());
                    addMenu.getItem(i).getActionView().setTag(R.id.TAG_VIEW_HOLDER_2, presenter.getVcard());
                    UiUtils.tintDrawable(itemView.getContext(), addMenu.getItem(i).getIcon(), R.color.accent_color);
                }
            }
            // Makes group 0 exclusive, so at most one status shows as checked.
            addMenu.setGroupCheckable(0, true, true);
        }
    }
}
