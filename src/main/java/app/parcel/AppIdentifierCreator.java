package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.nearby.connection.AppIdentifier;

/**
 * Builds an AppIdentifier from a parcel in which only field 1 is read.
 */
public final class AppIdentifierCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.L(parcel);
        String str = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.B(parcel);
            // Every header other than field 1 goes to K, so str stays null when field 1 is absent.
            if (SafeParcelReader.v(header) != 1) {
                SafeParcelReader.K(parcel, header);
            } else {
                str = SafeParcelReader.p(parcel, header);
            }
        }
        SafeParcelReader.u(parcel, end);
        return new AppIdentifier(str);
    }

    @Override
    public final Object[] newArray(int i) {
        return new AppIdentifier[i];
    }
}
