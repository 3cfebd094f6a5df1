package contacts;

import android.content.Context;
import android.graphics.Bitmap;

import com.evrizo.mobile.android.rx.services.contacts.model.CombinedContactInfo;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactWithVCard;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;

import java.util.List;

import functions.BiFunction;
import functions.Function;
import rx.Observable2;
import rx.ObservableSource2;

/**
 * Joins contact, vcard and avatar streams into combined results. A failed vcard becomes an empty
 * VcardDTO and a failed avatar becomes the placeholder, so zip still receives one item from each
 * side.
 */
public class ContactCombiner {
    // Stands in for a missing avatar so the combined streams still emit
    private static final Bitmap placeholderBitmap
            = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    /**
     * Compared by identity; only this exact instance marks a missing avatar.
     */
    static Bitmap getPlaceholder() {
        return placeholderBitmap;
    }

    /**
     * Versions are passed as strings, so image version 0 becomes "0", which is non-empty and still
     * appended as "ver=0". A failed contact fetch arrives here as an empty ContactDTO.
     */
    public static Observable2<CombinedContactInfo> getCombinedInfo(Context context,
                                                                   String uuid,
                                                                   boolean forceRefresh) {
        return ContactInfoManager.getInstance(context)
                .getContact(uuid, forceRefresh, false)
                .flatMap(new Function<ContactDTO, ObservableSource2<CombinedContactInfo>>() {
                    @Override
                    public ObservableSource2<CombinedContactInfo> apply(final ContactDTO contactDTO) throws Exception {
                        // zip emits only when both sides emit. An avatar request ending in an auth
                        // failure emits nothing, so no combined result appears for it.
                        return Observable2.zip(ContactInfoManager.getInstance(context)
                                        .getVcard(uuid, "" + contactDTO.getVcardVersion()).onErrorReturnItem(new VcardDTO()),
                                ContactInfoManager.getInstance(context)
                                        .getAvatar(uuid, "" + contactDTO.getImageVersion()).onErrorReturnItem(ContactCombiner.getPlaceholder()),
                                new BiFunction<VcardDTO, Bitmap, CombinedContactInfo>() {
                                    @Override
                                    public CombinedContactInfo apply(VcardDTO vcardDTO, Bitmap bitmap) throws Exception {
                                        VcardDTO dto = null;
                                        if (vcardDTO.getContent() != null) {
                                            dto = vcardDTO;
                                        }
                                        Bitmap photoBitmap = null;
                                        // A photo is kept only for a positive image version and a
                                        // real bitmap. A vcard with null content is passed on as
                                        // null.
                                        if (contactDTO.getImageVersion() > 0 && bitmap != ContactCombiner.getPlaceholder()) {
                                            photoBitmap = bitmap;
                                        }
                                        return new CombinedContactInfo(contactDTO, dto, photoBitmap);
                                    }
                                });
                    }
                });
    }

    public static Observable2<CombinedContactInfo>
    getCombinedInfoFromList(final Context context,
                            final String uuid,
                            final boolean forceRefresh) {
        // The list is fetched by uuid, but vcard and avatar are requested with each listed
        // contact's own id.
        return ContactsManager2.getInstance(context)
                .fetchContactList(uuid, forceRefresh)
                .flatMap(new Function<List<ContactDTO>, ObservableSource2<ContactDTO>>() {
                    @Override
                    public ObservableSource2<ContactDTO> apply(List<ContactDTO> contactDTOS) throws Exception {
                        return Observable2.fromIterable(contactDTOS);
                    }
                })
                .flatMap(new Function<ContactDTO, ObservableSource2<CombinedContactInfo>>() {
                    @Override
                    public ObservableSource2<CombinedContactInfo> apply(final ContactDTO contactDTO) throws Exception {
                        return Observable2.zip(ContactInfoManager.getInstance(context)
                                        .getVcard(contactDTO.getId(), "" + contactDTO.getVcardVersion()).onErrorReturnItem(new VcardDTO()),
                                ContactInfoManager.getInstance(context)
                                        .getAvatar(contactDTO.getId(), "" + contactDTO.getImageVersion()).onErrorReturnItem(ContactCombiner.getPlaceholder()),
                                new BiFunction<VcardDTO, Bitmap, CombinedContactInfo>() {
                                    @Override
                                    public CombinedContactInfo apply(VcardDTO vcardDTO, Bitmap bitmap) throws Exception {
                                        VcardDTO dto = null;
                                        if (vcardDTO.getContent() != null) {
                                            dto = vcardDTO;
                                        }
                                        Bitmap photoBitmap = null;
                                        // Unlike getCombinedInfo, the image version is not checked
                                        // here; only the placeholder is dropped.
                                        if (bitmap != ContactCombiner.getPlaceholder()) {
                                            photoBitmap = bitmap;
                                        }
                                        return new CombinedContactInfo(contactDTO, dto, photoBitmap);
                                    }
                                });
                    }
                });

    }

    public static Observable2<ContactWithVCard>
    getContactWithVCard(final Context context, final String uuid, boolean forceRefresh) {
        return ContactInfoManager.getInstance(context)
                .getContact(uuid, forceRefresh, false)
                .flatMap(new Function<ContactDTO, ObservableSource2<ContactWithVCard>>() {
                    @Override
                    public ObservableSource2<ContactWithVCard> apply(ContactDTO contactDTO) throws Exception {
                        // just(contactDTO) emits once, so each contact yields at most one result.
                        return Observable2.zip(Observable2.just(contactDTO),
                                ContactInfoManager.getInstance(context)
                                        .getVcard(uuid, "" + contactDTO.getVcardVersion()).onErrorReturnItem(new VcardDTO()),
                                new BiFunction<ContactDTO, VcardDTO, ContactWithVCard>() {
                                    @Override
                                    public ContactWithVCard apply(ContactDTO dto, VcardDTO vcardDTO) throws Exception {
                                        return new ContactWithVCard(dto, vcardDTO.getContent() == null ? null : vcardDTO);
                                    }
                                });
                    }
                });
    }

    /**
     * Always forces a refresh; shouldLog is false, so forceRefresh takes effect.
     */
    public static Observable2<Bitmap> getContactAvatar(final Context context, final String uuid) {
        return ContactInfoManager.getInstance(context)
                .getContact(uuid, true, false)
                .flatMap(new Function<ContactDTO, ObservableSource2<Bitmap>>() {
                    @Override
                    public ObservableSource2<Bitmap> apply(final ContactDTO contactDTO) throws Exception {
                        if (contactDTO.getImageVersion() > 0) {
                            // Emits once per avatar emission. On avatar failure the placeholder
                            // itself is emitted, since nothing here filters it out.
                            return Observable2.combineLatest(
                                    Observable2.just(contactDTO),
                                    ContactInfoManager.getInstance(context)
                                            .getAvatar(uuid, "" + contactDTO.getImageVersion())
                                            .onErrorReturnItem(ContactCombiner.getPlaceholder()),
                                    new BiFunction<ContactDTO, Bitmap, Bitmap>() {
                                        @Override
                                        public Bitmap apply(ContactDTO contactDTO, Bitmap bitmap) throws Exception {
                                            return bitmap;
                                        }
                                    });
                        } else {
                            // Image version 0 or below ends the stream with an error whose message
                            // is empty.
                            return Observable2.error(new Throwable(""));
                        }
                    }
                });
    }
}
