package com.tg.data.http.entity;

/**
 * Reply to an uploaded picture.
 */
public class UploadPicBean {
    public String url;
}
