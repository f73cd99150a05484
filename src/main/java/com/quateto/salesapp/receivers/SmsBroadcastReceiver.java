/*
 * Turns SMS User Consent broadcasts into listener calls. On success the listener gets the consent
 * intent, which is launched so the user can allow the app to read that one message. On timeout the
 * listener gets onTimeout instead.
 */
package com.quateto.salesapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives the SMS user-consent broadcast and hands the consent intent, or the timeout, to the
 * listener.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {
    /**
     * Must be assigned before a broadcast arrives, because onReceive calls it without a null
     * check.
     */
    public OtpListener otpListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            // Any status other than SUCCESS or TIMEOUT reaches no listener method.
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                    otpListener.onOtpReceived(consentIntent);
                    break;
                case CommonStatusCodes.TIMEOUT:
                    otpListener.onTimeout();
                    break;
            }
        }
    }

    /**
     * The listener never receives the message text itself here, only the consent intent or the
     * timeout.
     */
    public interface OtpListener {
        void onOtpReceived(Intent intent);

        void onTimeout();
    }
}
