/*
 * Collects a star rating plus two text fields and posts them to the feedback service. The Save
 * button copies the inputs into static fields and validates them: a zero rating, or a rating at or
 * below minRating with empty suggestions, shows validationMessage and nothing is sent. Valid input
 * starts FeedbackSubmitTask when a network is available. The task reads loginId from the launching
 * Intent and the session id from shared preferences, then posts a JSON body holding the user and
 * the feedback. Afterwards the UI thread shows an alert, hands off to the login task, or thanks
 * the user and closes.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.Feedback;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class FeedbackActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Shown both for a missing rating and for a low rating without suggestions.
     */
    String validationMessage = "Please provide suggestions";
    /**
     * Ratings at or below this need suggestions: 3.0 with empty suggestions is rejected, while 3.5
     * passes.
     */
    float minRating = 3;
    private String sessionId = null;
    /**
     * These static fields are written by the click handler and read by the background task; being
     * static, they are shared by every instance of this activity.
     */
    private static String rating;
    private static String otherFeedback;
    /**
     * The task reads otherFeedback through this accessor and reads the other two fields directly.
     */
    static String getOtherFeedback() { return otherFeedback; }
    private static String appFeedback;
    private String loginId;

    /**
     * The alert cannot be cancelled and its only button finishes this activity, so error paths end
     * the screen.
     */
    private void showAlert(String message, String title ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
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
        setContentView(R.layout.activity_feedback);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimary));
        setSupportActionBar(toolbar);

        TextView tv = findViewById(R.id.toolbar_title);
        tv.setText("Feedback");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Button button = findViewById(R.id.saveBtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int flag=1;
                // getRating returns a float, so the text looks like "0.0" or "3.5"; the check
                // below compares that text.
                rating = String.valueOf(((RatingBar) findViewById(R.id.ratingBar1)).getRating());
                appFeedback = String.valueOf(((EditText) findViewById((R.id.eTSuggest))).getText());
                otherFeedback = String.valueOf(((EditText) findViewById((R.id.otherfb))).getText());

                // "0.0" means no star is selected, which is rejected before the threshold is
                // checked.
                if(rating.equals("0.0")) {
                    flag = 0;
                }

                else if (Float.parseFloat(rating) <= minRating) {
                    // Only suggestions are required for low ratings; otherFeedback may be empty at
                    // any rating.
                    if (appFeedback.isEmpty()) {
                        flag = 0;
                    }
                }

                // flag is 0 for invalid input and 1 otherwise, so the following else-if holds
                // whenever it is reached.
                if(flag==0) {
                    Toast.makeText(getApplicationContext(), validationMessage, Toast.LENGTH_LONG).show();
                }

                else if(flag==1) {
                    if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        FeedbackSubmitTask task = new FeedbackSubmitTask();
                        task.execute();
                    }
                    else {
                        Toast.makeText(getApplicationContext(),"Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, closes this screen just as back does.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends the feedback off the UI thread: onPreExecute shows a progress dialog, doInBackground
     * builds and posts the request and classifies the status, and onPostExecute acts on the
     * result.
     */
    private class FeedbackSubmitTask extends AsyncTask<Void, Void, AsyncTaskResponse> {

        private String responseBody = null;
        private ProgressDialog progressDialog = new ProgressDialog(FeedbackActivity.this);

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {
            HttpClient httpClient = null;
            AsyncTaskResponse asyncTaskResponse = null;

            try {
                HttpResponse response;
                httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost();
                asyncTaskResponse = new AsyncTaskResponse();
                Intent intent = getIntent();
                // Read on the background thread from the activity's Intent; the caller must supply
                // a "loginId" extra, which becomes both the user's customerNo and the feedback's
                // customer code.
                loginId = intent.getStringExtra("loginId");

                /* setURI */
                StringBuilder setUriBuffer = new StringBuilder();
                setUriBuffer.append(getString(R.string.PROTOCOL)).append("://")
                        .append(getString(R.string.HOSTNAME)).append("/")
                        .append(getString(R.string.WSNAME)).append("/rest/feedback/postFeedback");
                httpPost.setURI(new URI(setUriBuffer.toString()));

                Gson jsonMapper = new Gson();
                User userObj = new User();
                userObj.setCustomerNo(loginId);
                userObj.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                userObj.setImei(DeviceInfo.getImei(getApplicationContext()));
                userObj.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));

                /* Getting session id */
                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), MODE_PRIVATE);
                // Reads the session id that DisplayCustomerActivity saves under the same id2 key;
                // it is null if none was ever stored, and Gson's defaults then leave id2 out of
                // the body.
                sessionId = sharedPref.getString(getString(R.string.id2), null);
                userObj.setId2(sessionId);

                Feedback feedback = new Feedback();
                feedback.setAppId("1");
                feedback.setCustomerCode(loginId);
                feedback.setRating(rating);
                feedback.setAppFeedback(appFeedback);
                feedback.setOtherFeedback(getOtherFeedback());


                // Insertion order makes the body {"user":{...},"feedback":{...}}.
                LinkedHashMap<String, Object> parametersMap = new LinkedHashMap<>();
                parametersMap.put("user", userObj);
                parametersMap.put("feedback", feedback);

                String jsonForEntity = jsonMapper.toJson(parametersMap);

                AbstractHttpEntity stringEntity = new StringEntity(jsonForEntity);
                stringEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPost.setEntity(stringEntity);

                response = httpClient.execute(httpPost);

                // The body is read whatever the status, so a 400 message can be shown in the
                // alert.
                responseBody = EntityUtils.toString(response.getEntity());

                // 200 marks the result OK, 400 marks it a bad request, 403 marks it forbidden, and
                // any other code leaves OK false.
                if (response.getStatusLine().getStatusCode() == 200) {
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                } else if (response.getStatusLine().getStatusCode() == 400) {
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                } else if (response.getStatusLine().getStatusCode() == 403)
                    asyncTaskResponse.setIsForbidden(true);
                else
                    asyncTaskResponse.setResponseStatusOK(false);

                asyncTaskResponse.setResponseString(responseBody);
                asyncTaskResponse.setError(null);
            } catch (URISyntaxException urise) {
                asyncTaskResponse.setError(urise);
            } catch (ClientProtocolException cpe) {
                asyncTaskResponse.setError(cpe);
            } catch (IOException ioe) {
                asyncTaskResponse.setError(ioe);
            } catch (ParseException pe) {
                asyncTaskResponse.setError(pe);
            } finally {
                // Runs on success and on exception, releasing the client's connections.
                if (httpClient != null && httpClient.getConnectionManager() != null)
                    httpClient.getConnectionManager().shutdown();
            }
            return asyncTaskResponse;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse result) {
            progressDialog.dismiss();
            // Checked in order: bad request, which shows the server's text under "Invalid Input",
            // then forbidden, then any error, and only after that success.
            if (result.isBadRequest()) {
                showAlert(result.getResponseString(),"Invalid Input");
            } else if (result.isForbidden()) {
                // access refused: renew it through the login task
                LoginActivity login = new LoginActivity();
                login.new LoginTask().execute();
            } else if (result.getError() != null || !result.isResponseStatusOK()) {
                showAlert(getString(R.string.WEBSERVICE_STATUS_NOT_OK),"Error");
            } else {

                // On success a toast thanks the user and the activity finishes, returning to the
                // previous screen.
                Toast.makeText(getApplicationContext(), "Thank you for the feedback", Toast.LENGTH_LONG).show();
                finish();
            }
        } //onPostExecute ends

        @Override
        protected void onPreExecute() {
            // Cancelability is left at its default here, so the dialog can be dismissed while the
            // request is still running.
            progressDialog.setMessage("Loading..");
            progressDialog.show();
        }
    }

}
