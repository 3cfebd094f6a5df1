package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.SignatureFile;

/**
 * A file of a binder as a parcelable handle. The same ids also name the file's signature
 * record when the file is out for signature.
 */
public class BinderFileVO extends EntityVO {
    public BinderFileVO() {
    }

    protected BinderFileVO(Parcel in) {
        super(in);
    }

    public static final Creator<BinderFileVO> CREATOR = new Creator<BinderFileVO>() {
        @Override
        public BinderFileVO createFromParcel(Parcel source) {
            return new BinderFileVO(source);
        }

        @Override
        public BinderFileVO[] newArray(int size) {
            return new BinderFileVO[size];
        }
    };

    public void copyFrom(BinderFile entity) {
        copyIds(entity);
    }

    public BinderFile toBinderFile() {
        return fill(new BinderFile());
    }

    /** The same file seen as a file out for signature. */
    public SignatureFile toSignatureFile() {
        return fill(new SignatureFile());
    }
}
