package com.belrazo.binder.ui.annotation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * A speech bubble or a tag placed on a page: its picture (mResId, the mResIndex-th of its kind,
 * mIsFlip for the mirrored one), its text and text style, and the voice note it plays (mVoicePath).
 * mId names the element it is drawn as; genNewID gives it a new one when its picture changes.
 */
public class BubbleTagData implements Parcelable {
    public String mId;
    /** A bubble (true) or a tag (false). */
    public boolean mIsBubble;
    public boolean mIsVoice;
    public boolean mIsFlip;
    public int mResId;
    public int mResIndex;
    public String mTextString;
    public String mVoicePath;
    public String mFontName;
    public float mFontSize;
    public boolean mIsFontBold;
    public boolean mIsFontItalic;
    public Integer mFontColor;
    public Integer mOutlineColor;
    public float mStrokeWidth;
    public String mAlign;

    public BubbleTagData(boolean isBubble) {
        mIsBubble = isBubble;
    }

    public void genNewID() {
        mId = UUID.randomUUID().toString();
    }

    /**
     * An edit that keeps the picture (kind, style index, side) keeps the element's id; any other
     * edit makes a new element, with a new id.
     */
    public void checkDataChangedWithOldData(BubbleTagData old) {
        if (old != null && old.mId != null && old.mIsVoice == mIsVoice && old.mResIndex == mResIndex
                && old.mIsFlip == mIsFlip) {
            mId = old.mId;
        } else {
            genNewID();
        }
    }

    protected BubbleTagData(Parcel in) {
        mId = in.readString();
        mIsBubble = in.readByte() != 0;
        mIsVoice = in.readByte() != 0;
        mIsFlip = in.readByte() != 0;
        mResId = in.readInt();
        mResIndex = in.readInt();
        mTextString = in.readString();
        mVoicePath = in.readString();
        mFontName = in.readString();
        mFontSize = in.readFloat();
        mIsFontBold = in.readByte() != 0;
        mIsFontItalic = in.readByte() != 0;
        mFontColor = (Integer) in.readValue(Integer.class.getClassLoader());
        mOutlineColor = (Integer) in.readValue(Integer.class.getClassLoader());
        mStrokeWidth = in.readFloat();
        mAlign = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeByte((byte) (mIsBubble ? 1 : 0));
        dest.writeByte((byte) (mIsVoice ? 1 : 0));
        dest.writeByte((byte) (mIsFlip ? 1 : 0));
        dest.writeInt(mResId);
        dest.writeInt(mResIndex);
        dest.writeString(mTextString);
        dest.writeString(mVoicePath);
        dest.writeString(mFontName);
        dest.writeFloat(mFontSize);
        dest.writeByte((byte) (mIsFontBold ? 1 : 0));
        dest.writeByte((byte) (mIsFontItalic ? 1 : 0));
        dest.writeValue(mFontColor);
        dest.writeValue(mOutlineColor);
        dest.writeFloat(mStrokeWidth);
        dest.writeString(mAlign);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BubbleTagData> CREATOR = new Creator<BubbleTagData>() {
        @Override
        public BubbleTagData createFromParcel(Parcel in) {
            return new BubbleTagData(in);
        }

        @Override
        public BubbleTagData[] newArray(int size) {
            return new BubbleTagData[size];
        }
    };

    @Override
    public String toString() {
        return "BubbleTagData{id=" + mId + ", bubble=" + mIsBubble + ", voice=" + mIsVoice + ", resIndex=" + mResIndex
                + ", flip=" + mIsFlip + "}";
    }
}
