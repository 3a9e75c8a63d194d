package com.tg.data.http.entity;

/**
 * The payload of an alarm push, read from the vendor's extra JSON by field name: the event (tag,
 * message_type, start_ts in seconds, picture and cloud clip), its device (device_id, uuid,
 * des_key), and alert_type/user_id for the account and list notices.
 */
public class PushEventBean {
    public long device_id;
    public String uuid;
    public String nickname;
    public String des_key;
    public int user_id;
    public int alert_type;
    public String message_type;
    public String tag;
    public String tag_name;
    public String tag_msg;
    public String message;
    public String start_time;
    public long start_ts;
    public String image_path;
    public String ossid;
    public int is_pay;
    public boolean is_ai_tag;
    public String requestid;
    public String similarity_degree;
    public String subclass;
    public String addr;
    public String pos;
    public String btn_style;
    public String btn_name;
    public String url;

    @Override
    public String toString() {
        return "PushEventBean{device_id=" + device_id + ", uuid=" + uuid + ", alert_type=" + alert_type
                + ", message_type=" + message_type + ", tag=" + tag + ", start_ts=" + start_ts + "}";
    }
}
