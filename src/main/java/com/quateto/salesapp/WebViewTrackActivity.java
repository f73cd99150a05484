/*
 * Shows a vehicle's live position in a WebView. onCreate reads the vehicle id and destination
 * coordinates from the Intent and the customer code from preferences, then checks connectivity
 * before starting FetchEncryptedCodeTask. That task posts the user's and device's identifiers as
 * JSON to a config endpoint. On a 200 reply it reads encryptedCode from the JSON and loads the
 * tracking page with vehicle, destination and code as query parameters. Other replies show an
 * error dialog that closes the screen, or on 403 start a login task, and Back steps through the
 * WebView's history before leaving.
 */
package com.quateto.salesapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class WebViewTrackActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private String vehicleId;
    private String destLat;
    private String destLng;
    /**
     * Static, so the value is shared by all instances in the process; onCreate reloads it from
     * preferences on each creation.
     */
    private static String customerCode;
    private String defaultCustomerCode;
    private String encryptedCode;
    private String id2;


    /**
     * Returns 0, 1 or 2: one for any connected Wi-Fi entry and one for any connected mobile entry.
     * With both connected it gives 2, while two connected mobile entries still give 1.
     */
    private int getActiveNetworkCount() {
        int networkCount = 0;
        int WIFICount = 0;
        int MOBILECount = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo NetInfo : networkInfos) {
            if (NetInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (NetInfo.isAvailable() && NetInfo.isConnected())
                    WIFICount = 1;
            if (NetInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (NetInfo.isAvailable() && NetInfo.isConnected())
                    MOBILECount = 1;
        }
        networkCount = WIFICount + MOBILECount;
        return networkCount;
    }

    /**
     * The dialog cannot be cancelled, and its OK button finishes the activity, so every path that
     * calls this ends the screen.
     */
    private void showErrorDialog(String message, String title) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();


    }


    @Override
    public void onBackPressed() {
        // Walks back through pages loaded in the WebView first and leaves the activity only when
        // there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.item_track));
        setSupportActionBar(toolbar);
        TextView title = findViewById(R.id.toolbar_title);


        Intent intent = getIntent();
        vehicleId = intent.getStringExtra("vehicleId");
        destLat = intent.getStringExtra("destLat");
        destLng = intent.getStringExtra("destLng");
        // Null when no customer code was saved; the task then substitutes defaultCustomerCode.
        customerCode = PreferenceHelper.getPreference(WebViewTrackActivity.this, "customerCode");

        title.setText("Track -" + vehicleId);

        Log.d("customerCodeInfo", "customerCodeInfo " + destLat + "\n" + destLng + "\n" + vehicleId);

        progressBar = findViewById(R.id.progressBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        try {
            int networkCount = getActiveNetworkCount();
            webView = findViewById(R.id.webView);

            // With no connected Wi-Fi or mobile network a bundled error page is shown and no
            // request is made.
            if (networkCount == 0) {
                webView.loadUrl("file:///android_asset/err.html");
            } else {

                // If this second check reports no network, only a toast appears and the WebView
                // stays empty.
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    new FetchEncryptedCodeTask().execute();

                } else {
                    Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen instead of navigating inside the WebView.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Hides the page behind the progress bar while a navigation starts and shows it again when
     * loading finishes.
     */
    private class TrackWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);

        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);
            // Returning false lets the WebView load the new URL itself.
            return false;

        }
    }

    private class TitleChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The window title is always "Stock", whatever title the page reports.
            WebViewTrackActivity.this.getWindow().setTitle("Stock");
        }
    }

    public class JsInterface {

        JsInterface(Context ctx) {
        }

        @JavascriptInterface
        public void showToast(String toast) {
            toast.replaceAll(" ", "%20");
        }
    }

    /**
     * doInBackground runs off the UI thread; onPreExecute and onPostExecute run on it, so dialog
     * and WebView work is done only in those two.
     */
    private class FetchEncryptedCodeTask extends AsyncTask<Void, Void, AsyncTaskResponse> {
        ProgressDialog progressDialog;
        private String responseString = null;

        public FetchEncryptedCodeTask() {
            // Created here, on the UI thread, before execute is called.
            progressDialog = new ProgressDialog(WebViewTrackActivity.this);

        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            // Not cancellable, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {
            AsyncTaskResponse asyncResponse = null;
            HttpClient httpClient = null;

            try {
                httpClient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost();
                asyncResponse = new AsyncTaskResponse();
                String url = getString(R.string.PROTOCOL) + "://" + getString(R.string.HOSTNAME) + "/" + getString(R.string.WSNAME) + "/rest/Config/getEncrytedCust";
                httppost.setURI(new URI(url));
                com.google.gson.Gson mapper = new com.google.gson.Gson();
                User user = new User();
                // id2 is null when it was never stored.
                SharedPreferences pref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), MODE_PRIVATE);
                id2 = pref.getString(getString(R.string.id2), null);
                user.setId2(id2);
               if(customerCode ==null){
                   customerCode = defaultCustomerCode;
               }

                user.setCustomerNo(customerCode);
                user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                user.setImei(DeviceInfo.getImei(getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
                // Gson serialises the User into the JSON request body, which is sent with a JSON
                // content type.
                String postString = mapper.toJson(user);
                StringEntity stringEntity = new StringEntity(postString);
                stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httppost.setEntity(stringEntity);
                HttpResponse response = httpClient.execute(httppost);
                // The body is read before the status is checked so that a 400 reply's text can be
                // shown in the error dialog.
                responseString = EntityUtils.toString(response.getEntity());
                // 200 marks success and 400 marks a bad request. 403 only sets the forbidden flag
                // and leaves the other flags at their defaults, and any other status is marked not
                // OK.
                if (response.getStatusLine().getStatusCode() == 200) {
                    asyncResponse.setResponseStatusOK(true);
                    asyncResponse.setBadRequest(false);

                } else if (response.getStatusLine().getStatusCode() == 400) {
                    asyncResponse.setBadRequest(true);
                    asyncResponse.setResponseStatusOK(false);
                } else if (response.getStatusLine().getStatusCode() == 403) {
                    asyncResponse.setIsForbidden(true);

                } else {
                    asyncResponse.setResponseStatusOK(false);

                }
                asyncResponse.setResponseString(responseString);
                asyncResponse.setError(null);
            } catch (URISyntaxException e) {
                asyncResponse.setError(e);
            } catch (ClientProtocolException e) {
                asyncResponse.setError(e);
            } catch (IOException e) {
                asyncResponse.setError(e);
            } catch (ParseException e) {
                asyncResponse.setError(e);
            } finally {

                // Shuts the connection manager down in every case, including after an exception.
                if (httpClient != null && httpClient.getConnectionManager() != null) {
                    httpClient.getConnectionManager().shutdown();
                }

            }
            return asyncResponse;

        }

        @Override
        protected void onPostExecute(AsyncTaskResponse asyncResponse) {
            progressDialog.dismiss();

            // Bad request is checked first, then forbidden, and only then success; a 403 reply
            // never reaches the success branch.
            if (asyncResponse.isBadRequest()) {
                showErrorDialog(asyncResponse.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if (asyncResponse.isForbidden()) {
                // Constructs a LoginActivity directly and runs its LoginTask instead of showing an
                // error.
                LoginActivity loginActivity = new LoginActivity();
                LoginActivity.LoginTask loginTask = loginActivity.new LoginTask();
                loginTask.execute();
            } else {
                if (asyncResponse.getError() == null && asyncResponse.isResponseStatusOK()) {
                    com.google.gson.Gson mapper = new com.google.gson.Gson();
                    // Parses the task's stored response body into a map; if encryptedCode is
                    // absent, the value is null and appears as "null" in the URL.
                    final Map<String, String> map = mapper.fromJson(responseString, HashMap.class);
                    encryptedCode = map.get("encryptedCode");
                    // JavaScript, the bridge and both clients are set here, before loadUrl, so
                    // they apply to the tracking page from its first load.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.addJavascriptInterface(new JsInterface(WebViewTrackActivity.this), "Android");
                    webView.setWebChromeClient(new TitleChromeClient());
                    webView.setWebViewClient(new TrackWebViewClient());
                    // Parameters are inserted as given; for vehicle V1 going to 12.5, 77.1 with
                    // code abc the query is truckNo=V1&destLat=12.5&destLng=77.1&c=abc.
                    String mapUrl = "https://tracking.example/CustomerAppWS_Sec/vts/vehicletracking.jsp?truckNo=" + vehicleId + "&destLat=" + destLat + "&destLng=" + destLng + "&c=" + encryptedCode;
                    Log.d("mapUrl", "mapUrl " + mapUrl);

                    webView.loadUrl(mapUrl);
                } else {
                    // Reached for a non-200 status other than 400 and 403, or for any caught
                    // exception.
                    showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
                }
            }

        }
    }
}
