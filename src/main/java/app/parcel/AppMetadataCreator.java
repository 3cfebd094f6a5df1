/*
 * Rebuilds an AppMetadata from a SafeParcelable-layout Parcel in the same way as the AppIdentifier
 * reader. Fields are read up to the end offset from validateObjectHeader, and field 1 is a typed
 * list whose elements AppIdentifier.CREATOR decodes. ensureAtEnd checks that reading stopped at
 * that offset, and with no field 1 the list handed to AppMetadata is null.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.nearby.connection.AppIdentifier;
import com.google.android.gms.nearby.connection.AppMetadata;

import java.util.ArrayList;

public final class AppMetadataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList arrayList = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Field 1 is read with AppIdentifier.CREATOR. Any other header goes to skipUnknownField.
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                arrayList = SafeParcelReader.createTypedList(parcel, header, AppIdentifier.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AppMetadata(arrayList);
    }

    @Override
    public final Object[] newArray(int i) {
        return new AppMetadata[i];
    }
}
