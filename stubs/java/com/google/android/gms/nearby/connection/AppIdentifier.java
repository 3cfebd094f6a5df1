// Stand-in for play-services-nearby's com.google.android.gms.nearby.connection.AppIdentifier (no
// registry serves that artifact).
package com.google.android.gms.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * An app's identifier, parcelled in the SafeParcel layout with the identifier as field 1.
 */
public final class AppIdentifier implements Parcelable {

    public static final Parcelable.Creator<AppIdentifier> CREATOR = new Parcelable.Creator<AppIdentifier>() {
        @Override
        public AppIdentifier createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            String identifier = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                if (SafeParcelReader.getFieldId(header) == 1) {
                    identifier = SafeParcelReader.createString(parcel, header);
                } else {
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new AppIdentifier(identifier);
        }

        @Override
        public AppIdentifier[] newArray(int size) {
            return new AppIdentifier[size];
        }
    };

    /**
     * In this stub the identifier can be read back only by parcelling, since it lacks the real
     * class's getIdentifier().
     */
    private final String identifier;

    public AppIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, identifier, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
