/*
 * Shows the direct-sales GST invoices from the last 30 days and lets the user fetch the PDF for
 * one of them. onCreate computes the date range and starts InvoiceListTask, which posts the user's
 * identity and the range to the web service and gives the parsed list to GstItemAdapter along with
 * this activity as ResultCallback. When onResult receives an invoice key, it stores the key in a
 * field and starts DownloadInvoicePdfTask, which posts the key to the download endpoint and, on
 * success, passes the same URL and body to InvoiceDownloadTask. Both tasks map HTTP 400, 403 and
 * other failures the same way, and every error dialog closes the screen when dismissed.
 */
package com.quateto.salesapp.directsales;

import com.google.gson.Gson;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quateto.salesapp.LoginActivity;
import com.quateto.salesapp.R;
import com.quateto.salesapp.adapter.GstItemAdapter;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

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
 * Implements ResultCallback so this instance can be handed to GstItemAdapter; onResult is the
 * entry point for fetching one invoice.
 */
public class DsInvoiceGstResActivity extends AppCompatActivity implements ResultCallback {

    /**
     * Written from shared preferences by each task's background thread just before its request
     * body is built, and used only within that request.
     */
    private String userId2;
    /**
     * Gets an adapter only when InvoiceListTask succeeds with a non-empty list, so the list stays
     * blank on every other outcome.
     */
    RecyclerView invoiceRecyclerView;

    /**
     * Taken from the launching Intent's "loginId" extra and sent as the customer number in both
     * requests; it is null if the extra is missing.
     */
    private String loginId;
    private ResultCallback invoiceSelectionListener;
    private String toDate = "";
    private String fromDate = "";
    /**
     * Set by onResult just before DownloadInvoicePdfTask starts and read by that task's background
     * thread, so a later selection replaces it for any task that has not yet built its body.
     */
    private String invoiceKey = null;

    /**
     * The dialog cannot be cancelled and its only button finishes the activity, so every caller's
     * error, including the empty-list case, ends this screen instead of allowing a retry.
     */
    private void showErrorDialog(String message, String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(title);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }

    /**
     * When NetworkUtils reports no connection, only a toast is shown and nothing retries, so the
     * list stays empty until the activity is created again.
     */
    private void fetchInvoiceList() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new InvoiceListTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The key must be stored in the field before execute(), because DownloadInvoicePdfTask reads
     * it from the activity rather than taking a parameter.
     */
    @Override
    public void onResult(String invoiceKey) {
        this.invoiceKey = invoiceKey;
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new DownloadInvoicePdfTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ds_invoice_gst_res);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Replaces the action bar set from R.id.toolbar just above, so the home-as-up settings
        // below apply to the app_bar toolbar.
        Toolbar mainToolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(mainToolbar);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText(getResources().getString(R.string.ds_gst));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        loginId = intent.getStringExtra("loginId");

        // toDate is today and fromDate is 30 days earlier, both as dd/MM/yyyy; Calendar.add rolls
        // back across month and year ends, so on the 5th of a month that follows a 31-day month,
        // fromDate is the 6th of the previous month.
        Calendar calender = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        toDate = dateFormat.format(calender.getTime());
        calender.add(Calendar.DAY_OF_YEAR, -30);
        fromDate = dateFormat.format(calender.getTime());

        invoiceRecyclerView = (RecyclerView) findViewById(R.id.rvGstList);
        // Stored so InvoiceListTask can pass this activity to GstItemAdapter as its callback.
        invoiceSelectionListener = this;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        invoiceRecyclerView.setLayoutManager(layoutManager);

        // Runs on every onCreate, so recreating the activity, for example on rotation, requests
        // the list again.
        fetchInvoiceList();
    }


    /**
     * Non-static so it can read loginId, fromDate and toDate and fill invoiceRecyclerView; it
     * therefore keeps the activity referenced while it runs.
     */
    @SuppressLint("StaticFieldLeak")
    public class InvoiceListTask extends AsyncTask<Void, Void, AsyncTaskResponse> {
        /**
         * Holds the raw body for onPostExecute to parse; it stays null if the request failed
         * before the body was read.
         */
        private String responseString = null;

        /**
         * Built when the task is constructed on the UI thread in fetchInvoiceList, and shown in
         * onPreExecute.
         */
        private ProgressDialog progressDialog = new ProgressDialog(DsInvoiceGstResActivity.this);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {
            HttpClient httpClient = null;
            AsyncTaskResponse asyncTaskResponse = null;
            try {
                HttpPost httpost = new HttpPost();
                asyncTaskResponse = new AsyncTaskResponse();
                String url = getString(R.string.PROTOCOL)
                        .concat("://")
                        .concat(getString(R.string.HOSTNAME))
                        .concat("/")
                        .concat(getString(R.string.WSNAME))
                        .concat("/rest/DSInvoice/DSListInvoicePDF");
                httpost.setURI(new URI(url));
                Gson jsonMapper = new Gson();
                User userRequest = new User();
                userRequest.setCustomerNo(loginId);
                userRequest.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                userRequest.setImei(DeviceInfo.getImei(getApplicationContext()));
                userRequest.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                // Read again for each request, so a value stored by a later login is picked up; it
                // is null when nothing was ever stored.
                userId2 = sharedPref.getString(getString(R.string.id2), null);
                userRequest.setId2(userId2);
                httpClient = new DefaultHttpClient();

                // LinkedHashMap keeps insertion order, so Gson writes the keys as user, fromDate,
                // toDate, with User serialized as a nested object.
                LinkedHashMap<String, Object> jsonRequest = new LinkedHashMap<>();
                jsonRequest.put("user", userRequest);
                jsonRequest.put("fromDate", fromDate);
                jsonRequest.put("toDate", toDate);
                String requsetBody = jsonMapper.toJson(jsonRequest);

                StringEntity entity = new StringEntity(requsetBody);
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpost);
                // The body is read before the status check so that a 400 response's text can
                // become the error dialog's message.
                responseString = EntityUtils.toString(response.getEntity());
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
                    // A 403 sets only isForbidden and leaves the other flags untouched;
                    // onPostExecute sends this case to re-login.
                    asyncTaskResponse.setIsForbidden(true);
                } else {
                    asyncTaskResponse.setResponseStatusOK(false);
                }

                // Recorded for every status, with the error cleared, so only a caught exception
                // leaves getError() non-null.
                asyncTaskResponse.setResponseString(responseString);
                asyncTaskResponse.setError(null);


            } catch (URISyntaxException e) {
                // Failures are stored instead of thrown, so a URL or network failure reaches
                // onPostExecute with getError() set, fails the success test and shows the
                // WEBSERVICE_STATUS_NOT_OK dialog.
                asyncTaskResponse.setError(e);
            } catch (ClientProtocolException e) {
                asyncTaskResponse.setError(e);
            } catch (IOException e) {
                asyncTaskResponse.setError(e);
            } catch (ParseException e) {
                asyncTaskResponse.setError(e);
            } finally {
                // Each task builds its own DefaultHttpClient, so shutting down its connection
                // manager here releases that client's connections on every path.
                if (httpClient != null && httpClient.getConnectionManager() != null)
                    httpClient.getConnectionManager().shutdown();
            }
            return asyncTaskResponse;
        }

        /**
         * The order of checks matters: a bad request shows the server's body as the message, a 403
         * starts re-login, and only then do the error and status flags decide success.
         */
        @Override
        protected void onPostExecute(final AsyncTaskResponse response) {
            progressDialog.dismiss();
            if (response.isBadRequest()) {
                showErrorDialog(response.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if (response.isForbidden()) {
                // Session rejected by the server: re-authenticate
                LoginActivity loginActivity = new LoginActivity();
                // A LoginActivity instance is created here only to run its LoginTask. This
                // screen is not closed.
                loginActivity.new LoginTask().execute();
            } else {
                if (response.getError() == null && response.isResponseStatusOK()) {
                    //Success Response
                    try {
                        Gson jsonMapper = new Gson();
                        List dsInvoiceDetailsList = new ArrayList<>();
                        // Parsed into a raw List, so each invoice object arrives as a Gson generic
                        // map, and that is what GstItemAdapter receives. A body of JSON null gives
                        // a null list whose size() call throws, and malformed JSON throws as well;
                        // both end in the parsing-error dialog.
                        dsInvoiceDetailsList = jsonMapper.fromJson(responseString, List.class);
                        // An empty array shows the NO_DATA dialog with an empty message, and its
                        // OK button closes the screen.
                        if (dsInvoiceDetailsList.size() == 0) {
                            showErrorDialog("", getString(R.string.NO_DATA));
                        } else {
                            GstItemAdapter adapter = new GstItemAdapter(DsInvoiceGstResActivity.this, dsInvoiceDetailsList, invoiceSelectionListener);
                            invoiceRecyclerView.setAdapter(adapter);
                        }
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        showErrorDialog(getString(R.string.PARSING_ERROR), "Error");
                    }
                } else {
                    // Reached for statuses other than 200, 400 and 403 and for caught exceptions;
                    // both flags are logged under the same tag before the generic dialog.
                    Log.d("delivery_error", "delivery_response" + response.isResponseStatusOK());
                    Log.d("delivery_error", "delivery_error" + response.getError());
                    showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
                }
            }
        }

    }

    /**
     * Posts the selected invoiceKey to DownloadInvoicePDF and ignores the response body; only the
     * status decides whether InvoiceDownloadTask is started with the same URL and request body.
     */
    @SuppressLint("StaticFieldLeak")
    public class DownloadInvoicePdfTask extends AsyncTask<Void, Void, AsyncTaskResponse> {
        private String responseString = null;
        /**
         * Kept, together with requsetBody, in fields because onPostExecute passes both to
         * InvoiceDownloadTask, so the identical request is sent again.
         */
        private String url = null;
        private String requsetBody = null;
        private ProgressDialog progressDialog = new ProgressDialog(DsInvoiceGstResActivity.this);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {
            HttpClient httpClient = null;
            AsyncTaskResponse asyncTaskResponse = null;
            try {
                HttpPost httpost = new HttpPost();
                asyncTaskResponse = new AsyncTaskResponse();
                url = getString(R.string.PROTOCOL)
                        .concat("://")
                        .concat(getString(R.string.HOSTNAME))
                        .concat("/")
                        .concat(getString(R.string.WSNAME))
                        .concat("/rest/DSInvoice/DownloadInvoicePDF");
                httpost.setURI(new URI(url));
                Gson jsonMapper = new Gson();
                User userRequest = new User();
                userRequest.setCustomerNo(loginId);
                userRequest.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                userRequest.setImei(DeviceInfo.getImei(getApplicationContext()));
                userRequest.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                // Read the same way as in InvoiceListTask, so both requests identify the user
                // identically.
                userId2 = sharedPref.getString(getString(R.string.id2), null);
                userRequest.setId2(userId2);
                httpClient = new DefaultHttpClient();

                LinkedHashMap<String, Object> jsonRequest = new LinkedHashMap<>();
                jsonRequest.put("user", userRequest);
                // invoiceKey is read from the activity at this point, not when the task was
                // created.
                jsonRequest.put("invoiceKey", invoiceKey);
                requsetBody = jsonMapper.toJson(jsonRequest);

                StringEntity entity = new StringEntity(requsetBody);
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpost.setEntity(entity);

                HttpResponse response = httpClient.execute(httpost);
                // Read before the status check, so a 400 body can be shown as the dialog message.
                responseString = EntityUtils.toString(response.getEntity());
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

                asyncTaskResponse.setResponseString(responseString);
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
                if (httpClient != null && httpClient.getConnectionManager() != null)
                    httpClient.getConnectionManager().shutdown();
            }
            return asyncTaskResponse;
        }

        @Override
        protected void onPostExecute(final AsyncTaskResponse response) {
            progressDialog.dismiss();
            // A rejected download shows the server's text, and dismissing it closes the screen
            // even though the list had loaded.
            if (response.isBadRequest()) {
                showErrorDialog(response.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if (response.isForbidden()) {
                // Session rejected by the server: re-authenticate
                LoginActivity loginActivity = new LoginActivity();
                // Nothing here retries the download after LoginTask starts, so the user has to
                // select the invoice again.
                loginActivity.new LoginTask().execute();
            } else {
                if (response.getError() == null && response.isResponseStatusOK()) {
                    //Success Response
                    try {

                        // Connectivity is checked again because it may have changed during the
                        // first request; when offline only a toast appears and the list stays
                        // open.
                        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            // Receives the activity as context plus the exact body and URL just
                            // sent, so the download endpoint is called a second time; an exception
                            // while creating or starting this task shows the parsing-error dialog.
                            new InvoiceDownloadTask(DsInvoiceGstResActivity.this, requsetBody, url).execute();
                        } else {
                            Toast.makeText(DsInvoiceGstResActivity.this, "Network not available", Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        showErrorDialog(getString(R.string.PARSING_ERROR), "Error");
                    }
                } else {
                    Log.d("delivery_error", "delivery_response" + response.isResponseStatusOK());
                    Log.d("delivery_error", "delivery_error" + response.getError());
                    // Same generic failure as for the list, and it also closes the screen when
                    // dismissed.
                    showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
                }
            }
        }

    }
}
