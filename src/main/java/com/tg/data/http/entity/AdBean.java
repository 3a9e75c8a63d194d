package com.tg.data.http.entity;

/**
 * An advertisement or relay entry: text, link and whether the user closed it.
 */
public class AdBean {
    private String text;
    private String url;
    private boolean closed;

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public boolean isClosed() {
        return closed;
    }
}
