package com.tg.data.http.entity;

/**
 * WeChat notification page of a device.
 */
public class WechatInfoBean {
    public String title;
    public String content;
    public String img_url;
}
