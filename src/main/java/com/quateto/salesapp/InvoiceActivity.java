/*
 * Shows a customer's invoices for a date range. onCreate sets up the toolbar and, when a network
 * is available, starts LoadInvoicesTask. The task posts the user's device identifiers and the
 * intent's dates as JSON to the invoice web service, then turns the HTTP status into flags on an
 * AsyncTaskResponse. Back on the UI thread, the JSON array is parsed into the static
 * invoiceDetails array and bound to the ListView. Otherwise an alert is shown whose OK button
 * closes the activity.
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
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quateto.salesapp.adapter.InvoiceAdapter;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.InvoiceDetails;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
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
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class InvoiceActivity extends AppCompatActivity{
    /**
     * Static, so it is shared by every instance of this activity. It holds the invoices from the
     * last successful load and is assigned only in onPostExecute before showInvoices reads it.
     */
    private static InvoiceDetails[] invoiceDetails;
    private String loginId;
    private Toolbar toolbar;
    private String fromDate;
    private String toDate;

    /**
     * Filled from shared preferences on the background thread. It stays null when the preference
     * key has never been written.
     */
    private String storedId = null;


    /**
     * Called only from onPostExecute, inside its try block, so any exception thrown here also ends
     * in the parsing-error alert.
     */
    private void showInvoices() {
        // An empty array from the server shows the no-data alert, and dismissing it closes the
        // screen instead of leaving an empty list.
        if (invoiceDetails.length==0){
            showAlert("No Data could be Found", getString(R.string.NO_DATA));
        }else {
            InvoiceAdapter invoiceAdapter = new InvoiceAdapter(getBaseContext(), invoiceDetails);
            ListView listView = (ListView) findViewById(R.id.listView);
            listView.setAdapter(invoiceAdapter);
        }
    }

    /**
     * Alert Dialog
     *
     * @param message info to be displayed
     * @param title   title for the alert dialog
     */
    private void showAlert(String message, String title) {
        // The dialog cannot be cancelled, so pressing OK is the only way out of it, and that
        // always finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(
                false).setNegativeButton(
                "OK",
                new DialogInterface.OnClickListener() {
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
        setContentView(R.layout.activity_list_view);

        toolbar = findViewById(R.id.app_bar);
        // The same shared list layout is reused, so the colour, title and hidden bottom navigation
        // are what make it read as the invoice screen.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.item_invoice));
        setSupportActionBar(toolbar);
        TextView title = findViewById(R.id.toolbar_title);
        title.setText("Invoices");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_nav);
        bottomNavigationView.setVisibility(View.GONE);

        Intent i = getIntent();
        loginId = i.getStringExtra("loginId");
        String customerName = i.getStringExtra("customerName");
        boolean isEmployee = i.getBooleanExtra("isEmployee",false);


        //Asynchronously Load Invoices
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new LoadInvoicesTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private class LoadInvoicesTask extends AsyncTask<Void, Void, AsyncTaskResponse> {
        private String responseBody = null;
        /**
         * Built when the task is constructed on the UI thread, using the activity as its context.
         * onPreExecute shows it and onPostExecute dismisses it.
         */
        private ProgressDialog progressDialog = new ProgressDialog(InvoiceActivity.this);

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {

            // The extras are read again on the background thread, and the loginId, fromDate and
            // toDate fields are overwritten with the same intent values.
            Intent i = getIntent();
            loginId = i.getStringExtra("loginId");
            fromDate = i.getStringExtra("fromDate");
            toDate = i.getStringExtra("toDate");


            HttpClient httpClient = null;
            AsyncTaskResponse response = null;
            try {
                httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost();
                response = new AsyncTaskResponse();

                //Build the base URL
                String url = getString(R.string.PROTOCOL).concat("://")
                        .concat(getString(R.string.HOSTNAME)).concat("/")
                        .concat(getString(R.string.WSNAME))
                        .concat("/rest/invoice/getInvoiceDetails");

                httpPost.setURI(new URI(url));

                //Set Objects to be transformed
                Gson mapper = new Gson();
                User user = new User();
                user.setCustomerNo(loginId);
                user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                user.setImei(DeviceInfo.getImei(getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));

                SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                        getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                storedId = prefs.getString(getString(R.string.id2), null);
                user.setId2(storedId);


                // LinkedHashMap keeps insertion order, so Gson writes the keys as user, fromDate,
                // toDate.
                LinkedHashMap<String, Object> objectMap = new LinkedHashMap<String, Object>();
                objectMap.put("user", user);

                objectMap.put("fromDate", fromDate);
                objectMap.put("toDate", toDate);

                //Set LinkedHashMap having the objects to the Request Body
                String json = mapper.toJson(objectMap);
                AbstractHttpEntity entity = new StringEntity(json);
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPost.setEntity(entity);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                //Get response body
                responseBody = EntityUtils.toString(httpResponse.getEntity());


                // Only 200 and 400 set both flags. A 403 sets only the forbidden flag, and any
                // other code, for example 500, only clears responseStatusOK, which leads to the
                // web-service alert.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    response.setResponseStatusOK(true);
                    response.setBadRequest(false);
                } else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                    response.setBadRequest(true);
                    response.setResponseStatusOK(false);
                }  else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
                    response.setIsForbidden(true);
                }
                else {
                    //Web-service status not ok
                    response.setResponseStatusOK(false);
                }

                response.setResponseString(responseBody);
                response.setError(null);
            } catch (URISyntaxException e) {
                response.setError(e);
            } catch (ClientProtocolException e) {
                response.setError(e);
            } catch (IOException e) {
                response.setError(e);
            } catch (ParseException e) {
                response.setError(e);
            } finally {
                // Shutting down the connection manager releases the client's connections whether
                // the request succeeded or threw.
                if (httpClient != null && httpClient.getConnectionManager() != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }

            return response;
        }

        // On completion
        @Override
        protected void onPostExecute(AsyncTaskResponse result) {
            progressDialog.dismiss();
            if (result.isBadRequest()) {
                showAlert(result.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if (result.isForbidden()) {
                // A 403 starts LoginActivity's LoginTask instead of showing any invoices.
                LoginActivity logout = new LoginActivity();
                logout.new LoginTask().execute();
            }
            else {
                // Parsing happens only when no exception was recorded and the status was 200. Any
                // other case ends in the WEBSERVICE_STATUS_NOT_OK alert.
                if (result.getError() == null && result.isResponseStatusOK()) {
                    try {
                        Gson mapper = new Gson();
                        // responseBody holds the same body that doInBackground stored in result's
                        // response string.
                        invoiceDetails = mapper
                                .fromJson(responseBody, InvoiceDetails[].class);
                        showInvoices();
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        showAlert(getString(R.string.PARSING_ERROR), "Error");
                    }
                } else {
                    showAlert(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
                }
            }
        }

        // On Start
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            // The dialog cannot be dismissed by the user, so the screen stays blocked until
            // onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

}
