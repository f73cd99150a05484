/*
 * Fetches a filtered list of direct-sales invoices from a web service, shows them in a list, and
 * can export that list as a PDF. onCreate reads the filter values from the launching intent into
 * fields, then starts InvoiceFetchTask. The task's background step posts those values as JSON, and
 * its UI step parses the reply into the shared invoices array and hands it to the adapter. A
 * non-empty result reveals the PDF button, whose click runs generatePdf to draw every adapter row
 * to a bitmap and write the rows into a file in Downloads. The success dialog from that export
 * then calls openPdf to hand the saved file to a viewer app.
 */
package com.quateto.salesapp.directsales;

import com.itextpdf.text.PageSize;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.Image;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import com.quateto.salesapp.adapter.DirInvoiceAdapter;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.DirInvoice;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class DsInvoiceResActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Static, so the last parsed result is shared by every instance of this screen; it is replaced
     * on each successful parse in onPostExecute.
     */
    private static DirInvoice[] invoices;
    private DirInvoiceAdapter invoiceAdapter;
    private String userId2=null;
    private static Toolbar toolbar;
    private Button pdfButton;
    /**
     * Set by generatePdf before any row is written and read later by openPdf, so openPdf relies on
     * an export having run first.
     */
    private File pdfFile;
    private int fileSuffix;
    /**
     * These filter fields start empty, but onCreate overwrites them with intent extras, which are
     * null when the launcher omitted a key. They must be set before the fetch task runs, because
     * its background step reads them.
     */
    private String productCategory="",product="";
    private String branch="";
    private String shipTo="";
    private String custType="";
    private String curType="";
    /**
     * Static like invoices, so the date range is shared across instances and rewritten by every
     * onCreate.
     */
    private static String fromDate,toDate;
    /**
     * Used for every failure path. The dialog cannot be cancelled and its only button finishes the
     * activity, so any error shown here also closes the screen.
     */
    private void showErrorDialog(String msg, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DsInvoiceResActivity.this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }
    /**
     * Runs the invoice request off the UI thread and delivers the result to onPostExecute.
     * responseBody is kept as a field because the parse in onPostExecute reads it rather than the
     * response object.
     */
    public class InvoiceFetchTask extends AsyncTask<Void, Void, AsyncTaskResponse> {
        private String responseBody = null;
        /**
         * Created with the activity as its context when the task object is built, so the task has
         * to be constructed from a live activity.
         */
        private ProgressDialog progressDialog = new ProgressDialog(DsInvoiceResActivity.this);
        private String loginId=null;


        @Override
        protected AsyncTaskResponse doInBackground(Void... args){
            // httpClient starts as null so the finally block can tell whether a client was created
            // before shutting down its connection manager, which releases the connection whether
            // the call succeeded or threw.
            DefaultHttpClient httpClient=null;
            HttpPost httpPost;
            AsyncTaskResponse asyncTaskResponse=null;
            try{
                // Only this extra identifies the customer in the request; the other filter values
                // come from fields filled in onCreate.
                loginId=getIntent().getStringExtra("loginId");

                httpClient = new DefaultHttpClient();
                httpPost = new HttpPost();
                asyncTaskResponse = new AsyncTaskResponse();
                StringBuilder strB = new StringBuilder();
                strB.append(getString(R.string.PROTOCOL));
                strB.append("://");
                strB.append(getString(R.string.HOSTNAME));
                strB.append("/");
                strB.append(getString(R.string.WSNAME));
                strB.append("/rest/DS/DSGetInvoiceDetNew");
                String responseUrl = strB.toString();
                Log.d("responseInfoo","responseUrl "+responseUrl);
                httpPost.setURI(new URI(responseUrl));


                //Make RequestMapping as JSON object
                com.google.gson.Gson jsonMapperIns=new com.google.gson.Gson();
                User user = new User();
                user.setCustomerNo(loginId);
                // The device fields travel with the customer number and the id2 preference inside
                // a single user object.
                user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                user.setImei(DeviceInfo.getImei(getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
                SharedPreferences preferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), MODE_PRIVATE);
                userId2 = preferences.getString(getString(R.string.id2), null);
                user.setId2(userId2);
                // A LinkedHashMap keeps insertion order, so the JSON keys come out in this order.
                // Gson skips null values by default, so a filter extra missing from the intent
                // drops its key rather than sending null.
                LinkedHashMap<String, Object> request = new LinkedHashMap<>();
                request.put("user",user);
                request.put("pdtCat",productCategory);
                request.put("pdt",product);
                request.put("branch",branch);
                request.put("shipTo",shipTo);
                request.put("custtype",custType);
                request.put("curtype",curType);
                request.put("fromDate",fromDate);
                request.put("toDate",toDate);
                String requestJson = jsonMapperIns.toJson(request);
                Log.d("responseInfoo","responseJsonInput "+requestJson);

                //Setting Json message as httpPost Entity
                StringEntity input = new StringEntity(requestJson);
                input.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPost.setEntity(input);


                //Execute service; then fetch response
                HttpResponse response = httpClient.execute(httpPost);
                // The body is read before the status is checked, so an error reply's text is still
                // available; this text is what the bad-request dialog shows.
                responseBody =  EntityUtils.toString(response.getEntity());
                Log.d("responseInfoo","responseInfooProd "+responseBody);
                // Status mapping: 200 marks success, 400 marks a bad request, 403 only sets the
                // forbidden flag, and any other code marks the call as not OK. onPostExecute
                // checks bad request first, then forbidden, then success.
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                } else if(response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                } else if(response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN){
                    asyncTaskResponse.setIsForbidden(true);
                }else{
                    asyncTaskResponse.setResponseStatusOK(false);
                }

                asyncTaskResponse.setResponseString(responseBody);
                asyncTaskResponse.setError(null);
            } catch(URISyntaxException | ClientProtocolException error){
                // Each failure is stored on the response instead of thrown, and onPostExecute
                // treats any non-null error as an unsuccessful call.
                asyncTaskResponse.setError(error);
            } catch(IOException error){
                //Networking issue;
                asyncTaskResponse.setError(error);
            } catch(ParseException error){
                asyncTaskResponse.setError(error);
            } finally{if(httpClient != null && httpClient.getConnectionManager() != null)
                httpClient.getConnectionManager().shutdown();
            }
            return asyncTaskResponse;
        }

        @Override
        protected void onPreExecute(){
            //Before service request sent to server
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            // Made non-cancelable so the user cannot dismiss the loading dialog and use the screen
            // while the request is still running.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse asyncTaskResponse){
            progressDialog.dismiss();
            if(asyncTaskResponse.isBadRequest()){
                showErrorDialog(asyncTaskResponse.getResponseString(),getString(R.string.BAD_REQUEST));
            }else if(asyncTaskResponse.isForbidden()) {
                // On a 403 no dialog is shown; instead a LoginTask is started on a newly
                // constructed LoginActivity object.
                LoginActivity loginActivity=new LoginActivity();
                loginActivity.new LoginTask().execute();
            }else {
                if (asyncTaskResponse.getError() == null && asyncTaskResponse.isResponseStatusOK()) {
                    //WebService executed fine


                    try {
                         com.google.gson.Gson jsonMapperIns = new com.google.gson.Gson();
                        // A JSON array maps straight onto DirInvoice[]. A body that cannot be
                        // parsed, or one that yields null so that reading length throws, lands in
                        // the catch below and shows the parsing error.
                        invoices= jsonMapperIns.fromJson(responseBody, DirInvoice[].class);
                        if(invoices.length==0){
                            // The no-data dialog finishes the activity when dismissed, and the PDF
                            // button is hidden because there is nothing to export.
                            showErrorDialog("No Data could be Found", getString(R.string.NO_DATA));
                            pdfButton.setVisibility(View.GONE);
                        }else{
                            invoiceAdapter = new DirInvoiceAdapter(DsInvoiceResActivity.this,invoices);
                            recyclerView.setAdapter(invoiceAdapter);
                            pdfButton.setVisibility(View.VISIBLE);
                            pdfButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The export only starts when NetworkUtils reports a
                                    // connection; otherwise a short toast asks the user to check
                                    // it.
                                    if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
                                        generatePdf(recyclerView);
                                    }else{
                                        Toast.makeText(getApplicationContext(),"Please check your Internet Connection",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                        progressDialog.dismiss();
                    }catch(Exception e){
                        //Exception thrown during JSON deserialization
                        progressDialog.dismiss();
                        showErrorDialog(getString(R.string.PARSING_ERROR),"Error");
                    }
                }else{
                    //WebService was unsuccessful; display error message to User
                    showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK),"Error");
                } //end of if(asyncTaskResponse.getError()==null ...) ELSE BLOCK
            }
        }
    }
    private void openPdf() {
        // pdfFile is turned back into a File through its path string, so this reads whatever path
        // the most recent generatePdf call chose.
        File file = new File(String.valueOf(pdfFile));
        Log.d("filePathInfo ","pdfUrlInfo: "+file.toString());
        if (file.exists()) {
            // FileProvider turns the file into a content URI under the authority from resources,
            // so the viewer app gets access through that URI rather than a raw file path.
            Uri pdfUri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), file);
            Log.d("filePathInfo ","pdfUriInfo: "+pdfUri.toString());
            grantUriPermission("com.quateto.salesapp",pdfUri,Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setDataAndType(pdfUri,"application/pdf");
            // FLAG_GRANT_READ_URI_PERMISSION on the view intent passes read access for the URI to
            // whichever app the user picks from the chooser.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent intentChooser = Intent.createChooser(intent, "Open File");

            // If no installed app can show PDFs, the chooser launch throws
            // ActivityNotFoundException, which is only logged here.
            try {
                startActivity(intentChooser);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        else {
            Toast.makeText(this, "File not Found", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ds_invoice_res);
        toolbar = (Toolbar)findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.item_trans));
        setSupportActionBar(toolbar);
        ((TextView)findViewById(R.id.toolbar_title)).setText("Invoice");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        recyclerView=findViewById(R.id.rvInvoiceList);
        pdfButton=findViewById(R.id.btnPdf);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        Intent retrieveIntent = getIntent();
        // Extras are read before the task is executed because doInBackground reads these fields.
        // The intent key is "shipto", while the request key is "shipTo".
        productCategory = retrieveIntent.getStringExtra("pdtCat");
        product = retrieveIntent.getStringExtra("pdt");
        branch = retrieveIntent.getStringExtra("branch");
        shipTo = retrieveIntent.getStringExtra("shipto");
        custType = retrieveIntent.getStringExtra("custtype");
        curType = retrieveIntent.getStringExtra("curtype");
        fromDate = retrieveIntent.getStringExtra("fromDate");
        toDate = retrieveIntent.getStringExtra("toDate");
        // Starting the fetch here means every creation of the activity, including a recreation
        // after a configuration change, sends a new request.
        InvoiceFetchTask  invoiceFetchTask=new InvoiceFetchTask();
        invoiceFetchTask.execute();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {

            // The toolbar's up arrow, enabled in onCreate, arrives as android.R.id.home and closes
            // this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Renders every list row to a bitmap and writes the rows as images into a PDF in Downloads.
    public void generatePdf(RecyclerView recyclerView)
    {
        int height = 0;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            // Works from the adapter rather than the visible views, so rows scrolled off screen
            // are exported too; with no adapter the method does nothing.
            int size = adapter.getItemCount();
            Paint paint = new Paint();
            // maxMemory is in bytes, so dividing by 1024 gives kilobytes, and cacheSize is an
            // eighth of that; a 256 MB heap gives 262144 / 8 = 32768. Without an overridden
            // sizeOf, LruCache counts each entry as one, so this number caps how many row bitmaps
            // are held, keyed by row index.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8;
            final LruCache<String, Bitmap> bitmapCache = new LruCache<>(cacheSize);

            for (int i = 0; i < size; i++) {
                // Each row gets a fresh holder bound to position i. It is then measured at exactly
                // the list width with an unspecified height, so it takes its natural height, and
                // laid out at that size so it can be drawn.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();
                Bitmap drawingCache = holder.itemView.getDrawingCache();
                // getDrawingCache may return null, and only non-null bitmaps are stored, so such a
                // row has no entry in the cache.
                if (drawingCache != null) {
                    bitmapCache.put(String.valueOf(i), drawingCache);
                }
                height += holder.itemView.getMeasuredHeight();
            }

            Bitmap bigBitmap = Bitmap.createBitmap(recyclerView.getMeasuredWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas bigCanvas = new Canvas(bigBitmap);
            bigCanvas.drawColor(Color.WHITE);

            Document pdfDocument = new Document(PageSize.A4);
            try
            {

                // nextInt(1000) yields 0 to 999, so the suffix runs from 1 to 1000; with 42 the
                // file is DsInvoiceDetails42.pdf in Downloads. The path is kept in pdfFile for
                // openPdf.
                fileSuffix = new Random().nextInt(1000) + 1;
                File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                pdfFile = new File(root, "DsInvoiceDetails" + fileSuffix + ".pdf");
                // Binding the writer opens the output stream at once, so the file is created here
                // even though the document itself is not yet opened.
                PdfWriter.getInstance(pdfDocument, new FileOutputStream(pdfFile));


            }
            catch (DocumentException | FileNotFoundException fex)
            {
                // No file to write into, so no rows are drawn and no success is shown.
                fex.printStackTrace();
                Toast.makeText(this, "PDF File could not be Generated.", Toast.LENGTH_LONG).show();
                return;
            }

            for (int i = 0; i < size; i++) {
                try {
                    // Rows are read back by the same string index used when storing them. An index
                    // with no stored bitmap returns null, and the compress call then throws into
                    // the catch below, which logs the error and moves on to the next row.
                    Bitmap bmp = bitmapCache.get(String.valueOf(i));
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.PNG, 100 , stream);
                    // The bitmap goes through PNG at full quality so iText can build an Image from
                    // encoded bytes. The scale that follows fits the image to the text width: an
                    // A4 page is 595 points wide and Document's default margins are 36 each,
                    // leaving 523. A 1080-pixel row therefore gets 523 / 1080 * 100, about 48.4
                    // percent.
                    Image instance = Image.getInstance(stream.toByteArray());
                    // instance.getWidth() is the width this row's image divisor uses; a zero from it
                    // would make the scale undefined, and any exception here only drops this row.
                    instance.scalePercent((pdfDocument.getPageSize().getWidth() - pdfDocument.leftMargin() - pdfDocument.rightMargin() - 0) / instance.getWidth() * 100); // 0 means you have no indentation. If you have any, change it.
                    instance.setAlignment(Image.ALIGN_CENTER | Image.ALIGN_TOP);
                    // The document is opened lazily on the first row that gets this far, so a run
                    // where every row fails never opens it, and the close below is then skipped.
                    if(!pdfDocument.isOpen())pdfDocument.open();
                    pdfDocument.add(instance);
                }

                catch (Exception e) {
                    Log.e("TAG-ORDER PRINT ERROR", e.getMessage());
                }
            }

            if(pdfDocument.isOpen())pdfDocument.close();
            // generatePdf runs from a button click on the UI thread, so this Runnable runs right
            // away, after the document is closed. The dialog's OK button then hands the file to
            // openPdf.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    new AlertDialog.Builder(DsInvoiceResActivity.this)
                            .setTitle("Success")
                            .setMessage("PDF File Generated Successfully.")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    openPdf();

                                }})
                            .show();
                }

            });
        }
    }
}
