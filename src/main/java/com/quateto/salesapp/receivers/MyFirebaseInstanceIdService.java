/*
 * A Firebase messaging service that logs incoming messages and stores refreshed tokens.
 * onMessageReceived looks at the data payload first. A non-empty data map goes to
 * handleDataMessage on API 26 and above, which pulls out the title, message and order fields and
 * passes them to logNotification. Without data, a notification payload is logged field by field
 * through logNotificationInfo. onNewToken stores each new token in two places: through
 * PreferenceHelper under "FirebaseToken", and through the FcmTokenPrefs singleton. No notification
 * is displayed and no Intent is started here.
 */
package com.quateto.salesapp.receivers;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quateto.salesapp.PreferenceHelper;

import java.util.Map;

public class MyFirebaseInstanceIdService extends FirebaseMessagingService {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
         super.onMessageReceived(remoteMessage);
        Log.e("dgdddfdggcfd", "notification onMessagerRccived ");

         RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();
        Log.e("dgdddfdggcfd","notification noti "+remoteMessage.getNotification());
        Log.e("dgdddfdggcfd","notification data "+remoteMessage.getData());
        Log.e("notificationInfo","notification"+remoteMessage.getNotification());
        Log.e("dgdddfdggcfd","data "+remoteMessage.getData());
        Log.e("dgdddfdggcfd","notification"+remoteMessage.getNotification());
        Log.e("dgdddfdggcfd","notification"+remoteMessage.getNotification());
        Log.e("dgdddfdggcfd","notification"+remoteMessage.getNotification());

        Log.e("djcdbcbdc","remoteMessage "+ remoteMessage.toString());
        Log.e("djcdbcbdc","getData "+ data.toString());
        Log.e("djcdbcbdc","getData "+ data);
        // The data payload takes precedence. When the data map is non-empty, any notification
        // payload in the same message is not logged, and on API levels below 26 the data is
        // skipped as well.
        if (data.size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                handleDataMessage(data);
            }

        } else if (notification != null) {
            logNotificationInfo(notification);
        }


    }
    /**
     * Called with a new messaging token.
     *
     * @param token The token used for sending messages to this application instance.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        Log.d("newTokenInfo","newToken received");

        // The token is saved to two separate stores; readers of either "FirebaseToken" or
        // "tagtoken" see the same value.
        PreferenceHelper.savePreference(this,"FirebaseToken",token);

        super.onNewToken(token);
        saveToken(token);
    }

    private void saveToken(String token) {
        Log.d("tokenInfo","tokenInfo saved");
        // The application context is passed because the singleton keeps the first context it
        // receives.
        FcmTokenPrefs.getInstance(getApplicationContext())
                .saveTagToken(token);
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void handleDataMessage(Map<String, String> data) {
        // Any exception while reading the fields is caught and logged, so a malformed message
        // never escapes this method.
        try {
            //Splitting data into parts
            String title = data.get("title");
            String body = data.get("message");
            String id = data.get("order");
            String tag = data.get("tag");
            String picture_url = data.get("picture_url");
            String extraField1 = data.get("extraField1");
            Log.e("djcdbcbdc","data  "+data.toString());
            Log.e("djcdbcbdc","title "+title);
            Log.e("djcdbcbdc","body "+body);

            // The Intent argument is null; logNotification only writes to the log.
            logNotification(title,body,null,id);

        } catch (Exception en) {
            en.printStackTrace();
            Log.e("dcjdncjndc", "dchdbchbd " + en.toString());
        }
    }
    private void logNotificationInfo(RemoteMessage.Notification notification) {
        try {
            String notifyTItle = notification.getTitle();
            String notifyMessage= notification.getBody();
            String iconURL = notification.getIcon();

            // String.valueOf turns a missing image Uri into the text "null" instead of throwing.
            String image  = String.valueOf(notification.getImageUrl());
            String extra = notification.getTag();
            Log.e("djcdbcbdc","iconURL "+iconURL );
            Log.e("djcdbcbdc","Noti data "+notification.toString() );
            Log.e("djcdbcbdc","Noti type "+extra );

            Log.e("djcdbcbdc","NotifyTitle "+notifyTItle );
            Log.e("djcdbcbdc","NotifyMessage "+notifyMessage );

            Log.e("djcdbcbdc","image url "+image );
        }catch (Exception i){
            i.printStackTrace();
            Log.e("dcjdncjndc", "dchdbchbd " + i.toString());
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void logNotification(String title, String body , Intent in , String orderNumber) {
        Log.e("hello ", "title "+title);
        Log.e("dcjdncjndcfgf", "body "+orderNumber);
        Log.e("dcjdncjndcfgf", "message "+body);
    }
}
