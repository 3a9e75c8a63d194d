/*
 * A stored ObjectBox entity with the fields its users read and write.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * One on-screen-display item of a camera picture (888/884 packets): itemId, flags (1 = placed at
 * x/y with an alignment, 2 or 4 = hidden), type (1 = text), pos, and len bytes of data holding
 * the text in the config's encoding.
 */
@Entity
public class OsdItem implements Parcelable {
    /**
     * ObjectBox assigns this key when an item with id 0 is put. It is separate from itemId, which
     * numbers the item within the camera's config.
     */
    @Id
    public long id;
    public String uuid;
    public short itemId;
    public short flags;
    public int type;
    public short x;
    public short y;
    public byte alignment;
    /**
     * Three bytes that start zeroed. The Parcel carries the array as it is, together with its own
     * length.
     */
    public byte[] reserved = new byte[3];
    public int pos;
    /**
     * len is carried separately and is not derived from data.length, because writeByteArray stores
     * data with its own length.
     */
    public int len;
    public byte[] data;
    public String text;

    public OsdItem() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.uuid);
        // Short fields are widened to int for the Parcel and cast back on reading, which keeps
        // every short value; for example, -2 goes out as -2 and comes back as -2.
        dest.writeInt(this.itemId);
        dest.writeInt(this.flags);
        dest.writeInt(this.type);
        dest.writeInt(this.x);
        dest.writeInt(this.y);
        dest.writeByte(this.alignment);
        // writeByteArray writes -1 for a null array, and createByteArray returns null for that, so
        // a null reserved or data comes back null rather than as the 3-byte default.
        dest.writeByteArray(this.reserved);
        dest.writeInt(this.pos);
        dest.writeInt(this.len);
        dest.writeByteArray(this.data);
        dest.writeString(this.text);
    }

    /**
     * Reads in writeToParcel's order. alignment is a raw byte on both sides, while the shorts
     * travel as ints.
     */
    protected OsdItem(Parcel in) {
        this.id = in.readLong();
        this.uuid = in.readString();
        this.itemId = (short) in.readInt();
        this.flags = (short) in.readInt();
        this.type = in.readInt();
        this.x = (short) in.readInt();
        this.y = (short) in.readInt();
        this.alignment = in.readByte();
        this.reserved = in.createByteArray();
        this.pos = in.readInt();
        this.len = in.readInt();
        this.data = in.createByteArray();
        this.text = in.readString();
    }

    /**
     * GetOsdRespBean's Parcel constructor uses this through createTypedArrayList to rebuild its
     * items.
     */
    public static final Parcelable.Creator<OsdItem> CREATOR = new Parcelable.Creator<OsdItem>() {
        @Override
        public OsdItem createFromParcel(Parcel source) {
            return new OsdItem(source);
        }

        @Override
        public OsdItem[] newArray(int size) {
            return new OsdItem[size];
        }
    };
}
