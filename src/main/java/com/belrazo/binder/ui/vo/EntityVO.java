package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.EntityBase;

/**
 * An entity handle (object id and item id) that can travel in a Bundle or Intent: screens put a
 * VO in their arguments (Parcels.wrap) and rebuild the entity from it on the other side. The
 * entity itself holds no data, so the two ids are all that is needed.
 */
public class EntityVO implements Parcelable {
    private String objectId;
    private String itemId;

    public EntityVO() {
    }

    protected EntityVO(Parcel in) {
        objectId = in.readString();
        itemId = in.readString();
    }

    public static final Creator<EntityVO> CREATOR = new Creator<EntityVO>() {
        @Override
        public EntityVO createFromParcel(Parcel source) {
            return new EntityVO(source);
        }

        @Override
        public EntityVO[] newArray(int size) {
            return new EntityVO[size];
        }
    };

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /** Takes the entity's ids; a null entity leaves them as they are. */
    protected void copyIds(EntityBase entity) {
        if (entity != null) {
            objectId = entity.getObjectId();
            itemId = entity.getId();
        }
    }

    /** Points the entity at this VO's ids and returns it. */
    protected <T extends EntityBase> T fill(T entity) {
        entity.setObjectId(objectId);
        entity.setId(itemId);
        return entity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(itemId);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{objectId=" + objectId + ", itemId=" + itemId + "}";
    }
}
