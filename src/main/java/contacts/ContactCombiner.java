/*
 * Builds combined contact views by chaining ContactInfoManager streams. A contact record is
 * fetched first, and then its vcard and avatar are requested using the versions held in the
 * contact's vcard and image fields. For the vcard-and-avatar pair, vcard errors are replaced with
 * an empty VcardDTO and avatar errors with a shared placeholder bitmap so that zip still emits;
 * afterwards the placeholder is matched by reference and turned into null, and a vcard whose
 * content is null also becomes null. getCombinedInfoFromList does the same for every contact in a
 * list from ContactsManager2, getContactWithVCard pairs only the vcard, and getContactAvatar
 * yields only the avatar bitmap.
 */
package contacts;

import android.content.Context;
import android.graphics.Bitmap;

import com.evrizo.mobile.android.rx.services.contacts.model.CombinedContactInfo;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactWithVCard;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;

import java.util.List;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public class ContactCombiner {
    // Stands in for a missing avatar so the combined streams still emit
    private static final Bitmap placeholderBitmap
            = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    /**
     * Callers compare results against this exact instance with != and ==, so it must stay one
     * shared object and must never be replaced per call.
     */
    static Bitmap getPlaceholder() {
        return placeholderBitmap;
    }

    /**
     * Emits one combined item for each contact emission; getContact can emit more than once before
     * it completes, so more than one item may come out.
     */
    public static Observable<CombinedContactInfo> getCombinedInfo(Context context,
                                                                   String uuid,
                                                                   boolean forceRefresh) {
        return ContactInfoManager.getInstance(context)
                .getContact(uuid, forceRefresh, false)
                .flatMap(new Function<ContactDTO, ObservableSource<CombinedContactInfo>>() {
                    @Override
                    public ObservableSource<CombinedContactInfo> apply(final ContactDTO contactDTO) throws Exception {
                        // zip emits only after both sources have emitted once. If getAvatar gets
                        // an authentication failure it neither emits nor ends, so no combined item
                        // comes out for that contact.
                        return Observable.zip(ContactInfoManager.getInstance(context)
                                        .getVcard(uuid, "" + contactDTO.getVcard()).onErrorReturnItem(new VcardDTO()),
                                ContactInfoManager.getInstance(context)
                                        .getAvatar(uuid, "" + contactDTO.getImage()).onErrorReturnItem(ContactCombiner.getPlaceholder()),
                                new BiFunction<VcardDTO, Bitmap, CombinedContactInfo>() {
                                    @Override
                                    public CombinedContactInfo apply(VcardDTO vcardDTO, Bitmap bitmap) throws Exception {
                                        VcardDTO dto = null;
                                        // An empty VcardDTO from the error fallback has null
                                        // content, so a failed vcard request surfaces as a null
                                        // vcard.
                                        if (vcardDTO.getContent() != null) {
                                            dto = vcardDTO;
                                        }
                                        Bitmap photoBitmap = null;
                                        // The photo is kept only when the contact's image value is
                                        // above zero and the bitmap is not the placeholder; with
                                        // image 0, any bitmap that arrived is dropped.
                                        if (contactDTO.getImage() > 0 && bitmap != ContactCombiner.getPlaceholder()) {
                                            photoBitmap = bitmap;
                                        }
                                        return new CombinedContactInfo(contactDTO, dto, photoBitmap);
                                    }
                                });
                    }
                });
    }

    /**
     * flatMap interleaves the per-contact streams, so items arrive in the order their requests
     * finish rather than in list order.
     */
    public static Observable<CombinedContactInfo>
    getCombinedInfoFromList(final Context context,
                            final String uuid,
                            final boolean forceRefresh) {
        return ContactsManager2.getInstance(context)
                .fetchContactList(uuid, forceRefresh)
                .flatMap(new Function<List<ContactDTO>, ObservableSource<ContactDTO>>() {
                    @Override
                    public ObservableSource<ContactDTO> apply(List<ContactDTO> contactDTOS) throws Exception {
                        return Observable.fromIterable(contactDTOS);
                    }
                })
                .flatMap(new Function<ContactDTO, ObservableSource<CombinedContactInfo>>() {
                    @Override
                    public ObservableSource<CombinedContactInfo> apply(final ContactDTO contactDTO) throws Exception {
                        // Each contact's own id is used here, not the uuid argument, which only
                        // selects the list.
                        return Observable.zip(ContactInfoManager.getInstance(context)
                                        .getVcard(contactDTO.getId(), "" + contactDTO.getVcard()).onErrorReturnItem(new VcardDTO()),
                                ContactInfoManager.getInstance(context)
                                        .getAvatar(contactDTO.getId(), "" + contactDTO.getImage()).onErrorReturnItem(ContactCombiner.getPlaceholder()),
                                new BiFunction<VcardDTO, Bitmap, CombinedContactInfo>() {
                                    @Override
                                    public CombinedContactInfo apply(VcardDTO vcardDTO, Bitmap bitmap) throws Exception {
                                        VcardDTO dto = null;
                                        if (vcardDTO.getContent() != null) {
                                            dto = vcardDTO;
                                        }
                                        Bitmap photoBitmap = null;
                                        // Unlike getCombinedInfo there is no image > 0 check, so
                                        // any avatar bitmap other than the placeholder is kept.
                                        if (bitmap != ContactCombiner.getPlaceholder()) {
                                            photoBitmap = bitmap;
                                        }
                                        return new CombinedContactInfo(contactDTO, dto, photoBitmap);
                                    }
                                });
                    }
                });

    }

    public static Observable<ContactWithVCard>
    getContactWithVCard(final Context context, final String uuid, boolean forceRefresh) {
        return ContactInfoManager.getInstance(context)
                .getContact(uuid, forceRefresh, false)
                .flatMap(new Function<ContactDTO, ObservableSource<ContactWithVCard>>() {
                    @Override
                    public ObservableSource<ContactWithVCard> apply(ContactDTO contactDTO) throws Exception {
                        // Wrapping the contact in just() lets zip pair it with the single vcard
                        // emission.
                        return Observable.zip(Observable.just(contactDTO),
                                ContactInfoManager.getInstance(context)
                                        .getVcard(uuid, "" + contactDTO.getVcard()).onErrorReturnItem(new VcardDTO()),
                                new BiFunction<ContactDTO, VcardDTO, ContactWithVCard>() {
                                    @Override
                                    public ContactWithVCard apply(ContactDTO dto, VcardDTO vcardDTO) throws Exception {
                                        // A vcard whose content is null, including the empty
                                        // fallback, is passed on as null.
                                        return new ContactWithVCard(dto, vcardDTO.getContent() == null ? null : vcardDTO);
                                    }
                                });
                    }
                });
    }

    /**
     * Always forces a contact refresh, because it passes true for forceRefresh.
     */
    public static Observable<Bitmap> getContactAvatar(final Context context, final String uuid) {
        return ContactInfoManager.getInstance(context)
                .getContact(uuid, true, false)
                .flatMap(new Function<ContactDTO, ObservableSource<Bitmap>>() {
                    @Override
                    public ObservableSource<Bitmap> apply(final ContactDTO contactDTO) throws Exception {
                        // Contacts without an image (value 0 or below) fail with an empty-message
                        // error, and no avatar request is made.
                        if (contactDTO.getImage() > 0) {
                            // combineLatest with a one-item source re-emits each avatar bitmap;
                            // unlike the other methods, the placeholder is passed through here and
                            // not turned into null.
                            return Observable.combineLatest(
                                    Observable.just(contactDTO),
                                    ContactInfoManager.getInstance(context)
                                            .getAvatar(uuid, "" + contactDTO.getImage())
                                            .onErrorReturnItem(ContactCombiner.getPlaceholder()),
                                    new BiFunction<ContactDTO, Bitmap, Bitmap>() {
                                        @Override
                                        public Bitmap apply(ContactDTO contactDTO, Bitmap bitmap) throws Exception {
                                            return bitmap;
                                        }
                                    });
                        } else {
                            return Observable.error(new Throwable(""));
                        }
                    }
                });
    }
}
