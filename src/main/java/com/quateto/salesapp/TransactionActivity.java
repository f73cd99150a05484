/*
 * Lists the customer's transactions between the fromDate and toDate passed in the launching
 * Intent. onCreate sets up the toolbar, hides the bottom navigation of the shared list layout and,
 * if the network is up, starts FetchTransactionsTask. The task posts a JSON object holding the
 * user, fromDate and toDate. On success the reply is parsed into the static transactions array,
 * and showTransactions binds it to the ListView through TransactionAdapter. Errors and empty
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quateto.salesapp.adapter.TransactionAdapter;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.Transaction;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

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

public class TransactionActivity extends AppCompatActivity {
    /**
     * loginId is set in onCreate and again, from the same Intent, in doInBackground. fromDate and
     * toDate are set only in doInBackground.
     */
    private String loginId, fromDate, toDate;
    private String savedId2 = null;

    private Toolbar toolbar;
    /**
     * Filled by onPostExecute and read by showTransactions; it must be assigned before
     * showTransactions runs.
     */
    private static Transaction[] transactions;

    /**
     * Called only from onPostExecute after parsing. A null array throws here, and the caller's
     * catch turns that into the parsing error dialog.
     */
    private void showTransactions()
    {
        // An empty result closes the screen through the error dialog instead of showing an empty
        // list.
        if(transactions.length==0)
        {
            showErrorDialog("No Data could be Found", getString(R.string.NO_DATA));
        }
        else
        {
            TransactionAdapter transactionAdapter = new TransactionAdapter(getBaseContext(), transactions);
            ListView listView = findViewById(R.id.listView);
            listView.setAdapter(transactionAdapter);
        }
    }

    /**
     * The dialog cannot be dismissed except through OK, which finishes the activity.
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
        // The list layout also holds a bottom navigation bar, which is hidden further down for
        // this screen.
        setContentView(R.layout.activity_list_view);

        // Toolbar
        toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.item_trans));
        setSupportActionBar(toolbar);
        // Set Title
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("Transactions");
        // Show Left Icon(Back)
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Hide Bottom Nav Menu
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_nav);
        // GONE also frees the bar's space, so the list can use the full height.
        bottomNavigationView.setVisibility(View.GONE);

        Intent i = getIntent();
        loginId = i.getStringExtra("loginId");
        String customerName = i.getStringExtra("customerName");
        boolean isEmployee = i.getBooleanExtra("isEmployee", false);

        // Without a connection only a toast is shown and the list stays empty.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
        {
            new FetchTransactionsTask().execute();
        }
        else {
            Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }


    /**
     * Sends the request on a worker thread and handles the result on the UI thread, as in the
     * indent tracker.
     */
    private class FetchTransactionsTask extends AsyncTask<Void, Void, AsyncTaskResponse> {
        private String responseBody = null;
        /**
         * Built with the activity context when the task is constructed, so the task must be
         * created on the UI thread.
         */
        private ProgressDialog progressDialog = new ProgressDialog(TransactionActivity.this);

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
            // Checks run in order: 400 shows the server's text, 403 starts a LoginTask, and
            // anything else is tested for an exception or a non-OK status.
            if (asyncTaskResponse.isBadRequest()) {
                showErrorDialog(asyncTaskResponse.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if (asyncTaskResponse.isForbidden()) {
                LoginActivity lg = new LoginActivity();
                lg.new LoginTask().execute();
            }else {
                if (asyncTaskResponse.getError() != null || !asyncTaskResponse.isResponseStatusOK()) {
                    showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
                } else {
                    try {
                        // Gson returns null for a null body. The NPE that follows in
                        // showTransactions, and any malformed JSON, end in the parsing error
                        // dialog.
                        transactions = new Gson().fromJson(responseBody, Transaction[].class);
                        showTransactions();
                    } catch (Exception ex) {
                        progressDialog.dismiss();
                        showErrorDialog(getString(R.string.PARSING_ERROR), "Error");
                    }
                }
            }
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {
            HttpClient httpClient = null;
            AsyncTaskResponse asyncTaskResponse = null;
            try {
                // The extras are re-read on the worker thread; a missing extra leaves the matching
                // field null.
                Intent i = getIntent();
                loginId = i.getStringExtra("loginId");
                fromDate = i.getStringExtra("fromDate");
                toDate = i.getStringExtra("toDate");
                final String url = getString(R.string.PROTOCOL)
                        .concat("://")
                        .concat(getString(R.string.HOSTNAME))
                        .concat("/")
                        .concat(getString(R.string.WSNAME))
                        .concat("/rest/transaction/getTransactionDetails");

                httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost();
                // Created before the URI is parsed, so every catch block below has a response
                // object to record its error on.
                asyncTaskResponse = new AsyncTaskResponse();
                httpPost.setURI(new URI(url));
                Gson jsonMapper = new Gson();
                User user = new User();
                user.setCustomerNo(loginId);
                user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                user.setImei(DeviceInfo.getImei(getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
//          Sharedpreference for id2
                SharedPreferences pref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), MODE_PRIVATE);
                savedId2 = pref.getString(getString(R.string.id2), null);
                user.setId2(savedId2);
                // LinkedHashMap keeps insertion order, so the JSON keys come out as user,
                // fromDate, toDate, with the serialized User nested under "user".
                Map<String,Object> mapObj = new LinkedHashMap<String,Object>();
                mapObj.put("user", user);
                mapObj.put("fromDate", fromDate);
                mapObj.put("toDate", toDate);
                String jsonString = jsonMapper.toJson(mapObj);
                StringEntity stringEntity = new StringEntity(jsonString);
                stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPost.setEntity(stringEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // The body is read before the status is checked, so the 400 message and the 200
                // JSON are both kept.
                responseBody = EntityUtils.toString(httpResponse.getEntity());
                // 200 sets OK, and 400 sets badRequest. 403 sets only forbidden, leaving the OK
                // flag at its default. Any other status clears OK.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                }
                else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                }
                else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
                    asyncTaskResponse.setIsForbidden(true);
                }else {
                    asyncTaskResponse.setResponseStatusOK(false);
                }
                asyncTaskResponse.setResponseString(responseBody);
                asyncTaskResponse.setError(null);
            }catch (URISyntaxException use) {
                asyncTaskResponse.setError(use);
            } catch (ClientProtocolException cpe) {
                asyncTaskResponse.setError(cpe);
            } catch (IOException ioe) {
                asyncTaskResponse.setError(ioe);
            } catch (ParseException pe) {
                asyncTaskResponse.setError(pe);
            } finally {
                // The connection manager is shut down in finally, so connections are released
                // after success and after each caught failure.
                if (httpClient != null && httpClient.getConnectionManager() != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return asyncTaskResponse;
        }
    }
}
