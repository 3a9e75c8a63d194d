/*
 * Watches the SMS provider and reacts to an inbox insert. It scans the matching inbox rows newest
 * first, finds the first body whose pattern capture is all digits, and passes that code to the
 * listener. SmsCodeFetcherBuilder.build drives the package-private setters and register, setting
 * pattern, selection and listener before registering. onChange dereferences pattern, so pattern
 * must be set first.
 */
package com.tg.appcommon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.Telephony;
import android.text.TextUtils;

import com.tg.appcommon.android.TgLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信回调处理
 */
public class SmsObserver extends ContentObserver {
    /**
     * Registered with descendants enabled, so changes on child URIs such as inbox-insert are
     * delivered.
     */
    private static final Uri SMS_URI = Uri.parse("content://sms");
    /**
     * Only a change on this exact URI triggers a scan; every other notification is ignored.
     */
    private static final Uri INBOX_INSERT_URI = Uri.parse("content://sms/inbox-insert");
    private static final String SMS_INBOX_URI = "content://sms/inbox";
    /**
     * Package-visible so the builder's selection strings use the same column name.
     */
    static final String ADDRESS_COLUMN = "address";
    private static final String BODY_COLUMN = "body";
    private static final String[] PROJECTION = {BaseColumns._ID, ADDRESS_COLUMN, BODY_COLUMN};

    private final Context context;

    private Pattern pattern;

    private OnCodeFoundListener listener;

    private String selection;

    SmsObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    /**
     * Tolerates a null or already closed cursor.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (!INBOX_INSERT_URI.equals(uri)) {
            return;
        }

        Cursor cursor = null;
        try {
            Uri message = Telephony.Sms.Inbox.CONTENT_URI;
            // Newest rows come first through _id DESC, and a null selection queries the whole
            // inbox.
            cursor = context.getContentResolver().query(message, PROJECTION, this.selection, null, "_id DESC");
            if (cursor == null) {
                return;
            }
            TgLogger.debugLegacy( "xx1 = ");
            if (cursor.getCount() <= 0) {
                return;
            }
            TgLogger.debugLegacy("xx2 = ");
            cursor.moveToFirst();
            // Stops at the first row whose capture passes, so at most one code is delivered per
            // change; a row that fails just advances the cursor.
            do {
                int columnIndex = cursor.getColumnIndex(BODY_COLUMN);
                String smsBody = cursor.getString(columnIndex);
                Matcher matcher = pattern.matcher(smsBody);
                if (matcher.find()) {
                    // groupCount counts the groups in the pattern, not the matches. The builder's
                    // pattern has one group, so a body with 1234 after the keyword yields the
                    // group 1234.
                    if (matcher.groupCount() == 1) {
                        String group = matcher.group(1);
                        TgLogger.debugLegacy("code1 = " + group);
                        if (TextUtils.isDigitsOnly(group)) {
                            if (listener != null) {
                                listener.onCodeFound(group);
                            }
                            // The loop ends here even when no listener is set.
                            break;
                        }
                    }
                }
            } while (cursor.moveToNext());
        } finally {
            // Runs on every exit, including the early returns above.
            closeCursor(cursor);
        }
    }

    void setListener(OnCodeFoundListener listener) {
        this.listener = listener;
    }

    void setSelection(String selection) {
        this.selection = selection;
    }

    /**
     * 取消监听
     */
    public void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    void setPattern(Pattern pattern) {
        this.pattern = pattern;
    }

    void register() {
        context.getContentResolver().registerContentObserver(SMS_URI, true, this);
    }

    public interface OnCodeFoundListener {
        void onCodeFound(String code);
    }
}
