/*
 * Builds an IndentDetails from the extras sent by the previous screen and fills it in onCreate. If
 * the network is available, it then runs SaveIndentTask, which posts the indent and the user's
 * device identity as JSON to rest/indent/saveIndent. The loginId and indentDetails fields are set
 * before the task starts and are read on its background thread. The HTTP status decides the
 * outcome: a bad-request alert, a re-login task, a success alert or a generic error alert.
 */
package com.quateto.salesapp;

import com.google.gson.Gson;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.IndentDetails;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Sends the indent placed on IndentPlacementActivity and shows the server's answer.
 */
public class SaveIndentActivity extends AppCompatActivity {

    /**
     * Used both as the indent's customer code and as the user's customerNo in the request.
     */
    private String loginId;
    /**
     * Filled once in onCreate. Gson serializes it under the "indentDetails" key.
     */
    private IndentDetails indentDetails;
    private TextView messageView;

    /**
     * The outcome stays on the screen; the alert's only button closes it.
     */
    private void showAlert(String message, String title) {
        messageView.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the back key cannot dismiss the alert. Pressing OK is the only way
        // out, and it finishes the activity.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_indent);

        Toolbar toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.item_dashboard));
        setSupportActionBar(toolbar);
        TextView title = findViewById(R.id.toolbar_title);
        title.setText("Indent Placement");
        // setSupportActionBar ran just above, so getSupportActionBar returns the toolbar here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        messageView = findViewById(R.id.tvmessage);

        Intent intent = getIntent();
        loginId = intent.getStringExtra("loginId");
        indentDetails = new IndentDetails();
        indentDetails.setCustomerCode(loginId);
        // An unchecked cast of the serialized map. If the extra is absent, null is stored and
        // sent.
        indentDetails.setHshmapIndents((HashMap<String, String>) intent.getSerializableExtra("hshIndents"));
        // Falls back to 0 when the sender did not supply the extra.
        indentDetails.setCountProductsEligible(intent.getIntExtra("countProductsEligible", 0));
        indentDetails.setCustomerLocn(intent.getStringExtra("customerLocn"));
        indentDetails.setCustomerType(intent.getStringExtra("customerType"));
        indentDetails.setMobileNo(intent.getStringExtra("mobileNo"));
        indentDetails.setProductReqdDate(intent.getStringExtra("productReqdDate"));
        indentDetails.setSelectedPhoneType(intent.getStringExtra("selectedPhoneType"));
        indentDetails.setSelectedPhoneNo(intent.getStringExtra("selectedPhoneNo"));
        indentDetails.setIndentThroughTT(intent.getStringExtra("indentThroughTT"));
        // The extra key is "selectedSalesArea", not "salesArea". The sender must use this exact
        // key, or the field stays null.
        indentDetails.setSalesArea(intent.getStringExtra("selectedSalesArea"));

        // Without a network, no request is sent and no alert appears. The screen stays open with
        // only the toast.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new SaveIndentTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A single-use task. Its two fields are created on the UI thread and shared between the
     * background step and the result step.
     */
    private class SaveIndentTask extends AsyncTask<Void, Void, AsyncTaskResponse> {

        private ProgressDialog progressDialog = new ProgressDialog(SaveIndentActivity.this);
        /**
         * Written in doInBackground for every status, including 400 and 500, and read again in
         * onPostExecute for the success message.
         */
        private String responseBody = null;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            // Neither the back key nor a touch outside can hide the dialog while the post is in
            // progress.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... arg0) {
            HttpClient httpclient = null;
            AsyncTaskResponse asyncTaskResponse = null;
            try {
                httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost();
                asyncTaskResponse = new AsyncTaskResponse();
                String uri = getString(R.string.PROTOCOL).concat("://")
                        .concat(getString(R.string.HOSTNAME)).concat("/")
                        .concat(getString(R.string.WSNAME))
                        .concat("/rest/indent/saveIndent");
                // An invalid address throws URISyntaxException. It is caught below and recorded as
                // the response's error.
                httppost.setURI(new URI(uri));

                Gson mapper = new Gson();
                User user = new User();
                user.setCustomerNo(loginId);
                user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                user.setImei(DeviceInfo.getImei(getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
                SharedPreferences pref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                // id2 comes from the app's private preferences. It is null if nothing was ever
                // stored under that key.
                user.setId2(pref.getString(getString(R.string.id2), null));

                // A LinkedHashMap keeps the insertion order, so the JSON object lists "user"
                // before "indentDetails".
                LinkedHashMap<String, Object> jsonData = new LinkedHashMap<>();
                jsonData.put("user", user);
                jsonData.put("indentDetails", indentDetails);

                StringEntity stringEntity = new StringEntity(mapper.toJson(jsonData));
                stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httppost.setEntity(stringEntity);

                HttpResponse httpResponse = httpclient.execute(httppost);
                // The body is read before the status check, so the text of a 400 response can be
                // shown in the bad-request alert.
                responseBody = EntityUtils.toString(httpResponse.getEntity());
                // 200 sets OK, and 400 sets bad request. 403 sets only the forbidden flag. Any
                // other code, such as 500, leaves the response not OK.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                } else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                } else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
                    asyncTaskResponse.setIsForbidden(true);
                } else {
                    asyncTaskResponse.setResponseStatusOK(false);
                }
                asyncTaskResponse.setResponseString(responseBody);
                asyncTaskResponse.setError(null);
            } catch (URISyntaxException e) {
                asyncTaskResponse.setError(e);
            } catch (ClientProtocolException e) {
                asyncTaskResponse.setError(e);
            } catch (IOException e) {
                asyncTaskResponse.setError(e);
            } finally {
                // Runs on every path, including after an exception, so the client's connections
                // are always released.
                if (httpclient != null && httpclient.getConnectionManager() != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            }
            return asyncTaskResponse;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse asyncTaskResponse) {
            // The progress dialog is dismissed before any alert or login task starts.
            progressDialog.dismiss();
            // The checks run in a fixed order: bad request, then forbidden, then success, which
            // needs both no error and an OK status. Everything else falls through to the generic
            // error.
            if (asyncTaskResponse.isBadRequest()) {
                showAlert(asyncTaskResponse.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if (asyncTaskResponse.isForbidden()) {
                // This branch shows no alert and does not finish this screen. It only executes
                // LoginTask.
                LoginActivity loginActivity = new LoginActivity();
                loginActivity.new LoginTask().execute();
            } else if (asyncTaskResponse.getError() == null && asyncTaskResponse.isResponseStatusOK()) {
                // The server's own response text is the message.
                showAlert(responseBody, "Success");
            } else {
                // This covers other status codes as well as URI, protocol and I/O failures. All of
                // them show the same resource text.
                showAlert(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
            }
        }
    }
}
