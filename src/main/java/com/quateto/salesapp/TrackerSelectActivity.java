/*
 * Shows the customer's indents in a spinner and, on save, opens TimelineActivity for the chosen
 * indent. onCreate reads loginId and customerName from the launching Intent, wires the save button
 * and, if the network is up, starts FetchIndentsTask. The task posts a JSON User built from the
 * login id, device details and the stored id2 preference. Back on the UI thread it parses the
 * reply into the static indentStatuses array and fills the spinner with "indentNo-eventDate"
 * labels; picking an item updates the selected indent and supply location. Errors and empty
 * results show a dialog whose OK button closes the activity.
 */
package com.quateto.salesapp;

import com.google.gson.Gson;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.DeliveryTracker;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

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

public class TrackerSelectActivity extends AppCompatActivity {

    /**
     * Starts empty, so save is rejected until the spinner listener stores the indent number of a
     * chosen item.
     */
    private String selectedIndentNo = "";
    /**
     * Sold-to customer of the chosen indent, passed on to the timeline screen as the supplyLocn
     * extra.
     */
    private String selectedSupplyLocn = "";
    private static Toolbar toolbar;
    /**
     * Re-read from shared preferences on each fetch and sent as the user's id2.
     */
    private String savedId2 = null;
    private String loginId = null;
    private String customerName = null;
    /**
     * Shared between onPostExecute, which fills it, and the spinner listener, which indexes it by
     * position. Labels are built in the same order, so spinner position i maps to array index i.
     */
    private static DeliveryTracker.IndentStatus[] indentStatuses;
    private Spinner indentSpinner;

    Button saveButton;

    /**
     * The dialog is not cancelable, and its only button finishes the activity, so every path that
     * calls this leaves the screen.
     */
    private void showErrorDialog(String error, String errorTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(error).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle(errorTitle);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_tracker_select);

       // Toolbar
        toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar(toolbar);
       // Set Title
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("Track Indent");
       // Show Left Icon(Back)
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        saveButton = findViewById(R.id.saveBtn);
        Intent i = getIntent();
        loginId = i.getStringExtra("loginId");
        customerName = i.getStringExtra("customerName");
        boolean isEmployee = i.getBooleanExtra("isEmployee", false);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a null sold-to value from the parsed JSON, so the supplyLocn
                // extra is never null and carries no surrounding spaces.
                selectedSupplyLocn = selectedSupplyLocn == null ? "" : selectedSupplyLocn.trim();

                // An empty indent number means no spinner item has been picked, for example when
                // the fetch failed or has not finished. The error is shown on the button instead
                // of navigating.
                if (selectedIndentNo.equals("")){
                    saveButton.setError(getString(R.string.INVALID_USER_INPUT));
                }
                else {
                    // The indent, location, login id and customer name are all the timeline screen
                    // receives from here.
                    Intent indentIntent = new Intent(TrackerSelectActivity.this, TimelineActivity.class);
                    indentIntent.putExtra("indentNo", selectedIndentNo);
                    indentIntent.putExtra("supplyLocn", selectedSupplyLocn);
                    indentIntent.putExtra("loginId", loginId);
                    indentIntent.putExtra("customerName", customerName);
                    TrackerSelectActivity.this.startActivity(indentIntent);
                }

            }
        });
        // Without a connection only a toast is shown; the spinner stays empty, so save keeps
        // reporting invalid input.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
        {
            new TrackerSelectActivity.FetchIndentsTask().execute();
        }
        else {
            Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the request in doInBackground on a worker thread, while onPreExecute and onPostExecute
     * run on the UI thread and touch views and activity fields.
     */
    public class FetchIndentsTask extends AsyncTask<Void, Void, AsyncTaskResponse> {

        /**
         * Written by doInBackground and read by onPostExecute; AsyncTask orders these so the UI
         * thread sees the value.
         */
        private String responseBody = null;
        /**
         * Built when the task object is created, so the task must be constructed on the UI thread
         * while the activity is alive.
         */
        private ProgressDialog progressDialog = new ProgressDialog(TrackerSelectActivity.this);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            // Stops the back key and outside touches from dismissing the dialog while the request
            // runs.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse asyncTaskResponse) {

            // The loading dialog is dismissed first, so the result dialogs below are not shown
            // behind it.
            progressDialog.dismiss();
            // Checks run in order: 400 shows the server's own text, 403 starts a LoginTask on a
            // LoginActivity instance, and anything else is tested for an exception or a non-OK
            // status.
            if (asyncTaskResponse.isBadRequest()) {
                showErrorDialog(asyncTaskResponse.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if (asyncTaskResponse.isForbidden()) {
                LoginActivity lg = new LoginActivity();
                lg.new LoginTask().execute();
            } else {

                // Reached when doInBackground caught an exception, or when the status was none of
                // 200, 400 or 403.
                if (asyncTaskResponse.getError() != null || !asyncTaskResponse.isResponseStatusOK()) {

                    showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");

                } else {
                    try {
                        // Gson returns null for a null body, and the length check then throws. The
                        // catch below turns that, and any malformed JSON, into the parsing error
                        // dialog.
                        indentStatuses = new Gson().fromJson(responseBody, DeliveryTracker.IndentStatus[].class);

                        // An empty JSON array shows a no-data dialog, which closes the activity on
                        // OK.
                        if (indentStatuses.length == 0) {
                            showErrorDialog("No Information Available to display", getString(R.string.NO_DATA));
                        } else {
                            indentSpinner = findViewById(R.id.spinner);
                            String[] labels = new String[indentStatuses.length];
                            for (int i = 0; i < indentStatuses.length; i++) {
                                String indentNo = indentStatuses[i].getIndentNo();
                                String eventDate = indentStatuses[i].getEventDate();
                                // An indent number "IND1" with event date "E1" becomes the label
                                // "IND1-E1". A null event date makes concat throw, which is caught
                                // below.
                                labels[i] = indentNo.concat("-").concat(eventDate);
                            }
                            ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(TrackerSelectActivity.this,
                                    android.R.layout.simple_spinner_item, labels);
                            stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            indentSpinner.setAdapter(stringArrayAdapter);

                            // The listener copies the indent number and sold-to customer at the
                            // selected position into the activity fields read by the save button.
                            indentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    selectedIndentNo = indentStatuses[position].getIndentNo();
                                    selectedSupplyLocn = indentStatuses[position].getSoldToCustomer();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        }
                    } catch (Exception ex) {
                        progressDialog.dismiss();
                        showErrorDialog(getString(R.string.PARSING_ERROR), "Error");
                    }
                }
            }
        }

        protected AsyncTaskResponse doInBackground(Void... params) {

            HttpClient httpClient = null;
            AsyncTaskResponse asyncTaskResponse = null;
            try {
                final String url = getString(R.string.PROTOCOL)
                        .concat("://")
                        .concat(getString(R.string.HOSTNAME))
                        .concat("/")
                        .concat(getString(R.string.WSNAME))
                        .concat("/rest/RetailDeliveryStatus/lstIndents");
                httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost();
                // Created before the URI is parsed, so the catch blocks for URI, protocol, IO and
                // parse failures can record the error on it.
                asyncTaskResponse = new AsyncTaskResponse();
                httpPost.setURI(new URI(url));
                Gson jsonMapper = new Gson();
                User user = new User();
                user.setCustomerNo(loginId);
                user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                user.setImei(DeviceInfo.getImei(getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
                // id2 comes from the app's private preference file and is null when nothing has
                // been stored under that key.
                SharedPreferences pref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), MODE_PRIVATE);
                savedId2 = pref.getString(getString(R.string.id2), null);
                user.setId2(savedId2);
                String jsonString = jsonMapper.toJson(user);
                StringEntity stringEntity = new StringEntity(jsonString);
                stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPost.setEntity(stringEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // The body is read before the status check, so both the 400 message and the 200
                // JSON are available to onPostExecute.
                responseBody = EntityUtils.toString(httpResponse.getEntity());
                // 200 sets OK, and 400 sets badRequest. 403 sets only forbidden, leaving the OK
                // flag at its default. Any other status clears OK.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                } else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                }else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
                    asyncTaskResponse.setIsForbidden(true);
                }
                else {
                    asyncTaskResponse.setResponseStatusOK(false);
                }
                asyncTaskResponse.setResponseString(responseBody);
                asyncTaskResponse.setError(null);
            } catch (URISyntaxException use) {
                asyncTaskResponse.setError(use);
            } catch (ClientProtocolException cpe) {
                asyncTaskResponse.setError(cpe);
            } catch (IOException ioe) {
                asyncTaskResponse.setError(ioe);
            } catch (ParseException pe) {
                asyncTaskResponse.setError(pe);
            } finally {
                // Shutting down the connection manager in finally releases the client's
                // connections whether the request succeeded or threw.
                if (httpClient != null && httpClient.getConnectionManager() != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return asyncTaskResponse;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar Up button is handled here; it finishes the activity and returns to the
        // previous screen.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}
