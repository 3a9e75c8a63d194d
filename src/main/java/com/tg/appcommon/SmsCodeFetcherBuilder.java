/*
 * Collects sender, keyword, code length and an optional address filter. build turns these into a
 * regex with one digit capture group and a query selection, then hands both, with the listener, to
 * a new SmsObserver and registers it. The setters only store values, so they must be called before
 * build. build returns an observer that is already registered, and the caller has to unregister
 * it.
 */
package com.tg.appcommon;

import android.content.Context;
import android.os.Handler;
import android.widget.EditText;

import java.text.MessageFormat;
import java.util.regex.Pattern;

/**
 * Sms 验证码获取器
 */
public class SmsCodeFetcherBuilder {
    private static final int DEFAULT_CODE_LENGTH = 4;

    private final Context context;
    private SmsObserver.OnCodeFoundListener listener;

    private int minLength = DEFAULT_CODE_LENGTH;
    private int maxLength = DEFAULT_CODE_LENGTH;
    /**
     * Sender and keyword go into the regex as raw fragments, so regex metacharacters in them act
     * as syntax.
     */
    private String sender = "";
    private String keyword = "验证码";

    /**
     * Stays null unless an address setter runs; the two address setters overwrite each other.
     */
    private String selection;

    private SmsCodeFetcherBuilder(Context context) {
        this.context = context;
    }


    /**
     * 设置验证码长度
     *
     * @param length 长度
     */
    public SmsCodeFetcherBuilder setLength(int length) {
        // Sets both bounds, so 6 yields \d{6,6}.
        this.minLength = length;
        this.maxLength = length;
        return this;
    }

    /**
     * 设置验证码长度范围
     *
     * @param minLength 最小长度
     * @param maxLength 最大长度
     */
    public SmsCodeFetcherBuilder setLengthRange(int minLength, int maxLength) {
        this.minLength = minLength;
        this.maxLength = maxLength;
        return this;
    }

    public SmsObserver build() {
        // Quoted braces survive MessageFormat as literal regex braces, and String.valueOf keeps a
        // number like 1000 free of grouping commas. With bounds 4 and 6 the result is the sender,
        // then .*, then the keyword, then .*?(\d{4,6}).*.
        String pattern = MessageFormat.format("{0}.*{1}.*?(\\d'{'{2},{3}'}').*", sender, keyword, String.valueOf(minLength), String.valueOf(maxLength));

        Pattern codePattern = Pattern.compile(pattern);

        // new Handler() binds to the calling thread's Looper, so build has to run on a thread that
        // has one.
        SmsObserver observer = new SmsObserver(context, new Handler());
        observer.setPattern(codePattern);
        observer.setSelection(selection);
        observer.setListener(listener);
        observer.register();
        return observer;
    }

    public static SmsCodeFetcherBuilder newInstance(Context context) {
        return new SmsCodeFetcherBuilder(context);
    }

    public SmsCodeFetcherBuilder bindEditText(EditText editText) {
        // Replaces any earlier listener, as setListener does, so the last call wins.
        this.listener = new SmsObserver.OnCodeFoundListener() {
            @Override
            public void onCodeFound(String code) {
                editText.setText(code);
            }
        };
        return this;
    }

    public SmsCodeFetcherBuilder setListener(SmsObserver.OnCodeFoundListener listener) {
        this.listener = listener;
        return this;
    }

    public SmsCodeFetcherBuilder setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SmsCodeFetcherBuilder setSender(String sender) {
        this.sender = sender;
        return this;
    }

    public SmsCodeFetcherBuilder setAddressLike(String str) {
        // Escape quotes so the address cannot break out of the SQL literal
        String escaped = str == null ? null : str.replace("'", "''");
        // The caller supplies any LIKE wildcards, and only unread messages are selected. A null
        // address becomes the text null, giving LIKE 'null'.
        selection = SmsObserver.ADDRESS_COLUMN + " LIKE '" + escaped + "' AND read=0";
        return this;
    }

    public SmsCodeFetcherBuilder setExactAddress(String str) {
        // Escape quotes so the address cannot break out of the SQL literal
        String escaped = str == null ? null : str.replace("'", "''");
        // Matches the address exactly and is also limited to unread messages.
        selection = SmsObserver.ADDRESS_COLUMN + "='" + escaped + "' AND read=0";
        return this;
    }
}
