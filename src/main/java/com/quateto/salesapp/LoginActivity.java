/*
 * Decides at launch whether to resume a saved session or show the login form, then sends the user
 * to the next screen. onCreate reads a saved customer code from shared preferences and, when one
 * exists and the network is up, runs LogoutCheckTask; its reply leads to an update prompt, an OTP,
 * PIN or fingerprint screen, a menu, or a rebuilt login form. The login form's button checks the
 * input and runs RetailLoginTask, or EmployeeLoginTask when the code starts with "3". Each task
 * posts the shared user field as JSON, and on success starts the next activity and finishes this
 * one. The static credential fields are written by the click handlers and read later when the
 * tasks build intents.
 */
package com.quateto.salesapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.quateto.salesapp.adapter.ImagePagerAdapter;
import com.quateto.salesapp.directsales.DSMenuActivity;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.LoginServiceResponse;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;
import com.quateto.salesapp.services.ResendOtpTask;
import com.quateto.salesapp.transporter.TransporterMenuActivity;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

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
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends PermissionActivity {

    /**
     * Static, so these values outlive any single instance. customerNo and password are written by
     * the form's click handler and read again in onPostExecute when intent extras are built.
     * savedCustomerCode is set in onCreate and read by LogoutCheckTask.
     */
    private static String customerNo = "", password = "",
            savedCustomerCode, authType, customerType, mobileNo;

    /**
     * Filled from the logout-check reply. isLoggedOut and otpOnLogout start as true, and each
     * reply overwrites them.
     */
    private static boolean allowMultipleAccess,
                           isLoggedOut = true,
                           otpOnLogout = true,
                           pinRequired;

    /**
     * Bound either by showLoginScreen or by the form that LogoutCheckTask rebuilds; the click
     * handlers read them.
     */
    TextView userNameField, passwordField;

    /**
     * The request body for every task, serialized with Gson. A click creates it and
     * LogoutCheckTask.doInBackground rebuilds it, so whichever ran last decides what the next
     * request sends.
     */
    private User user = null;
    /**
     * Assigned in onCreate. LogoutCheckTask reads the saved customer type from it on the OTP path,
     * so it must be set before that task's reply arrives.
     */
    SharedPreferences preferences;
    private boolean isEmployee;
    /**
     * Copied from the logout-check reply. A non-empty errorMessage sends updateUrl to the update
     * dialog.
     */
    private String errorMessage, updateUrl;
    ViewPager viewPager;

    PackageInfo packageInfo = null;

    private static Toolbar toolbar;

    // Kept for LoginTask, which callers run on a new LoginActivity() that has no Context.
    private static Context appContext;

    /**
     * Read by BannerTimerTask, which uses its size to wrap the pager back to the first page.
     */
    List<Integer> bannerImages;




    /**
     * Shows three fixed drawables in the pager and starts auto-scrolling. The Timer first fires
     * after 2000 ms and then every 4000 ms. Each call creates its own Timer, so every layout
     * rebuild that calls this starts another one. viewPager must already be bound before this
     * runs.
     */
    private void loadBanners() {
        bannerImages = new ArrayList<>();
        bannerImages.add(R.drawable.retailer);
        bannerImages.add(R.drawable.tuffbit1);
        bannerImages.add(R.drawable.transporter);
        // The adapter receives the same list object that BannerTimerTask measures, so the
        // wrap-around point matches the number of pages.
        viewPager.setAdapter(new ImagePagerAdapter(LoginActivity.this, bannerImages));
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new BannerTimerTask(), 2000, 4000);
    }


    /**
     * Builds the plain login form. onCreate calls it when no customer code is saved, or when one
     * is saved but there is no network. It sets the layout and toolbar, binds the input fields and
     * pager, starts the banners, and wires the button that picks a login task.
     */
    private void showLoginScreen(){
        setContentView(R.layout.activity_login);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        TextView title = findViewById(R.id.toolbar_title);
        title.setText("HP Buddy");

        userNameField = (TextView) findViewById(R.id.userName);
        passwordField = (TextView) findViewById(R.id.password);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        Button go = (Button) findViewById(R.id.gobutton);

        // Must come after viewPager is bound above, because loadBanners sets the adapter on it.
        loadBanners();




        // Runs on each tap. It reads both fields into the static customerNo and password, rejects
        // blank input, builds a new User, and starts one login task if a network is available.
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Get customer number
                customerNo = userNameField.getText().toString();

                // Get password
                password = passwordField.getText().toString();

                // Validations
                int validInput = 0;
                // Only the first blank field gets an error, because of the else-if. Blankness is
                // judged after trim, so "   " is rejected, but the untrimmed text is what gets
                // stored and sent.
                if (customerNo.trim().equals("")) {
                    userNameField.setError(getString(R.string.INVALID_USER_INPUT));
                } else if (password.trim().equals("")) {
                    passwordField.setError(getString(R.string.INVALID_USER_INPUT));
                } else
                    validInput = 1;

                if (validInput == 1) {

                    // A fresh User on every tap, so a retry never reuses the previous attempt's
                    // values.
                    user = new User();

                    user.setCustomerNo(customerNo);
                    user.setPassword(password);

                    // charAt(0) cannot fail here, because reaching this line needs a non-blank
                    // customerNo, so its length is at least 1. For example, "3012" gives "3" and
                    // takes the employee path. " 3012", with a leading space, gives " " and takes
                    // the retail path.
                    String customerNoStartChar = String.valueOf(customerNo.charAt(0));

                    // codes starting with "3" belong to customer employees
                    if(customerNoStartChar.equals("3"))
                        isEmployee=true;
                    else
                        isEmployee=false;

                    // Check for Internet connectivity
                    if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        //start login process
                        if(!isEmployee)
                            new RetailLoginTask().execute();

                        else if(isEmployee) //Customer Employee Login
                            new EmployeeLoginTask().execute();
                        else
                            Toast.makeText(getApplicationContext(), "Invalid User / Access Restricted to User", Toast.LENGTH_SHORT).show();
                    }
                    else
                        Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fired on the Timer's own thread. It posts the page change through runOnUiThread because a
     * ViewPager may only be changed on the main thread.
     */
    private class BannerTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Steps forward until the last page, then wraps. With three banners the
                    // sequence is 0 → 1 → 2 → 0.
                    if (viewPager.getCurrentItem() < bannerImages.size() - 1) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    } else {
                        viewPager.setCurrentItem(0);
                    }
                }
            });
        }
    }


    /**
     * Checks a retail customer's code and password with the server. On success it opens the OTP
     * screen with the details from the reply.
     */
    private class RetailLoginTask extends AsyncTask<Void,Void,AsyncTaskResponse> {

        /**
         * Created when the task is constructed, which happens on the UI thread in the click
         * handler. It is made non-cancelable, so the form stays blocked until onPostExecute
         * dismisses it.
         */
        private ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);
        private String responseBody = null;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        /**
         * Runs off the UI thread. It posts the user as JSON and records the outcome in an
         * AsyncTaskResponse rather than throwing. Any status code is kept, 400 is marked as a bad
         * request, and transport or parse exceptions are stored as the error for onPostExecute to
         * report.
         */
        @Override
        protected AsyncTaskResponse doInBackground(Void... unused) {

            HttpClient httpClient = null;
            AsyncTaskResponse serviceResponse = null;

            try {
                // build a http client
                httpClient = new DefaultHttpClient();

                // use post as method
                HttpPost httpPost = new HttpPost();

                // Created before any call that can throw one of the caught exceptions, so each
                // catch block has an object to record the error in.
                serviceResponse = new AsyncTaskResponse();

                String url = getString(R.string.PROTOCOL)
                        .concat("://")
                        .concat(getString(R.string.HOSTNAME))
                        .concat("/")
                        .concat(getString(R.string.WSNAME))
                        .concat("/rest/RetailLogin/verifyUser");

                httpPost.setURI(new URI(url));

                // set input entity
                String json = new Gson().toJson(user);
                // The body is Gson's JSON form of user. Gson leaves out null fields by default, so
                // fields the click handler never set are not sent.
                StringEntity exchangeObject = new StringEntity(json);
                exchangeObject.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
                httpPost.setEntity(exchangeObject);

                HttpResponse response = httpClient.execute(httpPost);

                // Read for every status, not just 200, so a 400 reply's text can be shown as the
                // bad-request dialog message.
                responseBody = EntityUtils.toString(response.getEntity());


                // set output objects
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    serviceResponse.setResponseStatusOK(true);
                    serviceResponse.setBadRequest(false);

                }
                else {
                    // Only 400 gets the bad-request flag. Any other non-200 status, such as 500,
                    // leaves it false and ends up in the generic error dialog.
                    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST){
                        serviceResponse.setBadRequest(true);
                    }
                    serviceResponse.setResponseStatusOK(false);
                }

                serviceResponse.setResponseString(responseBody);
                // Cleared explicitly, so a non-null error always means an exception was caught.
                serviceResponse.setError(null);
            }

            catch (URISyntaxException e) {
                serviceResponse.setError(e);
            }
            catch (ClientProtocolException e) {
                serviceResponse.setError(e);
            }
            catch (IOException e) {
                serviceResponse.setError(e);
            }
            catch (ParseException e) {
                serviceResponse.setError(e);

            }

            finally {
                // Shuts the connection manager in every case, releasing its connections whether
                // the request succeeded, failed or threw.
                if(httpClient != null && httpClient.getConnectionManager() != null)
                    httpClient.getConnectionManager().shutdown();
            }

            return serviceResponse;

        }


        /**
         * Checks in a fixed order: the bad-request flag, then success (no error and status 200),
         * then everything else. For example, a timeout sets error and leaves both flags false, so
         * it lands in the generic branch. A 500 reply lands there too.
         */
        @Override
        protected void onPostExecute(AsyncTaskResponse result) {

            // close connection
            progressDialog.dismiss();


            // test response
            if(result.isBadRequest()){
                // The server's own text becomes the message. showErrorDialog finishes the activity
                // when OK is pressed, so a failed login closes this screen.
                showErrorDialog(result.getResponseString(), getString(R.string.BAD_REQUEST));
            }
            else if((result.getError() == null) && (result.isResponseStatusOK())) {

                try {
                    // Parses the responseBody field captured in doInBackground. A malformed body,
                    // or a null Boolean unboxed below, throws into the catch, which shows the
                    // parse-error dialog.
                    LoginServiceResponse response = new Gson().fromJson(responseBody, LoginServiceResponse.class);

                    // validations
                    if(!response.getIsValidUser())
                        Toast.makeText(getApplicationContext(), "Invalid Customer Code/ Password", Toast.LENGTH_SHORT).show();
                    else if(response.getIsOtpSent()){

                        // The OTP screen gets the typed customer code along with the mobile
                        // number, access flags, PIN flags and customer type from the reply.
                        // finish() afterwards keeps this screen out of the back stack.
                        Intent intent = new Intent(LoginActivity.this, VerifyOtpActivity.class);

                        // put data in the intent
                        intent.putExtra("customer_code", customerNo);
                        intent.putExtra("mobile_no", response.getMobileNo());
                        intent.putExtra("isAllowMultipleAccess", response.getIsAllowMultipleAccess());
                        intent.putExtra("isPinReqd", response.getIsPinReqd());
                        intent.putExtra("isPinCreated", response.getIsPinCreated());
                        intent.putExtra("custType", response.getCustType());

                        // start the next activity
                        startActivity(intent);

                        // finish the current activity
                        finish();
                    }
                    else
                        Toast.makeText(getApplicationContext(),"Unable to send OTP. Please try again", Toast.LENGTH_SHORT).show();
                }

                catch (Exception e) {
                    // Any exception while reading the reply ends here, including ones thrown while
                    // building the intent.
                    showErrorDialog("Error in parsing", "Error");
                }
            }
            else {
                // Logs the captured exception, which may be null when the status alone was not OK.
                Log.d("ErrorInfo", "ErrorInfo"+result.getError());
                showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
            }
        }
    }


    /**
     * Checks an employee's number and password using the same request handling as RetailLoginTask,
     * against verifyEmployee. It reads the reply with org.json and on success opens
     * DisplayCustomerActivity.
     */
    private class EmployeeLoginTask extends AsyncTask<Void,Void,AsyncTaskResponse> {

        private ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);
        private String responseBody = null;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... unused) {

            HttpClient httpClient = null;
            AsyncTaskResponse serviceResponse = null;

            try {
                // build a http client
                httpClient = new DefaultHttpClient();

                // use post as method
                HttpPost httpPost = new HttpPost();

                serviceResponse = new AsyncTaskResponse();

                // Same construction as the retail URL, ending in
                // "/rest/EmployeeLogin/verifyEmployee".
                String url = getString(R.string.PROTOCOL)
                        .concat("://")
                        .concat(getString(R.string.HOSTNAME))
                        .concat("/")
                        .concat(getString(R.string.WSNAME))
                        .concat("/rest/EmployeeLogin/verifyEmployee");

                httpPost.setURI(new URI(url));

                // set input entity
                String json = new Gson().toJson(user);
                StringEntity exchangeObject = new StringEntity(json);
                exchangeObject.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
                httpPost.setEntity(exchangeObject);

                HttpResponse response = httpClient.execute(httpPost);

                responseBody = EntityUtils.toString(response.getEntity());


                // set output objects
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    serviceResponse.setResponseStatusOK(true);
                    serviceResponse.setBadRequest(false);

                }
                else {
                    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST){
                        serviceResponse.setBadRequest(true);
                    }
                    serviceResponse.setResponseStatusOK(false);
                }

                serviceResponse.setResponseString(responseBody);
                serviceResponse.setError(null);
            }

            catch (URISyntaxException e) {
                serviceResponse.setError(e);
            }
            catch (ClientProtocolException e) {
                serviceResponse.setError(e);
            }
            catch (IOException e) {
                serviceResponse.setError(e);
            }
            catch (ParseException e) {
                serviceResponse.setError(e);

            }

            finally {
                if(httpClient != null && httpClient.getConnectionManager() != null)
                    httpClient.getConnectionManager().shutdown();
            }

            return serviceResponse;

        }


        @Override
        protected void onPostExecute(AsyncTaskResponse result) {

            // close connection
            progressDialog.dismiss();

            // Defaults used if parsing fails. isValidEmp is read first, so when the body is not
            // JSON or lacks that key, validEmp stays false and the invalid-credentials toast is
            // shown.
            boolean validEmp = false;
            String empRole = "", mappedCustomer="";

            // test response
            if(result.isBadRequest()){
                showErrorDialog(result.getResponseString(), getString(R.string.BAD_REQUEST));
            }
            else if((result.getError() == null) && (result.isResponseStatusOK())) {

                try {

                    // A JSONException is only printed, not reported. Control always continues to
                    // the validEmp check below.
                    JSONObject jsonObj = new JSONObject(responseBody);

                    validEmp = jsonObj.getBoolean("isValidEmp");
                    empRole = jsonObj.getString("empRole");
                    mappedCustomer = jsonObj.getString("mappedCustomer");

                } catch (JSONException e) {e.printStackTrace();}

                if(!validEmp)
                    Toast.makeText(getApplicationContext(), "Invalid Employee No./ Password", Toast.LENGTH_SHORT).show();
                else {
                    // Passes the role and mapped customer from the reply, plus the typed employee
                    // number and password, to the next screen. Then this activity finishes.
                    Intent intent = new Intent(LoginActivity.this, DisplayCustomerActivity.class);

                    // put data in the intent
                    intent.putExtra("empRole", empRole);
                    intent.putExtra("mappedCustomer", mappedCustomer);
                    intent.putExtra("empNo", customerNo);
                    intent.putExtra("empPW", password);

                    // start the next activity
                    startActivity(intent);

                    // finish the current activity
                    finish();
                }

            }
            else {
                showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
            }
        }
    }


    /**
     * Shared by all tasks for failures. The dialog cannot be dismissed by back or outside touches,
     * and its only button finishes this activity.
     */
    private void showErrorDialog(String message, String title) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LoginActivity.this.finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    /**
     * Used when the logout-check reply carries a message. Pressing OK clears every saved
     * preference, opens the given URL in whatever app handles ACTION_VIEW, and finishes. Because
     * the saved customer code is cleared too, the next launch takes the first-login path.
     */
    private void showUpdateDialog(String message, String title, final String url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Reassigns the shared preferences field before clearing it.
                        preferences = getSharedPreferences(getString(R.string.preference_file_name), MODE_PRIVATE);

                        // clear saved preferences
                        preferences.edit().clear().commit();

                        LoginActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
                        LoginActivity.this.finish();

                    }
                });

        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }


    /**
     * Required by PermissionActivity. This screen does nothing when a permission request is
     * granted.
     */
    @Override
    public void onPermissionGranted(int requestCode) {

    }

    /**
     * Started only from onCreate when a customer code is saved. It reports this device and app
     * version to the server for that code, then uses the reply to choose the next screen or to
     * fall back to the login form.
     */
    public class LogoutCheckTask extends AsyncTask<Void,Void,AsyncTaskResponse> {

        private ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);
        private String responseBody = null;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... unused) {

            HttpClient httpClient = null;
            AsyncTaskResponse serviceResponse = null;

            // Generate User Class
            user = new User();

            // Customer Code
            user.setCustomerNo(savedCustomerCode);

            // SIM No.
            user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));

            // deviceId
            user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));

            // IMEI
            user.setImei(DeviceInfo.getImei(getApplicationContext()));

            // App Version
            PackageInfo pInfo = null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Falls back to 0 when the package lookup fails. Otherwise the integer version code is
            // sent as text, for example 42 becomes "42".
            int versionCode = pInfo==null?0:pInfo.versionCode;
            user.setVersion(String.valueOf(versionCode));

            user.setDeviceType("A");


            try {
                // build a http client
                httpClient = new DefaultHttpClient();

                // use post as method
                HttpPost httpPost = new HttpPost();

                serviceResponse = new AsyncTaskResponse();

                // Same construction as the other URLs, ending in
                // "/rest/RetailLogin/chkIsLoggedOut".
                String url = getString(R.string.PROTOCOL)
                        .concat("://")
                        .concat(getString(R.string.HOSTNAME))
                        .concat("/")
                        .concat(getString(R.string.WSNAME))
                        .concat("/rest/RetailLogin/chkIsLoggedOut");

                httpPost.setURI(new URI(url));

                // set input entity
                String json = new Gson().toJson(user);
                StringEntity exchangeObject = new StringEntity(json);
                exchangeObject.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
                httpPost.setEntity(exchangeObject);

                HttpResponse response = httpClient.execute(httpPost);

                responseBody = EntityUtils.toString(response.getEntity());


                // set output objects
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    serviceResponse.setResponseStatusOK(true);
                    serviceResponse.setBadRequest(false);

                }
                else {
                    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST){
                        serviceResponse.setBadRequest(true);
                    }
                    serviceResponse.setResponseStatusOK(false);
                }

                serviceResponse.setResponseString(responseBody);
                serviceResponse.setError(null);
            }

            catch (URISyntaxException e) {
                serviceResponse.setError(e);
            }
            catch (ClientProtocolException e) {
                serviceResponse.setError(e);
            }
            catch (IOException e) {
                serviceResponse.setError(e);
            }
            catch (ParseException e) {
                serviceResponse.setError(e);

            }

            finally {
                if(httpClient != null && httpClient.getConnectionManager() != null)
                    httpClient.getConnectionManager().shutdown();
            }

            return serviceResponse;

        }


        /**
         * After the bad-request and error checks, a valid reply is handled in priority order. A
         * non-empty message shows the update dialog. A session that has not logged out is routed
         * onward. Otherwise the login form is rebuilt.
         */
        @Override
        protected void onPostExecute(AsyncTaskResponse result) {

            // close connection
            progressDialog.dismiss();


            // test response
            if(result.isBadRequest()){
                showErrorDialog(result.getResponseString(), getString(R.string.BAD_REQUEST));
            }
            else if((result.getError() == null) && (result.isResponseStatusOK())) {

                try {

                    LoginServiceResponse response = new Gson().fromJson(responseBody, LoginServiceResponse.class);

                    // The reply's flags are copied into the static fields. A null Boolean here
                    // throws during unboxing and leads to the parse-error dialog.
                    isLoggedOut = response.getIsLoggedOut();
                    otpOnLogout = response.getOtpOnLogout();
                    pinRequired = response.getIsPinReqd();
                    allowMultipleAccess = response.getIsAllowMultipleAccess();
                    mobileNo = response.getMobileNo();
                    errorMessage = response.getErrorMessage();
                    // Normalised to "" so the equals check below cannot throw on a missing
                    // message.
                    errorMessage = errorMessage==null?"":errorMessage;
                    updateUrl = response.getUpdateUrl();

                    // The message takes precedence over login state. With errorMessage "x", the
                    // update dialog opens whatever isLoggedOut says.
                    if(!errorMessage.equals(""))//if update is required
                        showUpdateDialog(response.getErrorMessage(), "Alert", updateUrl);
                    else if (!isLoggedOut) {
                        // Saved customer has not logged out

                        if(otpOnLogout){
                            // Still logged in and the server wants an OTP. The reply's flags are
                            // passed on, isLoggedOut is fixed to false, and the customer type
                            // comes from the saved preference rather than the reply.
                            Intent intent = new Intent(LoginActivity.this, VerifyOtpActivity.class);

                            // put data in the intent
                            intent.putExtra("customer_code", savedCustomerCode);
                            intent.putExtra("mobile_no", mobileNo);
                            intent.putExtra("isAllowMultipleAccess", allowMultipleAccess);
                            intent.putExtra("isLoggedOut", false);
                            intent.putExtra("isPinReqd", pinRequired);
                            intent.putExtra("isPinCreated", response.getIsPinCreated());
                            intent.putExtra("custType", preferences.getString(getString(R.string.saved_customer_type), ""));

                            // resend OTP
                            if(!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                                // Returning here skips both starting the OTP screen and the
                                // finish() below, so this activity stays open.
                                return;
                            }
                            // A new OTP is requested before the verification screen opens, using
                            // the saved code and the mobile number from the reply.
                            new ResendOtpTask(savedCustomerCode, mobileNo, getApplicationContext()).execute();

                            // start the verify OTP activity
                            startActivity(intent);


                        } else {

                            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), MODE_PRIVATE);

                            // Defaults to "Pin" when nothing is saved, so only an explicitly saved
                            // different value leads to the fingerprint screen.
                            authType = sharedPreferences.getString(getString(R.string.saved_auth_type), "Pin");
                            customerType = sharedPreferences.getString(getString(R.string.saved_customer_type), "");

                            // Case is ignored, so "pin" and "PIN" also take the PIN path.
                            if (authType.equalsIgnoreCase("Pin")) { // Pin Authentication
                                // The reply decides whether a PIN must be entered. When none is
                                // required, the user goes straight to a menu.
                                if (pinRequired) {
                                    Intent intent = new Intent(LoginActivity.this, VerifyPinActivity.class);

                                    // put data in the intent
                                    intent.putExtra("loginId", savedCustomerCode);
                                    intent.putExtra("custType", customerType);

                                    // start the login pin activity
                                    startActivity(intent);
                                } else {

                                    // The saved customer type picks the menu. "T" opens
                                    // TransporterMenuActivity, "D" opens DSMenuActivity, and
                                    // anything else, including "", opens ListMenuActivity.
                                    Intent intent = new Intent(LoginActivity.this, customerType.equals("T") ? TransporterMenuActivity.class : customerType.equals("D") ? DSMenuActivity.class : ListMenuActivity.class);

                                    // put data in the intent
                                    intent.putExtra("loginId", savedCustomerCode);
                                    intent.putExtra("imei", DeviceInfo.getImei(getApplicationContext()));
                                    intent.putExtra("simNo", DeviceInfo.getSimNo(getApplicationContext()));
                                    intent.putExtra("deviceId", DeviceInfo.getDeviceId(getApplicationContext()));
                                    intent.putExtra("custType", customerType);
                                    intent.putExtra("customerName", PreferenceHelper.getPreference(getApplicationContext(), "customerName"));

                                    startActivity(intent);
                                }

                            } else { // Fingerprint Authentication User

                                // Any saved auth type other than "Pin" ends here. The device
                                // identifiers are passed along so the next screen can use them.
                                Intent intent = new Intent(LoginActivity.this, FingerprintActivity.class);

                                intent.putExtra("loginId", savedCustomerCode);
                                intent.putExtra("custType", customerType);
                                intent.putExtra("imei", DeviceInfo.getImei(getApplicationContext()));
                                intent.putExtra("simNo", DeviceInfo.getSimNo(getApplicationContext()));
                                intent.putExtra("deviceId", DeviceInfo.getDeviceId(getApplicationContext()));

                                // The value stored under the id2 preference key, or null when none
                                // is saved.
                                intent.putExtra("uuid", sharedPreferences.getString(getString(R.string.id2), null));

                                startActivity(intent);
                            }
                        }

                        // finish the current activity
                        finish();
                    }
                    else{

                        // The user has logged out, so the login form is built here instead of
                        // through showLoginScreen. The toolbar title differs from that method, and
                        // the button routes with startsWith("3") instead of charAt(0), which gives
                        // the same split.
                        setContentView(R.layout.activity_login);
                        viewPager = (ViewPager) findViewById(R.id.viewPager);
                        // viewPager is bound on the line above, which loadBanners needs before it
                        // sets the adapter.
                        loadBanners();


                        toolbar = (Toolbar) findViewById(R.id.app_bar);
                        setSupportActionBar(toolbar);
                        TextView title = findViewById(R.id.toolbar_title);
                        title.setText("Login");

                        userNameField = (TextView) findViewById(R.id.userName);
                        passwordField = (TextView) findViewById(R.id.password);

                        Button go = (Button) findViewById(R.id.gobutton);

                        // Same rules as the showLoginScreen handler: blank fields are rejected, a
                        // new User is built, and the employee or retail task runs only when a
                        // network is available.
                        go.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Get customer number
                                customerNo = userNameField.getText().toString();

                                // Get password
                                password = passwordField.getText().toString();

                                // Validations
                                int validInput = 0;
                                if (customerNo.trim().equals("")) {
                                    userNameField.setError(getString(R.string.INVALID_USER_INPUT));
                                } else if (password.trim().equals("")) {
                                    passwordField.setError(getString(R.string.INVALID_USER_INPUT));
                                } else
                                    validInput = 1;

                                if (validInput == 1) {

                                    user = new User();

                                    user.setCustomerNo(customerNo);
                                    user.setPassword(password);

                                    // Check for Internet connectivity
                                    if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
                                        //start login process; codes starting with "3" belong to customer employees
                                        (customerNo.startsWith("3") ? new EmployeeLoginTask() : new RetailLoginTask()).execute();
                                    else
                                        Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }


                }
                catch (Exception e) {
                    // Reached on any exception while handling the reply, including null Booleans
                    // from the server and intent-building failures.
                    showErrorDialog("Error in parsing", "Error");
                }
            }
            else {
                // Transport failures and non-200, non-400 statuses both get this generic dialog,
                // which finishes the activity on OK.
                showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
            }
        }
    }

    /**
     * Run on a 403: the session was rejected, so the saved session is cleared and the login
     * screen is started afresh.
     */
    public class LoginTask extends AsyncTask<Void,Void,Void> {

        /**
         * Uses the static appContext rather than the enclosing instance, so it needs a
         * LoginActivity to have run onCreate earlier in this process. It clears every saved
         * preference, so the relaunched screen finds no customer code.
         */
        @Override
        protected Void doInBackground(Void... unused) {
            appContext.getSharedPreferences(appContext.getString(R.string.preference_file_name),
                    Context.MODE_PRIVATE).edit().clear().commit();
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from an application context.
            // FLAG_ACTIVITY_CLEAR_TASK removes the existing activities, leaving a fresh login
            // screen as the only one.
            Intent intent = new Intent(appContext, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appContext.startActivity(intent);
        }
    }

    /**
     * Asks for runtime permissions, loads preferences, and then either starts LogoutCheckTask for
     * a saved customer code or shows the login form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Set first, so LoginTask can use it as soon as any instance has been created.
        appContext = getApplicationContext();

        // Up to Android 12 (API level S) the storage permissions are requested along with phone
        // state. On later versions only phone state is requested.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.S)
            super.checkAndRequestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, R.string.runtime_permissions_txt, 20);
        else
            super.checkAndRequestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, R.string.runtime_permissions_txt, 20);

        preferences = getSharedPreferences(getString(R.string.preference_file_name),
                Context.MODE_PRIVATE);

        // Null on the first login, and after the update dialog or LoginTask has cleared the
        // preferences.
        savedCustomerCode = preferences.getString( getString(R.string.saved_customer_code), null);

        // App Version
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = String.valueOf(packageInfo.versionCode);

        // A customer code is saved from an earlier login
        if(savedCustomerCode != null) {

            // Check for Internet connectivity
            if(NetworkUtils.isNetworkAvailable(getApplicationContext()))
                new LogoutCheckTask().execute();
            else {
                // Offline with a saved code: the plain login form is shown, but the code stays
                // saved, so the next launch tries the logout check again.
                Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                showLoginScreen();
            }


        }
        else // no Customer Code is saved, i.e., the first time login
            showLoginScreen();


    }

    /**
     * After the default handling, finishAffinity() closes every activity in this task with the
     * same affinity. Back from this screen therefore leaves the app instead of returning to
     * earlier screens.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishAffinity();
    }
}
