/*
 * Shows a customer's account balances as a list of cards fetched from a web service. onCreate
 * reads loginId, customerName and isEmployee from the launching intent, sets up the toolbar and
 * bottom navigation, and starts BalanceFetchTask only when a network is available. The task POSTs
 * a JSON User built from the login id, device identifiers and a stored id2, then routes on the
 * result: a 400 shows the body in a dialog, a 403 starts a LoginTask, other failures show an error
 * dialog, and success decodes the body into the static balanceData before populateTable renders
 * it.
 */
package com.quateto.salesapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class AccBalanceActivity extends AppCompatActivity {

    private TableLayout balanceTable;
    /**
     * Static, so it is shared by every instance of this activity; onPostExecute assigns it
     * immediately before calling populateTable, which reads it without a null check.
     */
    private static String balanceData;
    /**
     * id2 is filled from shared preferences inside the background task and sent with the request.
     */
    private String loginId, customerName, id2 = null;
    private Toolbar toolbar;
    private BottomNavigationView bottomNav;
    /**
     * Defaults to false when the launching intent has no "isEmployee" extra; it is forwarded to
     * every screen the bottom navigation opens.
     */
    private boolean isEmployee = false;


    /**
     * Splits balanceData into records on "###" and each record into fields on "~~", then adds one
     * card per record with four rows: account type (field 0), balance (field 1), date/time (field
     * 2) and a blank spacer. For example "Savings~~-120.50~~T1###Current~~300~~T2" gives two
     * cards, the first with its balance in red. A record with fewer than three fields throws
     * inside the loop; the caller's catch turns that into the parsing-error dialog, and cards
     * added before it stay on screen.
     */
    private void populateTable() {

        balanceTable = (TableLayout) findViewById(R.id.tblAccBalance);

        TableRow row;


        // Records are separated by "###", fields within a record by "~~"
        String split[] = balanceData.split("###");

        for (int iterator = 0; iterator < split.length; iterator++) {

            // values[0..2] are read by position below, so the server's field order must be type,
            // balance, date/time.
            String values[] = split[iterator].split("~~");

            CardView cardView = new CardView(getApplicationContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(2, 0, 2, 0);
            cardView.setLayoutParams(layoutParams);
            cardView.setRadius(2);
            cardView.setCardElevation(6f);
            cardView.setUseCompatPadding(true);
            cardView.setContentPadding(5, 5, 5, 5);
            cardView.setCardBackgroundColor(0xFFFFFFFF);

            TableLayout tableLayout = new TableLayout(getApplicationContext());
            tableLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // First row pairs a grey serif label with the account type value.
            row = new TableRow(this);
            TableRow.LayoutParams tableLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(tableLayoutParams);
            row.setPadding(0, 10, 0, 2);

            TextView txtView = new TextView(this);
            txtView.setText("Customer A/c Type ");
            txtView.setTextColor(getResources().getColorStateList(R.color.common_google_signin_btn_text_light));
            txtView.setPadding(5, 0, 0, 0);
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            txtView.setTypeface(Typeface.create("serif", Typeface.NORMAL));
            row.addView(txtView);

            txtView = new TextView(this);


            txtView.setText(values[0]);
            txtView.setTextColor(Color.BLACK);
            txtView.setPadding(5, 0, 0, 0);
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            row.addView(txtView);

            tableLayout.addView(row);
            row = new TableRow(this);
            tableLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(tableLayoutParams);
            row.setPadding(0, 0, 0, 2);

            txtView = new TextView(this);
            txtView.setText("Account Balance (in Rupees.) ");
            txtView.setTextColor(getResources().getColorStateList(R.color.common_google_signin_btn_text_light));
            txtView.setPadding(5, 0, 0, 0);
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            txtView.setTypeface(Typeface.create("serif", Typeface.NORMAL));
            row.addView(txtView);

            txtView = new TextView(this);

            // Trimming makes a leading space harmless to the sign check below, so " -50" becomes
            // "-50" and is shown in red.
            values[1] = values[1] == null ? "0" : values[1].trim();
            txtView.setText(getString(R.string.Rs).concat(" ").concat(values[1]));

            // A balance beginning with "-" is shown in red, and every other balance in black.
            if (values[1].startsWith("-"))
                txtView.setTextColor(Color.RED);
            else
                txtView.setTextColor(Color.BLACK);

            txtView.setPadding(5, 0, 0, 0);
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            row.addView(txtView);

            tableLayout.addView(row);
            row = new TableRow(this);
            tableLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(tableLayoutParams);
            row.setPadding(0, 0, 0, 2);

            txtView = new TextView(this);
            txtView.setText("Date / Time ");
            txtView.setTextColor(getResources().getColorStateList(R.color.common_google_signin_btn_text_light));
            txtView.setPadding(5, 0, 0, 0);
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            txtView.setTypeface(Typeface.create("serif", Typeface.NORMAL));
            row.addView(txtView);

            txtView = new TextView(this);
            txtView.setText(values[2]);
            txtView.setTextColor(Color.BLACK);
            txtView.setPadding(5, 0, 0, 0);
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            row.addView(txtView);

            tableLayout.addView(row);


            // The empty spacer row adds a gap at the bottom of each card.
            row = new TableRow(this);
            tableLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(tableLayoutParams);
            row.setPadding(0, 0, 0, 2);

            txtView = new TextView(this);
            txtView.setText("");
            txtView.setPadding(5, 0, 0, 0);
            row.addView(txtView);

            tableLayout.addView(row);
            cardView.addView(tableLayout);

            // Cards are appended to the existing table, so running this again adds duplicate cards
            // instead of replacing the old ones.
            balanceTable.addView(cardView);
        }


    }

    /**
     * Shows a non-cancelable alert; pressing OK finishes the activity, so every error path that
     * uses it leaves this screen.
     */
    private void showErrorDialog(String message, String title) {

        AlertDialog.Builder builder = new AlertDialog.Builder(AccBalanceActivity.this);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        AccBalanceActivity.this.finish();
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
        setContentView(R.layout.activity_acc_balance);


        // The toolbar must be set as the support action bar before getSupportActionBar() is called
        // further down.
        toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.item_acc_bal));

        setSupportActionBar(toolbar);

        TextView mTitle = (TextView) findViewById(R.id.toolbar_title);

        mTitle.setText("Account Balance");

        bottomNav = findViewById(R.id.bottom_nav);
        // Any of these extras can be absent, and loginId is then null and is sent that way in the
        // request.
        Intent intent = getIntent();
        loginId = intent.getStringExtra("loginId");
        customerName = intent.getStringExtra("customerName");
        isEmployee = intent.getBooleanExtra("isEmployee", false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Home and indent build their intent and then break to the shared extras after the switch,
        // while delivery adds the same extras itself and returns early. The account-balance item
        // is this screen, so it consumes the tap without navigating, and unknown ids return false
        // so the item is not selected.
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                Intent intent;
                switch (menuItem.getItemId()) {
                    case R.id.nav_home:
                        intent = new Intent(AccBalanceActivity.this, ListMenuActivity.class);
                        intent.putExtra("loginId", loginId);
                        break;
                    case R.id.nav_delivery:
                        intent = new Intent(AccBalanceActivity.this, RetailWebViewActivity.class);
                        intent.putExtra("loginId", loginId);
                        intent.putExtra("title", "IMS");
                        intent.putExtra("isEmployee", isEmployee);
                        intent.putExtra("customerName", customerName);
                        startActivity(intent);
                        return true;
                    // Indent opens the same web view with the same title as delivery.
                    case R.id.nav_indent:
                        intent = new Intent(AccBalanceActivity.this, RetailWebViewActivity.class);
                        intent.putExtra("loginId", loginId);
                        intent.putExtra("title", "IMS");
                        break;

                    case R.id.nav_accountBal:
                        return true;
                    default:
                        return false;

                }
                // These extras are added for the cases that break out of the switch (home and
                // indent).
                intent.putExtra("isEmployee", isEmployee);
                intent.putExtra("customerName", customerName);
                startActivity(intent);
                return true;
            }
        });

        // Without a network only a toast appears; no request is made and the table stays empty.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new BalanceFetchTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The toolbar's up/home arrow simply finishes this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    /**
     * onPreExecute shows a blocking progress dialog on the UI thread, doInBackground makes the
     * HTTP call off the main thread, and onPostExecute dismisses the dialog and updates the UI on
     * the main thread.
     */
    private class BalanceFetchTask extends AsyncTask<Void, Void, AsyncTaskResponse> {

        /**
         * responseBody is kept as a field so onPostExecute can decode it after the background call
         * returns.
         */
        private String url, responseBody = null;
        private ProgressDialog progressDialog = new ProgressDialog(AccBalanceActivity.this);

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {
            HttpClient httpClient = null;
            AsyncTaskResponse response = null;

            // Re-reads loginId from the intent on the background thread, overwriting the activity
            // field.
            Intent intent = getIntent();
            loginId = intent.getStringExtra("loginId");


            try {
                httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost();
                response = new AsyncTaskResponse();

                url = getString(R.string.PROTOCOL)
                        .concat("://")
                        .concat(getString(R.string.HOSTNAME))
                        .concat("/")
                        .concat(getString(R.string.WSNAME))
                        .concat("/rest/AcBal/getAcBal");
                httpPost.setURI(new URI(url));

                Gson mapper = new Gson();
                User user = new User();
                user.setCustomerNo(loginId);
                user.setDeviceId(DeviceInfo.getDeviceId(AccBalanceActivity.this));
                user.setImei(DeviceInfo.getImei(AccBalanceActivity.this));
                user.setSimNo(DeviceInfo.getSimNo(AccBalanceActivity.this));
                // id2 may be null when the preference was never saved; Gson leaves null fields out
                // of its JSON by default.
                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                id2 = sharedPref.getString(getString(R.string.id2), null);
                user.setId2(id2);
                String jsonString = mapper.toJson(user);
                StringEntity entity = new StringEntity(jsonString);
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPost.setEntity(entity);

                // The body is read before the status is checked, so the text of a 400 response is
                // available for the error dialog.
                HttpResponse httpResponse = httpClient.execute(httpPost);
                responseBody = EntityUtils.toString(httpResponse.getEntity());

                // A 200 is treated as OK and a 400 as a bad request; a 403 sets only the forbidden
                // flag, and any other status is marked as not OK.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    response.setResponseStatusOK(true);
                    response.setBadRequest(false);

                } else if (httpResponse.getStatusLine().getStatusCode() == 400) {
                    response.setBadRequest(true);
                    response.setResponseStatusOK(false);
                } else if (httpResponse.getStatusLine().getStatusCode() == 403) {
                    response.setIsForbidden(true);
                } else {
                    response.setResponseStatusOK(false);
                }
                // The response string is recorded and the error cleared on every path that
                // received an HTTP response.
                response.setResponseString(responseBody);
                response.setError(null);

            } catch (URISyntaxException e) {
                response.setError(e);
            } catch (ClientProtocolException e) {
                response.setError(e);
            } catch (IOException e) {
                response.setError(e);
            } catch (ParseException e) {
                response.setError(e);
            } finally {
                if (httpClient != null && httpClient.getConnectionManager() != null)
                    httpClient.getConnectionManager().shutdown();
            }
            return response;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse responseObject) {

            // Dismissed first, so the dialog closes on every outcome, including the early return
            // below.
            progressDialog.dismiss();

            // Checks run in order: bad request, then forbidden, then transport error or non-OK
            // status, and only after those the success path.
            if (responseObject.isBadRequest()) {
                showErrorDialog(responseObject.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if (responseObject.isForbidden()) {
                // On 403 a new LoginActivity object is created just to run its LoginTask; this
                // screen stays open and shows no dialog.
                LoginActivity loginActivity = new LoginActivity();
                loginActivity.new LoginTask().execute();
            } else if (responseObject.getError() != null || !responseObject.isResponseStatusOK()) {
                showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
            } else {
                try {
                    Gson mapper = new Gson();
                    // The body is expected to be a JSON string literal, which Gson turns into the
                    // raw delimited text; for example the body "\"Savings~~100~~T1\"" yields
                    // Savings~~100~~T1.
                    balanceData = mapper.fromJson(responseBody, String.class);
                    balanceData = balanceData == null ? "" : balanceData.trim();

                    // An empty or whitespace-only result shows a toast and renders nothing.
                    if (balanceData.equals("")) {
                        Toast.makeText(getApplicationContext(), "No Data Found", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    populateTable();

                } catch (Exception ex) {
                    progressDialog.dismiss();
                    showErrorDialog(getString(R.string.PARSING_ERROR), "Error");
                }

            }

        }

        /**
         * onPreExecute runs on the UI thread before the request starts; the dialog cannot be
         * cancelled, so the user waits until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {

            progressDialog.setMessage("Please wait for few seconds.");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

}
