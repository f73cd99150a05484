/*
 * Drives the screen where a user picks a four-digit PIN. The Go button checks that both fields
 * match, then starts CreatePinTask. That task posts the user's device details, the PIN and the OTP
 * as JSON to the createPin web service. On success the reply's customer code, type and uuid are
 * saved to shared preferences, and the app opens the menu screen that matches the customer type.
 * The login id, mobile number and OTP come from the launching intent and are held in static fields
 * that getLoginId exposes.
 */
package com.quateto.salesapp;

import com.google.gson.Gson;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.quateto.salesapp.directsales.DSMenuActivity;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;
import com.quateto.salesapp.transporter.TransporterMenuActivity;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class PinCreationActivity extends AppCompatActivity {

   /**
    * Static, so its value outlives this instance and is shared with any caller of getLoginId; it
    * stays null until a CreatePinTask has run doInBackground.
    */
   private  static String loginId;
   private static String mobileNo;
   private static String otp;


   static String getLoginId() {
        return loginId;
    }
    private String pin;
    private String verifyPin;
    /**
     * Replaced twice per request: first by the "custType" extra in doInBackground, then by the
     * "custType" value in the server reply.
     */
    private String customerType = "";
    private String customerCode = null;

    private Toolbar toolbar;

    /**
     * Built in onPostExecute only for customer types "R", "T" and "D".
     */
    Intent nextIntent = null;

    /**
     * The dialog cannot be dismissed by back or an outside tap, and its only button finishes the
     * activity, so each error shown this way ends the PIN screen.
     */
    private void showErrorDialog(String message, String title) {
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
        setContentView(R.layout.activity_pin_creation);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar(toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Generate PIN");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Button gobutton = (Button) this.findViewById(R.id.gobutton);
        gobutton.setOnClickListener(new View.OnClickListener(){

            // Guards against double taps. It is set back to true only when validation fails or there
            // is no connection, so a tap that sends a request is never followed by a second one.
            private boolean clickEnabled = true;

            @Override
            public void onClick(View view) {

                if(clickEnabled) {
                    clickEnabled = false;
                }
                else
                {
                    return;
                }

                // The fields are read fresh on each tap, and the values are stored in the outer
                // fields because CreatePinTask reads pin later on a worker thread.
                EditText pinText = (EditText) findViewById(R.id.txtPin);
                pin = String.valueOf(pinText.getText());
                EditText verifyPinText = (EditText) findViewById(R.id.txtVerifyPin);
                verifyPin = String.valueOf(verifyPinText.getText());
                boolean valid=true;
                // Length is checked before equality, so "123" with "123" shows the length message,
                // while "1234" with "1243" passes this check and fails the next one.
                if (pin.length() != 4)
                {
                    valid=false;
                    Toast.makeText(getApplicationContext(),"PIN must be 4 digits",Toast.LENGTH_LONG).show();
                    clickEnabled = true;
                }
                else if(!pin.equals(verifyPin))
                {
                    valid=false;
                    Toast.makeText(getApplicationContext(),"PIN does not match",Toast.LENGTH_LONG).show();
                    clickEnabled = true;
                }

                if (valid) {
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        // A new task instance is needed for each request, because an AsyncTask can
                        // be executed only once.
                        new CreatePinTask().execute();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                        clickEnabled = true;
                    }
                }

            }
        });

    }




    /**
     * onPreExecute shows the progress dialog on the UI thread, doInBackground does the network
     * call on a worker thread, and onPostExecute dismisses the dialog and acts on the result back
     * on the UI thread.
     */
    private class CreatePinTask extends AsyncTask<Void, Void, AsyncTaskResponse> {


        /**
         * Stored by doInBackground and parsed again in onPostExecute, which reads this field
         * rather than the string held in the response object.
         */
        private String responseBody = null;

        /**
         * Created when the task object is constructed, which happens on the UI thread inside the
         * click handler, and it uses the activity as its context.
         */
        private ProgressDialog progressDialog = new ProgressDialog(PinCreationActivity.this);

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {

            DefaultHttpClient httpclient = null;
            AsyncTaskResponse response = new AsyncTaskResponse();

            // Extras are read on every run and overwrite the static fields, so getLoginId()
            // returns the loginId extra read here.
            Intent intent = getIntent();
            loginId =intent.getStringExtra("loginId");
            otp=intent.getStringExtra("otp");
            mobileNo=intent.getStringExtra("mobileNo");
            customerType=intent.getStringExtra("custType");
            String firebaseToken = PreferenceHelper.getPreference(PinCreationActivity.this, "FirebaseToken");

            try {
                httpclient = new DefaultHttpClient();
                HttpResponse postResponse;
                HttpPost httppost = new HttpPost();
                String constructedURI= getString(R.string.PROTOCOL)+"://"+getString(R.string.HOSTNAME)+"/"+getString(R.string.WSNAME)+"/rest/RetailLogin/createPin";
                httppost.setURI(new URI(constructedURI) );

                Gson objectMapper = new Gson();

                User user =new User();

                // getLoginId returns the loginId extra just read above, so the customer number
                // sent is that extra.
                user.setCustomerNo(getLoginId());
                user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                user.setImei(DeviceInfo.getImei(getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
                user.setId1(firebaseToken);
                user.setMobileNo(mobileNo);
                user.setPin(pin);
                PackageInfo pInfo = null;
                try {
                    pInfo = PinCreationActivity.this.getPackageManager().getPackageInfo(PinCreationActivity.this.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // If the package lookup fails, pInfo stays null and the version is sent as "0".
                user.setVersion(String.valueOf(pInfo == null ? 0 : pInfo.versionCode));
                user.setDeviceType("A");

                // A LinkedHashMap keeps insertion order, so the body serialises as
                // {"user":{...},"otp":"..."} with the user object first.
                LinkedHashMap map=new LinkedHashMap();
                map.put("user",user);
                map.put("otp",otp);

                String body = objectMapper.toJson(map);

                StringEntity entity = new StringEntity(body);
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httppost.setEntity(entity);

                postResponse = httpclient.execute(httppost);
                // The body is read before the status is checked, so a 400 reply still carries its
                // text to the bad-request dialog.
                responseBody = EntityUtils.toString(postResponse.getEntity());
                if(postResponse.getStatusLine().getStatusCode() == 200) {
                    response.setResponseStatusOK(true);
                    response.setBadRequest(false);
                } else if(postResponse.getStatusLine().getStatusCode() == 400) {
                    response.setBadRequest(true);
                    response.setResponseStatusOK(false);
                }
                else if(postResponse.getStatusLine().getStatusCode() == 403) {
                    // A 403 sets only the forbidden flag and leaves the OK and bad-request flags
                    // untouched.
                    response.setIsForbidden(true);

                } else {
                    response.setResponseStatusOK(false);
                }
                response.setResponseString(responseBody);
                response.setError(null);

            } catch (URISyntaxException use) {
                response.setError(use);
            } catch (ClientProtocolException cpe) {
                response.setError(cpe);
            } catch (IOException ioe) {
                response.setError(ioe);
            } catch (ParseException pe) {
                response.setError(pe);
            } finally {
                // Runs on success and on every caught exception, so the connection manager is shut
                // down once the request ends either way.
                if (httpclient!=null && httpclient.getConnectionManager() != null)
                    httpclient.getConnectionManager().shutdown();
            }
            return response;
        }

        @Override
        protected void onPostExecute(final AsyncTaskResponse response) {
            progressDialog.dismiss();

            // The order matters: bad request is tested first and forbidden second. The success
            // branch needs both no stored error and the OK flag, so any other outcome falls to the
            // generic error dialog.
            if (response.isBadRequest()) {
                showErrorDialog(response.getResponseString(), getString(R.string.BAD_REQUEST));
            }
            else if(response.isForbidden())
            {
                LoginActivity loginActivity=new LoginActivity();
                // On a 403 the screen stays open and no error dialog is shown; it starts LoginTask
                // on a newly constructed LoginActivity instance.
                loginActivity.new LoginTask().execute();

            }
            else if (response.getError() == null && response.isResponseStatusOK()) {

                Gson objectMapper = new Gson();

                // Parsing into a raw HashMap leaves the JSON values as plain objects, so each
                // field below is cast to String. A key that is absent in the reply gives null.
                HashMap map = objectMapper.fromJson(responseBody, HashMap.class);

                String uuid = (String)map.get("uuid");
                String customerName = (String)map.get("customerName");
                String mobileNo = (String)map.get("mobileNo");
                customerType = (String)map.get("custType");
                customerCode = (String)map.get("sapCustomerNo");
                String msgRetail = (String)map.get("msgRetail");
                String msgTransporter = (String)map.get("msgTransporter");
                String msgDS = (String)map.get("msgDirectSales");

                // The direct-sales message is saved as a preference for every customer type, not
                // only "D".
                PreferenceHelper.savePreference(PinCreationActivity.this, "scrollingTxtDS", msgDS);

                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(getString(R.string.saved_customer_code), customerCode);
                editor.putString(getString(R.string.saved_customer_type), customerType);
                editor.putString(getString(R.string.id2), uuid);
                // commit writes synchronously, so the saved code, type and uuid are on disk before
                // the next activity starts.
                editor.commit();

                // Reading the example, a reply with custType "T" opens TransporterMenuActivity and
                // passes msgTransporter as "messageTrans". "R" and "D" choose the retail and
                // direct-sales menus the same way.
                if(customerType.equals("R")) {
                    nextIntent = new Intent(PinCreationActivity.this, ListMenuActivity.class);
                    nextIntent.putExtra("messageRetail", msgRetail);
                }

                else if (customerType.equals("T")) {
                    nextIntent = new Intent(PinCreationActivity.this, TransporterMenuActivity.class);
                    nextIntent.putExtra("messageTrans", msgTransporter);
                }
                else if (customerType.equals("D")) {
                    nextIntent = new Intent(PinCreationActivity.this, DSMenuActivity.class);
                    nextIntent.putExtra("messageDS", msgDS);
                }

                // The next screen gets the server's sapCustomerNo as "loginId", not the loginId
                // that arrived in this activity's own intent.
                nextIntent.putExtra("loginId", customerCode);
                nextIntent.putExtra("customerName", customerName);
                nextIntent.putExtra("mobileNo", mobileNo);
                nextIntent.putExtra("uuid", uuid);
                nextIntent.putExtra("savepreference",true);
                PreferenceHelper.savePreference(PinCreationActivity.this, "customerName", customerName);

                startActivity(nextIntent);
                // Finishing removes the PIN screen from the back stack, so back from the menu does
                // not return here.
                finish();
            }
            else {
                showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");

            }

        }

        @Override
        protected void onPreExecute() {
            // Shown before doInBackground starts and dismissed first thing in onPostExecute, so it
            // stays up for the whole request whatever the outcome.
            progressDialog.setMessage("Creating PIN...");
            progressDialog.show();
        }
    }
}
