/*
 * Lets the user change a four-digit PIN. The button handler reads three fields, validates them and
 * starts PinChangeTask when a network is available. The task sends the old and new PIN as query
 * parameters, with a JSON User (loginId extra, device identifiers, stored id2) as the body, and
 * classifies the HTTP status. The UI step shows failures as toasts and re-opens submission through
 * submitEnabled. On success it shows a dialog whose OK opens VerifyPinActivity with the same
 * loginId. The pins, loginId and flag are activity fields shared by the handler, task and dialog.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.services.DeviceInfo;
import com.quateto.salesapp.receivers.NetworkUtils;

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

public class PinChangeActivity extends AppCompatActivity {
    private static Toolbar toolbar;
    /**
     * Filled by the click handler before the task starts, and read by doInBackground.
     * submitEnabled keeps these from being overwritten while a task runs.
     */
    private String oldPin;
    private String newPin;
    private String confirmPin;
    /**
     * Assigned only inside doInBackground and later read by showResultDialog, so the dialog relies
     * on the task having run first.
     */
    private String loginId;
    private String secondaryId=null;
    // Guards against submitting again while a request is running
    private boolean submitEnabled=true;

    private class PinChangeTask extends AsyncTask<Void, Void, AsyncTaskResponse> {

        private String responseBody=null;
        private ProgressDialog progressDialog;
        private PinChangeTask(){
            progressDialog = new ProgressDialog(PinChangeActivity.this);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {

            AsyncTaskResponse asyncTaskResponse = null;
            HttpClient httpClient = null;
            try {
                httpClient = new DefaultHttpClient();
                HttpPost request = new HttpPost();
                asyncTaskResponse = new AsyncTaskResponse();
                String protocol = getString(R.string.PROTOCOL);
                String hostname = getString(R.string.HOSTNAME);
                String wsname = getString(R.string.WSNAME);
                // The values go in as they are, without URL encoding. Pins 1234 and 5678 give
                // …/rest/authPin/changePin?oldPin=1234&newPin=5678. A character that is illegal in
                // a URI makes new URI throw URISyntaxException, which is recorded as the error.
                String uri = protocol.concat("://")
                                .concat(hostname)
                                .concat("/")
                                .concat(wsname)
                                .concat("/rest/authPin/changePin?oldPin="+oldPin+"&newPin="+newPin);
                request.setURI(new URI(uri));

                // The extra is read here rather than in onCreate. A missing extra leaves loginId
                // null: Gson omits it from the body, and the success dialog passes null on.
                Intent intent=getIntent();
                loginId=intent.getStringExtra("loginId");

                Gson jsonMapper = new Gson();
                User user = new User();
                user.setCustomerNo(loginId);
                user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                user.setImei(DeviceInfo.getImei(getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), MODE_PRIVATE);
                secondaryId=sharedPreferences.getString(getString(R.string.id2),null);
                user.setId2(secondaryId);
                String json = jsonMapper.toJson(user);
                StringEntity se = new StringEntity(json);
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                request.setEntity(se);
                HttpResponse httpResponse = httpClient.execute(request);
                // The body is read before the status check so the 400 branch can toast the
                // server's message and the 200 branch can show the body as the success text.
                responseBody = EntityUtils.toString(httpResponse.getEntity());

                // One branch applies per status: 200 means success, 400 is a bad request with a
                // message body, 403 only sets the forbidden flag, and anything else is marked not
                // OK.
                if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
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
                // Releases the client's connections whether the request succeeded or failed.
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
            // The flags are checked in priority order: bad request, then forbidden, then any
            // stored error or non-200 status. Only what is left counts as success.
            if(result.isBadRequest()){
                Toast.makeText(getApplicationContext(), result.getResponseString(),
                        Toast.LENGTH_SHORT).show();
                // Re-opens the button so the user can correct the pins and submit again.
                submitEnabled=true;
            } else if(result.isForbidden()){
                LoginActivity.LoginTask loginTask = new LoginActivity().new LoginTask();
                loginTask.execute();
            } else {
                if (result.getError() != null || !(result.isResponseStatusOK())) {
                    Toast.makeText(getApplicationContext(), getString(R.string.WEBSERVICE_STATUS_NOT_OK),
                            Toast.LENGTH_SHORT).show();
                    submitEnabled=true;
                } else {
                    // submitEnabled stays false here, since the dialog cannot be cancelled and its
                    // OK button leaves this screen.
                    showResultDialog(responseBody, "Success");
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // The spinner keeps the default cancel behaviour. submitEnabled, not the dialog, is
            // what blocks a second request while this one runs.
            progressDialog.setMessage("Changing pin..");
            progressDialog.show();
        }
    }

    /**
     * OK is the only way out of this dialog. It opens VerifyPinActivity with the loginId captured
     * by the task, and finishes this activity so Back does not return to the form.
     */
    private void showResultDialog(String message,String title){
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message).setCancelable(false).
                setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(PinChangeActivity.this, VerifyPinActivity.class);
                        i.putExtra("loginId", loginId);
                        startActivity(i);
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
        setContentView(R.layout.activity_pin_change);
        toolbar=(Toolbar)findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimary));
        setSupportActionBar(toolbar);
        TextView toolbartitle=(TextView) findViewById(R.id.toolbar_title);
        toolbartitle.setText("Pin Change");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Button button=(Button)findViewById(R.id.gobutton1);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared at once so a second tap does nothing until the task finishes. Every
                // failing path below sets it back to true.
                if(submitEnabled){
                    submitEnabled=false;

                    EditText eT = (EditText) findViewById(R.id.eTOldPin);
                    oldPin = String.valueOf(eT.getText());
                    eT = (EditText) findViewById(R.id.eTNewPin);
                    newPin = String.valueOf(eT.getText());
                    eT = (EditText) findViewById(R.id.eTNewPinConfirm);
                    confirmPin = String.valueOf(eT.getText());

                    boolean validationSuccessful = true;
                    // The length is counted in characters, so any four characters pass this check;
                    // no digit test is made here.
                    if(!((oldPin.length()==4)&&(newPin.length()==4)&&(confirmPin.length()==4))){
                        Toast.makeText(getApplicationContext(), "Pin number must be 4 digits", Toast.LENGTH_LONG).show();
                        validationSuccessful=false;
                        submitEnabled=true;
                    }

                    // The three checks run independently and each shows its own toast, so one tap
                    // can show several. For example, old 1234, new 1234 and confirm 12 trigger all
                    // three.
                    if (oldPin.equals(newPin)){
                        Toast.makeText(getApplicationContext(), "New PIN cannot be the same as Old PIN", Toast.LENGTH_LONG).show();
                        validationSuccessful=false;
                        submitEnabled=true;
                    }
                    if(!confirmPin.equals(newPin)){
                        Toast.makeText(getApplicationContext(), "PIN and Confirm PIN do not match", Toast.LENGTH_LONG).show();
                        validationSuccessful=false;
                        submitEnabled=true;
                    }
                    if(validationSuccessful){
                        // The network is checked only after validation passes, so an offline user
                        // still sees the validation messages first.
                        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            PinChangeTask pinChangeTask = new PinChangeTask();
                            pinChangeTask.execute();
                        }
                        else{
                            Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                            submitEnabled=true;
                        }
                    }
                }
            }
        });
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
