/*
 * A stored ObjectBox entity with the fields its users read and write.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera's on-screen-display config (887 reply): supported types, text encoding, limits, and
 * its items. open is the index of the shown text item, txtIndex that of the last text item, text
 * the first text item's text; -1 when there is none. The items are stored in their own box.
 */
@Entity
public class GetOsdRespBean implements Parcelable {
    @Id
    public long id;
    public String uuid;
    public int fSupportedTypes;
    public short eCharEncoding;
    public short nMaxTextLength;
    public int nMaxOsdItems;
    public int nItems;
    public int open = -1;
    public int txtIndex = -1;
    public String text;
    @Transient
    public List<OsdItem> items = new ArrayList<>();

    public GetOsdRespBean() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * The smallest item id no item uses yet.
     */
    public short getUniqueItemId() {
        short candidate = 0;
        boolean used = true;
        while (used) {
            used = false;
            for (OsdItem item : items) {
                if (item.itemId == candidate) {
                    used = true;
                    candidate++;
                    break;
                }
            }
        }
        return candidate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.uuid);
        dest.writeInt(this.fSupportedTypes);
        dest.writeInt(this.eCharEncoding);
        dest.writeInt(this.nMaxTextLength);
        dest.writeInt(this.nMaxOsdItems);
        dest.writeInt(this.nItems);
        dest.writeInt(this.open);
        dest.writeInt(this.txtIndex);
        dest.writeString(this.text);
        dest.writeTypedList(this.items);
    }

    protected GetOsdRespBean(Parcel in) {
        this.id = in.readLong();
        this.uuid = in.readString();
        this.fSupportedTypes = in.readInt();
        this.eCharEncoding = (short) in.readInt();
        this.nMaxTextLength = (short) in.readInt();
        this.nMaxOsdItems = in.readInt();
        this.nItems = in.readInt();
        this.open = in.readInt();
        this.txtIndex = in.readInt();
        this.text = in.readString();
        this.items = in.createTypedArrayList(OsdItem.CREATOR);
    }

    public static final Parcelable.Creator<GetOsdRespBean> CREATOR = new Parcelable.Creator<GetOsdRespBean>() {
        @Override
        public GetOsdRespBean createFromParcel(Parcel source) {
            return new GetOsdRespBean(source);
        }

        @Override
        public GetOsdRespBean[] newArray(int size) {
            return new GetOsdRespBean[size];
        }
    };
}
