/*
 * Lists the products of one load for a customer and posts the customer's delivery date, time and
 * per-product shortages back to the web service. onCreate reads the customer, load and location
 * codes from the launching intent into static fields. LoadDetailsTask then posts them with device
 * and user identity and turns the returned JSON array into DeliveryConfirmation rows for the
 * RecyclerView. The date and time pickers fill more static fields, and the save button, once both
 * are chosen, starts ConfirmDeliveryTask, which sends the same row list as parallel arrays. Both
 * tasks map HTTP status codes onto an AsyncTaskResponse, and every alert shown here closes the
 * screen from its OK button.
 */
package com.quateto.salesapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quateto.salesapp.adapter.DeliveryItemAdapter;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.DeliveryConfirmation;
import com.quateto.salesapp.entity.LoadDetail;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.Gson;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the products of a load and lets the customer confirm its delivery.
 */
public class ListLoadDetailsActivity extends AppCompatActivity {
    private Button saveButton;
    private static Toolbar toolbar;

    /**
     * The shown text doubles as input: the save handler rejects an empty text in either view, and
     * each picker writes its choice here.
     */
    TextView datePickerView, timePickerView;
    /**
     * Set to the current date or time each time a picker opens, and used only as that picker's
     * starting value.
     */
    private static int selectedYear;
    private static int selectedMonth;
    private static int selectedDay;
    private static int selectedHour;
    private static int selectedMinute;

    RecyclerView recyclerView;
    DeliveryItemAdapter adapter;

    private DeliveryConfirmation currentConfirmation;
    /**
     * Static, so the values are shared by every instance of this screen and overwritten by each
     * onCreate. deliveryDate, hours and minutes come from the pickers and stay null until a choice
     * is made, and the confirmation request reads them directly.
     */
    private static String hours, minutes, deliveryDate, loadNo, customerCode, locationCode;
    private static boolean isEmployee;
    /**
     * Read afresh from shared preferences by each task just before its request.
     */
    private String userId2 = null;
    private static List<String> vehicleIds = new ArrayList<>();

    /**
     * Scratch values overwritten for each element while the details response is parsed; after the
     * loop they hold the last element's values.
     */
    private String vehicleId = "", itemNo = "", productDescription = "", loadNoText = "";
    private int shipmentVolume;
    /**
     * Rows shown by the adapter; replaced by a new list on each successful details load, and read
     * by ConfirmDeliveryTask to build its request arrays.
     */
    List<DeliveryConfirmation> deliveryConfirmations = new ArrayList<>();

    /**
     * Shows a non-cancelable alert whose only button finishes the activity, so every message shown
     * through it, a success included, ends this screen, and the back key can't dismiss it.
     */
    private void showAlert(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(title);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_delivery_details);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.item_dc));
        setSupportActionBar(toolbar);
        TextView tvToolbar=(TextView)findViewById(R.id.toolbar_title);
        tvToolbar.setText("Delivery Confirmation");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        datePickerView = (TextView) findViewById(R.id.btnDatePicker);
        timePickerView = (TextView) findViewById(R.id.btnTimePicker);
        recyclerView = (RecyclerView) findViewById(R.id.rvTruckData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ListLoadDetailsActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        Intent intent = getIntent();

        // Kept in static fields that both tasks read; a missing extra leaves its field null, and
        // isEmployee defaults to false.
        customerCode = intent.getStringExtra("customerCode");
        loadNo = intent.getStringExtra("loadNo");
        locationCode = intent.getStringExtra("locnCode");
        isEmployee = intent.getBooleanExtra("isEmployee", false);
        saveButton = (Button) findViewById(R.id.saveBtn);
        // Employees see the rows but can't submit a confirmation.
        if (isEmployee) {
            saveButton.setVisibility(View.GONE);
        }
        // The details are fetched only here; without a network the list stays empty and nothing on
        // this screen retries.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            LoadDetailsTask loadDetailsTask = new LoadDetailsTask();
            loadDetailsTask.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }


        saveButton.setOnClickListener(new View.OnClickListener() {
            // Guards against double submission: cleared on the first tap and set back only when
            // validation fails or there is no network, so once a confirmation request starts,
            // further taps do nothing.
            private boolean clickable = true;

            @Override
            public void onClick(View view) {
                if (clickable) {
                    Log.e("hhdfvdvvdv","ddhgdcg "+deliveryConfirmations.size());

                    Gson mapper = new Gson();
                    Log.e("hhdfvdvvdv","ddhgdcg "+mapper.toJson(deliveryConfirmations));

                    clickable = false;
                    boolean isValid = true;

                    // This local shadows the static deliveryDate; it only checks that a date was
                    // picked, while the request sends the static value set in onDateSet.
                    String deliveryDate = datePickerView.getText().toString();
                    String deliveryTime = timePickerView.getText().toString();
                    // Both checks run before deciding, so each empty view gets its own error
                    // marker in one tap.
                    if (deliveryDate.trim().equals("")) {
                        datePickerView.setError(getString(R.string.INVALID_USER_INPUT));
                        isValid = false;
                        clickable = true;
                    }
                    if (deliveryTime.trim().equals("")) {
                        timePickerView.setError(getString(R.string.INVALID_USER_INPUT));
                        isValid = false;
                        clickable = true;
                    }


                    if (isValid) {
                        // The network check repeats at submit time because the connection may have
                        // dropped since the list loaded.
                        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            ConfirmDeliveryTask confirmDeliveryTask = new ConfirmDeliveryTask();
                            confirmDeliveryTask.execute();
                        } else {
                            Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                            clickable = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * Closes the screen when the toolbar's up button is pressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens a date or time picker depending on which of the two views was passed; any other view
     * does nothing. Each picker starts at the current date or time.
     */
    public void showDialog(View v) {

        if (v == datePickerView) {
            final Calendar c = Calendar.getInstance();
            selectedYear = c.get(Calendar.YEAR);
            selectedMonth = c.get(Calendar.MONTH);
            selectedDay = c.get(Calendar.DAY_OF_MONTH);

            // date picker dialog
            DatePickerDialog picker = new DatePickerDialog(ListLoadDetailsActivity.this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // Zeroing the millis first means the fields not set below come from
                            // the epoch rather than the current moment; only the day is formatted.
                            // monthOfYear is zero-based like Calendar's own month, so it passes
                            // straight through.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(0);
                            calendar.set(year, monthOfYear, dayOfMonth);
                            Date choosenDate = calendar.getTime();
                            // The month abbreviation is English whatever the device's language,
                            // as the server reads it. The formatted text is what the confirmation
                            // request sends.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

                            deliveryDate = dateFormat.format(choosenDate);
                            datePickerView.setText(deliveryDate);
                        }
                    }, selectedYear, selectedMonth, selectedDay);
            // No future day can be chosen.
            picker.getDatePicker().setMaxDate(System.currentTimeMillis());
            picker.show();
        }

        if (v == timePickerView) {
            final Calendar c = Calendar.getInstance();
            selectedHour = c.get(Calendar.HOUR_OF_DAY);
            selectedMinute = c.get(Calendar.MINUTE);

            // time picker dialog
            TimePickerDialog picker = new TimePickerDialog(ListLoadDetailsActivity.this,
                    new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker tp, int sHour, int sMinute) {
                            // Hour and minute aren't zero-padded, so 9 and 5 show as 9:5 and are
                            // sent as hours 9 and minutes 5. The hour is on the 24-hour scale even
                            // though the dialog shows a 12-hour clock.
                            timePickerView.setText(sHour + ":" + sMinute);
                            hours = String.valueOf(sHour);
                            minutes = String.valueOf(sMinute);
                        }
                    }, selectedHour, selectedMinute, false);
            picker.show();
        }

    }


    /**
     * Fetches the product rows of the load and binds them to the list. The progress dialog is
     * built together with the task object, before execute, and stays up until onPostExecute.
     */
    public class LoadDetailsTask extends AsyncTask<Void, Void, AsyncTaskResponse> {
        private String responseBody = null;
        private ProgressDialog progressDialog = new ProgressDialog(ListLoadDetailsActivity.this);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            // Non-cancelable, so only onPostExecute's dismiss removes it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {
            HttpClient httpclient = null;
            URI uri = null;
            String json = null;
            AsyncTaskResponse asyncTaskResponse = null;
            try {
                httpclient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost();

                asyncTaskResponse = new AsyncTaskResponse();

                String url=getString(R.string.PROTOCOL).concat("://").concat(getString(R.string.HOSTNAME)).
                        concat("/").concat(getString(R.string.WSNAME)).concat("/rest/deliveryConfirmation/getDeliveryDetails");
                uri = new URI(url);

                httpPost.setURI(uri);

                Gson mapper = new Gson();
                //Login user info sent with the request
                User user = new User();
                // The customer code and the device's identifiers go with every request, along with
                // the id2 value from shared preferences, which is null if it was never stored.
                user.setCustomerNo(customerCode);
                user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                user.setImei(DeviceInfo.getImei(getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));

                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(
                        getString(R.string.preference_file_name), Context.MODE_PRIVATE);

                userId2 = sharedPreferences.getString(getString(R.string.id2), null);

                user.setId2(userId2);

                // LinkedHashMap keeps insertion order, so Gson writes the keys as user, loadNo,
                // locnCode. String.valueOf turns a null loadNo into the text null rather than a
                // JSON null.
                Map<String, Object> details = new LinkedHashMap<>();
                details.put("user", user);
                details.put("loadNo", String.valueOf(loadNo));
                details.put("locnCode", locationCode);

                //Parse the Object & Map to JSON (JSON String)
                json = mapper.toJson(details);
                StringEntity se = new StringEntity(json);
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPost.setEntity(se);
                //Response
                HttpResponse response = httpclient.execute(httpPost);

                // The body is read before the status check, so error responses keep their text
                // too; a 400 body later becomes the alert message.
                responseBody = EntityUtils.toString(response.getEntity());
                // Only 200, 400 and 403 are singled out. A 403 sets just the forbidden flag and
                // leaves the others as AsyncTaskResponse starts them, and any other status counts
                // as not OK.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);

                } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                }else if(response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN){
                    asyncTaskResponse.setIsForbidden(true);
                }
                else {
                    asyncTaskResponse.setResponseStatusOK(false);
                }
                asyncTaskResponse.setResponseString(responseBody);
                asyncTaskResponse.setError(null);

            } catch (URISyntaxException e) {
                // Network and URI failures are recorded rather than thrown; the response then
                // carries the error, and onPostExecute reports a service error.
                asyncTaskResponse.setError(e);
            } catch (ClientProtocolException e) {
                asyncTaskResponse.setError(e);

            } catch (IOException e) {
                asyncTaskResponse.setError(e);

            } finally {
                // Shutting down the connection manager releases the client's connections whether
                // the request worked or not.
                if (httpclient != null && httpclient.getConnectionManager() != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            }
            return asyncTaskResponse;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse responseObject) {
            progressDialog.dismiss();
            // Bad request and forbidden are checked before the error field, so a 400 shows the
            // server's own body as its message.
            if (responseObject.isBadRequest()) {
                showAlert(responseObject.getResponseString(), getString(R.string.BAD_REQUEST));
                return;
            }else if(responseObject.isForbidden()) {
                // On 403 a LoginTask runs from a newly constructed LoginActivity, and this screen
                // returns with no alert and no list.
                LoginActivity loginActivity = new LoginActivity();
                LoginActivity.LoginTask loginTask = loginActivity.new LoginTask();
                loginTask.execute();
                return;
            }
            String message, title = "Error";

            // Success here means no exception was recorded and the status was 200.
            if (responseObject.getError() == null && responseObject.isResponseStatusOK()) {
                try {
                    Gson mapper = new Gson();
                    Log.d("errorResponse", "errorResponse" + responseObject.getError());
                    Log.d("errorResponse", "errorResponse" + mapper.toJson(responseBody));


                    Log.d("ResponseInfo", "ResponseInfo" + responseBody);
                    // Each element must carry loadNo, vehicleId, itemNo, shipmentVolume and
                    // prodDesc. A missing key or a non-numeric shipmentVolume throws and falls to
                    // the parsing-error alert, while an empty array gives an empty list with no
                    // message.
                    deliveryConfirmations = new ArrayList();
                    // Extract data from json and store into ArrayList as class objects
                    JSONArray jsonArray = new JSONArray(responseBody);
                    JSONObject jsonObject;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        loadNoText = jsonObject.getString("loadNo");
                        vehicleId = jsonObject.getString("vehicleId");
                        itemNo = jsonObject.getString("itemNo");
                        shipmentVolume = jsonObject.getInt("shipmentVolume");
                        productDescription = jsonObject.getString("prodDesc");
                        currentConfirmation = new DeliveryConfirmation();
                        currentConfirmation.setVehicleId(vehicleId);
                        currentConfirmation.setLoadNo(loadNoText);
                        currentConfirmation.setItemNo(itemNo);
                        currentConfirmation.setShipmentVolume(shipmentVolume);
                        currentConfirmation.setProdDesc(productDescription);
                        deliveryConfirmations.add(currentConfirmation);
                    }
                    List<String> vehicleIds = new ArrayList<>();
                    adapter = new DeliveryItemAdapter(ListLoadDetailsActivity.this, deliveryConfirmations);
                    recyclerView.setAdapter(adapter);
                    // Caches as many row views as there are rows, so each row keeps its own view
                    // instead of being rebound from a recycled one while scrolling.
                    recyclerView.setItemViewCacheSize(deliveryConfirmations.size());

                } catch (Exception exception) {
                    progressDialog.dismiss();
                    showAlert(getString(R.string.PARSING_ERROR), title);
                }
                // A successful load ends here without any dialog.
                return;
            } else {
                message = getString(R.string.WEBSERVICE_STATUS_NOT_OK);

            }
            showAlert(message, title);

        }
    }



    /**
     * Sends the chosen delivery date and time with each product's code, allotted quantity and
     * shortage for the load. It reads the static fields and the current row list at the moment
     * doInBackground runs.
     */
    private class ConfirmDeliveryTask extends AsyncTask<Void, Void, AsyncTaskResponse> {
        private ProgressDialog progressDialog;
        private String responseBody = null;

        private ConfirmDeliveryTask() {
            progressDialog = new ProgressDialog(ListLoadDetailsActivity.this);
        }

        @Override
        protected void onPreExecute() {
            // This dialog isn't made non-cancelable, so the back key can hide it while the request
            // continues.
            progressDialog.setMessage("Loading..");
            progressDialog.show();
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {
            HttpClient client = null;
            AsyncTaskResponse response = null;
            URI uri = null;
            try {
                client = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost();
                response = new AsyncTaskResponse();
                LoadDetail loadDetail = new LoadDetail();
                loadDetail.setCustomerCode(customerCode);
                loadDetail.setDeliveryDate(deliveryDate);
                loadDetail.setHours(hours);
                loadDetail.setMins(minutes);
                loadDetail.setLoadNo(loadNo);
                loadDetail.setOriginLocation(locationCode);
                // Three parallel arrays, one slot per row in list order, so productCodes[0],
                // productAllotQty[0] and shortages[0] all come from the first row. With no rows
                // the arrays are empty and the request still goes out.
                int itemSize = deliveryConfirmations.size();
                Double[] productAllotQty = new Double[itemSize];
                String[] productCodes = new String[itemSize];
                String[] shortages = new String[itemSize];
                for (int i = 0; i < itemSize; i++) {
                    productAllotQty[i] = deliveryConfirmations.get(i).getShipmentVolume();
                    productCodes[i] = deliveryConfirmations.get(i).getItemNo();
                    // Shortage is read from each row at submit time, not when the list was loaded.
                    shortages[i] = deliveryConfirmations.get(i).getShortage();
                }


                loadDetail.setProductAllotQty(productAllotQty);
                loadDetail.setProductCodes(productCodes);
                loadDetail.setShortages(shortages);
                response = new AsyncTaskResponse();
                String url = getString(R.string.PROTOCOL).concat("://").concat(getString(R.string.HOSTNAME))
                        .concat("/").concat(getString(R.string.WSNAME))
                        .concat("/rest/deliveryConfirmation/confirmDelivery");
                uri = new URI(url);
                httpPost.setURI(uri);

                Gson mapper = new Gson();

                User user = new User();
                user.setCustomerNo(customerCode);
                user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                user.setImei(DeviceInfo.getImei(getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));

                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(
                        getString(R.string.preference_file_name), Context.MODE_PRIVATE);

                userId2 = sharedPreferences.getString(getString(R.string.id2), null);
                user.setId2(userId2);

                // Keys are written in the order user, loadDetail.
                Map<String, Object> details = new LinkedHashMap<>();
                details.put("user", user);
                details.put("loadDetail", loadDetail);
                String json = mapper.toJson(details);

                StringEntity se = new StringEntity(json);
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPost.setEntity(se);
                // Blocks until the reply arrives, which is why it runs in doInBackground rather
                // than on the main thread.
                HttpResponse httpResponse = client.execute(httpPost);

                responseBody = EntityUtils.toString(httpResponse.getEntity());
                // Same status mapping as the details task: 200 is OK, 400 a bad request, 403
                // forbidden, anything else not OK.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    response.setResponseStatusOK(true);
                    response.setBadRequest(false);
                } else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                    response.setBadRequest(true);
                    response.setResponseStatusOK(false);
                }else if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
                    response.setIsForbidden(true);
                } else {
                    response.setResponseStatusOK(false);
                }
                response.setResponseString(responseBody);
                response.setError(null);
            } catch (URISyntaxException e) {
                response.setError(e);
            } catch (ClientProtocolException e) {
                response.setError(e);
            } catch (IOException e) {
                response.setError(e);
            } finally {
                if (client != null && client.getConnectionManager() != null) {
                    client.getConnectionManager().shutdown();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse responseObject) {
            progressDialog.dismiss();
            // A 400 alert shows the server's body and closes the screen once acknowledged.
            if (responseObject.isBadRequest()) {
                showAlert(responseObject.getResponseString(), getString(R.string.BAD_REQUEST));
                return;
            } else if (responseObject.isForbidden()) {
                // On 403 a LoginTask from a newly constructed LoginActivity runs, and no result is
                // shown for the confirmation.
                LoginActivity loginActivity = new LoginActivity();
                LoginActivity.LoginTask loginTask = loginActivity.new LoginTask();
                loginTask.execute();
                return;
            }

            String message = null, title;
            // On success the raw response body becomes the alert text, and closing that alert
            // finishes the screen.
            if (responseObject.getError() == null && responseObject.isResponseStatusOK()) {
                message = responseBody;
                title = "Success";
            } else {
                Log.d("cinfirmationError", "cinfirmationError" + responseObject.getError());
                Log.d("cinfirmationError", "cinfirmationStatus" + responseObject.isResponseStatusOK());

                // Exceptions and unexpected statuses share one generic message; the cause is only
                // logged.
                message = getString(R.string.WEBSERVICE_STATUS_NOT_OK);
                title = "Error";
            }
            showAlert(message, title);
        }
    }
}
