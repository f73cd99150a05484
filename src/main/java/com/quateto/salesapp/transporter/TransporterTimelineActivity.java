/*
 * Shows a delivery-status timeline for one truck. onCreate reads the truck number, supply location
 * and login id from the launching Intent, then starts FetchDeliveryStatusTask if a network is
 * available. The task POSTs a JSON body with user and device details to a REST endpoint and turns
 * the HTTP status into flags on an AsyncTaskResponse. onPostExecute parses the body into a
 * DeliveryTracker, pairs each listed status code with its first matching IndentStatus, and builds
 * one item per code through createTimelineItem. createTimelineItem also sets the vehicleId field
 * that is later passed to the list adapter, so the items must be built before the adapter is
 * created.
 */
package com.quateto.salesapp.transporter;

import com.google.gson.Gson;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.quateto.salesapp.LoginActivity;
import com.quateto.salesapp.R;
import com.quateto.salesapp.PreferenceHelper;
import com.quateto.salesapp.ImageOptions;
import com.quateto.salesapp.adapter.TimelineAdapter;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.DeliveryTracker;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class TransporterTimelineActivity extends AppCompatActivity {

    /**
     * Holds one item per status code, in response order; it is only appended to and never cleared.
     */
    private ArrayList<ImageOptions> timelineItems = new ArrayList<>();
    ArrayAdapter<ImageOptions> timelineAdapter;
    private String truckNo, supplyLocn, vehicleId;
    private String loginId =null;
    /**
     * Static, so it is shared by every instance of this screen and replaced on each successful
     * parse.
     */
    private static DeliveryTracker deliveryTracker;
    /**
     * Filled from shared preferences on the background thread just before the request is built.
     */
    private String userId2 = null;

    /**
     * Chooses the icon by resource name: a matched status gives "track_" plus the code and no
     * match gives "gray_" plus the code (e.g. "100" gives "track_100" or "gray_100"). For code
     * "290" the pod date alone decides: a non-blank date gives "track_290" and a blank or null one
     * gives "gray_290", whether or not a status matched.
     */
    private ImageOptions createTimelineItem(String statusCode, String statusDesc, DeliveryTracker.IndentStatus is, int index, String podDate) {
        ImageOptions item = new ImageOptions(index);
        item.setTitle(statusDesc);
        String resourceName = is != null ? "track_" + statusCode : "gray_" + statusCode;
        if (statusCode.equals("290")) {
            podDate = podDate == null ? "" : podDate.trim();
            if (!podDate.equals("")) {
                resourceName = "track_" + statusCode;
                item.setDescription(podDate);
            } else {
                resourceName = "gray_" + statusCode;
            }
        }
        // Looks up the drawable by its name in this app's own package, so each code needs both a
        // track_ and a gray_ drawable.
        int resID = getResources().getIdentifier(resourceName, "drawable", getPackageName());
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), resID);
        item.setImage(thumb);

        // Runs after the "290" branch, so for a matched "290" the event date replaces the pod date
        // as the description.
        if (is != null) {
            item.setDescription(is.getEventDate());
        }
        // Safe to touch the view here because this is only called from onPostExecute on the UI
        // thread.
        TextView txtVehicle = (TextView) findViewById(R.id.txtVehcile);
        // vehicleId is overwritten by each matched status, so the adapter gets the
        // last matched value. The label only changes when that value is non-empty.
        if (is != null) {
            vehicleId = is.getVehicleId() == null ? "" : is.getVehicleId();
            if (!vehicleId.equals("")) {
                txtVehicle.setText(vehicleId);
            }
        }
        // Line, size and colour styling is the same for every item, whatever its status.
        item.setLineColor(ContextCompat.getColor(this, R.color.hp_red));
        item.setLineSize(3);
        item.setImageSize(40);
        item.setBackgroundSize(40);
        item.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        item.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        return item;
    }

    /**
     * The dialog can't be cancelled, so OK is the only way out, and it closes this screen.
     */
    private void showAlertAndFinish(String message, String title) {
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
        setContentView(R.layout.activity_timeline_test);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.item_track));
        setSupportActionBar(toolbar);
        TextView titleTV = (TextView) findViewById(R.id.toolbar_title);
        Intent intent = getIntent();
        truckNo = intent.getStringExtra("truckNo");
        supplyLocn = intent.getStringExtra("supplyLocn");
        loginId = intent.getStringExtra("loginId");
        PreferenceHelper.savePreference(TransporterTimelineActivity.this,"customerCode",loginId);
        // After this truckNo is never null, e.g. " MH12 " gives the title "Tracking - (MH12)" and
        // a missing extra gives "Tracking - ()".
        truckNo = truckNo != null ? truckNo.trim() : "";
        titleTV.setText("Tracking - ".concat("(").concat(truckNo).concat(")"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new FetchDeliveryStatusTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow just closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs a single request; a new instance is created for each run.
     */
    private class FetchDeliveryStatusTask extends AsyncTask<Void, Void, AsyncTaskResponse> {

        /**
         * Built in the constructor, which runs on the UI thread when the task is created in
         * onCreate.
         */
        private ProgressDialog progressDialog;
        /**
         * Kept on the task so onPostExecute parses this same text.
         */
        private String responseBody = null;

        FetchDeliveryStatusTask() {
            progressDialog = new ProgressDialog(TransporterTimelineActivity.this);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... args) {
            // Declared outside the try so finally can shut it down; the null check covers a
            // failure before it is created.
            DefaultHttpClient client = null;
            AsyncTaskResponse taskResponse = null;

            try {
                client = new DefaultHttpClient();
                HttpPost http = new HttpPost();
                taskResponse = new AsyncTaskResponse();
                // The trimmed truck number ("" when the extra is missing) is URL-encoded, e.g. "MH 12"
                // becomes "MH+12", and that encoded text goes into the JSON body.
                StringBuffer truck = new StringBuffer()
                        .append(URLEncoder.encode(truckNo, "UTF-8"));


                String url = getString(R.string.PROTOCOL).concat("://").concat(getString(R.string.HOSTNAME)).concat("/").concat(getString(R.string.WSNAME)).concat("/rest/RetailDeliveryStatus/getTransDeliveryStatus");
                http.setURI(new URI(url));

                Gson mapper = new Gson();

                // Identifies the caller by login id and by device, IMEI and SIM values.
                User user = new User();
                user.setCustomerNo(loginId);
                user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                user.setImei(DeviceInfo.getImei(getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));


                // Read id2 from preferences
                SharedPreferences prefs = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), MODE_PRIVATE);
                userId2 = prefs.getString(getString(R.string.id2), null);
                user.setId2(userId2);


                // A LinkedHashMap keeps the JSON keys in the order user, truckNo, supplyLocn.
                Map<String, Object> inputData = new LinkedHashMap<String, Object>();
                inputData.put("user", user);
                inputData.put("truckNo", truck.toString());
                inputData.put("supplyLocn", supplyLocn);
                String jsonData = mapper.toJson(inputData);

                StringEntity entity = new StringEntity(jsonData);
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                http.setEntity(entity);

                HttpResponse response = client.execute(http);
                // The body is read before the status is checked, so a 400 message from the server
                // can be shown in the alert.
                responseBody = EntityUtils.toString(response.getEntity());

                // Status mapping: 200 sets OK, 400 sets bad request, 403 sets only forbidden, and
                // any other code sets not OK.
                if (response.getStatusLine().getStatusCode() == 200) {
                    taskResponse.setResponseStatusOK(true);
                    taskResponse.setBadRequest(false);
                } else if (response.getStatusLine().getStatusCode() == 400) {
                    taskResponse.setBadRequest(true);
                    taskResponse.setResponseStatusOK(false);
                } else if (response.getStatusLine().getStatusCode() == 403) {
                    taskResponse.setIsForbidden(true);
                } else taskResponse.setResponseStatusOK(false);
                taskResponse.setResponseString(responseBody);
                taskResponse.setError(null);
            } catch (URISyntaxException use) {
                taskResponse.setError(use);
            } catch (ClientProtocolException cpe) {
                taskResponse.setError(cpe);
            } catch (IOException ioe) {
                taskResponse.setError(ioe);
            } catch (ParseException pe) {
                taskResponse.setError(pe);
            } finally {
                // Releases the connections whether the request succeeded or failed.
                if (client != null && client.getConnectionManager() != null)
                    client.getConnectionManager().shutdown();
            }
            return taskResponse;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onPostExecute(final AsyncTaskResponse taskResponse) {
            // A screen destroyed meanwhile (e.g. rotated) has lost its window: no dialog can be touched.
            if (isDestroyed()) return;
            progressDialog.dismiss();
            // Checked in order: bad request, then forbidden, then success or error.
            if (taskResponse.isBadRequest()) {
                showAlertAndFinish(taskResponse.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if (taskResponse.isForbidden()) {
                // A 403 starts a LoginTask from a newly built LoginActivity, and this screen stays
                // open with no list.
                LoginActivity loginActivity = new LoginActivity();
                loginActivity.new LoginTask().execute();
            } else {
                // Parsing happens only when no exception was recorded and the status was 200.
                if (taskResponse.getError() == null && taskResponse.isResponseStatusOK()) {
                    try {
                        Gson mapper = new Gson();
                        deliveryTracker = mapper.fromJson(responseBody, DeliveryTracker.class);
                        // The code and description lists are read by the same index i, so a
                        // shorter description list throws and ends in the parsing-error alert.
                        LinkedList<String> allStatusCodes = deliveryTracker.getAllStatusCodes();
                        LinkedList<String> allStatusDesc = deliveryTracker.getAllStatusDesc();
                        LinkedList<DeliveryTracker.IndentStatus> indentStatus = deliveryTracker.getIndentStatus();
                        // Example: codes [100, 200] and statuses only for 100 give items 0
                        // "track_100" and 1 "gray_200"; the index i becomes the item's position.
                        for (int i = 0; i < allStatusCodes.size(); i++) {
                            String statusCode = allStatusCodes.get(i);
                            String statusDesc = allStatusDesc.get(i);
                            boolean statusAdded = false;
                            for (int j = 0; j < indentStatus.size(); j++) {
                                DeliveryTracker.IndentStatus is = indentStatus.get(j);
                                // The break makes the first matching status win; later duplicates
                                // of the same code are ignored.
                                if (is.getEventStatus().equals(statusCode)) {
                                    ImageOptions item = createTimelineItem(statusCode, statusDesc, is, i, deliveryTracker.getPodDate());
                                    timelineItems.add(item);
                                    statusAdded = true;
                                    break;
                                }
                            }
                            if (!statusAdded) {
                                ImageOptions item = createTimelineItem(statusCode, statusDesc, null, i, deliveryTracker.getPodDate());
                                timelineItems.add(item);
                            }
                        }
                        // vehicleId comes from the last matched status; it stays null when no
                        // status matched.
                        timelineAdapter = new TimelineAdapter(TransporterTimelineActivity.this, 0, timelineItems, false, vehicleId, "N", "","");
                        ListView timelineListView = (ListView) findViewById(R.id.timeline_listView);
                        timelineListView.setAdapter(timelineAdapter);
                        // The scroll listener has empty callbacks and changes nothing.
                        timelineListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            }
                        });
                    } catch (Exception ex) {
                        progressDialog.dismiss();
                        String errMsg = getString(R.string.PARSING_ERROR);
                        showAlertAndFinish(errMsg, "Error");
                    }
                } else {
                    // Reached on a recorded exception or on any status other than 200, 400 or 403.
                    String errMsg = getString(R.string.WEBSERVICE_STATUS_NOT_OK);
                    showAlertAndFinish(errMsg, "Error");
                }
            }
        }
    }
}
