/*
 * Holds a device's notification settings and can work out, from its per-event items, which tags
 * have push turned on. It is Parcelable so the settings can move between screens. writeToParcel
 * and the Parcel constructor share one field order, and the nested items and the undisturbed block
 * go through their own Parcelable code.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification settings of a device.
 */
public class NotifyDataBean implements Parcelable {
    private int interval;
    /**
     * A stored list kept apart from item. getEnabledPush_params derives its tags from item and
     * neither reads nor updates this list.
     */
    private List<String> push_params;
    private List<NotifyItemBean> item;
    private UndisturbedBean undisturbed;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public List<String> getPush_params() {
        return push_params;
    }

    public void setPush_params(List<String> push_params) {
        this.push_params = push_params;
    }

    public List<NotifyItemBean> getItem() {
        return item;
    }

    public UndisturbedBean getUndisturbed() {
        return undisturbed;
    }

    public void setUndisturbed(UndisturbedBean undisturbed) {
        this.undisturbed = undisturbed;
    }

    /**
     * Tags of the items whose push is on.
     */
    public List<String> getEnabledPush_params() {
        // Builds a new list on every call, in item order, and a null item list yields an empty
        // list rather than null. For example, items a (on), b (off) and c (on) give [a, c], and a
        // tag repeated in two enabled items appears twice.
        List<String> enabled = new ArrayList<>();
        if (item != null) {
            for (NotifyItemBean notifyItem : item) {
                if (notifyItem.isStatus()) {
                    enabled.add(notifyItem.getTag());
                }
            }
        }
        return enabled;
    }

    public NotifyDataBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(interval);
        dest.writeStringList(push_params);
        dest.writeTypedList(item);
        // writeParcelable writes the class name before the content, and a null undisturbed
        // round-trips as null.
        dest.writeParcelable(undisturbed, flags);
    }

    protected NotifyDataBean(Parcel in) {
        interval = in.readInt();
        push_params = in.createStringArrayList();
        item = in.createTypedArrayList(NotifyItemBean.CREATOR);
        // The class loader lets readParcelable find UndisturbedBean's CREATOR from the class name
        // written with it.
        undisturbed = in.readParcelable(UndisturbedBean.class.getClassLoader());
    }

    public static final Creator<NotifyDataBean> CREATOR = new Creator<NotifyDataBean>() {
        @Override
        public NotifyDataBean createFromParcel(Parcel source) {
            return new NotifyDataBean(source);
        }

        @Override
        public NotifyDataBean[] newArray(int size) {
            return new NotifyDataBean[size];
        }
    };
}
