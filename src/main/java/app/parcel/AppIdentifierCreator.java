/*
 * Rebuilds an AppIdentifier from a Parcel written in the SafeParcelable layout.
 * validateObjectHeader gives the object's end offset, and the loop reads one field header at a
 * time until that offset. Field 1 becomes the identifier string, and ensureAtEnd checks that
 * reading stopped exactly at the end.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.nearby.connection.AppIdentifier;

public final class AppIdentifierCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String identifier = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Every header other than field 1 goes to skipUnknownField, so identifier stays null when field 1 is absent.
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                identifier = SafeParcelReader.createString(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AppIdentifier(identifier);
    }

    @Override
    public final Object[] newArray(int i) {
        return new AppIdentifier[i];
    }
}
