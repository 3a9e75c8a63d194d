/*
 * Handles the system SMS-received broadcast and ignores any other action. It decodes each PDU into
 * an SmsMessage, logs the sender and text, and passes the text to the listener set through
 * setListener. When no listener is set, messages are only logged.
 */
package com.tg.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.tg.appcommon.android.TgLogger;

public class SmsReceiver extends BroadcastReceiver {
    private static final String TAG = "SMSBroadcastReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        TgLogger.debugLegacy("action=" + action);
        // Comparing with the constant first means a null action is simply skipped rather than
        // throwing.
        if (ACTION_SMS_RECEIVED.equals(action)) {
            // 处理短信
            Object[] pdusObj = (Object[]) intent.getExtras().get("pdus");
            // One broadcast can carry several PDUs, and each one is decoded and sent to the
            // listener separately. A message split over three PDUs therefore produces three
            // onSmsReceived calls.
            if (pdusObj != null) {
                for (Object obj : pdusObj) {
                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) obj);
                    // sms.getDisplayOriginatingAddress() 为短信发送号码
                    String _address = sms.getDisplayOriginatingAddress();
                    // sms.getDisplayMessageBody() 为短信文本
                    String _body = sms.getDisplayMessageBody();
                    TgLogger.debugLegacy(_address + "，content=" + _body);
                    if (listener != null) {
                        listener.onSmsReceived(_body);
                    }
                }
            }
        }
    }

    public interface SmsListener {
        void onSmsReceived(String message);
    }

    /**
     * This is null until setListener is called, and onReceive checks for that before each call.
     */
    private SmsListener listener;

    public void setListener(SmsListener listener) {
        this.listener = listener;
    }

    public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
}
