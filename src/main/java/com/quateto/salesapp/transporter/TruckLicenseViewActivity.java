/*
 * Lists the truck licenses for a login, fetched from a web service each time the screen is
 * created. onCreate sets up the toolbar and starts FetchTruckLicenseTask only when a network is
 * available. The task reads the login id from the intent, posts it with device identifiers and a
 * stored id as JSON, and classifies the reply by status. On the main thread the reply is either
 * parsed into truckLicenses and shown by populateList, or reported in an alert that closes the
 * screen when dismissed.
 */
package com.quateto.salesapp.transporter;

import com.google.gson.Gson;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.quateto.salesapp.R;
import com.quateto.salesapp.adapter.TruckLicenseAdapter;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.TruckLicense;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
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

public class TruckLicenseViewActivity extends AppCompatActivity {

    /**
     * Static, so every instance of this activity sees the same array. It is replaced only when a
     * reply parses without error, right before populateList uses it.
     */
    private static TruckLicense truckLicenses[];
    private Toolbar toolbar;
    /**
     * Both are set only inside the background task. loginId comes from the intent extra "loginId",
     * and userId comes from shared preferences under R.string.id2, which is null when unset.
     */
    private String loginId, userId = null;

    /**
     * Must follow the assignment of truckLicenses in onPostExecute. A zero-length reply opens the
     * NO_DATA alert instead of an empty list, and that alert finishes the screen.
     */
    private void populateList() {
        if (truckLicenses.length == 0) {
            showAlert("No Data could be Found", getString(R.string.NO_DATA));
        } else {
            TruckLicenseAdapter adapter = new TruckLicenseAdapter(getBaseContext(), truckLicenses);
            ListView listView = findViewById(R.id.listView);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Takes the message first and the title second. The dialog is non-cancelable and its single OK
     * button finishes the activity, so any alert shown here is the end of this screen.
     */
    private void showAlert(String message, String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message).setCancelable(false).setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ts_list_view);

        toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.item_trans));
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.toolbar_title)).setText("Truck License Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // With no network the user gets only a toast. The task never starts, and the list stays
        // empty with the screen still open.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new FetchTruckLicenseTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handles the up arrow enabled in onCreate by closing the screen and passes every other
        // item on.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Its constructor runs inside onCreate on the main thread and creates the progress dialog
     * against this activity.
     */
    private class FetchTruckLicenseTask extends AsyncTask<Void, Void, AsyncTaskResponse> {
        private String responseText = null;
        private ProgressDialog progressDialog;

        public FetchTruckLicenseTask() {
            progressDialog = new ProgressDialog(TruckLicenseViewActivity.this);
        }

        /**
         * Never throws the caught exceptions. Each is stored with setError on a response object
         * that already exists, because it is created before the first call that can throw them.
         */
        @Override
        protected AsyncTaskResponse doInBackground(Void... arg) {
            HttpClient httpclient = null;
            AsyncTaskResponse asyncTaskResponse = null;

            try {

                // Unlike the sibling truck screen, the login id is read only here, on the
                // background thread.
                Intent intent = getIntent();
                loginId = intent.getStringExtra("loginId");

                httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost();

                asyncTaskResponse = new AsyncTaskResponse();
                // Joins three string resources with the fixed license path. A malformed result
                // throws URISyntaxException from new URI and surfaces as the generic error alert.
                String webServiceUrl = getString(R.string.PROTOCOL).concat("://").concat(getString(R.string.HOSTNAME)).concat("/").concat(getString(R.string.WSNAME)).concat("/rest/TransTankTruckLicense/getTankTruckLicenseDet");
                httppost.setURI(new URI(webServiceUrl));
                User user = new User();
                user.setCustomerNo(loginId);
                user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                user.setImei(DeviceInfo.getImei(getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                // With no stored value this is null, and Gson's default of omitting nulls leaves
                // id2 out of the posted JSON.
                userId = sharedPreferences.getString(getString(R.string.id2), null);
                user.setId2(userId);
                Map<String, User> jsonData = new LinkedHashMap<String, User>();
                jsonData.put("user", user);
                Gson jsonMapper = new Gson();
                String jsonText = jsonMapper.toJson(user);
                StringEntity se = new StringEntity(jsonText);
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httppost.setEntity(se);

                HttpResponse response = httpclient.execute(httppost);

                // The text is kept whatever the status, so a 400 reply's body can be shown as the
                // alert message.
                responseText = EntityUtils.toString(response.getEntity());
                // A status that is neither 200 nor 400, such as 500, only clears the OK flag.
                // badRequest keeps its initial value, so the generic error alert is shown unless
                // that value is true.
                if (response.getStatusLine().getStatusCode() == 200) {
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                } else if (response.getStatusLine().getStatusCode() == 400) {
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                } else {
                    asyncTaskResponse.setResponseStatusOK(false);
                }
                asyncTaskResponse.setResponseString(responseText);
                asyncTaskResponse.setError(null);

                return asyncTaskResponse;

            } catch (URISyntaxException e) {
                asyncTaskResponse.setError(e);
                return asyncTaskResponse;
            } catch (ClientProtocolException e) {
                asyncTaskResponse.setError(e);
                return asyncTaskResponse;
            } catch (IOException e) {
                asyncTaskResponse.setError(e);
                return asyncTaskResponse;
            } catch (ParseException e) {
                asyncTaskResponse.setError(e);
                return asyncTaskResponse;
            } finally {
                // Runs on every exit path, releasing the client's connections after success or
                // failure.
                if(httpclient != null && httpclient .getConnectionManager() != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            }

        }

        @Override
        protected void onPostExecute(AsyncTaskResponse asyncTaskResponse) {
            // A screen destroyed meanwhile (e.g. rotated) has lost its window: no dialog can be touched.
            if (isDestroyed()) return;
            progressDialog.dismiss();
            // A bad request is checked first, so it shows the server's text even though no error
            // is stored. Errors and non-OK statuses share the generic message, and only a 200 with
            // no error is parsed.
            if (asyncTaskResponse.isBadRequest()) {
                showAlert(asyncTaskResponse.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if (asyncTaskResponse.getError() != null || asyncTaskResponse.isResponseStatusOK() == false) {
                showAlert(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
            } else {
                try {
                    Gson jsonMapper = new Gson();
                    // A syntax error from Gson or an empty body, for which fromJson returns null
                    // and the length check in populateList then fails, both end in the
                    // parsing-error alert.
                    truckLicenses = jsonMapper.fromJson(responseText, TruckLicense[].class);
                    populateList();
                } catch (Exception e) {
                    progressDialog.dismiss();
                    showAlert(getString(R.string.PARSING_ERROR), "Error");
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled while the request runs. onPostExecute dismisses it
            // first on every path, unless the screen was destroyed meanwhile.
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }
}
