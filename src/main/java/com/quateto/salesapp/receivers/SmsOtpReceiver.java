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
        String address, str;
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            // With these empty defaults indexOf returns -1 when there are no extras, so nothing is
            // forwarded.
            address = "";
            str = "";
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // only the first message part is inspected
                SmsMessage smsMessage = Telephony.Sms.Intents.getMessagesFromIntent(intent)[0];
                address = smsMessage.getDisplayOriginatingAddress();
                str = smsMessage.getDisplayMessageBody();
            }
            int startIndex = address.indexOf("HPCLIS");
            int startIndex2 = str.indexOf("HPCL Customer App OTP");
            if(otpListener != null && startIndex >=0 && startIndex2 >= 0) {
                // The whole body is forwarded, not just the code. While no otpListener is set, a
                // matching SMS is ignored.
                otpListener.onOtpReceived(str);
            }
        }
    }
}
