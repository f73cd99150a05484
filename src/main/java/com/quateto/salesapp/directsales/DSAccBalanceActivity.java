/*
 * Fetches a customer's account balances from a REST endpoint and shows each record as a card of
 * label/value rows. onCreate sets up the toolbar, reads loginId from the launching intent and
 * starts AccBalanceTask only when the network is reachable. The task shows a blocking progress
 * dialog, POSTs a JSON-serialized User built from the login id, device identifiers and a stored
 * id2 preference, and maps the HTTP status onto AsyncTaskResponse flags. onPostExecute then routes
 * the result: 400 shows the server's text, 403 starts a login task, and a 200 body is decoded into
 * the static responseData, which populateTable splits into cards.
 */
package com.quateto.salesapp.directsales;

import com.google.gson.Gson;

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
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.quateto.salesapp.LoginActivity;
import com.quateto.salesapp.R;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class DSAccBalanceActivity extends AppCompatActivity {

    /**
     * Customer number sent to the server; set in onCreate from the "loginId" intent extra and read
     * again from the same extra in doInBackground.
     */
    private String loginId;
    private Toolbar toolbar;
    /**
     * Value read from the private preference file under the R.string.id2 key during each request;
     * null when that key has never been stored.
     */
    private String storedId = null;
    /**
     * Static, so it is shared across instances of this activity; onPostExecute must assign it
     * before populateTable runs, since populateTable reads nothing else.
     */
    private static String responseData;

    /**
     * Container that every generated card is appended to; it is looked up again on each
     * populateTable call.
     */
    private TableLayout balanceTable;



    /**
     * Builds one card per record, with rows for account type, formatted balance and date/time,
     * then a blank spacer row. For example "SB~~1234.5~~t1###CA~~-20~~t2" yields two cards, the
     * second showing its balance in red.
     */
    private void populateTable() {
        balanceTable = (TableLayout) findViewById(R.id.tblAccBalance);
        // Records are separated by "###", fields within a record by "~~"
        String accBalTokens[] = responseData.split("###");
        for (int i = 0; i < accBalTokens.length; i++) {
            // Field 0 is the account type, 1 the balance and 2 the date/time. A record with fewer
            // than three fields throws ArrayIndexOutOfBoundsException, and the catch in
            // onPostExecute turns that into the parsing-error dialog.
            String accTokens[] = accBalTokens[i].toString().split("~~");

            CardView cardView = new CardView(this.getApplicationContext());

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(2, 0, 2, 0);
            cardView.setLayoutParams(lp);

            cardView.setRadius(2);
            cardView.setCardElevation(6);
            cardView.setUseCompatPadding(true);
            cardView.setContentPadding(5, 5, 5, 5);
            cardView.setCardBackgroundColor(Color.WHITE);

            TableLayout table = new TableLayout(this.getApplicationContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            table.setLayoutParams(params);

            TableRow tableRow = new TableRow(this);
            tableRow.setLayoutParams((new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT)));
            tableRow.setPadding(0, 10, 0, 2);

            TextView textView = new TextView(this);
            textView.setText("Customer A/c Type ");
            textView.setTextColor(getResources().getColorStateList(R.color.common_google_signin_btn_text_light));
            textView.setPadding(5, 0, 0, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTypeface(Typeface.create("serif", Typeface.NORMAL));
            tableRow.addView(textView);

            textView = new TextView(this);
            textView.setText(accTokens[0]);
            textView.setTextColor(Color.BLACK);
            textView.setPadding(5, 0, 0, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tableRow.addView(textView);

            table.addView(tableRow);

            tableRow = new TableRow(this);
            tableRow.setLayoutParams((new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT)));
            tableRow.setPadding(0, 0, 0, 2);

            textView = new TextView(this);
            textView.setText("Account Balance (in Rupees.) ");
            textView.setTextColor(getResources().getColorStateList(R.color.common_google_signin_btn_text_light));
            textView.setPadding(5, 0, 0, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTypeface(Typeface.create("serif", Typeface.NORMAL));
            tableRow.addView(textView);

            textView = new TextView(this);

            // Trimming lets BigDecimal parse values padded with spaces. Text that is not numeric
            // throws NumberFormatException, which also ends in the parsing-error dialog.
            accTokens[1] = (accTokens[1] == null) ? "0" : accTokens[1].trim();
            // Groups thousands and keeps at most two decimals, dropping trailing zeros. 1234.5
            // becomes "1,234.5", and 1234567.891 becomes "1,234,567.89" under DecimalFormat's
            // default HALF_EVEN rounding.
            DecimalFormat formatter = new DecimalFormat("#,###.##");
            BigDecimal bdNumber = new BigDecimal(accTokens[1]);
            textView.setText(this.getString(R.string.Rs).concat(" ").concat(formatter.format(bdNumber)));

            // The sign is tested on the trimmed text, so any balance written with a leading minus
            // is shown in red.
            if (accTokens[1].startsWith("-")) {
                textView.setTextColor(Color.RED);
            } else {
                textView.setTextColor(Color.BLACK);
            }

            textView.setPadding(5, 0, 0, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tableRow.addView(textView);

            table.addView(tableRow);

            tableRow = new TableRow(this);
            tableRow.setLayoutParams((new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT)));
            tableRow.setPadding(0, 0, 0, 2);

            textView = new TextView(this);
            textView.setText("Date / Time ");
            textView.setTextColor(getResources().getColorStateList(R.color.common_google_signin_btn_text_light));
            textView.setPadding(5, 0, 0, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTypeface(Typeface.create("serif", Typeface.NORMAL));
            tableRow.addView(textView);

            textView = new TextView(this);
            textView.setText(accTokens[2]);
            textView.setTextColor(Color.BLACK);
            textView.setPadding(5, 0, 0, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tableRow.addView(textView);

            table.addView(tableRow);

            tableRow = new TableRow(this);
            tableRow.setLayoutParams((new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT)));
            tableRow.setPadding(0, 0, 0, 2);

            // An empty row adds vertical space at the bottom of each card.
            textView = new TextView(this);
            textView.setText("");
            textView.setPadding(5, 0, 0, 0);
            tableRow.addView(textView);

            table.addView(tableRow);

            cardView.addView(table);
            // Cards are only ever added here, so rows from an earlier call would stay in place.
            balanceTable.addView(cardView);
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, and its only button finishes the
     * activity, so every error shown this way closes the screen.
     */
    private void showErrorDialog(String message, String title) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(message).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialog errorDialog = alertBuilder.create();
        errorDialog.setTitle(title);
        errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
        errorDialog.show();
    }

    /**
     * With no network only a toast appears and no request is made, which leaves the balance table
     * empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ds_acc_balance);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.item_acc_bal));
        setSupportActionBar(toolbar);

        TextView toolTitle = (TextView) findViewById(R.id.toolbar_title);
        toolTitle.setText("Account Balance");

        Intent intent = getIntent();
        loginId = intent.getStringExtra("loginId");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        } else {
            AccBalanceTask accBalanceTask = new AccBalanceTask();
            accBalanceTask.execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen and does not navigate to a parent.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the HTTP request off the UI thread. Its onPreExecute, doInBackground and onPostExecute
     * form one request cycle, with onPostExecute reading both the returned AsyncTaskResponse and
     * the responseString field.
     */
    private class AccBalanceTask extends AsyncTask<Void, Void, AsyncTaskResponse> {
        private String responseString = null;
        /**
         * Created when the task is constructed and tied to the enclosing activity. onPreExecute
         * shows it and onPostExecute dismisses it.
         */
        private ProgressDialog progressDialog = new ProgressDialog(DSAccBalanceActivity.this);

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {

            URI uri;
            DSAccBalanceActivity.this.loginId = getIntent().getStringExtra("loginId");
            AsyncTaskResponse asyncTaskResponse = null;
            HttpClient httpclient = null;
            try {
                httpclient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost();
                asyncTaskResponse = new AsyncTaskResponse();

                String url = DSAccBalanceActivity.this.getString(R.string.PROTOCOL)
                        .concat("://")
                        .concat(DSAccBalanceActivity.this.getString(R.string.HOSTNAME))
                        .concat("/")
                        .concat(DSAccBalanceActivity.this.getString(R.string.WSNAME))
                        .concat("/rest/AcBal/getAcBal");
                uri = new URI(url);
                httpPost.setURI(uri);

                Gson objectMapper = new Gson();

                User user = new User();
                user.setCustomerNo(DSAccBalanceActivity.this.loginId);
                user.setDeviceId(DeviceInfo.getDeviceId(DSAccBalanceActivity.this));
                user.setImei(DeviceInfo.getImei(DSAccBalanceActivity.this));
                user.setSimNo(DeviceInfo.getSimNo(DSAccBalanceActivity.this));
                SharedPreferences sharedPreferences = DSAccBalanceActivity.this.getApplicationContext().getSharedPreferences(
                        DSAccBalanceActivity.this.getString(R.string.preference_file_name),
                        Context.MODE_PRIVATE);
                // The stored value goes into the request as id2 together with the device id, IMEI
                // and SIM number.
                DSAccBalanceActivity.this.storedId = sharedPreferences.getString(DSAccBalanceActivity.this.getString(R.string.id2), null);
                user.setId2(DSAccBalanceActivity.this.storedId);

                String requestJsonString = objectMapper.toJson(user);
                StringEntity entity = new StringEntity(requestJsonString);
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPost.setEntity(entity);

                HttpResponse httpResponse = httpclient.execute(httpPost);
                // The body is read before the status is checked, so a 400 reply's text is
                // available for the error dialog.
                responseString = EntityUtils.toString(httpResponse.getEntity());

                // 200 and 400 set both flags explicitly. 403 sets only the forbidden flag, and any
                // other status leaves the request marked not OK, which onPostExecute reports as a
                // web-service status error.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                } else if (httpResponse.getStatusLine().getStatusCode() == 400) {
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                } else if (httpResponse.getStatusLine().getStatusCode() == 403) {
                    asyncTaskResponse.setIsForbidden(true);
                } else {
                    asyncTaskResponse.setResponseStatusOK(false);
                }

                asyncTaskResponse.setResponseString(responseString);
                asyncTaskResponse.setError(null);
            } catch (URISyntaxException e) {
                // On any caught exception the error is recorded and the status flags keep whatever
                // values they already had. The non-null error then sends onPostExecute to the
                // status-not-ok dialog.
                asyncTaskResponse.setError(e);
            } catch (ClientProtocolException e) {
                asyncTaskResponse.setError(e);
            } catch (IOException e) {
                asyncTaskResponse.setError(e);
            } catch (ParseException e) {
                asyncTaskResponse.setError(e);
            } finally {
                // Runs on both success and failure, releasing the client's connections once the
                // response body has been consumed.
                if (httpclient != null && httpclient.getConnectionManager() != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            }

            return asyncTaskResponse;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse asyncTaskResponse) {
            // The progress dialog is dismissed first so that a result dialog or toast is not left
            // hidden behind it.
            this.progressDialog.dismiss();
            if (asyncTaskResponse.isBadRequest()) {
                DSAccBalanceActivity.this.showErrorDialog(asyncTaskResponse.getResponseString(), DSAccBalanceActivity.this.getString(R.string.BAD_REQUEST));
            } else if (asyncTaskResponse.isForbidden()) {
                // A new LoginActivity instance is created directly so that its inner LoginTask can
                // run; the balance request is not repeated here.
                LoginActivity loginActivity = new LoginActivity();
                loginActivity.new LoginTask().execute();
            } else {
                if (asyncTaskResponse.getError() == null && asyncTaskResponse.isResponseStatusOK()) {
                    try {
                        Gson objectMapper = new Gson();
                        // The body is expected to be a JSON string literal; Gson strips the quotes
                        // and decodes escapes, and a body that is not a JSON string throws into
                        // the catch below.
                        DSAccBalanceActivity.responseData = objectMapper.fromJson(responseString, String.class);
                        // A body of JSON null decodes to null and is treated like an empty result,
                        // so "No Data Found" is shown instead of cards.
                        DSAccBalanceActivity.responseData = (DSAccBalanceActivity.responseData == null) ? "" : DSAccBalanceActivity.responseData.trim();
                        if (DSAccBalanceActivity.responseData.equals("")) {
                            Toast.makeText(getApplicationContext(), "No Data Found", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        populateTable();
                    } catch (Exception e) {
                        this.progressDialog.dismiss();
                        DSAccBalanceActivity.this.showErrorDialog(DSAccBalanceActivity.this.getString(R.string.PARSING_ERROR), "Error");
                    }
                } else {
                    DSAccBalanceActivity.this.showErrorDialog(DSAccBalanceActivity.this.getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
                }
            }
        }

        /**
         * Runs on the UI thread before doInBackground. The non-cancelable dialog blocks
         * interaction until onPostExecute dismisses it.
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
