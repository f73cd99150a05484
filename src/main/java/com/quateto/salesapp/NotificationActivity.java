/*
 * Shows the current user's notifications in a list. onCreate builds the toolbar and, when a
 * network is available, starts NotificationTask. The task's background step POSTs a JSON User
 * built from the loginId intent extra, device identifiers and the stored id2 preference, then
 * records the HTTP outcome in an AsyncTaskResponse. onPostExecute runs on the UI thread and either
 * shows an error dialog whose OK button closes the activity, or parses the body into the
 * notifications field. It then fills the list or shows an empty-state text. The body reaches the
 * UI step through the task's responseBody field as well as the returned result.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quateto.salesapp.adapter.NotificationAdapter;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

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

public class NotificationActivity extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Replaced wholesale by the parsed response in onPostExecute. populateList reads it from this
     * field, so it has to be assigned before populateList runs.
     */
    private ArrayList<String> notifications=new ArrayList<String>();
    private String loginId;
    private String secondaryId=null;
    BottomNavigationView bottomNavigation;

    private class NotificationTask extends AsyncTask<Void, Void, AsyncTaskResponse>{

        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask runs these in that order, so
         * the UI step sees the body the background step stored.
         */
        private String responseBody=null;
        private ProgressDialog progressDialog;

        /**
         * The dialog is bound to the activity as its context when the task is constructed, before
         * execute() starts anything.
         */
        private NotificationTask(){
            progressDialog=new ProgressDialog(NotificationActivity.this);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {
            AsyncTaskResponse asyncTaskResponse=null;
            HttpClient httpClient=null;

            try {
                // This runs on the background thread but reads the activity's intent. A missing
                // extra leaves loginId null, and Gson then leaves customerNo out of the JSON,
                // since it omits null fields by default.
                Intent intent=getIntent();
                loginId=intent.getStringExtra("loginId");
                httpClient=new DefaultHttpClient();
                HttpPost request=new HttpPost();

                asyncTaskResponse=new AsyncTaskResponse();

                String uri;

                String protocol=getString(R.string.PROTOCOL);
                String hostname=getString(R.string.HOSTNAME);
                String wsname=getString(R.string.WSNAME);

                uri=protocol.concat("://")
                        .concat(hostname).concat("/").concat(wsname).concat("/rest/Notification/getNotification");
                request.setURI(new URI(uri));

                Gson jsonMapper =new Gson();
                User user=new User();
                user.setCustomerNo(loginId);
                user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                user.setImei(DeviceInfo.getImei(getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), MODE_PRIVATE);
                // This is null when the preference was never written, and id2 is then omitted from
                // the body.
                secondaryId=sharedPreferences.getString(getString(R.string.id2),null);
                user.setId2(secondaryId);
                String json = jsonMapper.toJson(user);
                StringEntity se=new StringEntity(json);
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                request.setEntity(se);
                HttpResponse httpResponse=httpClient.execute(request);
                // The body is read before the status is checked so that error responses keep their
                // text, which the 400 branch shows to the user.
                responseBody= EntityUtils.toString(httpResponse.getEntity());

                // Exactly one branch applies per status: 200 marks success, 400 marks a bad
                // request whose body is a message, 403 only sets the forbidden flag, and anything
                // else is marked not OK.
                if(httpResponse.getStatusLine().getStatusCode()== HttpStatus.SC_OK){
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                } else if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_BAD_REQUEST){
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                } else if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_FORBIDDEN){
                    asyncTaskResponse.setIsForbidden(true);
                }
                else{
                    asyncTaskResponse.setResponseStatusOK(false);
                }

                asyncTaskResponse.setResponseString(responseBody);
                asyncTaskResponse.setError(null);
            }
            catch(URISyntaxException uriex){
                asyncTaskResponse.setError(uriex);
            }
            catch(ClientProtocolException cpex){
                asyncTaskResponse.setError(cpex);
            }
            catch(IOException ioex) {
                asyncTaskResponse.setError(ioex);
            }
            catch (ParseException pex) {
                asyncTaskResponse.setError(pex);
            }
            finally{
                // Shutting down the connection manager releases the client's connections on every
                // path, success or failure.
                if(httpClient!=null){
                    if(httpClient.getConnectionManager()!=null){
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
            return asyncTaskResponse;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse result) {
            progressDialog.dismiss();
            // The flags are checked in priority order: a 400 message comes before 403, and only
            // after both does a stored error or non-200 status reach the generic dialog.
            if(result.isBadRequest()){
                showMessageDialog(result.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if(result.isForbidden()){
                LoginActivity.LoginTask loginTask = new LoginActivity().new LoginTask();
                loginTask.execute();
            } else {
                if (result.getError() != null || !(result.isResponseStatusOK())) {
                    showMessageDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
                }
                else {
                    try {
                        Gson jsonMapper = new Gson();
                        // This uses the field; result.getResponseString() holds the same body.
                        // With the raw ArrayList.class, Gson does not know the element type, so
                        // JSON strings arrive as String while objects or numbers arrive as Gson's
                        // own map or Double types. A JSON null or empty body gives null, so size()
                        // throws and the parsing-error dialog is shown.
                        notifications = jsonMapper.fromJson(responseBody,
                                ArrayList.class);
                        // An empty array hides the list and shows the no-data text instead of an
                        // empty adapter.
                        if (notifications.size() == 0) {
                            TextView textView=(TextView)findViewById(R.id.txtNoData);
                            textView.setText("No Notifications to display");
                            textView.setVisibility(View.VISIBLE);
                            ListView listView=(ListView)findViewById(R.id.listView);
                            listView.setVisibility(View.GONE);
                        } else {
                            populateList();
                        }
                    } catch (Exception ex) {
                        progressDialog.dismiss();
                        showMessageDialog(getString(R.string.PARSING_ERROR), "Error");
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog is made non-cancellable so the user cannot dismiss the spinner and use
            // the screen before onPostExecute dismisses it.
            progressDialog.setMessage("Loading.");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        private void populateList(){
            // The adapter receives the base context and the current notifications list. Calling
            // this again with a new list replaces the previous adapter.
            NotificationAdapter notificationAdapter=new NotificationAdapter(getBaseContext(),notifications);
            ListView listView=(ListView)findViewById(R.id.listView);
            listView.setAdapter(notificationAdapter);
        }
    }

    /**
     * Every use of this dialog ends the screen: it can only be closed through OK, and OK finishes
     * the activity.
     */
    private void showMessageDialog(String message,String title){
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message).setCancelable(false).
                setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        AlertDialog alertDialog=alertDialogBuilder.create();
        alertDialog.setTitle(title);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view);
        toolbar=(Toolbar)findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimary));
        setSupportActionBar(toolbar);
        TextView toolbartitle=(TextView) findViewById(R.id.toolbar_title);
        toolbartitle.setText("Notifications");
        bottomNavigation=findViewById(R.id.bottom_nav);
        bottomNavigation.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The task starts once per creation. Without a network, the toast is the only feedback and
        // the layout stays as inflated.
        if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            NotificationTask notificationTask = new NotificationTask();
            notificationTask.execute();
        }
        else{
            Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
