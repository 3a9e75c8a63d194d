package com.appbase.custom.base;

/**
 * One entry of the novice guide: its picture, its title and the tag that names its video.
 */
public class NoviceGuideBean {
    public int imgResId;
    public String title;
    public String tag;
}
