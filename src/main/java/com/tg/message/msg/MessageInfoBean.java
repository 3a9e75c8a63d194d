/*
 * Plain data holder for a message's title, content, type and read flag.
 */
package com.tg.message.msg;

public class MessageInfoBean {
    public String title;
    public String content;
    public String type;
    public boolean read;
}
