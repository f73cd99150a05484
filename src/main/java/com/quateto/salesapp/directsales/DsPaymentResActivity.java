/*
 * In onCreate, reads loginId, fromDate and toDate from the intent and starts DsPaymentDetailsTask
 * immediately. The task posts the device identity and the range as JSON to
 * rest/DSPayment/DSPaymentDetails. On a 200, the body is parsed into a PaymentDetails array and
 * handed to a PaymentAdapter on a vertical RecyclerView. An empty array, a parse failure, a 400 or
 * any other failure ends in showErrorDialog. A 403 runs LoginTask instead.
 */
package com.quateto.salesapp.directsales;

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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quateto.salesapp.LoginActivity;
import com.quateto.salesapp.R;
import com.quateto.salesapp.adapter.PaymentAdapter;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.PaymentDetails;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Screen that fetches direct-sales payment details for the login ID and date range passed in the
 * intent and lists them.
 */
public class DsPaymentResActivity extends AppCompatActivity {

    /**
     * The layout manager is set in onCreate. The adapter is attached only after a successful,
     * non-empty parse.
     */
    RecyclerView recyclerView;

    /**
     * Stays null until onPostExecute parses a 200 response.
     */
    private PaymentDetails[] paymentDetails;
    private String loginId = null;
    /**
     * Written on the task's background thread from the shared preferences.
     */
    private String userId2 = null;
    /**
     * The empty defaults are replaced in onCreate by getStringExtra, which yields null when the
     * extra is absent.
     */
    private String fromDate = "";
    private String toDate = "";

    /**
     * Static, so one reference is shared by all instances. Each onCreate replaces it with the
     * newest toolbar.
     */
    private static Toolbar toolbar;


    /**
     * The dialog cannot be cancelled and its only button closes the activity, so every error or
     * empty-result path ends this screen.
     */
    private void showErrorDialog(String message, String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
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
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ds_payment_res);
        recyclerView = findViewById(R.id.rvPaymentList);
        // Vertical and not reversed, so the first element of the array appears at the top.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.item_trans));
        setSupportActionBar(toolbar);

        TextView textView = findViewById(R.id.toolbar_title);
        textView.setText("Payment Details");
        // Safe to call here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        Intent i = getIntent();
        loginId = i.getStringExtra("loginId");
        fromDate = i.getStringExtra("fromDate");
        toDate = i.getStringExtra("toDate");

        // There is no network check before starting. A connection failure comes back as an
        // IOException and shows the generic error dialog.
        new DsPaymentDetailsTask().execute();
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
     * Posts the user identity and the date range to the payment details service, then shows the
     * rows or an error once the result is back on the UI thread.
     */
    public class DsPaymentDetailsTask extends AsyncTask<Void, Void, AsyncTaskResponse> {

        // The response string received.
        // This may also be an error body sent by the server with a non-OK status code.
        private String responseBody = null;
        /**
         * Created when the task object is built, on the UI thread inside onCreate.
         */
        private ProgressDialog progressDialog = new ProgressDialog(DsPaymentResActivity.this);

        @Override
        protected AsyncTaskResponse doInBackground(Void... arg0) {
            HttpClient httpClient = null;
            AsyncTaskResponse asyncTaskResponse = null;
            try {

                httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost();
                asyncTaskResponse = new AsyncTaskResponse();

                String url = getString(R.string.PROTOCOL)
                        .concat("://").concat(getString(R.string.HOSTNAME))
                        .concat("/")
                        .concat(getString(R.string.WSNAME))
                        .concat("/rest/DSPayment/DSPaymentDetails");

                post.setURI(new URI(url));
                Gson jsonMapper = new Gson();
                User userObj = new User();

                userObj.setCustomerNo(loginId);
                userObj.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                userObj.setImei(DeviceInfo.getImei(getApplicationContext()));
                userObj.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));

                SharedPreferences pref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);

                // Null when no id2 was saved. It is sent as the user's id2.
                userId2 = pref.getString(getString(R.string.id2), null);
                userObj.setId2(userId2);

                // Request parameters, in the order user, fromDate, toDate.
                LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();
                linkedHashMap.put("user", userObj);
                linkedHashMap.put("fromDate", fromDate);
                linkedHashMap.put("toDate", toDate);

                String postBody = jsonMapper.toJson(linkedHashMap);
                StringEntity se = new StringEntity(postBody);
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

                post.setEntity(se);
                HttpResponse response = httpClient.execute(post);

                // Read before the status check, so a 400 body can be shown in the dialog and a 200
                // body can be parsed.
                responseBody = EntityUtils.toString(response.getEntity());

                // 200 marks OK and 400 marks bad request. 403 sets only the forbidden flag. Other
                // codes mark it not OK.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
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
            } catch (ParseException e) {
                asyncTaskResponse.setError(e);
            } finally {
                // Always runs, so the connection manager is shut down after both success and
                // failure.
                if (httpClient != null && httpClient.getConnectionManager() != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return asyncTaskResponse;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse asyncTaskResponse) {
            progressDialog.dismiss();

            // Bad request is checked first, then forbidden, then success, which needs no error and
            // an OK status. The final else covers everything left.
            if (asyncTaskResponse.isBadRequest()) {
                showErrorDialog(asyncTaskResponse.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if (asyncTaskResponse.isForbidden()) {
                // Access forbidden: run the login task again.
                LoginActivity.LoginTask loginTask = new LoginActivity().new LoginTask();
                loginTask.execute();
            } else if ((asyncTaskResponse.getError() == null) && asyncTaskResponse.isResponseStatusOK()) {
                try {
                    Gson jsonMapper = new Gson();
                    // The body must be a JSON array. "[]" gives length 0 and shows NO_DATA with an
                    // empty message. For an empty body Gson returns null, so the length check
                    // throws. That, and malformed JSON, land in the catch below.
                    paymentDetails = jsonMapper.fromJson(responseBody, PaymentDetails[].class);
                    if (paymentDetails.length == 0) {
                        showErrorDialog("", getString(R.string.NO_DATA));
                    } else {
                        // The adapter receives this activity and the parsed array. It is set only
                        // here, so an empty result never reaches the list.
                        recyclerView.setAdapter(new PaymentAdapter(DsPaymentResActivity.this, paymentDetails));
                    }
                } catch (Exception e) {
                    showErrorDialog(getString(R.string.PARSING_ERROR), "Error");
                }
            } else {
                // Covers statuses other than 200, 400 and 403, and every recorded exception.
                showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
            }
        }
    }
}
