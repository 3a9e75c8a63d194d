package com.tg.data.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Tip shown over the alarm messages (e.g. buy AI), with its button.
 */
public class MessageTipDataBean {
    @SerializedName("switch")
    public int mSwitch;
    public String tip;
    public String icon;
    @SerializedName("btn_text")
    public String btnText;
    public String url;
}
