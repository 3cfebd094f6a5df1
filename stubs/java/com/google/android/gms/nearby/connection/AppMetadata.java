// Stand-in for play-services-nearby's com.google.android.gms.nearby.connection.AppMetadata (no
// registry serves that artifact).
package com.google.android.gms.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * The AppIdentifiers an app advertises, parcelled in the SafeParcel layout as a typed list in field
 * 1.
 */
public final class AppMetadata implements Parcelable {

    public static final Parcelable.Creator<AppMetadata> CREATOR = new Parcelable.Creator<AppMetadata>() {
        @Override
        public AppMetadata createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            List<AppIdentifier> identifiers = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                if (SafeParcelReader.getFieldId(header) == 1) {
                    identifiers = SafeParcelReader.createTypedList(parcel, header, AppIdentifier.CREATOR);
                } else {
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new AppMetadata(identifiers);
        }

        @Override
        public AppMetadata[] newArray(int size) {
            return new AppMetadata[size];
        }
    };

    /**
     * In this stub the list can be read back only by parcelling, since it lacks the real class's
     * getAppIdentifiers().
     */
    private final List<AppIdentifier> appIdentifiers;

    public AppMetadata(List<AppIdentifier> appIdentifiers) {
        this.appIdentifiers = appIdentifiers == null ? new ArrayList<AppIdentifier>() : new ArrayList<>(appIdentifiers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeTypedList(dest, 1, appIdentifiers, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
