/*
 * Turns a contact into a shareable vCard 3.0 file and opens a share chooser for it.
 * loadAndShareContact loads the combined contact info on an IO thread and calls shareVcard on the
 * main thread when the stream completes. shareVcard copies the DTO fields into a VcardFields
 * holder, builds the vCard from it with ez-vcard, writes the text to a cache file, and exposes the
 * file through a FileProvider uri. createChooserExcludingSelf then removes the listed package's
 * own activities from the chooser. The singleton keeps the context from its first getInstance call
 * and uses it for every later file write and activity start.
 */
package com.evrizo.mobile.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import contacts.ContactCombiner;
import io.reactivex.schedulers.Schedulers;
import app.cache.FileCacheManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.evrizo.mobile.android.rx.services.contacts.model.CombinedContactInfo;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.io.chain.ChainingTextWriter;
import ezvcard.parameter.Encoding;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VcardExporter {

    private static VcardExporter instance;
    /**
     * Set once from the first getInstance call; contexts passed to later calls are ignored.
     */
    private Context context;
    private String title = null;

    private VcardExporter(Context context) {
        this.context = context;
    }

    /**
     * Finds the activities that can handle the share's action and type, then collects the
     * component names of those belonging to the excluded packages. These are passed as
     * EXTRA_EXCLUDE_COMPONENTS; if none are found, a plain chooser is returned.
     */
    private Intent createChooserExcludingSelf(
            final Context context,
            final Intent intent,
            final String[] excludedTargets) {
        List<ComponentName> excludedComponentNames = new ArrayList<>();
        // Only the action and MIME type are copied, so resolution matches any handler for that
        // type regardless of extras.
        final Intent queryIntent = new Intent(intent.getAction());
        queryIntent.setType(intent.getType());

        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> infos = pm.queryIntentActivities(queryIntent, 0);
        if (!infos.isEmpty()) {
            for (final ResolveInfo info : infos) {
                if (info.activityInfo == null) {
                    continue;
                }
                final List<String> excludedTargetsList = Arrays.asList(excludedTargets);
                if (excludedTargetsList.contains(info.activityInfo.packageName)) {
                    final String packageName = info.activityInfo.packageName;
                    final String className = info.activityInfo.name;

                    // Entries without a package or class name cannot form a ComponentName and are
                    // skipped.
                    if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
                        continue;
                    }

                    final ComponentName componentName =
                            new ComponentName(packageName, className);
                    excludedComponentNames.add(componentName);
                }
            }
            if (!excludedComponentNames.isEmpty()) {

                final Intent chooserIntent = Intent.createChooser(intent, context.getString(R.string.share_contact));

                chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS,
                        excludedComponentNames.toArray(new Parcelable[0]));

                return chooserIntent;
            }
        }
        return Intent.createChooser(intent, context.getString(R.string.share_contact));
    }

    public static VcardExporter getInstance(Context context) {
        if (instance == null) {
            instance = new VcardExporter(context);
        }
        return instance;
    }

    /**
     * Checks run in a fixed order on the lowercased label. "home;voice;cell" gives CELL because
     * cell is tested before home, and "pref;home;voice" gives WORK because pref comes before home.
     * A "voice" label with no other keyword gives WORK, "work;fax" without voice gives FAX, and
     * null or any other label gives null.
     */
    public static TelephoneType toTelephoneType(String label) {
        TelephoneType result = null;
        if (label != null) {
            label = label.toLowerCase();
            if (label.contains("voice")) {
                if (label.contains("work") && label.contains("cell")) {
                    result = TelephoneType.CELL;
                } else if (label.contains("work") && label.contains("pager")) {
                    result = TelephoneType.WORK;
                } else if (label.contains("work") && label.contains("pref")) {
                    result = TelephoneType.WORK;
                } else if (label.contains("work")) {
                    result = TelephoneType.WORK;
                } else if (label.contains("cell")) {
                    result = TelephoneType.CELL;
                } else if (label.contains("pref")) {
                    result = TelephoneType.WORK;
                } else if (label.contains("home")) {
                    result = TelephoneType.HOME;
                } else {
                    result = TelephoneType.WORK;
                }
            } else if (label.contains("work") && label.contains("fax")) {
                result = TelephoneType.FAX;
            }

        }
        return result;
    }

    public void shareVcard(ContactDTO contactDTO, VcardDTO vcardDTO, Bitmap photo) {
        // Nothing is shared unless both DTOs are present.
        if (contactDTO != null && vcardDTO != null) {
            VcardFields vcardFields = new VcardFields();

            if (photo != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The bitmap is compressed to JPEG at quality 100 in memory, and these bytes
                // become the PHOTO property.
                photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                vcardFields.photo = bos.toByteArray();
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            vcardFields.givenName = contactDTO.getFirstname();
            vcardFields.familyName = contactDTO.getLastname();
            vcardFields.formattedName = contactDTO.getDisplayName();

            if (vcardDTO.getDescription().getEmail() != null) {
                vcardFields.email = vcardDTO.getDescription().getEmail().getValue();
                // Name details are read only when an email exists, so without an email the card
                // has no prefix, middle name, suffix or note.
                if (vcardDTO.getDescription().getNameDetails() != null) {
                    String prefix = vcardDTO.getDescription().getNameDetails().getPrefix();
                    String middle = vcardDTO.getDescription().getNameDetails().getMiddle();
                    String suffix = vcardDTO.getDescription().getNameDetails().getSuffix();
                    String extra = vcardDTO.getDescription().getNameDetails().getExtra();

                    // Each non-empty part is followed by a newline; prefix "Dr" and suffix "Jr"
                    // give the note "Dr\nJr\n".
                    String fullName = "";

                    if (!TextUtils.isEmpty(prefix)) {
                        fullName += prefix + "\n";
                    }

                    if (!TextUtils.isEmpty(middle)) {
                        fullName += middle + "\n";
                    }

                    if (!TextUtils.isEmpty(suffix)) {
                        fullName += suffix + "\n";
                    }

                    if (!TextUtils.isEmpty(extra)) {
                        fullName += extra + "\n";
                    }

                    vcardFields.note = fullName;
                    vcardFields.prefixName = prefix;
                    vcardFields.middleName = middle;
                    vcardFields.suffixName = suffix;
                    vcardFields.nameSuffixExtra = extra;
                }
            }

            if (vcardDTO.getDescription().getOrganization() != null) {
                String organization = vcardDTO.getDescription().getOrganization().getName();
                String department = vcardDTO.getDescription().getOrganization().getDepartment();
                // The department goes into the organization field and the name into the department
                // field; the argument order at setOrganization swaps them back, so ORG lists the
                // organization name first and the department second.
                if (!TextUtils.isEmpty(department)) {
                    vcardFields.organization = department;
                }
                if (!TextUtils.isEmpty(organization)) {
                    vcardFields.department = organization;
                }
            }

            List<VcardDTO.Description.Tel> phones = vcardDTO.getDescription().getTelephones();
            for (VcardDTO.Description.Tel phone : phones) {
                vcardFields.phones.add(new PhoneEntry(phone.getNumber(), phone.getLabel()));
            }

            VCard vCard = new VCard();
            StructuredName structuredName = new StructuredName();
            // The N property is marked quoted-printable UTF-8, and it is always set even when
            // every part is empty.
            structuredName.getParameters().setEncoding(Encoding.QUOTED_PRINTABLE);
            structuredName.getParameters().setCharset("UTF-8");
            if (!TextUtils.isEmpty(vcardFields.familyName)) {
                structuredName.setFamily(vcardFields.familyName);
            }
            if (!TextUtils.isEmpty(vcardFields.givenName)) {
                structuredName.setGiven(vcardFields.givenName);
            }
            if (!TextUtils.isEmpty(vcardFields.prefixName)) {
                structuredName.getPrefixes().add(vcardFields.prefixName);
            }
            if (!TextUtils.isEmpty(vcardFields.middleName)) {
                structuredName.getAdditionalNames().add(vcardFields.middleName);
            }
            if (!TextUtils.isEmpty(vcardFields.suffixName)) {
                structuredName.getSuffixes().add(vcardFields.suffixName);
            }
            vCard.setStructuredName(structuredName);

            if (!TextUtils.isEmpty(vcardFields.formattedName)) {
                vCard.setFormattedName(vcardFields.formattedName);
            }

            // With both parts present, ORG gets two components; with one, it gets that one; with
            // neither, it is omitted.
            if (!TextUtils.isEmpty(vcardFields.department) && !TextUtils.isEmpty(vcardFields.organization)) {
                vCard.setOrganization(vcardFields.department, vcardFields.organization);
            } else if (!TextUtils.isEmpty(vcardFields.department)) {
                vCard.setOrganization(vcardFields.department);
            } else if (!TextUtils.isEmpty(vcardFields.organization)) {
                vCard.setOrganization(vcardFields.organization);
            }

            for (PhoneEntry phone : vcardFields.phones) {
                // A label that toTelephoneType cannot map still produces a number, typed WORK.
                TelephoneType type = toTelephoneType(phone.label);
                if (type != null) {
                    vCard.addTelephoneNumber(phone.number, type);
                } else {
                    vCard.addTelephoneNumber(phone.number, ezvcard.parameter.TelephoneType.WORK);
                }
            }

            if (!TextUtils.isEmpty(vcardFields.email)) {
                vCard.addEmail(vcardFields.email);
            }

            if (!TextUtils.isEmpty(vcardFields.note)) {
                vCard.addNote(vcardFields.note);
            }

            if (vcardFields.photo != null) {
                vCard.addPhoto(new Photo(vcardFields.photo, ImageType.JPEG));
            }

            ChainingTextWriter chainingTextWriter = Ezvcard.write(vCard);
            // PRODID is omitted, and trailing semicolons keep empty structured components such as
            // N's unused parts in the output.
            chainingTextWriter.prodId(false);
            chainingTextWriter.includeTrailingSemicolons(true);
            String vcardStr = chainingTextWriter
                    .version(VCardVersion.V3_0)
                    .go();

            if (!TextUtils.isEmpty(vcardStr)) {
                try {
                    // Given "Ann" with family "Lee" gives "Ann Lee.vcf", and given "Ann" alone
                    // gives "Ann.vcf". A family name with no given name is dropped, giving
                    // "vCard.vcf".
                    String fileName = vcardFields.givenName;
                    if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(vcardFields.familyName)) {
                        fileName += " " + vcardFields.familyName;
                    }

                    if (TextUtils.isEmpty(fileName)) {
                        fileName = "vCard";
                    }

                    if (!fileName.endsWith(".vcf")) {
                        fileName += ".vcf";
                    }

                    // The cache write can throw FileNotFoundException, which is caught below so no
                    // chooser opens. The FileProvider uri and the read-permission flag let the
                    // receiving app open the file.
                    File file = FileCacheManager.getInstance(context).writeFile(fileName, vcardStr);
                    Uri uri = FileProvider.getUriForFile(context,
                            "com.evrizo.mobile.android.tele2latvia.fileprovider", file);

                    // The package listed here is passed to createChooserExcludingSelf so that its
                    // activities are left out of the chooser.
                    String[] excludedPackages = new String[]{
                            "com.evrizo.mobile.android.tele2latvia"
                    };

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/x-vcard");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);

                    context.startActivity(createChooserExcludingSelf(context, intent, excludedPackages));

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * onNext keeps only the latest emitted info, and the share happens once, on completion, on the
     * main thread.
     */
    public void loadAndShareContact(String id) {
        ContactCombiner.getCombinedInfo(context, id, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CombinedContactInfo>() {
                    private CombinedContactInfo info;

                    @Override
                    public void onSubscribe(Disposable handle) {

                    }

                    @Override
                    public void onComplete() {
                        shareVcard(info.contactDTO, info.vcardDTO, info.bitmap);
                    }

                    @Override
                    public void onNext(CombinedContactInfo result) {
                        info = result;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * One phone number and its raw label, kept until the label is mapped to a vCard type.
     */
    private class PhoneEntry {
        String number;
        String label;

        public PhoneEntry(String number, String label) {
            this.number = number;
            this.label = label;
        }
    }

    /**
     * Intermediate copy of the DTO fields that shareVcard reads while building the vCard.
     */
    private class VcardFields {
        String formattedName;
        String givenName;
        String familyName;
        List<PhoneEntry> phones = new ArrayList<>();
        String note;
        String organization;
        String department;
        String prefixName;
        String middleName;
        String suffixName;
        String nameSuffixExtra;
        String email;
        byte[] photo;
    }
}
