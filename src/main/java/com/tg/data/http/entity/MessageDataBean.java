/*
 * Holds one page of alarm messages with its paging numbers, and defines ItemsBean, the single
 * message that screens pass to each other as a Parcelable. The page object itself is not
 * Parcelable; only its items are. items starts as an empty list, so a fresh page can be iterated
 * without a null check, although setItems can still put null there. ItemsBean's Parcel constructor
 * and writeToParcel must list all of its fields in the same order and with the same types, because
 * a Parcel stores values by position with no names.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of alarm messages: the items and the paging (total_items, offset, current page, total pages).
 */
public class MessageDataBean {
    /**
     * Starts as an empty list rather than null. setItems(null) replaces it with null, so the empty
     * default only covers a page whose list was never set.
     */
    private List<ItemsBean> items = new ArrayList<>();
    /**
     * The four paging numbers are independent ints. The class derives none from another; for
     * example, total_pages is not computed from total_items.
     */
    private int total_items;
    private int offset;
    private int current;
    private int total_pages;

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public int getTotal_items() {
        return total_items;
    }

    public void setTotal_items(int total_items) {
        this.total_items = total_items;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public void setTotal_pages(int total_pages) {
        this.total_pages = total_pages;
    }

    /**
     * One alarm message of a device: event tag and texts, time (start_time "yyyy-MM-dd HH:mm:ss",
     * start_ts), picture and cloud clip (ossid, is_pay).
     */
    public static class ItemsBean implements Parcelable {
        /**
         * ItemsBean carries 31 fields, and every one of them must appear once in the Parcel
         * constructor and once in writeToParcel.
         */
        private String msg_id;
        private String uuid;
        private String device_id;
        private String tag;
        private String tag_name;
        private String tag_icon;
        private String tag_msg;
        private String sub_tag;
        private String message_type;
        private String message;
        private String image_path;
        /**
         * start_time is text and start_ts is a long. The class keeps both as given and never
         * converts one into the other.
         */
        private String start_time;
        private String end_time;
        private long start_ts;
        private String ossid;
        /**
         * is_pay and is_body are ints, while is_ai_tag is a boolean, so only is_ai_tag needs the
         * byte conversion in the Parcel code.
         */
        private int is_pay;
        private boolean is_ai_tag;
        private int is_body;
        private String nickname;
        private String name;
        private String addr;
        private String btn_name;
        private String btn_style;
        private String url;
        private String category;
        private String pos;
        private String requestid;
        private String similarityDegree;
        private String subclass;
        private String wikipedia;
        /**
         * progress goes through the Parcel like the reply fields, so a value set on one screen is
         * still there on the next.
         */
        private int progress;

        public ItemsBean() {
        }

        /**
         * Reads all 31 values in writeToParcel's exact order and types. Adding a field on one side
         * only shifts every later read, so a string would be read where an int was written.
         */
        protected ItemsBean(Parcel in) {
            msg_id = in.readString();
            uuid = in.readString();
            device_id = in.readString();
            tag = in.readString();
            tag_name = in.readString();
            tag_icon = in.readString();
            tag_msg = in.readString();
            sub_tag = in.readString();
            message_type = in.readString();
            message = in.readString();
            image_path = in.readString();
            start_time = in.readString();
            end_time = in.readString();
            // Must stay readLong to match writeLong: readInt would consume only half of the 8-byte
            // value and misalign everything after it.
            start_ts = in.readLong();
            ossid = in.readString();
            is_pay = in.readInt();
            // The flag travels as a byte. Any nonzero byte reads back as true, and writeToParcel
            // only writes 1 or 0.
            is_ai_tag = in.readByte() != 0;
            is_body = in.readInt();
            nickname = in.readString();
            name = in.readString();
            addr = in.readString();
            btn_name = in.readString();
            btn_style = in.readString();
            url = in.readString();
            category = in.readString();
            pos = in.readString();
            requestid = in.readString();
            similarityDegree = in.readString();
            subclass = in.readString();
            wikipedia = in.readString();
            progress = in.readInt();
        }

        /**
         * A new field must go at the same position here and in the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(msg_id);
            dest.writeString(uuid);
            dest.writeString(device_id);
            dest.writeString(tag);
            dest.writeString(tag_name);
            dest.writeString(tag_icon);
            dest.writeString(tag_msg);
            dest.writeString(sub_tag);
            dest.writeString(message_type);
            dest.writeString(message);
            dest.writeString(image_path);
            dest.writeString(start_time);
            dest.writeString(end_time);
            dest.writeLong(start_ts);
            dest.writeString(ossid);
            dest.writeInt(is_pay);
            // true is written as 1 and false as 0, matching the != 0 test on reading.
            dest.writeByte((byte) (is_ai_tag ? 1 : 0));
            dest.writeInt(is_body);
            dest.writeString(nickname);
            dest.writeString(name);
            dest.writeString(addr);
            dest.writeString(btn_name);
            dest.writeString(btn_style);
            dest.writeString(url);
            dest.writeString(category);
            dest.writeString(pos);
            dest.writeString(requestid);
            dest.writeString(similarityDegree);
            dest.writeString(subclass);
            dest.writeString(wikipedia);
            dest.writeInt(progress);
        }

        /**
         * 0 means the flattened data holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * A Parcel finds this static field by the name CREATOR when it unpacks an ItemsBean,
         * whether alone or inside a typed list.
         */
        public static final Creator<ItemsBean> CREATOR = new Creator<ItemsBean>() {
            @Override
            public ItemsBean createFromParcel(Parcel in) {
                return new ItemsBean(in);
            }

            @Override
            public ItemsBean[] newArray(int size) {
                return new ItemsBean[size];
            }
        };

        public String getMsg_id() {
            return msg_id;
        }

        public void setMsg_id(String msg_id) {
            this.msg_id = msg_id;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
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

        public String getSub_tag() {
            return sub_tag;
        }

        public void setSub_tag(String sub_tag) {
            this.sub_tag = sub_tag;
        }

        public String getMessage_type() {
            return message_type;
        }

        public void setMessage_type(String message_type) {
            this.message_type = message_type;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getImage_path() {
            return image_path;
        }

        public void setImage_path(String image_path) {
            this.image_path = image_path;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public long getStart_ts() {
            return start_ts;
        }

        public void setStart_ts(long start_ts) {
            this.start_ts = start_ts;
        }

        public String getOssid() {
            return ossid;
        }

        public void setOssid(String ossid) {
            this.ossid = ossid;
        }

        public int getIs_pay() {
            return is_pay;
        }

        public void setIs_pay(int is_pay) {
            this.is_pay = is_pay;
        }

        public boolean isIs_ai_tag() {
            return is_ai_tag;
        }

        public void setIs_ai_tag(boolean is_ai_tag) {
            this.is_ai_tag = is_ai_tag;
        }

        public int getIs_body() {
            return is_body;
        }

        public void setIs_body(int is_body) {
            this.is_body = is_body;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddr() {
            return addr;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }

        public String getBtn_name() {
            return btn_name;
        }

        public void setBtn_name(String btn_name) {
            this.btn_name = btn_name;
        }

        public String getBtn_style() {
            return btn_style;
        }

        public void setBtn_style(String btn_style) {
            this.btn_style = btn_style;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getPos() {
            return pos;
        }

        public void setPos(String pos) {
            this.pos = pos;
        }

        public String getRequestid() {
            return requestid;
        }

        public void setRequestid(String requestid) {
            this.requestid = requestid;
        }

        public String getSimilarityDegree() {
            return similarityDegree;
        }

        public void setSimilarityDegree(String similarityDegree) {
            this.similarityDegree = similarityDegree;
        }

        public String getSubclass() {
            return subclass;
        }

        public void setSubclass(String subclass) {
            this.subclass = subclass;
        }

        public String getWikipedia() {
            return wikipedia;
        }

        public void setWikipedia(String wikipedia) {
            this.wikipedia = wikipedia;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        /**
         * Only four identifying fields appear in the text, for example ItemsBean{msg_id='7',
         * uuid='a', tag='b', start_time='x'}. A null field prints as null.
         */
        @Override
        public String toString() {
            return "ItemsBean{msg_id='" + msg_id + "', uuid='" + uuid + "', tag='" + tag + "', start_time='" + start_time + "'}";
        }
    }
}
