/*
 * Shows a transporter's TDS records for a date range in a list, fetched from the web service when
 * the screen opens. onCreate sets up the toolbar and, if the network is available, starts
 * TdsFetchTask. Its background step reads loginId, fromDate and toDate from the launching Intent,
 * posts a JSON User with device identifiers to the getTDS endpoint, and records the outcome in an
 * AsyncTaskResponse. Back on the UI thread the task parses the body into the static tdsList and
 * passes it to showTdsList, or shows a blocking dialog whose OK button finishes the activity.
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
import com.quateto.salesapp.adapter.TdsAdapter;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.TDS;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class TDSViewActivity extends AppCompatActivity {

    private String loginId, fromDate, toDate;
    /**
     * Static, so the last fetched array outlives a single activity instance; it is assigned only
     * in onPostExecute, so showTdsList must not run before a parse.
     */
    private static TDS[] tdsList;
    private static Toolbar toolbar;
    /**
     * Filled from shared preferences during the fetch and sent as id2; null when the preference is
     * absent.
     */
    private String secondaryId = null;

    private void showTdsList()
    {
        // An empty JSON array "[]" lands here, and the screen closes through the dialog instead of
        // showing a blank list.
        if(tdsList.length == 0)
        {
            showMessageDialog("No Data could be Found", getString(R.string.NO_DATA));
        }
        else
        {
            TdsAdapter tdsAdapter = new TdsAdapter(getBaseContext(), tdsList);
            ListView listView =(ListView) findViewById(R.id.listView);
            listView.setAdapter(tdsAdapter);
        }
    }
    private void showMessageDialog(String message, String title)
    {
        AlertDialog.Builder builder =  new AlertDialog.Builder(TDSViewActivity.this);

        // Not cancelable, so OK is the only way out, and OK finishes the activity; every error and
        // empty-result path therefore ends this screen.
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ts_list_view);

        toolbar = (Toolbar)findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.item_trans));
        setSupportActionBar(toolbar);
        final TextView mTitle = (TextView) findViewById(R.id.toolbar_title);
        mTitle.setText("TDS Details");
        // The up arrow arrives as android.R.id.home and is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Without a connection no task starts, tdsList is not filled, and only the toast appears.
        if(NetworkUtils.isNetworkAvailable(getApplicationContext()))
        {
            TdsFetchTask tds = new TdsFetchTask();
            tds.execute();
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private class TdsFetchTask extends AsyncTask <Void, Void, AsyncTaskResponse>
    {
        private String responseBody = null;
        /**
         * Created with the activity as its owner, so it can only be dismissed while the activity's
         * window still exists.
         */
        private ProgressDialog dialog = new ProgressDialog(TDSViewActivity.this);   // dialog

        // executed on main UI thread
        @Override
        protected void onPreExecute()
        {
            dialog.setMessage("Loading..");
            dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        // executed on main UI thread
        @Override
        protected void onPostExecute(AsyncTaskResponse result)
        {
            // A screen destroyed meanwhile (e.g. rotated) has lost its window: no dialog can be touched.
            if (isDestroyed()) return;
            dialog.dismiss();
            // Checked before the status flag: a 400 reply shows the server's own body as the
            // message instead of the generic status error.
            if(result.isBadRequest())
            {
                showMessageDialog(result.getResponseString(), getString(R.string.BAD_REQUEST));
            }
            else if(result.getError() == null && result.isResponseStatusOK())
            {
                try
                {
                    // Parses the task's responseBody field, which holds the same text as
                    // result.getResponseString(); AsyncTask makes the value written in
                    // doInBackground visible here. Malformed JSON makes Gson throw, and the catch
                    // turns that into a parsing-error dialog.
                    tdsList = (new Gson()).fromJson(responseBody, TDS[].class);

                    showTdsList();
                }
                catch(Exception error)
                {
                    dialog.dismiss();
                    showMessageDialog(getString(R.string.PARSING_ERROR),"Error");
                }
            }
            else
            {
                // Reached when the response is not flagged as a bad request and either an
                // exception was caught or the status was not 200, for example 500.
                showMessageDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK),"Error");
            }
        }

        // executed on background thread
        @Override
        protected AsyncTaskResponse doInBackground(Void...voids)
        {
            // The launch extras are read here, on the background thread, into the activity's
            // fields; loginId becomes the customer number in the posted body.
            Intent receivedIntent = getIntent();
            loginId = receivedIntent.getStringExtra("loginId");
            fromDate = receivedIntent.getStringExtra("fromDate");
            toDate = receivedIntent.getStringExtra("toDate");

            HttpClient client = null;
            AsyncTaskResponse asyncTaskResponse = null;

            try
            {
                client = new DefaultHttpClient();

                HttpRequestBase request = new HttpPost();

                asyncTaskResponse = new AsyncTaskResponse();


                StringBuilder webServiceUriBuilder = new StringBuilder();

                // With fromDate "a" and toDate "b" the query ends
                // .../rest/TransTDS/getTDS?fromDate=a&toDate=b; the dates are appended exactly as
                // they came in the Intent.
                webServiceUriBuilder.append(getString(R.string.PROTOCOL))
                        .append("://").append(getString(R.string.HOSTNAME))
                        .append("/").append(getString(R.string.WSNAME))
                        .append("/rest/TransTDS/getTDS?fromDate="+fromDate+"&toDate="+toDate);

                String webServiceUrl = webServiceUriBuilder.toString();

                request.setURI(new URI(webServiceUrl));

                User requestObject = new User();
                requestObject.setCustomerNo(loginId);
                requestObject.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                requestObject.setImei(DeviceInfo.getImei(getApplicationContext()));
                requestObject.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
                // Reads id2 from the app's private preference file; a missing key gives null, and
                // Gson leaves null fields out of the JSON by default.
                SharedPreferences preferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                secondaryId = preferences.getString(getString(R.string.id2), null);
                requestObject.setId2(secondaryId);
                Map<String, Object> queryParams = new LinkedHashMap<>();
                queryParams.put("user", requestObject);

                // The request body is the User serialized as a plain JSON object.
                String jsonQueryParams =(new Gson()).toJson(requestObject);

                // The cast on the next statement works because StringEntity extends
                // AbstractHttpEntity, which is where the Content-Type header is set.
                HttpEntity postEntity = new StringEntity(jsonQueryParams);

                // set content type
                ((AbstractHttpEntity) postEntity).setContentType(new BasicHeader("Content-Type", "application/json"));

                // set entity object in request
                ((HttpPost) request).setEntity(postEntity);

                HttpResponse response = client.execute(request);

                responseBody= EntityUtils.toString(response.getEntity());

                // A 200 sets OK and clears bad-request, and a 400 sets bad-request. Any other
                // code, such as 404, only clears OK and leaves the bad-request flag at its initial
                // value.
                if(response.getStatusLine().getStatusCode() == 200)
                {
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                }
                else
                {
                    if(response.getStatusLine().getStatusCode() == 400)
                        asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                }

                // The body is kept for every status, so a 400 message can be shown word for word.
                asyncTaskResponse.setResponseString(responseBody);

                asyncTaskResponse.setError(null);

            }
            catch(URISyntaxException error)
            {
                asyncTaskResponse.setError(error);
            }
            catch(ClientProtocolException error)
            {
                asyncTaskResponse.setError(error);
            }
            catch (IOException error)
            {
                asyncTaskResponse.setError(error);
            }
            catch (ParseException error)
            {
                asyncTaskResponse.setError(error);
            }
            finally
            {
                // release connection manager
                if(client != null && client.getConnectionManager() != null)
                {
                    // Runs on both success and failure to free the client's connections; client is
                    // null only if its constructor threw.
                    client.getConnectionManager().shutdown();
                }
            }

            return asyncTaskResponse;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow finishes the activity and returns to whatever launched it; other
        // items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
