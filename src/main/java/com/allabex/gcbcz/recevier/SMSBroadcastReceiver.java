package com.allabex.gcbcz.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.allabex.gcbcz.model.eventpacket.VerificationCode;
import com.allabex.gcbcz.util.XBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered by the sign-up and password-reset screens for SMS_RECEIVED. It posts the first
 * 4-digit code of an incoming SMS as VerificationCode; a message without one posts nothing.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)");

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder body = new StringBuilder();
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) return;
        for (SmsMessage message : messages) {
            if (message != null) body.append(message.getMessageBody());
        }
        String code = getCode(body.toString());
        if (code != null) {
            XBus.Post(new VerificationCode(code));
        }
    }

    static String getCode(String body) {
        Matcher m = CODE.matcher(body);
        return m.find() ? m.group() : null;
    }
}
