/*
 * Collects a stock value and a sale value for each of four products. The save is refused while any
 * of the eight fields is blank. A valid save builds a StockHistory holding one entry per product,
 * dated today. If the network is available, UpdateStockTask posts that history with the user's
 * device identity to rest/Stock/updateStock. The task's status handling picks a bad-request alert,
 * a re-login task, a success alert or a generic error.
 */
package com.quateto.salesapp;

import com.google.gson.Gson;

import android.app.ProgressDialog;
import android.content.Context;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.StockHistory;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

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

/**
 * Today's stock and sale of the four products, sent to the server as one stock history.
 */
public class StockActivity extends AppCompatActivity {

    /**
     * Read from the intent once. It becomes the user's customerNo in the request.
     */
    private String loginId;
    /**
     * Both arrays are indexed by product, so the same index in each refers to one product.
     * todaysStock relies on this pairing.
     */
    private EditText[] stockFields, saleFields;
    /**
     * Replaced on each valid save click. It is read by the background step of the task started
     * right after.
     */
    private StockHistory stockHistory;

    /**
     * Not cancelable, and its only button calls finish(), so every alert shown here closes the
     * screen.
     */
    private void showAlert(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false)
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
        setContentView(R.layout.activity_stock);

        Toolbar toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar(toolbar);
        TextView title = findViewById(R.id.toolbar_title);
        title.setText("Stock Update");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // null if the starting intent has no "loginId" extra.
        loginId = getIntent().getStringExtra("loginId");

        // In the order ms, hsd, power, turbo.
        stockFields = new EditText[]{findViewById(R.id.etMsStock), findViewById(R.id.etHsdStock),
                findViewById(R.id.etPowerStock), findViewById(R.id.etTurboStock)};
        // Must follow the same product order as stockFields, so that index i pairs a product's
        // stock with its sale.
        saleFields = new EditText[]{findViewById(R.id.etMsSale), findViewById(R.id.etHsdSale),
                findViewById(R.id.etPowerSale), findViewById(R.id.etTurboSale)};

        Button saveButton = findViewById(R.id.saveBtn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loop does not stop at the first blank. For example, if MS stock and turbo
                // sale are both empty, both fields get an error marker, isValid becomes false and
                // nothing is sent.
                boolean isValid = true;
                for (int i = 0; i < stockFields.length; i++) {
                    // Trimming makes a field holding only spaces count as blank. Only emptiness is
                    // tested; the trimmed text is what gets sent.
                    if (stockFields[i].getText().toString().trim().equals("")) {
                        stockFields[i].setError(getString(R.string.INVALID_USER_INPUT));
                        isValid = false;
                    }
                    if (saleFields[i].getText().toString().trim().equals("")) {
                        saleFields[i].setError(getString(R.string.INVALID_USER_INPUT));
                        isValid = false;
                    }
                }
                if (isValid) {
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        // Indexes 0 to 3 fill the ms, hsd, power and turbo histories in that
                        // order.
                        stockHistory = new StockHistory();
                        stockHistory.setMsStockHistory(todaysStock(0));
                        stockHistory.setHsdStockHistory(todaysStock(1));
                        stockHistory.setPowerStockHistory(todaysStock(2));
                        stockHistory.setTurboStockHistory(todaysStock(3));
                        // The task reads the stockHistory assigned just above.
                        new UpdateStockTask().execute();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * One Stock for today (yyyyMMdd, as the stock history is read) from the product's two fields.
     */
    private List<StockHistory.Stock> todaysStock(int product) {
        // The date comes from the device clock in the default time zone. The format is a
        // four-digit year, two-digit month and two-digit day with no separators.
        StockHistory.Stock stock = new StockHistory.Stock();
        stock.setStockDate(new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()));
        stock.setStock(stockFields[product].getText().toString().trim());
        stock.setSale(saleFields[product].getText().toString().trim());
        // A single-element list, because each product's history setter takes a list.
        List<StockHistory.Stock> stocks = new ArrayList<>();
        stocks.add(stock);
        return stocks;
    }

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
     * A single-use task. It shares the progress dialog and response body between its UI-thread
     * steps and its background step.
     */
    private class UpdateStockTask extends AsyncTask<Void, Void, AsyncTaskResponse> {

        private ProgressDialog progressDialog = new ProgressDialog(StockActivity.this);
        private String responseBody = null;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            progressDialog.setCancelable(false);
            // The dialog cannot be cancelled by back or outside touch until onPostExecute
            // dismisses it.
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... arg0) {
            HttpClient httpclient = null;
            AsyncTaskResponse asyncTaskResponse = null;
            try {
                httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost();
                asyncTaskResponse = new AsyncTaskResponse();
                String uri = getString(R.string.PROTOCOL).concat("://")
                        .concat(getString(R.string.HOSTNAME)).concat("/")
                        .concat(getString(R.string.WSNAME))
                        .concat("/rest/Stock/updateStock");
                httppost.setURI(new URI(uri));

                Gson mapper = new Gson();
                User user = new User();
                user.setCustomerNo(loginId);
                user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                user.setImei(DeviceInfo.getImei(getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
                SharedPreferences pref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                // id2 is read from private preferences. It is null if it was never saved.
                user.setId2(pref.getString(getString(R.string.id2), null));

                // Insertion order is kept, so the JSON has "user" first and "stockHistory" second.
                LinkedHashMap<String, Object> jsonData = new LinkedHashMap<>();
                jsonData.put("user", user);
                jsonData.put("stockHistory", stockHistory);

                StringEntity stringEntity = new StringEntity(mapper.toJson(jsonData));
                stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httppost.setEntity(stringEntity);

                HttpResponse httpResponse = httpclient.execute(httppost);
                // The body is read before the status is examined, so it is kept for the 400 alert
                // and the success alert alike.
                responseBody = EntityUtils.toString(httpResponse.getEntity());
                // 200 means OK and 400 means bad request. 403 only marks the response forbidden.
                // Other codes leave it not OK.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                } else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                } else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
                    asyncTaskResponse.setIsForbidden(true);
                } else {
                    asyncTaskResponse.setResponseStatusOK(false);
                }
                asyncTaskResponse.setResponseString(responseBody);
                asyncTaskResponse.setError(null);
            } catch (URISyntaxException e) {
                asyncTaskResponse.setError(e);
            } catch (ClientProtocolException e) {
                asyncTaskResponse.setError(e);
            } catch (IOException e) {
                asyncTaskResponse.setError(e);
            } finally {
                // In finally, so the connection manager is shut down whether the post succeeded or
                // threw.
                if (httpclient != null && httpclient.getConnectionManager() != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            }
            return asyncTaskResponse;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse asyncTaskResponse) {
            progressDialog.dismiss();
            // Bad request is checked before forbidden. The server's text then becomes the alert
            // message.
            if (asyncTaskResponse.isBadRequest()) {
                showAlert(asyncTaskResponse.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if (asyncTaskResponse.isForbidden()) {
                // No alert is shown here, so the screen stays open while LoginTask runs.
                LoginActivity loginActivity = new LoginActivity();
                loginActivity.new LoginTask().execute();
            } else if (asyncTaskResponse.getError() == null && asyncTaskResponse.isResponseStatusOK()) {
                // The server's own response text is the message.
                showAlert(responseBody, "Success");
            } else {
                // The same text is shown for unlisted status codes and for URI, protocol and I/O
                // failures.
                showAlert(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
            }
        }
    }
}
