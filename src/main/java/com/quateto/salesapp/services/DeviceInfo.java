/*
 * Supplies device identifiers: the telephony IMEI or SIM serial when the system hands it over, and
 * otherwise ANDROID_ID from Settings.Secure. In the fallback case getImei and getSimNo return the
 * same value, so a caller cannot tell a real IMEI or serial from it.
 */
package com.quateto.salesapp.services;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Identifiers of this device. IMEI and SIM serial need the phone permission (and are not given
 * to apps on recent Android); without them the device id stands in.
 */
public class DeviceInfo {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null IMEI, as on a device with no phone radio, falls through to the same fallback
            // as a refused permission.
            String imei = manager.getDeviceId();
            if (imei != null) {
                return imei;
            }
        } catch (SecurityException e) {
            // no phone permission
        }
        return getDeviceId(context);
    }

    public static String getSimNo(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null serial, as when no SIM is present, also falls back to ANDROID_ID.
            String simNo = manager.getSimSerialNumber();
            if (simNo != null) {
                return simNo;
            }
        } catch (SecurityException e) {
            // no phone permission
        }
        return getDeviceId(context);
    }
}
