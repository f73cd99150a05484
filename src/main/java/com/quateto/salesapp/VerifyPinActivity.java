/*
 * Collects a PIN from a user whose login id comes in the launching intent. It posts the PIN with
 * device details to the server's verifyPin endpoint and, on success, opens the menu for the
 * customer type named in the reply. The Go button checks the input and the network, then starts
 * PinVerificationTask. Its doInBackground builds a User, sends it as JSON and records the outcome
 * in an AsyncTaskResponse; its onPostExecute then shows an alert, takes the forbidden path or
 * navigates. The loginId and pin fields are written by onCreate and the click handler and read by
 * the task, so both must be set before execute is called.
 */
package com.quateto.salesapp;

import com.google.gson.Gson;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class VerifyPinActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Static, so every instance of this activity shares one value; it is the customer number sent
     * to the server and handed to the credentials screen when the PIN is forgotten.
     */
    private static String loginId;
    private TextView pinInput;
    /**
     * Set by the Go handler just before the task starts and read untrimmed by the background task
     * when it builds the request.
     */
    private String pin;

    /**
     * Starts as the launching intent's custType extra and is replaced by the server's custType on
     * success, where it chooses the next menu.
     */
    private String customerType=null;
    private String customerCode=null;

    /**
     * Built in onPostExecute for the matched customer type, then given the shared extras before it
     * is started.
     */
    Intent nextIntent=null;

    /**
     * Shows a non-cancelable alert whose single OK button only closes it; used for bad request
     * replies and general failures.
     */
    private void showAlert(String string, String title) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(string).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder1.create();
        dialog.setTitle(title);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_pin);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar(toolbar);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("PIN Verification");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Button goButton = (Button) findViewById(R.id.gobutton);


        pinInput=(EditText)findViewById(R.id.txtPin);


        Intent intent= getIntent();
        loginId=intent.getStringExtra("loginId");
        customerType=intent.getStringExtra("custType");


        TextView forgotPin=(TextView)findViewById(R.id.forgotpin);

        // Hands the same loginId to VerifyCredentialsActivity and finishes this screen so that
        // back does not return here.
        forgotPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(VerifyPinActivity.this, VerifyCredentialsActivity.class);
                intent.putExtra("loginId", loginId);
                startActivity(intent);
                finish();
            }
        });


        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int valid = 1;

               pin=pinInput.getText().toString();

                // A PIN of only spaces counts as empty: "   " trims to "", so the field shows the
                // error and no request is made.
                if(pin.trim().equals("")){
                    pinInput.setError(getString(R.string.INVALID_USER_INPUT));
                    valid=0;
                }
                if (valid==1) {
                    // Without a network only a short toast appears, and the typed PIN stays in the
                    // field for a retry.
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        // A new task object is made on each valid press, since an AsyncTask
                        // instance can execute only once.
                        new PinVerificationTask().execute();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            startActivity(new Intent(this, AuthenticationChooserActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the network call off the UI thread; the AsyncTaskResponse flags and this task's
     * responseString carry the outcome from doInBackground to onPostExecute.
     */
    private class PinVerificationTask extends AsyncTask<Void, Void, AsyncTaskResponse> {
        /**
         * Built with the activity as context when the task object is created, which happens on the
         * UI thread in the Go handler.
         */
        private ProgressDialog progessDialog = new ProgressDialog(VerifyPinActivity.this);
        private String responseString=null;

        @Override
        protected AsyncTaskResponse doInBackground(Void... arg0) {
            // The stored Firebase token travels in the request as id1.
            String firebaseToken=PreferenceHelper.getPreference(VerifyPinActivity.this,"FirebaseToken");
            DefaultHttpClient hc=null;
            AsyncTaskResponse response = null;
            try {
                hc = new DefaultHttpClient();
                HttpPost post = new HttpPost();
                response = new AsyncTaskResponse();
                URI website = new URI(VerifyPinActivity.this.getString(R.string.PROTOCOL)+"://"+VerifyPinActivity.this.getString(R.string.HOSTNAME)+"/"+VerifyPinActivity.this.getString(R.string.WSNAME)+"/rest/RetailLogin/verifyPin");
                post.setURI(website);
                Gson mapper=new Gson();

                User user=new User();
                user.setCustomerNo(loginId);
                user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                user.setImei(DeviceInfo.getImei(getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
                user.setId1(firebaseToken);
                user.setPin(pin);
                // If the package lookup fails, the version is sent as "0" instead of being left
                // unset.
                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (pInfo == null) {
                    user.setVersion(String.valueOf(0));
                } else {
                    user.setVersion(String.valueOf(pInfo.versionCode));
                }
                user.setDeviceType("A");

                // Gson serializes the User, and the entity is labeled application/json so that the
                // body is sent as JSON.
                String jsonInString = mapper.toJson(user);
                StringEntity se = new StringEntity(jsonInString);
                se.setContentType(new BasicHeader("Content-Type", "application/json"));

                post.setEntity(se);

                HttpResponse responsePOST = hc.execute(post);

                // The body is read before the status is checked, so error replies keep their text
                // too; a 400 body is what the bad request alert shows.
                responseString = EntityUtils.toString(responsePOST.getEntity());
                // A 200 sets OK and clears bad request, and a 403 sets only the forbidden flag. A
                // 400 sets bad request and clears OK, and any other code, such as 500, only clears
                // OK.
                if(responsePOST.getStatusLine().getStatusCode()==200){
                    response.setResponseStatusOK(true);
                    response.setBadRequest(false);
                }else if(responsePOST.getStatusLine().getStatusCode() == 403){
                    response.setIsForbidden(true);
                }else{
                    if(responsePOST.getStatusLine().getStatusCode()==400)
                    {
                        response.setBadRequest(true);
                    }
                    response.setResponseStatusOK(false);
                }
                response.setResponseString(responseString);
                response.setError(null);
            } catch (URISyntaxException e) {
                response.setError(e);
            } catch (ClientProtocolException e) {
                response.setError(e);
            } catch (IOException e) {
                response.setError(e);
            } catch (ParseException e) {
                response.setError(e);
            }finally {
                // The connection manager is shut down on every path, which releases the client's
                // connections whether or not the request worked.
                if(hc!=null && hc.getConnectionManager()!=null)
                    hc.getConnectionManager().shutdown();
            }

            return response;
        }

        @Override
        protected void onPreExecute() {
            progessDialog.setMessage("Loading.");
            progessDialog.show();
            progessDialog.setCancelable(false);
            progessDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse response) {
            progessDialog.dismiss();
            if(response.isBadRequest()){
                showAlert(response.getResponseString(),getString(R.string.BAD_REQUEST));
            } else if(response.isForbidden()){
                LoginActivity loginActivity=new LoginActivity();
                loginActivity.new LoginTask().execute();
            } else if(response.getError()==null && response.isResponseStatusOK()) {
                Gson mapper=new Gson();
                // The reply body is parsed as a flat string map, so any key missing from it yields
                // null below.
                HashMap<String,String> map=  mapper.fromJson(responseString,HashMap.class);


                String id2=map.get("uuid");
               String customerName=map.get("customerName");
               String mobileNo=map.get("mobileNo");
               customerType=map.get("custType");
               customerCode=map.get("sapCustomerNo");
               String messageRetail=map.get("msgRetail");
               String messageTransporter=map.get("msgTransporter");
                String messsageDirectSales=map.get("msgDirectSales");

                // The direct sales message is saved whatever the customer type turns out to be.
                PreferenceHelper.savePreference(VerifyPinActivity.this,"scrollingTxtDS",messsageDirectSales);
                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name),MODE_PRIVATE);
                // A reply without a customer type keeps the saved one, read before it is overwritten.
                if(customerType==null)customerType=sharedPref.getString(getString(R.string.saved_customer_type),null);
                SharedPreferences.Editor editor= sharedPref.edit();
                editor.putString(getString(R.string.saved_customer_code),customerCode);
                editor.putString(getString(R.string.saved_customer_type),customerType);
                editor.putString(getString(R.string.id2),id2);

                // commit writes synchronously, so the saved code, type and id2 are stored before
                // the next screen starts.
                editor.commit();
                // The customer types R, T and D each pick their own menu activity and their own
                // message extra.
                if(customerType.equals("R")){
                    nextIntent = new Intent(VerifyPinActivity.this, ListMenuActivity.class);
                    nextIntent.putExtra("messageRetail",messageRetail);
                }else if(customerType.equals("T"))
                {
                    nextIntent = new Intent(VerifyPinActivity.this, TransporterMenuActivity.class);
                    nextIntent.putExtra("messageTrans",messageTransporter);
                }else if(customerType.equals("D")){
                    nextIntent = new Intent(VerifyPinActivity.this, DSMenuActivity.class);
                    nextIntent.putExtra("messageDS",messsageDirectSales);
                }
                // The customer code from the reply, not the typed loginId, is passed on as
                // loginId, along with the name, mobile number and uuid.
                nextIntent.putExtra("loginId", customerCode);
                nextIntent.putExtra("customerName",customerName);
                nextIntent.putExtra("mobileNo",mobileNo);
                nextIntent.putExtra("uuid",id2);
                nextIntent.putExtra("savepreference", true);
                PreferenceHelper.savePreference(VerifyPinActivity.this,"customerName",customerName);
                startActivity(nextIntent);
                finish();
            }
            else{
                // Reached when neither the bad request nor the forbidden branch applies and the
                // call did not end with status 200 and no error.
                showAlert(getString(R.string.WEBSERVICE_STATUS_NOT_OK),"Error");
            }

        }
    }

}
