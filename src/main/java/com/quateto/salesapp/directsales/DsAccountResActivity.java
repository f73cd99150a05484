/*
 * Shows a date-ranged list of direct-sales account details and can export it as a PDF. onCreate
 * reads the login id and the date range from the launching intent and starts DsAccountDetailsTask,
 * which posts them with the device identifiers to the DSAccDetails web service off the UI thread.
 * onPostExecute parses the reply into AccountDetails rows for the RecyclerView, or shows an error
 * dialog. Once rows are shown, the download button renders each row to a bitmap, writes the
 * bitmaps into a PDF in the public Downloads folder and offers to open it through a FileProvider
 * URI. The fields are shared state between these stages: the dates feed the request,
 * accountDetails feeds the adapter, and pdfFile links PDF writing to opening.
 */
package com.quateto.salesapp.directsales;

import com.google.gson.Gson;
import com.itextpdf.text.PageSize;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.LruCache;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quateto.salesapp.LoginActivity;
import com.quateto.salesapp.R;
import com.quateto.salesapp.adapter.AccountDetailsAdapter;
import com.quateto.salesapp.entity.AccountDetails;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Random;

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

public class DsAccountResActivity extends AppCompatActivity {

    RecyclerView recyclerView;

    /**
     * Parsed server rows; set in onPostExecute and handed to the adapter, so the PDF export
     * renders exactly these rows.
     */
    private AccountDetails[] accountDetails;
    /**
     * Sent as the customer number in the request; taken from the "loginId" intent extra and null
     * if the extra is missing.
     */
    private String loginId = null;
    /**
     * Filled from shared preferences during the background request, not from the intent.
     */
    private String userId2 = null;
    /**
     * Overwritten in onCreate by the "fromDate" and "toDate" intent extras, so they can become
     * null if the launcher omits them; Gson then leaves the null key out of the JSON body.
     */
    private String fromDate = "";
    private String toDate = "";

    /**
     * Hidden when the server returns no rows and shown with a click handler once rows exist.
     */
    private Button downloadButton;
    /**
     * Random suffix of the PDF name, 1 to 1000 inclusive.
     */
    private int fileNumber;

    /**
     * Written by generatePdf and read by openPdf, so opening only works after a PDF has been
     * generated in this activity.
     */
    private File pdfFile;


    private static Toolbar toolbar;


    /**
     * The dialog cannot be cancelled, and its only button finishes the activity, so every error,
     * and also an empty result, closes this screen once acknowledged.
     */
    private void showErrorDialog(String message, String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_ds_datepick_res);
        recyclerView = findViewById(R.id.rvDatePickList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        downloadButton = findViewById(R.id.downloadBtn);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.item_trans));
        setSupportActionBar(toolbar);

        TextView textView = findViewById(R.id.toolbar_title);
        textView.setText("Account Details");
        // getSupportActionBar is only non-null because setSupportActionBar ran first; the Up arrow
        // it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        Intent i = getIntent();
        loginId = i.getStringExtra("loginId");
        fromDate = i.getStringExtra("fromDate");
        toDate = i.getStringExtra("toDate");

        // Starts the request as soon as the screen is created, using the intent values read just
        // above.
        DsAccountDetailsTask dsAccountDetailsTask = new DsAccountDetailsTask();
        dsAccountDetailsTask.execute();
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
     * The request runs in doInBackground and the result is handled on the UI thread in
     * onPostExecute; the inner class reaches the activity's fields and methods directly.
     */
    public class DsAccountDetailsTask extends AsyncTask<Void, Void, AsyncTaskResponse> {

        // The response string received.
        // This may also be an error body sent by the server with a non-OK status code.
        private String responseBody = null;
        /**
         * Created with the activity as context, so the task must be built while the activity is
         * alive.
         */
        private ProgressDialog progressDialog = new ProgressDialog(DsAccountResActivity.this);

        @Override
        protected AsyncTaskResponse doInBackground(Void... arg0) {
            // Create new HTTP Client,
            HttpClient httpClient = null;
            AsyncTaskResponse asyncTaskResponse = null;
            try {

                httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost();
                asyncTaskResponse = new AsyncTaskResponse();

                String url = getString(R.string.PROTOCOL)
                        .concat("://").concat(getString(R.string.HOSTNAME))
                        .concat("/")
                        .concat(getString(R.string.WSNAME))
                        .concat("/rest/DSAcc/DSAccDetails");

                post.setURI(new URI(url));
                Gson jsonMapper = new Gson();
                User userObj = new User();

                userObj.setCustomerNo(loginId);
                userObj.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                userObj.setImei(DeviceInfo.getImei(getApplicationContext()));
                userObj.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));

                SharedPreferences pref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);

                // Reads the stored id2 under the resource key; null if it was never saved, and
                // Gson then omits it from the JSON body.
                userId2 = pref.getString(getString(R.string.id2), null);
                userObj.setId2(userId2);

                // Request parameters.
                LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();
                // LinkedHashMap keeps insertion order, so the JSON body lists user, fromDate and
                // toDate in that order.
                linkedHashMap.put("user", userObj);
                linkedHashMap.put("fromDate", fromDate);
                linkedHashMap.put("toDate", toDate);

                String postBody = jsonMapper.toJson(linkedHashMap);
                StringEntity se = new StringEntity(postBody);
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

                post.setEntity(se);
                HttpResponse response = httpClient.execute(post);

                // The body is read before checking the status, so error text from the server is
                // kept too and can be shown in the bad-request dialog.
                responseBody = EntityUtils.toString(response.getEntity());

                // Status decides the outcome flags: 200 marks OK, 400 marks bad request, 403 marks
                // only forbidden, and any other code leaves the reply not OK.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    // Response received from the server.
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);

                } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {

                    // We sent a bad request to the server.
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);

                } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {

                    // The client is not authorised to be making this request.
                    asyncTaskResponse.setIsForbidden(true);

                } else {

                    // Any other status code.
                    asyncTaskResponse.setResponseStatusOK(false);

                }

                // Reached for every status, so the body is stored and the error cleared even when
                // the status was not 200.
                asyncTaskResponse.setResponseString(responseBody);
                asyncTaskResponse.setError(null);

                return asyncTaskResponse;

            } catch (URISyntaxException e) {

                // There was a problem parsing the request URI.
                asyncTaskResponse.setError(e);
                return asyncTaskResponse;

            } catch (ClientProtocolException e) {

                // HTTP protocol error.
                asyncTaskResponse.setError(e);
                return asyncTaskResponse;

            } catch (IOException e) {

                // That there has been an issue with I/O.
                asyncTaskResponse.setError(e);
                return asyncTaskResponse;

            } catch (ParseException e) {
                // The response could not be parsed.
                asyncTaskResponse.setError(e);
                return asyncTaskResponse;

            } finally {
                // Shutting down the connection manager in finally releases the connection whether
                // the request returned or threw.
                if (httpClient != null) {
                    if (httpClient.getConnectionManager() != null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Shown before the background work starts and not cancellable, so the user cannot
            // interact until onPostExecute dismisses it.
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse asyncTaskResponse) {
            progressDialog.dismiss();

            // The checks run in priority order: a bad request shows the server text, forbidden
            // triggers a new login, and only an error-free OK reply is parsed; anything else falls
            // to the generic error dialog.
            if (asyncTaskResponse.isBadRequest()) {

                showErrorDialog(asyncTaskResponse.getResponseString(), getString(R.string.BAD_REQUEST));

            } else if (asyncTaskResponse.isForbidden()) {

                // Access forbidden: run the login task again.

                LoginActivity.LoginTask loginTask = new LoginActivity().new LoginTask();
                loginTask.execute();

            } else if ((asyncTaskResponse.getError() == null) && asyncTaskResponse.isResponseStatusOK()) {
                // Success in getting response from the server.

                try {

                    Gson jsonMapper = new Gson();
                    // Parses the responseBody field rather than the response object, which holds
                    // the same string set in doInBackground.
                    accountDetails = jsonMapper.fromJson(responseBody, AccountDetails[].class);
                    // An empty JSON array counts as "no data": the dialog closes the screen on OK
                    // and the download button stays hidden.
                    if (accountDetails.length == 0) {
                        showErrorDialog("", getString(R.string.NO_DATA));
                        downloadButton.setVisibility(View.GONE);
                    } else {

                        AccountDetailsAdapter accountDetailsAdapter = new AccountDetailsAdapter(DsAccountResActivity.this, accountDetails);
                        recyclerView.setAdapter(accountDetailsAdapter);
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The export needs a network connection before it starts, even
                                // though the rendering and writing below are local.
                                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                    generatePdf(getOuterActivity().recyclerView);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                    progressDialog.dismiss();
                } catch (Exception e) {
                    // Issue with parsing the response string.

                    progressDialog.dismiss();
                    // Any exception while parsing or building the list, such as malformed JSON,
                    // ends here and closes the screen after the dialog.
                    showErrorDialog(getString(R.string.PARSING_ERROR), "Error");
                }

            } else {
                // Webservice status not OK.

                Log.d("delivery_error", "delivery_response" + asyncTaskResponse.isResponseStatusOK());
                Log.d("delivery_error", "delivery_error" + asyncTaskResponse.getError());
                showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
            }
        }

        /**
         * Renders every adapter item off-screen rather than capturing only the visible rows, so
         * the PDF holds all rows even when the list scrolls.
         */
        public void generatePdf(RecyclerView recyclerView) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                int itemCount = adapter.getItemCount();
                Bitmap bitmap;

                Paint paint = new Paint();
                // Heap limit in kilobytes; one eighth becomes the cache limit, for example a 256
                // MB heap gives 262144 KB and a limit of 32768.
                int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

                final int cacheSize = maxMemory / 8;
                // LruCache counts each entry as 1 unless sizeOf is overridden, so this limit is a
                // number of bitmaps keyed by item position.
                LruCache<String, Bitmap> bitmapLruCache = new LruCache<>(cacheSize);

                int totlHeight = 0;
                for (int i = 0; i < itemCount; i++) {
                    // Each item gets a fresh holder, so no row is reused from the on-screen list.
                    RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
                    adapter.onBindViewHolder(holder, i);

                    // Width is fixed to the list width and height left unspecified, so each row
                    // takes its natural height for its content.
                    holder.itemView.measure(View.MeasureSpec.makeMeasureSpec
                            (recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    // Layout must follow measure before the view can draw into its cache.
                    holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());

                    holder.itemView.setDrawingCacheEnabled(true);
                    holder.itemView.buildDrawingCache();

                    bitmap = holder.itemView.getDrawingCache();

                    if (bitmap != null) {
                        bitmapLruCache.put(String.valueOf(i), bitmap);
                    }
                    // Adds every row height, including rows whose bitmap was null.
                    totlHeight += holder.itemView.getMeasuredHeight();
                }

                bitmap = Bitmap.createBitmap(recyclerView.getMeasuredWidth(), totlHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);

                com.itextpdf.text.Document document = new com.itextpdf.text.Document(PageSize.A4);
                FileOutputStream fileOutputStream;
                try {
                    Random random = new Random();
                    // nextInt(1000) gives 0 to 999, so the suffix is 1 to 1000, for example
                    // DSAccountDetails42.pdf; an existing file with the same name is overwritten.
                    fileNumber = random.nextInt(1000) + 1;
                    File fileDownloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    pdfFile = new File(fileDownloadsPath, "DSAccountDetails" + fileNumber + ".pdf");

                    fileOutputStream = new FileOutputStream(pdfFile);
                    // Binds the document to the output stream; if the file cannot be created, the
                    // toast is shown and nothing is written.
                    com.itextpdf.text.pdf.PdfWriter.getInstance(document, fileOutputStream);
                } catch (com.itextpdf.text.DocumentException | FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(DsAccountResActivity.this, "PDF File could not be Generated.", Toast.LENGTH_LONG).show();
                    return;
                }

                for (int i = 0; i < itemCount; i++) {
                    try {
                        // Bitmaps are read back by position in list order, so rows appear in the
                        // PDF in the same order as on screen.
                        bitmap = bitmapLruCache.get(String.valueOf(i));
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        com.itextpdf.text.Image image = com.itextpdf.text.Image
                            .getInstance(byteArray);
                        // Scale the image to the page width between the margins.
                        float scaler = ((document.getPageSize().getWidth() - document
                            .leftMargin()
                            - document.rightMargin() - 0) / image.getWidth()) * 100;
                        // Scales by the page width minus both margins; an A4 page is 595 points
                        // wide with 36-point default margins, so a 1046-pixel row scales to 523 /
                        // 1046 × 100 = 50 percent.
                        image.scalePercent(scaler);

                        image.setAlignment(com.itextpdf.text.Image.ALIGN_CENTER
                            | com.itextpdf.text.Image.ALIGN_TOP);

                        // The document is opened on the first successful image, so it is only
                        // opened when at least one image is about to be added.
                        if (!document.isOpen())
                            document.open();
                        document.add(image);
                    } catch (Exception e) {
                        // A failure on one row is logged and the loop continues, so one bad row
                        // does not stop the rest.
                        Log.e("TAG-ORDER PRINT ERROR", e.getMessage());
                    }
                }
                // Closing flushes the PDF to the file; it is skipped when no image was ever added,
                // because the document was never opened.
                if (document.isOpen()) {
                    document.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // success dialog
                        new AlertDialog.Builder(DsAccountResActivity.this)
                            .setTitle("Success")
                            .setMessage("PDF File Generated Successfully.")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opening is tied to the OK button, so the viewer appears
                                        // only after the user acknowledges the dialog.
                                        openPdf();
                                    }
                                })
                            .show();
                    }
                });
            }
        }

        private void openPdf() {
            // Rebuilds a File from the path of pdfFile, so it checks the file most recently
            // written by generatePdf.
            File file = new File(String.valueOf(pdfFile));
            Log.d("filePathInfo ", "pdfUrlInfo: " + file.toString());

            if (file.exists()) {
                // The URI authority comes from a resource and must match the FileProvider declared
                // for the app, or getUriForFile throws.
                Uri pdfUri = FileProvider.getUriForFile(DsAccountResActivity.this, getString(R.string.file_provider_authority), file);
                Log.d("filePathInfo ", "pdfUriInfo: " + pdfUri.toString());

                // Grants read and write access to the URI; the view intent also carries its own
                // read grant for the app that opens it.
                grantUriPermission("com.quateto.salesapp", pdfUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.setDataAndType(pdfUri, "application/pdf");
                pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // A chooser lets the user pick a PDF viewer; if no activity can handle the intent,
                // the exception is caught and only its trace is printed.
                Intent shareIntent = Intent.createChooser(pdfIntent, "Open File");

                try {
                    startActivity(shareIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            } else {
                Toast.makeText(DsAccountResActivity.this, "File not Found", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Lets the anonymous click listener reach the activity's recyclerView field through the
         * outer instance.
         */
        final DsAccountResActivity getOuterActivity() {
            return DsAccountResActivity.this;
        }
    }
}
