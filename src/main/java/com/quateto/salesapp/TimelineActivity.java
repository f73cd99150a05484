/*
 * Shows the delivery timeline for one indent. onCreate reads the indent number, supply location
 * and login id from the launching Intent and puts the part of the indent number before the first
 * "-" in the toolbar title. It then starts FetchStatusTask only when a network is available. The
 * task POSTs user, device and indent details as JSON, then on the UI thread parses the reply into
 * a DeliveryTracker and builds one row per known status code through createTimelineItem, which
 * draws a row as reached when a matching IndentStatus exists. Every error dialog closes the
 * activity when OK is pressed.
 */
package com.quateto.salesapp;

import com.google.gson.Gson;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quateto.salesapp.adapter.TimelineAdapter;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.DeliveryTracker;
import com.quateto.salesapp.entity.DeliveryTracker.IndentStatus;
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
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class TimelineActivity extends AppCompatActivity {


    /**
     * Assigned only after a response is parsed; it stays null when the fetch fails or never runs.
     */
    ArrayAdapter<ImageOptions> adapter;
    /**
     * Rows are only appended, never cleared, and the task runs once per onCreate, so there is one
     * row per status code.
     */
    private ArrayList<ImageOptions> timelineItems = new ArrayList<>();

    /**
     * Static (vehicleId aside), so these values are shared by every instance of this activity and
     * survive after it finishes.
     */
    private static String indentNo;
    private static String indentNoRaw;
    /**
     * Stays null until a status is matched, and is then passed to TimelineAdapter.
     */
    private String vehicleId;
    private static String supplyLocn;
    /**
     * Sent to the server as the customer number.
     */
    private String loginId = null;
    private String id2 = null;

    /**
     * Holds the last parsed response, shared by all instances.
     */
    private static DeliveryTracker deliveryTracker;

    /**
     * The imageId argument is the running row counter passed to the ImageOptions constructor; the
     * drawable itself is found by name. For code "100" with a status the name is "track_100", and
     * without one it is "gray_100".
     */
    private ImageOptions createTimelineItem(String statusCode,String statusDesc,IndentStatus indentStatusObj,int imageId,String podDate) {



        ImageOptions option = new ImageOptions(imageId);
		option.setTitle(statusDesc);
        String imageFileName=null;
        // A null POD date becomes "" so the equals check below works.
        if(podDate!=null)
            podDate=podDate.trim();
        else
            podDate="";
        if(indentStatusObj!=null)
            imageFileName="track_"+statusCode;
        else
            imageFileName="gray_"+statusCode;
        // status 290 is shown as reached only when a POD date is present
        if(statusCode.equals("290"))
          if(!podDate.equals("")){
            imageFileName="track_"+statusCode;
              option.setDescription(podDate);
          }

          else
            imageFileName="gray_"+statusCode;
        // getIdentifier returns 0 when no drawable has that name.
        int id = getResources().getIdentifier(imageFileName, "drawable", getPackageName());
        option.setImage(BitmapFactory.decodeResource(getResources(), id));

        if(indentStatusObj!=null)
        {
            // This runs after the POD branch, so for status 290 with both values the event date
            // replaces the POD date as the description.
            option.setDescription(indentStatusObj.getEventDate());

        }
        TextView vehicle=(TextView)findViewById(R.id.txtVehcile);
        if(indentStatusObj!=null){
            // The vehicleId is overwritten by every found status, so the adapter gets the
            // last found status's value, which may be "". The TextView is only changed for a
            // non-empty id, so it keeps the last non-empty one.
            vehicleId=indentStatusObj.getVehicleId()==null?"":indentStatusObj.getVehicleId();
            if(!vehicleId.equals(""))
            vehicle.setText(vehicleId);

        }


        // Every row gets the same fixed colours and sizes.
        option.setLineColor(ContextCompat.getColor(this, R.color.hp_red));
        option.setLineSize(3);
        option.setImageSize(40);
        option.setBackgroundSize(40);
        option.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        option.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        return option;
    }

    /**
     * The message is the body and customErrorMsg the title; the dialog can't be cancelled, so OK,
     * which finishes the activity, is the only way out.
     */
    private void showErrorDialog(String message, String customErrorMsg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(TimelineActivity.this);
        builder.setMessage(message).setCancelable(
                false).setNegativeButton(
                "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        TimelineActivity.this.finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(customErrorMsg);
        alert.setIcon(android.R.drawable.ic_dialog_alert);

        alert.show();

    }

    private class FetchStatusTask extends AsyncTask<Void, Void, AsyncTaskResponse>
    {

        /**
         * Built with the activity as context when the task object is created.
         */
        private ProgressDialog progressDialog = new ProgressDialog(TimelineActivity.this);
        /**
         * Set in the background and read again by onPostExecute for parsing.
         */
        private String responseString = null;

        /**
         * Shown before the request starts and made non-cancelable so the user can't dismiss it
         * while the request runs.
         */
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        };

        @Override
        protected AsyncTaskResponse doInBackground(Void... voids)
        {


            // Declared outside the try so the finally block can shut it down.
            DefaultHttpClient httpClient = null;
            AsyncTaskResponse asyncTaskResponse=null;

            try
            {
                httpClient = new DefaultHttpClient();
                HttpPost httpPostReq = new HttpPost();
                asyncTaskResponse=new AsyncTaskResponse();

                Intent intent = getIntent();

                StringBuffer userInput=new StringBuffer();
                // The full indent number from the Intent, not the trimmed title value, is
                // form-encoded before going into the JSON body; "12-3 A" becomes "12-3+A". An
                // UnsupportedEncodingException is an IOException and is caught below.
                userInput.append(URLEncoder.encode(intent.getStringExtra("indentNo"),"UTF-8"));


                String url = getString(R.string.PROTOCOL)
                        +"://"+getString(R.string.HOSTNAME)+"/"+getString(R.string.WSNAME)
                        +"/rest/RetailDeliveryStatus/getStatus";

                httpPostReq.setURI(new URI(url));

                Gson mapper = new Gson();

                User user=new User();
                user.setCustomerNo(loginId);
                user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                user.setImei(DeviceInfo.getImei(getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                // id2 is null when the preference has never been stored.
                id2 = sharedPref.getString(getString(R.string.id2), null);
                user.setId2(id2);
                // LinkedHashMap keeps the JSON keys in the order user, indentNo, supplyLocn.
                Map<String, Object> requestMapper=new LinkedHashMap<>();
                requestMapper.put("user", user);
                requestMapper.put("indentNo",userInput.toString());
                requestMapper.put("supplyLocn",supplyLocn);
                String jsonString=mapper.toJson(requestMapper);
                  Log.d("customerCodeInfo","customerCodeTimeInput");
                 StringEntity input = new StringEntity(jsonString);
                input.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPostReq.setEntity(input);


                HttpResponse httpResponse = httpClient.execute(httpPostReq);
                // The body is read before the status check, so a 400 reply's text can be shown in
                // the dialog.
                responseString= EntityUtils.toString(httpResponse.getEntity());
                Log.d("customerCodeInfo","customerCodeTimeline"+responseString);


                // 400 sets badRequest, and 200 sets OK. 403 sets only the forbidden flag, leaving
                // the others at AsyncTaskResponse's defaults. Any other code marks the reply as
                // not OK.
                if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_BAD_REQUEST)
                {
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                }
                else if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                }
                else if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_FORBIDDEN)
                {
                    asyncTaskResponse.setIsForbidden(true);
                }
                else
                    asyncTaskResponse.setResponseStatusOK(false);


                asyncTaskResponse.setResponseString(responseString);
                // A null error marks a request that completed, whatever its status.
                asyncTaskResponse.setError(null);
                return asyncTaskResponse;
            }
            catch (URISyntaxException e)
            {
                asyncTaskResponse.setError(e);
                return asyncTaskResponse;
            }
            catch (ClientProtocolException e)
            {
                asyncTaskResponse.setError(e);
                return asyncTaskResponse;
            }
            catch (IOException e)
            {
                asyncTaskResponse.setError(e);
                return asyncTaskResponse;
            }
            catch(ParseException e)
            {
                asyncTaskResponse.setError(e);
                return asyncTaskResponse;
            }
            finally
            {
                // The finally block runs on every return path, including the ones from the catch
                // blocks, so connections are always released.
                if(httpClient!=null && httpClient.getConnectionManager()!=null)
                    httpClient.getConnectionManager().shutdown();
            }
        }

        /**
         * Runs on the UI thread. The checks run in this order: bad request first (showing the
         * server's text), then forbidden, then any error or non-OK status.
         */
        @Override
        protected void onPostExecute(AsyncTaskResponse asyncResponse)
        {

            progressDialog.dismiss();

            if(asyncResponse.isBadRequest())
            {
                showErrorDialog(asyncResponse.getResponseString(),
                        getString(R.string.BAD_REQUEST));
                return;
            }

            else if(asyncResponse.isForbidden())
            {
                // On 403, no dialog or rows are shown here; a LoginTask is started instead.
                LoginActivity loginActivity = new LoginActivity();
                loginActivity.new LoginTask().execute();
                return;
            }

            // This covers exceptions caught in doInBackground and any status other than 400, 403
            // and 200.
            if (asyncResponse.getError() != null || !asyncResponse.isResponseStatusOK())
            {
                showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK),"Error");



                return;
            }

            try
            {
                Gson jsonParser=new Gson();
                // Parses the task's responseString field, which holds the same text as
                // asyncResponse.getResponseString().
                deliveryTracker=jsonParser.fromJson(responseString,DeliveryTracker.class);
                // Codes and descriptions are read by the same index, so statusDesc must be at
                // least as long as statusCodes.
                LinkedList<String> statusCodes=deliveryTracker.getAllStatusCodes();
                LinkedList<String> statusDesc=deliveryTracker.getAllStatusDesc();

                LinkedList<IndentStatus> indentStatusObjs= deliveryTracker.getIndentStatus();

                IndentStatus indentStatusObj;

                String statusCode;
                String statusDescription;

                boolean isFound;

                int imageFileCounter=0;

                // Rows follow the server's order of status codes. With codes [100, 200, 290] and a
                // status only for 100, the rows are track_100, gray_200 and gray_290 (track_290 if
                // a POD date exists), with counters 0, 1 and 2.
                for(int cntr=0;cntr<statusCodes.size();cntr++)
                {
                    isFound=false;
                    statusCode=statusCodes.get(cntr);
                    statusDescription=statusDesc.get(cntr);

                    for(int cntr2=0;cntr2<indentStatusObjs.size();cntr2++)
                    {
                        indentStatusObj = indentStatusObjs.get(cntr2);

                        // The first IndentStatus whose event status equals the code exactly is
                        // used, and the break skips any later duplicates.
                        if(indentStatusObj.getEventStatus().equals(statusCode))
                        {
                            isFound=true;

                            timelineItems.add(createTimelineItem(statusCode,statusDescription,indentStatusObj, imageFileCounter++,deliveryTracker.getPodDate()));
                            break;
                        }
                    }

                    if(isFound==false)
                    {
                        timelineItems.add(createTimelineItem(statusCode,statusDescription,null, imageFileCounter++,deliveryTracker.getPodDate()));
                    }
                }

                // The tracking flag and destination coordinates are handed to the adapter without
                // being checked here.
                String trackingAvaible=deliveryTracker.getTrackingAvl();
                String destLat=deliveryTracker.getDestLat();
                String destLon=deliveryTracker.getDestLng();

                // vehicleId is whatever the last matched status left, or null when none matched.
                adapter = new TimelineAdapter(TimelineActivity.this, 0, timelineItems,false, vehicleId,trackingAvaible,destLat,destLon);
                ListView timelineListView = (ListView)findViewById(R.id.timeline_listView);
                timelineListView.setAdapter(adapter);
                // Both scroll callbacks are empty, so this listener changes nothing.
                timelineListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        //currently we are not changing anything in this method
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                });
            }

            catch(Exception e)
            {
                // Any exception while parsing or building rows lands here, for example a reply
                // missing the status lists. OK then closes the activity.
                progressDialog.dismiss();
                showErrorDialog(getString(R.string.PARSING_ERROR),"Error");
            }

        }
    }

    /**
     * setContentView must run before the findViewById calls that follow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_test);

        androidx.appcompat.widget.Toolbar myToolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.app_bar);
        myToolbar.setBackgroundColor(ContextCompat.getColor(TimelineActivity.this, R.color.item_track));

        setSupportActionBar(myToolbar);



        TextView toolbarTitle=(TextView)findViewById(R.id.toolbar_title);

        Intent intent = getIntent();
        // These static fields are overwritten each time the activity is created.
        indentNo=intent.getStringExtra("indentNo");
        supplyLocn=intent.getStringExtra("supplyLocn");
        loginId=intent.getStringExtra("loginId");


        // only the part before the first "-" is shown in the title
        indentNoRaw = indentNo;
        // "12345-A" gives the title "Tracking - (12345)", while "12345" is used unchanged.
        int loc = indentNoRaw.indexOf("-");
        indentNo = loc < 0 ? indentNoRaw : indentNoRaw.substring(0, loc);
        indentNo = indentNo == null ? "" : indentNo.trim();

        toolbarTitle.setText("Tracking - ".concat("(").concat(indentNo).concat(")"));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Without a network, only a toast is shown and the list stays empty.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
        {
            FetchStatusTask task=new FetchStatusTask();
            task.execute();

        }
        else
        {
            Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The toolbar's up arrow finishes this activity; all other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                finish();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
