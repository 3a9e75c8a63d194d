/*
 * Stores one numbered entry (uuid, track_no, name and counters) as an ObjectBox entity that is
 * also Parcelable. Its list of preset numbers is kept as one comma-separated string, which
 * getPrePosition parses on demand. writeToParcel and the Parcel constructor use the same field
 * order.
 */
package com.tg.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.brirolin.base.toolkit.StringUtils;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.ArrayList;
import java.util.List;

@Entity
public class TrackBean implements Parcelable {
    
    public @Id
    long id;
    public String uuid;
    public int act;
    public int track_no;
    public int n_psp;
    public String name;
    public String prePosition="";//预制点数据，逗号分隔
    public int track=0;
    
    public TrackBean() {
    }
    
    /**
     * Builds a new list on each call. An empty string gives an empty list, and "3,5,7" gives [3,
     * 5, 7]. Trailing empty pieces are dropped by split, so "3,5," gives [3, 5]. A piece like " 5"
     * or a leading comma makes Integer.valueOf throw NumberFormatException.
     */
    public List<Integer> getPrePosition() {
        List<Integer> motifyList = new ArrayList<>();
        if (!StringUtils.isEmpty(prePosition)) {
            String[] split = prePosition.split(",");
            for (int i = 0; i < split.length; i++) {
                motifyList.add(Integer.valueOf(split[i]));
            }
        }
        return motifyList;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.uuid);
        dest.writeInt(this.act);
        dest.writeInt(this.track_no);
        dest.writeInt(this.n_psp);
        dest.writeString(this.name);
        dest.writeString(this.prePosition);
        dest.writeInt(this.track);
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them. The prePosition read replaces
     * the "" default and may be null if null was written.
     */
    protected TrackBean(Parcel in) {
        this.prePosition = "";
        this.track = 0;
        this.id = in.readLong();
        this.uuid = in.readString();
        this.act = in.readInt();
        this.track_no = in.readInt();
        this.n_psp = in.readInt();
        this.name = in.readString();
        this.prePosition = in.readString();
        this.track = in.readInt();
    }
    
    public static final Parcelable.Creator<TrackBean> CREATOR = new Parcelable.Creator<TrackBean>() {
        @Override
        public TrackBean createFromParcel(Parcel source) {
            return new TrackBean(source);
        }
        
        @Override
        public TrackBean[] newArray(int size) {
            return new TrackBean[size];
        }
    };
}
