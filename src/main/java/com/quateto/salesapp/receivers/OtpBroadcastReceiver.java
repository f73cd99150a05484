/*
 * Passes the SMS text from an SMS Retriever broadcast to its listener, but only when retrieval
 * succeeded; other actions and status codes are dropped without a call.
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
 * Receives the SMS retriever broadcast and hands the full SMS body to the listener.
 */
public class OtpBroadcastReceiver extends BroadcastReceiver {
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
            if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                otpListener.onOtpReceived(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
            }
        }
    }
}
