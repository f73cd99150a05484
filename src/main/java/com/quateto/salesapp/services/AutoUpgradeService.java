/*
 * An IntentService that sends a POST to the URL given in the "myRequest" extra and broadcasts the
 * response text back within the app package under "myResponseMessage". Intents are handled one at
 * a time on a worker thread. A non-200 status is turned into an IOException, so the broadcast then
 * carries the reason phrase. Any other failure broadcasts the exception's message, which may be
 * null.
 */
package com.quateto.salesapp.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AutoUpgradeService extends IntentService {

    /**
     * Overwritten on every intent. This is only workable because IntentService handles intents one
     * after another.
     */
    private String requestUrl = null;

    public AutoUpgradeService() { super("AutoUpgradeService"); }

    @Override
    protected void onHandleIntent(Intent intent) {

        String resultTxt = null;

        String myRequest = intent.getStringExtra("myRequest");

        requestUrl = myRequest;

        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpParams params = httpclient.getParams();
            // The connection must open within 3 seconds. Reads may then wait up to 30 seconds
            // between packets, and acquiring a pooled connection may take up to 30 seconds.
            HttpConnectionParams.setConnectionTimeout(params, 3000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            ConnManagerParams.setTimeout(params, 30000);

            HttpPost httppost = new HttpPost(requestUrl);
            HttpResponse response = httpclient.execute(httppost);

            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode != 200) {
                Log.w("HTTP1:", statusLine.getReasonPhrase());
                // The content stream is closed before throwing so that the connection is released.
                response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            } // if statusCode != 200
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            HttpEntity entity = response.getEntity();
            // The whole body is buffered in memory, and toString decodes it with the platform
            // default charset.
            entity.writeTo(baos);
            baos.close();

            resultTxt = baos.toString();

        } catch (ClientProtocolException e) {
            Log.w("HTTP2:", e);
            resultTxt = e.getMessage();
        } catch (IOException e) {
            Log.w("HTTP3:", e);
            resultTxt = e.getMessage();
        } catch (Exception e) {
            Log.w("HTTP4:", e);
            resultTxt = e.getMessage();
        }



        // The broadcast is sent on success and on failure alike. It has no action, only the
        // default category, and setPackage limits delivery to this app.
        Intent broadcastIntent = new Intent();
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.putExtra("myResponseMessage", resultTxt);
        sendBroadcast(broadcastIntent);
    }
}
