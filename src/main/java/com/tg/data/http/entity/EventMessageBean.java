/*
 * Carries one device event record between Android components as a Parcelable: ids, device uuid,
 * start and end time strings, tag details, image path and a storage id. Times are kept as strings
 * and turned into seconds through TimeUtils on each request.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brirolin.base.toolkit.TimeUtils;

public class EventMessageBean implements Parcelable {
    private int id;
    private String uuid;
    private String start_time;
    private String end_time;
    private String tag;
    private String audio_type;
    private String image_path;
    private int device_id;
    private String nickname;
    private String tag_name;
    private String tag_icon;
    private String tag_msg;
    /**
     * Not written to or read from a Parcel and has no accessor in this class, so a parcelled copy
     * has 0.
     */
    private int is_body;

    /**
     * ossid has no setter here, so within this class only the Parcel constructor fills it.
     */
    public String getOssid() {
        return ossid;
    }

    /**
     * Parcelled right after nickname rather than in declaration order; both Parcel methods follow
     * that order.
     */
    private String ossid;

    /**
     * Leaves all strings null and ints 0.
     */
    public EventMessageBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.uuid);
        dest.writeString(this.start_time);
        dest.writeString(this.end_time);
        dest.writeString(this.tag);
        dest.writeString(this.audio_type);
        dest.writeString(this.image_path);
        dest.writeInt(this.device_id);
        dest.writeString(this.nickname);
        dest.writeString(this.ossid);
        dest.writeString(this.tag_name);
        dest.writeString(this.tag_icon);
        dest.writeString(this.tag_msg);
    }

    /**
     * Reads in the same order as writeToParcel; is_body stays 0.
     */
    protected EventMessageBean(Parcel in) {
        this.id = in.readInt();
        this.uuid = in.readString();
        this.start_time = in.readString();
        this.end_time = in.readString();
        this.tag = in.readString();
        this.audio_type = in.readString();
        this.image_path = in.readString();
        this.device_id = in.readInt();
        this.nickname = in.readString();
        this.ossid = in.readString();
        this.tag_name = in.readString();
        this.tag_icon = in.readString();
        this.tag_msg = in.readString();
    }

    public static final Parcelable.Creator<EventMessageBean> CREATOR = new Parcelable.Creator<EventMessageBean>() {
        @Override
        public EventMessageBean createFromParcel(Parcel source) {
            return new EventMessageBean(source);
        }

        @Override
        public EventMessageBean[] newArray(int size) {
            return new EventMessageBean[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public String getStart_time() {
        return start_time;
    }

    /**
     * Converts start_time with TimeUtils.dateTimeToSeconds each time it is called; nothing is
     * cached.
     */
    public int getStartTimeSec(){
        return TimeUtils.dateTimeToSeconds(start_time);
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    /**
     * Same conversion as getStartTimeSec, applied to end_time.
     */
    public int getEndTimeSec(){
        return TimeUtils.dateTimeToSeconds(end_time);
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getTag_icon() {
        return tag_icon;
    }

    public void setTag_icon(String tag_icon) {
        this.tag_icon = tag_icon;
    }

    public String getTag_msg() {
        return tag_msg;
    }

    public void setTag_msg(String tag_msg) {
        this.tag_msg = tag_msg;
    }

    @Override
    public String toString() {
        // Includes every field except ossid and is_body.
        return "EventMessageBean{" +
                "id=" + id +
                ", uuid='" + uuid + '\'' +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", tag='" + tag + '\'' +
                ", audio_type='" + audio_type + '\'' +
                ", image_path='" + image_path + '\'' +
                ", device_id=" + device_id +
                ", nickname='" + nickname + '\'' +
                ", tag_name='" + tag_name + '\'' +
                ", tag_icon='" + tag_icon + '\'' +
                ", tag_msg='" + tag_msg + '\'' +
                '}';
    }

}
