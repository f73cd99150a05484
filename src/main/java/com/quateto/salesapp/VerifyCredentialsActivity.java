/*
 * Runs the forgot-PIN screen: the user enters a customer number and a password, and the app checks
 * them with the server. The go button rejects blank input, checks for a network, then starts
 * ForgotPinTask. The task POSTs the credentials and this device's identifiers as JSON, then maps
 * the HTTP status onto an AsyncTaskResponse. onPostExecute shows a toast on failure, or an alert
 * on success whose OK button opens VerifyPinActivity. The static customerNo, password and loginId
 * fields carry values from the click handler to the background task and on to the next screen.
 */
package com.quateto.salesapp;

import com.google.gson.Gson;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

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

public class VerifyCredentialsActivity extends AppCompatActivity {
    /**
     * Stays null until a ForgotPinTask runs doInBackground. It is read through getLoginId both for
     * the request body and for the "loginId" extra handed to VerifyPinActivity.
     */
    private static String loginId=null;
    /**
     * The dialog can't be cancelled, so its OK button is the only way out. That button opens
     * VerifyPinActivity and finishes this activity so it is not left on the back stack.
     */
    private void showAlert(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(VerifyCredentialsActivity.this, VerifyPinActivity.class);
                        intent.putExtra("loginId",getLoginId());
                        startActivity(intent);
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }
    private Toolbar toolbar;
    TextView userNameView;
    TextView passwordView;
    /**
     * Static so the inner AsyncTask reads the values the click handler last stored. The untrimmed
     * text is kept and sent.
     */
    private static String customerNo = "";
    private static String password = "";
    User user = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_credentials);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

        setSupportActionBar(toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Forgot PIN");
        userNameView = (TextView) findViewById(R.id.userName);
        passwordView = (TextView) findViewById(R.id.password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Button goButton = findViewById(R.id.gobutton);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customerNo = userNameView.getText().toString();
                password = passwordView.getText().toString();

                // Because of the else-if, only the first blank field gets an error mark. With both
                // fields blank, only the user name field is flagged. A value of only spaces counts
                // as blank because it is trimmed before the check.
                boolean credentialsEntered = true;
                if (customerNo.trim().equals("")) {
                    userNameView.setError(getString(R.string.INVALID_USER_INPUT));
                    credentialsEntered = false;
                } else if (password.trim().equals("")) {
                    passwordView.setError(getString(R.string.INVALID_USER_INPUT));
                    credentialsEntered = false;
                }
                if (credentialsEntered == true) {
                    user = new User();
                    user.setCustomerNo(customerNo);
                    user.setPassword(password);
                    // The request is only started when a network is available; otherwise a toast
                    // is shown and nothing is sent.
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        new ForgotPinTask().execute();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Invalid Credentials", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    /**
     * Package-private so other classes in the package can read the customer number last sent. It
     * returns null before any request has run.
     */
    static String getLoginId(){return loginId;}
    private class ForgotPinTask extends AsyncTask<Void, Void, AsyncTaskResponse> {
        private String responseBody = null;
        /**
         * Created when the task is constructed, so each execute() gets a dialog tied to this
         * activity.
         */
        private ProgressDialog progressDialog = new ProgressDialog(VerifyCredentialsActivity.this);

        @Override
        protected AsyncTaskResponse doInBackground(Void... voids) {
            HttpClient client = null;
            AsyncTaskResponse asyncTaskResponse = null;
            try {
                client = new DefaultHttpClient();
                HttpPost post = new HttpPost();
                asyncTaskResponse = new AsyncTaskResponse();
                String url = getString(R.string.PROTOCOL).concat("://").concat(getString(R.string.HOSTNAME)).concat("/").concat(getString(R.string.WSNAME));

                String restUrl = url.concat("/rest/authPin/forgotPin");

                post.setURI(new URI(restUrl));
                // Must be set before the next lines read it through getLoginId(); the customer
                // number sent is the one typed on screen.
                loginId = customerNo;
                Gson mapper = new Gson();
                User sendUser = new User();
                sendUser.setCustomerNo(getLoginId());
                sendUser.setPassword(password);
                // The device id, IMEI and SIM number come from DeviceInfo and are sent together
                // with the credentials.
                String deviceId = DeviceInfo.getDeviceId(getApplicationContext());
                sendUser.setDeviceId(deviceId);
                sendUser.setImei(DeviceInfo.getImei(getApplicationContext()));
                sendUser.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
                // With a plain Gson instance, fields left null on User are omitted from the JSON.
                String requestString = mapper.toJson(sendUser);
                AbstractHttpEntity entity = new StringEntity(requestString);
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                post.setEntity(entity);
                HttpResponse response = client.execute(post);
                // The body is read before the status check, so it is stored as the response string
                // for every status code.
                responseBody = EntityUtils.toString(response.getEntity());
                if (response.getStatusLine().getStatusCode() == 200) {
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                } else if (response.getStatusLine().getStatusCode() == 403) {
                    asyncTaskResponse.setIsForbidden(true);
                } else if (response.getStatusLine().getStatusCode() == 400) {
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                } else {
                    asyncTaskResponse.setResponseStatusOK(false);
                }
                asyncTaskResponse.setResponseString(responseBody);
                asyncTaskResponse.setError(null);

            } catch (URISyntaxException e) {
                // On any caught exception, only the error is recorded; the response string and
                // status flags are not set.
                asyncTaskResponse.setError(e);
            } catch (ClientProtocolException e) {
                asyncTaskResponse.setError(e);
            } catch (IOException e) {
                asyncTaskResponse.setError(e);
            } catch (ParseException e) {
                asyncTaskResponse.setError(e);
            } finally {
                // Runs in finally so the connection manager is shut down whether the request
                // succeeded or threw.
                if (client != null && client.getConnectionManager() != null) {
                    client.getConnectionManager().shutdown();
                }
            }
            return asyncTaskResponse;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse asyncTaskResponse) {
            progressDialog.dismiss();
            // Bad request is tested first, so a 400 shows "Invalid Credentials" instead of the
            // generic service-failure message.
            if (asyncTaskResponse.isBadRequest()) {
                Toast.makeText(getApplicationContext(), "Invalid Credentials", Toast.LENGTH_SHORT).show();
            } else if (asyncTaskResponse.getError() != null || asyncTaskResponse.isResponseStatusOK() == false) {
                Toast.makeText(getApplicationContext(), getString(R.string.WEBSERVICE_STATUS_NOT_OK), Toast.LENGTH_SHORT).show();
            } else {
                // The server's response body becomes the alert text, and dismissing the alert
                // moves on to PIN verification.
                showAlert(asyncTaskResponse.getResponseString(), "Success");
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. The dialog blocks cancelling and
            // outside touches until onPostExecute dismisses it.
            progressDialog.setMessage("Loading.");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }
}
