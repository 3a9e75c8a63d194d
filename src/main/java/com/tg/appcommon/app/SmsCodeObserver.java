/*
 * Reacts to SMS content changes by reading the newest inbox message and passing a six-digit code
 * from it to the listener. The message must start with prefix and, when a sender was given, come
 * from that address; otherwise it is skipped. Changes reported for the raw SMS URI are ignored.
 */
package com.tg.appcommon.app;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.tg.appcommon.android.TgLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码 内容监听器
 */
public class SmsCodeObserver extends ContentObserver {
    private static final String TAG = SmsCodeObserver.class.getSimpleName();
    private Context context;
    /**
     * 短信发送方
     */
    private String sender;
    /**
     * 短信前缀名
     */
    private String prefix;
    /**
     * 验证码
     */
    private String code;
    /**
     * Kept as a field across calls; each onChange replaces it with a new query and closes it
     * before returning.
     */
    Cursor cursor;
    CodeListener listener;

    public SmsCodeObserver(Context context, Handler handler, String sender, String prefix, CodeListener listener) {
        super(handler);
        this.context = context;
        this.sender = sender;
        this.prefix = prefix;
        this.listener = listener;
    }

    /**
     * Leaves sender null, which accepts messages from any address.
     */
    public SmsCodeObserver(Context context, Handler handler, String prefix, CodeListener listener) {
        super(handler);
        this.context = context;
        this.prefix = prefix;
        this.listener = listener;
    }

    public interface CodeListener {

        void onCodeReceived(String code);
    }


    @Override
    public void onChange(boolean selfChange, Uri uri) {
        TgLogger.debug(TAG, "uri=" + uri.toString());
        super.onChange(selfChange);
        if (uri.toString().equals("content://sms/raw")) {
            return;
        }
        Uri inboxUri = Uri.parse("content://sms/inbox");
        // Sorted by date descending, so moveToFirst lands on the newest inbox message.
        cursor = context.getContentResolver().query(inboxUri, null, null, null, "date desc");
        if (cursor != null && cursor.getCount() > 0) {
            TgLogger.debug(TAG, "mCursor.getCount()=" + cursor.getCount());
            if (cursor.moveToFirst()) {
                String sender = cursor.getString(cursor.getColumnIndex("address"));
                 TgLogger.debug(TAG, sender);
                String smsBody = cursor.getString(cursor.getColumnIndex("body"));
                TgLogger.debug(TAG, prefix);
                // A message whose body does not start with prefix, or that comes from another sender
                // than the one given, is skipped without notifying the listener.
                if (!smsBody.startsWith(prefix) || (this.sender != null && !this.sender.equals(sender))) {
                    cursor.close();
                    return;
                }
                // Six digits with no digit on either side: "code 123456." yields 123456, while
                // "1234567" has no match.
                final String CODE_PATTERN = "(?<![0-9])([0-9]{6})(?![0-9])";
                Pattern pattern = Pattern.compile(CODE_PATTERN);
                Matcher matcher = pattern.matcher(smsBody);
                // only the first code is delivered to the listener
                while (matcher.find()) {
                    code = matcher.group();
                    if (listener != null) {
                        listener.onCodeReceived(code);
                        break;
                    }
                }
            }
        }
        // The mismatch path has already closed the cursor and returned, so this close
        // covers every other path.
        if (cursor != null) {
            cursor.close();
        }
    }

}
