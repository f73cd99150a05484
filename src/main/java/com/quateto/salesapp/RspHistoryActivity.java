/*
 * Shows a table of historical rates for a date range, fetched from a web service. onCreate sets up
 * the toolbar and, only when a network is available, starts FetchRspTask. On a background thread
 * the task copies loginId, fromDate and toDate from the launching Intent into static fields, then
 * POSTs a JSON body with user, device and stored session data and maps the HTTP status onto an
 * AsyncTaskResponse. Back on the UI thread it parses the body into an Rsp and calls populateRates,
 * which reads those same static dates for its header, or shows a toast, an error dialog or starts
 * a login task.
 */
package com.quateto.salesapp;

import com.google.gson.Gson;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.Rsp;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.List;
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

public class RspHistoryActivity extends AppCompatActivity {

    /**
     * Last parsed response, assigned in onPostExecute; stays null until a 200 response has been
     * parsed.
     */
    private Rsp rsp = null;
    /**
     * These statics are shared by every instance of the activity; the dates keep their empty
     * defaults until doInBackground overwrites them, and getStringExtra returns null when an extra
     * is missing.
     */
    static private Toolbar toolbar;
    private static String loginId;
    private static String fromDate = "";
    private static String toDate = "";
    /**
     * Session value read from shared preferences in doInBackground; null when nothing is stored
     * under the id2 key.
     */
    private String sessionId2 = null;

    /**
     * Returns the static toDate, so it reflects whatever the latest doInBackground read from the
     * Intent.
     */
    static String getToDate() {
        return toDate;
    }

    /**
     * Appends rows to tblValues without removing existing ones, so each call adds another full set
     * of rate rows plus a footer.
     */
    private void populateRates(Rsp rspLocal) {
        /**
         * Fill the table with one row per rate, followed by a footer row
         */
        TableLayout tl = null;
        TextView tv;
        TableRow rowInner;

        tl = findViewById(R.id.tblValues);

        // A null rate list throws at size(), which the catch in onPostExecute reports as a parsing
        // error.
        List<Rsp.Rate> tRates = rspLocal.getRates();

        TextView txtHeader = findViewById(R.id.lblheader);
        // Uses the dates stored by doInBackground, which always runs before this method is
        // reached.
        txtHeader.setText("From " + fromDate + " To " + toDate);

        for (int i = 0; i < tRates.size(); i++) {
            Rsp.Rate rate = tRates.get(i);
            rowInner = new TableRow(this);
            rowInner.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

            // Each row gets five cells in this order: effective date, then the ms, hsd, power and
            // turbo rates; only the four rate cells are centered.
            tv = new TextView(this);
            tv.setText(rate.getEffdate());
            tv.setTextColor(Color.BLACK);
            rowInner.setPadding(0, 10, 0, 10);
            // Alternates shading by index: row 0 light gray, row 1 white, row 2 light gray again.
            if (i % 2 == 0) {
                rowInner.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
            } else {
                rowInner.setBackgroundColor(getResources().getColor(R.color.white));
            }
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            rowInner.addView(tv);

            tv = new TextView(this);
            tv.setText(rate.getMs_rate());
            tv.setTextColor(Color.BLACK);
            tv.setPadding(0, 0, 0, 0);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            rowInner.addView(tv);

            tv = new TextView(this);
            tv.setText(rate.getHsd_rate());
            tv.setTextColor(Color.BLACK);
            tv.setPadding(0, 0, 0, 0);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            rowInner.addView(tv);

            tv = new TextView(this);
            tv.setText(rate.getPower_rate());
            tv.setTextColor(Color.BLACK);
            tv.setPadding(0, 0, 0, 0);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            rowInner.addView(tv);

            tv = new TextView(this);
            tv.setText(rate.getTurbo_rate());
            tv.setTextColor(Color.BLACK);
            tv.setPadding(0, 0, 0, 0);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            rowInner.addView(tv);

            tl.addView(rowInner);
        }
        // Footer row is added after the loop, so it appears even when the rate list is empty.
        rowInner = new TableRow(this);
        rowInner.setPadding(0, 10, 0, 0);

        tv = new TextView(this);
        tv.setText("* All figures in Rupees.");
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        rowInner.addView(tv);
        tl.addView(rowInner);
    }

    private class FetchRspTask extends AsyncTask<Void, Void, AsyncTaskResponse> {
        private String responseBody = null;
        /**
         * Built with the activity as context when the task object is created, before onPreExecute
         * shows it.
         */
        private ProgressDialog progressDialog = new ProgressDialog(RspHistoryActivity.this);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            // Non-cancelable so the user cannot dismiss it and touch the screen while the request
            // runs; onPostExecute is what dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... voids) {
            AsyncTaskResponse resultMessage = null;
            HttpResponse response;
            Intent tIntent = getIntent();
            // Re-reads the extras that onCreate already read, and also stores the date range for
            // the request body and the table header.
            RspHistoryActivity.loginId = tIntent.getStringExtra("loginId");
            RspHistoryActivity.fromDate = tIntent.getStringExtra("fromDate");
            RspHistoryActivity.toDate = tIntent.getStringExtra("toDate");

            // A new client per request; its connection manager is shut down in the finally block
            // whether or not the call succeeds.
            HttpClient client = new DefaultHttpClient();
            HttpPost request = new HttpPost();
            resultMessage = new AsyncTaskResponse();

            try {
                // build the web service URI from the configured protocol, host and service name
                String path = getString(R.string.PROTOCOL)
                        .concat("://")
                        .concat(getString(R.string.HOSTNAME))
                        .concat("/")
                        .concat(getString(R.string.WSNAME))
                        .concat("/rest/Rsp/getRsp");
                request.setURI(new URI(path));

                Gson jsonMapper = new Gson();

                User user = new User();
                user.setCustomerNo(loginId);
                user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                user.setImei(DeviceInfo.getImei(getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));

                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                // Gson skips null fields by default, so when no id2 is stored the user object is
                // sent without it.
                sessionId2 = sharedPref.getString(getString(R.string.id2), null);
                user.setId2(sessionId2);
                // make a map of objects as required at server
                Map<String, Object> objectToServerMap = new LinkedHashMap<>();
                objectToServerMap.put("user", user);
                objectToServerMap.put("fromDate", fromDate);
                objectToServerMap.put("toDate", getToDate());

                String objectToServerJSONString = jsonMapper.toJson(objectToServerMap);

                StringEntity inputJson = new StringEntity(objectToServerJSONString);
                inputJson.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                request.setEntity(inputJson);

                // Execute the POST method and get the response from the web service
                response = client.execute(request);
                // Body is read before the status check so it is available to every branch,
                // including the 400 message shown to the user.
                responseBody = EntityUtils.toString(response.getEntity());
                //set responseStatusOK
                if (response.getStatusLine().getStatusCode() == 200) {
                    resultMessage.setResponseStatusOK(true);
                    resultMessage.setBadRequest(false);
                } else if (response.getStatusLine().getStatusCode() == 400) {
                    resultMessage.setBadRequest(true);
                    resultMessage.setResponseStatusOK(false);
                } else if (response.getStatusLine().getStatusCode() == 403) {
                    resultMessage.setIsForbidden(true);
                } else {
                    resultMessage.setResponseStatusOK(false);
                }

                //set WebServiceResult Content
                resultMessage.setResponseString(responseBody);
                resultMessage.setError(null);
            } catch (URISyntaxException e) {
                // Each caught exception is stored as the error, and the response string is never
                // set; onPostExecute parses only when the error is null, so parsing is skipped.
                resultMessage.setError(e);
            } catch (ClientProtocolException e) {
                resultMessage.setError(e);
            } catch (IOException e) {
                resultMessage.setError(e);
            } catch (ParseException e) {
                resultMessage.setError(e);
            } finally {
                // Releases pooled connections after every attempt.
                if (client != null && client.getConnectionManager() != null) {
                    client.getConnectionManager().shutdown();
                }
            }
            return resultMessage;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse resultMessage) {
            // Dismissed before any branch so dialogs and toasts are not hidden behind the spinner.
            progressDialog.dismiss();
            // Checked in order: bad request first, then forbidden, then success; a 400 shows the
            // server's own body as the dialog message.
            if (resultMessage.isBadRequest()) {
                showErrorDialog(resultMessage.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if (resultMessage.isForbidden()) {
                // On 403, hands off to LoginTask on a directly constructed LoginActivity; this
                // task does not retry the rate request afterwards.
                LoginActivity tempLogin = new LoginActivity();
                tempLogin.new LoginTask().execute();
            } else {
                if (resultMessage.getError() == null && resultMessage.isResponseStatusOK() == true) {
                    try {
                        Gson jsonMapper = new Gson();
                        // Parses the task's responseBody field, which holds the same text passed
                        // to setResponseString.
                        rsp = jsonMapper.fromJson(responseBody, Rsp.class);

                        // A success value of "false" in any letter case shows the server error; a
                        // null success value throws and ends in the parsing-error dialog.
                        if (rsp != null && rsp.getSuccess().equalsIgnoreCase("false")) {
                            String error = rsp.getError();
                            Toast.makeText(getApplicationContext(), "Unable to fetch the information : " + error, Toast.LENGTH_LONG).show();
                        } else if (rsp != null) {
                            populateRates(rsp);
                        } else {
                            Toast.makeText(getApplicationContext(), "Unable to fetch the information", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        showErrorDialog(getString(R.string.PARSING_ERROR), "Error");
                    }
                } else {   //responseStatusOK is false
                    // Also reached when the error is non-null, since the success branch needs both
                    // a null error and an OK status.
                    showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
                }
            }
        }
    }

    /**
     * Not cancelable and its only button finishes the activity, so every error dialog closes this
     * screen.
     */
    private void showErrorDialog(String message, final String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RspHistoryActivity.this);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        RspHistoryActivity.this.finish();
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
        setContentView(R.layout.activity_rsp_history);
        //custom toolbar
        toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar(toolbar);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("RSP History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent tIntent = getIntent();
        // Read here as well as in doInBackground; the request body uses the value from the later
        // read.
        RspHistoryActivity.loginId = tIntent.getStringExtra("loginId");

        // Without a network only a toast is shown, no task runs, and the table stays empty with no
        // footer.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext()) == true) {
            //Network connectivity present
            new FetchRspTask().execute();
        } else {
            // No network connectivity
            Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow, enabled in onCreate, arrives as android.R.id.home and simply
        // finishes the activity.
        if (id == android.R.id.home) {
            //finish the activity on go back button press
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
