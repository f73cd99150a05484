/*
 * A callback through which the SMS receiver hands over a matching OTP message.
 */
package com.quateto.salesapp.receivers;

public interface OtpListener {
    /**
     * Receives the whole SMS body, not just the extracted code.
     */
    void onOtpReceived(String otp);
}
