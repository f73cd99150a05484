/*
 * Lets an employee choose a customer and opens that customer's menu once the server grants access.
 * onCreate reads the employee number, password and role from the launching Intent. For any role
 * other than "A" it pre-fills the customer code field and locks it. The Go button copies the field
 * into customerCode and, when a network is available, starts CustomerLoginTask. The task posts the
 * credentials, device identifiers and customer code as JSON; afterwards the UI thread shows an
 * alert, hands off to the login task, or stores the returned session id and opens a menu chosen by
 * the returned customer type.
 */
package com.quateto.salesapp;

import com.google.gson.Gson;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class DisplayCustomerActivity extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Written on the UI thread in the click handler before the task starts, then read by the task
     * in the background and passed on as the loginId extra.
     */
    private String customerCode = "";
    private String empRole = "";
    private String empNo = "";
    private String empPassword = "";
    /**
     * Looked up in onCreate only when the role is not "A", so the click handler looks it up again
     * before reading it.
     */
    EditText customerNoField = null;
    /**
     * Assigned in onPostExecute from the returned customer type.
     */
    Intent nextIntent = null;

    /**
     * The alert cannot be cancelled and its only button finishes this activity, so every error
     * path using it ends the screen once the user acknowledges.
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
        setContentView(R.layout.activity_display_customer);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimary));
        setSupportActionBar(toolbar);

        TextView tv = findViewById(R.id.toolbar_title);
        tv.setText("Enter Customer Code");
        Intent intent = getIntent();
        // empRole is compared with equals below, so the launching Intent must carry an "empRole"
        // extra.
        empRole = intent.getStringExtra("empRole");
        empNo = intent.getStringExtra("empNo");
        empPassword = intent.getStringExtra("empPW");
        //roles other than "A" get the mapped customer code, which cannot be edited
        if(!empRole.equals("A")) {
            customerCode = intent.getStringExtra("mappedCustomer");
            customerNoField = findViewById(R.id.customerNo);
            customerNoField.setText(customerCode);
            customerNoField.setEnabled(false);
        }

        Button button = findViewById(R.id.gobutton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customerNoField = findViewById(R.id.customerNo);
                // Read at click time, so the request sends whatever the field holds then: a typed
                // code, or the locked pre-filled one.
                customerCode = customerNoField.getText().toString();

                // With no connection only a toast appears and no task is created.
                if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomerLoginTask task = new CustomerLoginTask();
                    task.execute();
                }
                else {
                    Toast.makeText(getApplicationContext(),"Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Runs the access request off the UI thread: onPreExecute shows a blocking progress dialog,
     * doInBackground performs the POST and classifies the status, and onPostExecute dismisses the
     * dialog and acts on the result.
     */
    private class CustomerLoginTask extends AsyncTask<Void, Void, AsyncTaskResponse> {

        /**
         * Set in doInBackground and parsed again in onPostExecute; it stays null if the request
         * throws before the body is read.
         */
        private String responseBody = null;
        private ProgressDialog progressDialog = new ProgressDialog(DisplayCustomerActivity.this);

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {
            HttpClient httpClient = null;
            AsyncTaskResponse asyncTaskResponse = null;

            try {
                HttpResponse response;
                httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost();
                // Created before any call that can throw the caught exceptions, so every catch
                // block has an object to record the error on.
                asyncTaskResponse = new AsyncTaskResponse();

                StringBuilder setUriBuffer = new StringBuilder();
                setUriBuffer.append(getString(R.string.PROTOCOL)).append("://")
                        .append(getString(R.string.HOSTNAME)).append("/")
                        .append(getString(R.string.WSNAME)).append("/rest/EmployeeLogin/generateAccessForEmp");

                httpPost.setURI(new URI(setUriBuffer.toString()));
                Gson jsonMapper = new Gson();
                User userObj = new User();
                // The employee number goes in the User's customerNo slot next to the employee
                // password; the chosen customer travels separately under "mappedCustomer".
                userObj.setCustomerNo(empNo);
                userObj.setPassword(empPassword);
                userObj.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                userObj.setImei(DeviceInfo.getImei(getApplicationContext()));
                userObj.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));

                // LinkedHashMap keeps insertion order, so Gson writes
                // {"user":{...},"mappedCustomer":"<code>"} with "user" first.
                LinkedHashMap<String, Object> parametersMap = new LinkedHashMap<>();
                parametersMap.put("user", userObj);
                parametersMap.put("mappedCustomer", customerCode);

                String jsonForEntity = jsonMapper.toJson(parametersMap);
                AbstractHttpEntity stringEntity = new StringEntity(jsonForEntity);
                stringEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPost.setEntity(stringEntity);

                response = httpClient.execute(httpPost);

                // The body is read whatever the status, so the server's text for a 400 reaches the
                // bad-request alert.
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
                // Runs on success and on exception, releasing the client's connections either way.
                if (httpClient != null && httpClient.getConnectionManager() != null)
                    httpClient.getConnectionManager().shutdown();
            }
            return asyncTaskResponse;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse result) {
            String sessionUuid;
            String sessionCustomerName;
            String sessionMobileNo;
            String sessionCustType;
            // Dismissed first so the dialog is gone before any alert, hand-off or new screen
            // appears.
            progressDialog.dismiss();
            // The branches are checked in order: bad request, then forbidden, then any error or
            // non-OK status, and only after that success.
            if (result.isBadRequest()) {
                showAlert(result.getResponseString(),getString(R.string.BAD_REQUEST));
            } else if (result.isForbidden()) {
                // access refused: renew it through the login task
                LoginActivity login = new LoginActivity();
                login.new LoginTask().execute();
            } else if (result.getError() != null || !result.isResponseStatusOK()) {
                showAlert(getString(R.string.WEBSERVICE_STATUS_NOT_OK),"Error");
            } else {
                Gson mapper = new Gson();

                // Parses the saved body into a map read by key; for example
                // {"uuid":"u1","customerName":"N","mobileNo":"9","custType":"T"} leads to
                // TransporterMenuActivity.
                HashMap<String, String> customerDetails = mapper.fromJson(responseBody, HashMap.class);
                sessionUuid = customerDetails.get("uuid");
                sessionCustomerName = customerDetails.get("customerName");
                sessionMobileNo = customerDetails.get("mobileNo");
                sessionCustType = customerDetails.get("custType");


                // custType picks the menu: "R" opens ListMenuActivity, "T" opens
                // TransporterMenuActivity and "D" opens DSMenuActivity.
                if(sessionCustType.equals("R")) {
                    nextIntent = new Intent(DisplayCustomerActivity.this,ListMenuActivity.class);
                }
                else if(sessionCustType.equals("T")) {
                    nextIntent = new Intent(DisplayCustomerActivity.this,TransporterMenuActivity.class);
                }
                else if(sessionCustType.equals("D")) {
                    nextIntent = new Intent(DisplayCustomerActivity.this,DSMenuActivity.class);
                }
                // The customer code goes out as loginId, the same extra key FeedbackActivity
                // reads.
                nextIntent.putExtra("loginId",customerCode);
                nextIntent.putExtra("isEmployee", true);
                nextIntent.putExtra("customerName", sessionCustomerName);
                nextIntent.putExtra("mobileNo", sessionMobileNo);

                PreferenceHelper.savePreference(DisplayCustomerActivity.this,"customerName",sessionCustomerName);

                // Stores the session uuid under the id2 key of the app's preference file;
                // FeedbackSubmitTask reads that key back and sends it with its request.
                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(getString(R.string.id2), sessionUuid);
                // commit writes synchronously, so the uuid is saved before the next screen starts.
                editor.commit();

                startActivity(nextIntent);
                // Finishing removes this screen, so going back from the menu does not return here.
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading.");
            progressDialog.show();
            // The dialog ignores back presses and outside touches, so it closes only when
            // onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }
}
