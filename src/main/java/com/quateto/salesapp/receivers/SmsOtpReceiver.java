package com.quateto.salesapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Forwards an SMS body to the static listener only when the sender contains "HPCLIS" and the body
 * contains "HPCL Customer App OTP".
 */
public class SmsOtpReceiver extends BroadcastReceiver {
    private static OtpListener otpListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String address, body;
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            // With these empty defaults indexOf returns -1 when there are no extras, so nothing is
            // forwarded.
            address = "";
            body = "";
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // only the first message part is inspected
                SmsMessage smsMessage = Telephony.Sms.Intents.getMessagesFromIntent(intent)[0];
                address = smsMessage.getDisplayOriginatingAddress();
                body = smsMessage.getDisplayMessageBody();
            }
            int senderIndex = address.indexOf("HPCLIS");
            int otpTextIndex = body.indexOf("HPCL Customer App OTP");
            if(otpListener != null && senderIndex >=0 && otpTextIndex >= 0) {
                // The whole body is forwarded, not just the code. While no otpListener is set, a
                // matching SMS is ignored.
                otpListener.onOtpReceived(body);
            }
        }
    }
}
