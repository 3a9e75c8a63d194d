package com.tg.data.http.entity;

/**
 * Pop-up page the device list shows at start.
 */
public class PopWindowBean {
    public boolean show;
    public String content_url;
    public String popup_height;
    public boolean can_close;
}
