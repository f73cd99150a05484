/*
 * Lets a transporter pick one of their tank trucks and then opens that truck's tracking timeline.
 * On creation it sets up the toolbar, the bottom navigation and the save button. If a network is
 * reported available, it starts a background task that POSTs the login id and device details as
 * JSON to the tank-truck web service. When the task ends on the UI thread, it shows an error
 * dialog, starts a login task, or fills the spinner with truck numbers. Choosing an item stores it
 * in selectedTruckNo, which the save button reads before passing the truck, supply location and
 * login id to the timeline screen.
 */
package com.quateto.salesapp.transporter;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quateto.salesapp.LoginActivity;
import com.quateto.salesapp.R;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.TankTruck;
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

public class TransporterTrackerSelectActivity extends AppCompatActivity {

    /**
     * Trucks parsed from the last successful response, in response order, so spinner position i
     * shows truckList[i]'s truck number. Being static, it is shared by every instance of this
     * screen.
     */
    private static TankTruck[] truckList;
    private Spinner truckSpinner;
    private static Toolbar toolbar;
    /**
     * The truck chosen on this screen; an empty string means no truck has been chosen yet.
     */
    private String selectedTruckNo = "";
    /**
     * Sent to the timeline as the supplyLocn extra. Within this class it is only ever reassigned
     * by the trim in the save handler, so here it stays an empty string.
     */
    private static String supplyLocation = "";
    Button saveButton;

    /**
     * Read from shared preferences on the background thread and sent in the request; null when
     * that preference is absent.
     */
    private String id2 = null;
    /**
     * Both arrive as intent extras and are forwarded to the menu and truck details screens.
     * loginId also goes to the timeline screen and becomes the request's customer number.
     */
    private String loginId = null;
    private String customerName = null;
    private BottomNavigationView bottomNav;

    /**
     * Returns the empty string until the spinner has reported a selection through its listener.
     */
    String getSelectedTruck() {
        return selectedTruckNo;
    }

    /**
     * Takes the message first and the title second. The dialog cannot be cancelled and its only
     * button finishes the activity, so every error shown through it ends this screen.
     */
    private void showErrorDialog(String errorMessage,String errorHeading) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(errorMessage).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                finish();
            }
        });

        AlertDialog alert = alertDialogBuilder.create();
        alert.setTitle(errorHeading);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transportertracker_select);

        toolbar = findViewById(R.id.app_bar);
        bottomNav = findViewById(R.id.bottom_nav);

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        // The toolbar must be installed as the support action bar before getSupportActionBar is
        // called below, otherwise that call returns null.
        setSupportActionBar(toolbar);
        TextView toolbarTitleTxt = findViewById(R.id.toolbar_title);
        toolbarTitleTxt.setText("Track Indent");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        saveButton = (Button) findViewById(R.id.saveBtn);

        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, and that null is then forwarded
        // unchanged to the next screens and the request.
        loginId = intent.getStringExtra("loginId");
        customerName= intent.getStringExtra("customerName");

        // Returning true marks the tapped item as handled and selected. Unknown items fall to the
        // default branch, which returns false.
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId()){
                    case R.id.nav_home: {
                        Intent intent = new Intent(TransporterTrackerSelectActivity.this, TransporterMenuActivity.class);
                        intent.putExtra("loginId", loginId);
                        intent.putExtra("customerName", customerName);
                        // CLEAR_TOP with SINGLE_TOP brings back an existing menu screen in the
                        // back stack and removes the screens above it, instead of stacking a new
                        // one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        break;
                    }
                    case R.id.nav_track: {
                        // This is already the track screen, so the item is only reported as
                        // handled.
                        break;
                       }
                    case R.id.nav_loadDetails:
                        Intent intent = new Intent(TransporterTrackerSelectActivity.this, TruckDetailsActivity.class);
                        intent.putExtra("loginId", loginId);
                        intent.putExtra("customerName", customerName);
                        startActivity(intent);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Keeps a null from reaching the intent extra and strips surrounding spaces.
                supplyLocation = supplyLocation == null ? "" : supplyLocation.trim();

                // With no truck chosen, for example because the list never loaded, the button
                // shows an error instead of navigating.
                if (getSelectedTruck().equals("")){
                    saveButton.setError(getString(R.string.INVALID_USER_INPUT));
                }
                else{
                    Intent intent = new Intent(TransporterTrackerSelectActivity.this, TransporterTimelineActivity.class);
                    intent.putExtra("truckNo", getSelectedTruck());
                    intent.putExtra("supplyLocn", supplyLocation);
                    intent.putExtra("loginId", loginId);
                    startActivity(intent);
                }
            }
        });

        // Without a reported network nothing is fetched, so the spinner stays empty and the save
        // button keeps rejecting.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new TankTruckFetchTask().execute();
        }
        else {
            Toast.makeText(getApplicationContext(),"Please check your Internet Connection",Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * The toolbar's up arrow only finishes this screen, returning to whatever is beneath it in the
     * back stack.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem option) {
        switch (option.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(option);
        }
    }


    /**
     * Inner task tied to the enclosing activity. onPreExecute shows progress on the UI thread,
     * doInBackground makes the blocking network call, and onPostExecute reads the result and fills
     * the activity's spinner. Along the way it reads loginId and writes id2.
     */
    public class TankTruckFetchTask extends AsyncTask<Void, Void, AsyncTaskResponse> {
        /**
         * Body of the response, kept on the task so that onPostExecute parses the same text that
         * was stored in the response object.
         */
        private String responseText = null;
        private ProgressDialog progressDialog = new ProgressDialog(TransporterTrackerSelectActivity.this);

        @Override
        protected AsyncTaskResponse doInBackground(Void... unused) {
            HttpClient httpClient = null;
            AsyncTaskResponse asyncTaskResponse = null;

            try {
                httpClient = new DefaultHttpClient();

                HttpPost request = new HttpPost();
                asyncTaskResponse = new AsyncTaskResponse();

                String webServiceUrl = getString(R.string.PROTOCOL).concat("://")
                        .concat(getString(R.string.HOSTNAME))
                        .concat("/")
                        .concat(getString(R.string.WSNAME))
                        .concat("/rest/TransTankTruck/getTankTruckDet");

                request.setURI(new URI(webServiceUrl));

                Gson jsonMapper = new Gson();
                // Gson serialises this user, holding the customer number, device id, IMEI, SIM
                // number and id2, as the JSON body.
                User user = new User();

                user.setCustomerNo(loginId);
                user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                user.setImei(DeviceInfo.getImei(getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
                SharedPreferences preferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), MODE_PRIVATE);
                id2 = preferences.getString(getString(R.string.id2), null);
                user.setId2(id2);

                String jsonRequestString = jsonMapper.toJson(user);
                StringEntity postingString = new StringEntity(jsonRequestString);
                postingString.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
                request.setEntity(postingString);

                // Blocks this background thread until the server answers or an IOException is
                // thrown.
                HttpResponse response = httpClient.execute(request);

                // The body is read before the status is checked, so error responses keep their
                // text as well. A 400 body later becomes the dialog message.
                responseText = EntityUtils.toString(response.getEntity());

                // A 200 sets the OK flag and a 400 sets the bad-request flag. A 403 sets only the
                // forbidden flag, and any other code clears the OK flag.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                } else if(response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST){
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                } else if(response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN){
                    asyncTaskResponse.setIsForbidden(true);
                }
                else {
                    asyncTaskResponse.setResponseStatusOK(false);
                }

                asyncTaskResponse.setResponseString(responseText);
                asyncTaskResponse.setError(null);

            }
            catch (URISyntaxException e) {
                asyncTaskResponse.setError(e);
            }
            catch (ClientProtocolException e) {
                asyncTaskResponse.setError(e);
            }
            catch (IOException e) {
                asyncTaskResponse.setError(e);
            }
            catch(ParseException e) {
                asyncTaskResponse.setError(e);
            }
            finally {
                // Runs whether or not the call succeeded, releasing the client's connections.
                if(httpClient != null && httpClient.getConnectionManager() != null){
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return asyncTaskResponse;
        }


        @Override
        protected void onPreExecute() {
            // The dialog ignores back presses and outside touches, so the user waits until
            // onPostExecute dismisses it.
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }


        @Override
        protected void onPostExecute(AsyncTaskResponse asyncTaskResponse) {
            // A screen destroyed meanwhile (e.g. rotated) has lost its window: no dialog can be touched.
            if (isDestroyed()) return;
            progressDialog.dismiss();

            // The order of checks matters. A bad request comes first and shows the server's own
            // body; then forbidden; then any error or non-OK status; only otherwise is the body
            // parsed.
            if(asyncTaskResponse.isBadRequest()){
                showErrorDialog(asyncTaskResponse.getResponseString(),getString(R.string.BAD_REQUEST));
            }
            else if(asyncTaskResponse.isForbidden()) {
                // On a 403, a LoginTask from LoginActivity is started instead of showing a dialog,
                // and this screen is left open.
                LoginActivity loginActivity = new LoginActivity();
                loginActivity.new LoginTask().execute();
            }else if (asyncTaskResponse.getError() != null || !asyncTaskResponse.isResponseStatusOK()) {
                showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
            } else {
                try {
                    Gson jsonMapper = new Gson();
                    // Parses responseText into trucks. A JSON null result or malformed JSON ends
                    // up in the catch below, and an empty array shows a no-data dialog that also
                    // finishes the screen.
                    truckList = jsonMapper.fromJson(responseText, TankTruck[].class);
                    if(truckList.length == 0){
                        showErrorDialog("No Information Available to display",getString(R.string.NO_DATA));
                        return;
                    }

                    truckSpinner = findViewById(R.id.spinner);
                    // For example, trucks numbered A1 and B2 appear in the spinner as A1 then B2,
                    // keeping response order.
                    String[] spinnerValues = new String[truckList.length];

                    for (int i = 0; i < truckList.length; i++) {
                        spinnerValues[i] = truckList[i].getTruckNo();
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(TransporterTrackerSelectActivity.this, android.R.layout.simple_spinner_item, spinnerValues);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    truckSpinner.setAdapter(dataAdapter);
                    truckSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
                            // Stores the displayed string, which equals
                            // truckList[position].getTruckNo(), for the save button to read.
                            selectedTruckNo = (String) parent.getItemAtPosition(position);
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) { }
                    });

                } catch (Exception e) {
                    // Any failure while parsing or building the spinner shows the parsing error
                    // dialog, which finishes the screen.
                    progressDialog.dismiss();
                    showErrorDialog(getString(R.string.PARSING_ERROR), "Error");
                    return;
                }
            }
        }
    }

}
