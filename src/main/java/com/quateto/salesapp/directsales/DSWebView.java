/*
 * Shows web pages in a WebView, choosing the page from the "title" extra, after fetching an
 * encrypted customer code from a REST service. onCreate first checks connectivity and then runs
 * ConfigFetchTask. That task posts a JSON user record built from shared preferences and device
 * data. When the reply is 200, its onPostExecute stores encryptedCode, attaches the JsBridge and
 * the WebView clients, and loads the page for the title. PDF links reported through the JavaScript
 * bridge go through PdfDownloadTask and then openDownloadedPdf. WebView downloads whose URL ends
 * in xlsx go through InvoiceDownloadTask and then openExcelFile. encryptedCode, the download
 * listener and excelFile are all set only after ConfigFetchTask succeeds.
 */
package com.quateto.salesapp.directsales;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quateto.salesapp.LoginActivity;
import com.quateto.salesapp.R;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class DSWebView extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * loginId comes from the launching intent. customerCode is read from preferences during the
     * config fetch and falls back to loginId. encryptedCode is assigned only from a successful
     * config response and is then reused by the bottom-navigation handlers.
     */
    private String loginId = null, encryptedCode = null, customerCode = null;
    private String customerName, title, savedId;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private BottomNavigationView bottomNav;
    /**
     * Set by the WebView download listener each time a download starts, then read by
     * InvoiceDownloadTask as its target file and by openExcelFile as the file to open.
     */
    private File excelFile;
    private String pdfLabel;
    private ImageView exportPdfView;
    /**
     * Random suffix in the range 1 to 1000, used to build the invoice file name.
     */
    private int invoiceFileNumber;


    /**
     * Returns 0, 1 or 2: one for any connected WIFI network and one for any connected MOBILE
     * network. Booleans are used rather than counting entries, so several connected entries of the
     * same type still add only one. For example, two connected MOBILE entries and no WIFI give 1.
     */
    private int getConnectedNetworkCount() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfoArray = connManager.getAllNetworkInfo();

        int counter = 0;
        boolean haveAWifiConnection = false;
        boolean haveAMobileConnection = false;

        for (NetworkInfo netInfo : networkInfoArray)
        {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
            {
                if (netInfo.isAvailable() && netInfo.isConnected())
                {
                    haveAWifiConnection = true;
                }
            }
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
            {
                if (netInfo.isAvailable() && netInfo.isConnected())
                {
                    haveAMobileConnection = true;
                }
            }
        }

        if (haveAWifiConnection)
        {
            ++counter;
        }

        if (haveAMobileConnection)
        {
            ++counter;
        }

        return counter;
    }

    /**
     * Builds a non-cancelable alert whose only button finishes the activity, so every path that
     * reports an error through here also closes the screen.
     */
    private void showErrorDialog(String message, String title) {
        // Build an Alert Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(DSWebView.this);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setTitle(title);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.show();
    }

    /**
     * Downloads the URL in sUrl[0] to a fixed hpcldoc.pdf in the external storage root and shows
     * progress in the activity-level progressDialog. doInBackground returns null on success or the
     * exception text on failure. onPostExecute uses that to choose between opening the PDF and
     * showing the error dialog.
     */
    class PdfDownloadTask extends AsyncTask<String, String, String>
    {
        protected String doInBackground(String... sUrl)
        {
            int count;
            try {

                URL url = new URL(sUrl[0]);

                // This connection is used only to read the content length; the bytes are read
                // through a second stream from url.openStream.
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar

                int lenghtOfFile = conection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/hpcldoc.pdf");


                byte data[] = new byte[1024];

                long total = 0;

                // Reads in 1024-byte chunks until read returns -1, keeping a running byte total
                // for the percentage.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    if (lenghtOfFile > 0) {
                        // Percentage is published only when the server sent a length;
                        // getContentLength gives -1 when it is unknown. For example, 512 bytes
                        // read of 2048 gives "25".
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    }

                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", "" + e.getMessage());
                // Any non-null return marks failure for onPostExecute.
                return e.toString();
            }

            return null;
        }

        /**
         * The progress arrives as a string and is parsed back to an int for the dialog.
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String error) {
            progressDialog.dismiss();
            if (error == null) {
                openDownloadedPdf();
            } else {
                showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Assigns the activity's progressDialog field, which onProgressUpdate updates and
            // onPostExecute dismisses.
            progressDialog = ProgressDialog.show(DSWebView.this, "", "Downloading..");

        }
    }

    /**
     * Sends a POST to the constructor URL and streams the response into excelFile with a
     * horizontal percentage dialog. When the written file is non-empty, it hands the file to
     * openExcelFile.
     */
    public class InvoiceDownloadTask extends AsyncTask<String, Integer, String>{

        /**
         * This field belongs to the task and shadows the activity's progressDialog, so it is
         * separate from the PDF download's dialog.
         */
        ProgressDialog progressDialog;
        String url;
        Context context;

        public InvoiceDownloadTask(Context context, String pdfLabel, String mUrl) {
            this.context = context;
            this.url = mUrl;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("File Downloading....");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(true);
        }

        @Override
        protected String doInBackground(String... mUrl) {
            // The URL comes from the constructor field, not from the execute arguments.
            return downloadInvoice();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            // downloadInvoice returns either "done" or "", never null, so the dialog is dismissed
            // on both success and failure.
            if (s != null) {
                progressDialog.dismiss();
            }
        }

        private String downloadInvoice() {
            try {
                HttpURLConnection urlConnection = null;
                    // Create a URL for the desired page
                URL url1 = new URL(url);

                urlConnection = (HttpURLConnection) url1.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Accept", "application/octet-stream");

                // Getting the output stream sends the POST. It is flushed and closed with an empty
                // body before the response is read.
                DataOutputStream request_text = new DataOutputStream(urlConnection.getOutputStream());
                request_text.flush();
                request_text.close();
                // The reported length is the denominator for progress: 1024 bytes read of 4096
                // publishes 25.
                int fileLength = urlConnection.getContentLength();

                File file = new File(String.valueOf(excelFile));
                FileOutputStream fos = new FileOutputStream(file);
                InputStream is = urlConnection.getInputStream();
                byte[] buffer = new byte[1024];
                long total = 0;
                int bytesCount;
                // Loops while read returns a positive count, writing each chunk straight to the
                // file.
                while ((bytesCount = is.read(buffer)) > 0) {
                    total += bytesCount;
                    publishProgress((int) (total * 100 / fileLength));
                    fos.write(buffer, 0, bytesCount);
                }
                fos.close();
                // The viewer is opened only when something was written, so an empty response opens
                // nothing.
                if (excelFile.length() > 0) {
                    Log.d("pdfInfo", "pdfInfo11" + String.valueOf(excelFile));
                    openExcelFile();
                }

                return "done";
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after a caught exception; the empty string still lets onPostExecute
            // dismiss the dialog.
            return "";
        }
    }

    /**
     * Wraps excelFile in a content URI from FileProvider, using the authority in the
     * file_provider_authority string resource, and grants read and write on that URI. It then
     * offers a chooser for the spreadsheet MIME type. If the file does not exist, nothing happens.
     */
    private void openExcelFile() {
        File file = new File(String.valueOf(excelFile));
        if(file.exists()) {
            Uri uri = FileProvider.getUriForFile(this, getResources().getString(R.string.file_provider_authority), file);
            Log.d("pdfInfo", "pdfInfo" + pdfLabel);
            grantUriPermission("com.quateto.salesapp",uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri,"application/vnd.ms-excel");
            // FLAG_GRANT_READ_URI_PERMISSION on the intent lets the chosen viewer read the content
            // URI. The task flags start it in a new, cleared task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Open File"));

        }
    }


    /**
     * Registered with the WebView under the name "Android", so page scripts call
     * Android.showToast(url). That call starts a PDF download rather than showing a toast.
     */
    public class JsBridge
    {
        JsBridge(Context context)
        {
        }

        @JavascriptInterface
        public void showToast(String URL)
        {
            // Only spaces are encoded, so "a b.pdf" becomes "a%20b.pdf"; other characters pass
            // through unchanged.
            String newUrl = URL.replaceAll(" ", "%20");
            new PdfDownloadTask().execute(newUrl);
        }
    }

    /**
     * Back first walks the WebView history. When there is none left, it returns to DSMenuActivity
     * with loginId and customerName. CLEAR_TOP with SINGLE_TOP reuses an existing menu instance,
     * and super.onBackPressed then finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if(webView.canGoBack()){
            webView.goBack();
        }else {
            Intent intent = new Intent(DSWebView.this, DSMenuActivity.class);
            intent.putExtra("loginId", loginId);
            intent.putExtra("customerName", customerName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            super.onBackPressed();
        }

    }

    /**
     * Reads the loginId, customerName and title extras, sets up the toolbar, and then decides
     * whether to load the offline page or fetch the config. The bottom navigation listener is
     * attached in both cases.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ds_webview);

        Intent intent = getIntent();
        loginId = intent.getStringExtra("loginId");
        customerName = intent.getStringExtra("customerName");
        title = intent.getStringExtra("title");
        progressBar = findViewById(R.id.progressBar);
        toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.item_rsp));
        setSupportActionBar(toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(title);
        bottomNav = findViewById(R.id.bottom_nav);
        exportPdfView = findViewById(R.id.ivExportPdf);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        try {
            int networkCount =  getConnectedNetworkCount();
            webView = findViewById(R.id.webView);

            // With no connected WIFI or MOBILE network, the bundled error page is shown and no
            // config fetch runs.
            if (networkCount == 0) {
                String err = "file:///android_asset/err.html";
                webView.loadUrl(err);
            }else{

                // A second check through NetworkUtils; the config fetch starts only when both
                // checks pass, otherwise only a toast is shown.
                boolean connected = NetworkUtils.isNetworkAvailable(getApplicationContext());

                if(connected){
                    new ConfigFetchTask().execute();
                }else{
                    Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Home and Account start other activities with the login data. IMS and Sales Portal reload
        // this WebView with different p values and retitle the toolbar. Returning true marks the
        // item selected, and false leaves unhandled items unselected.
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId()){
                    case R.id.nav_home:
                        Intent homeIntent = new Intent(DSWebView.this, DSMenuActivity.class);
                        homeIntent.putExtra("loginId", loginId);
                        homeIntent.putExtra("customerName", customerName);
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(homeIntent);
                        return true;
                    case R.id.nav_accountDet:
                        Intent intent = new Intent(DSWebView.this, DsAccountActivity.class);
                        intent.putExtra("customerName", customerName);
                        intent.putExtra("loginId", loginId);
                        startActivity(intent);
                        return true;

                    case R.id.nav_ims:
                        // encryptedCode is read when the item is tapped, so the URL uses whatever
                        // value the config fetch has stored by then.
                        String imsUrl = "http://sales.hpcl.co.in/bportal/retail/landing.jsp?c="+encryptedCode+"&p=directindent";
                        webView.loadUrl(imsUrl);
                        toolbarTitle.setText("IMS");
                        return true;

                    case R.id.nav_salesPortal:
                        String salesPortalUrl = "http://sales.hpcl.co.in/bportal/retail/landing.jsp?c="+encryptedCode+"&p=directsalesportal";
                        webView.loadUrl(salesPortalUrl);
                        toolbarTitle.setText("Sales Portal");
                        return true;

                }

                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // toolbar up button closes this screen
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Opens the same hpcldoc.pdf path that PdfDownloadTask writes, so the two paths must stay
     * identical. The file is exposed through FileProvider with read permission granted to the PDF
     * viewer.
     */
    public void openDownloadedPdf()
    {
        //create file at the desired location
        File file = new File(Environment.getExternalStorageDirectory() + "/hpcldoc.pdf");
        //create intent and attach the file
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), file), "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.startActivity(intent);
    }


    /**
     * Posts the user's identifiers to the getEncrytedCust REST endpoint. It maps the HTTP status
     * onto an AsyncTaskResponse, and on success configures and loads the WebView. A blocking
     * "Loading.." dialog covers the request.
     */
    private class ConfigFetchTask extends AsyncTask<Void, Void, AsyncTaskResponse> {

        private ProgressDialog progressDialog;
        /**
         * Kept on the task so onPostExecute can parse the same body again to extract
         * encryptedCode.
         */
        private String responseBody = null;

        public ConfigFetchTask() {
            progressDialog = new ProgressDialog(DSWebView.this);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {
            HttpClient httpClient = null;
            AsyncTaskResponse asyncTaskResponse = null;
            try {
                httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost();
                asyncTaskResponse = new AsyncTaskResponse();
                String url = getString(R.string.PROTOCOL)
                        .concat("://")
                        .concat(getString(R.string.HOSTNAME))
                        .concat("/")
                        .concat(getString(R.string.WSNAME))
                        .concat("/rest/Config/getEncrytedCust");
                httpPost.setURI(new URI(url));
                com.google.gson.Gson mapper = new com.google.gson.Gson();
                User user = new User();
                SharedPreferences appSharedPrefs = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), MODE_PRIVATE);
                // Also stored in the activity's savedId field as a side effect of building the
                // request.
                savedId = appSharedPrefs.getString(getString(R.string.id2), null);
                user.setId2(savedId);
                customerCode = appSharedPrefs.getString(getString(R.string.saved_customer_code), null);
                // With no saved customer code in preferences, the login id from the intent is sent
                // as the customer number.
                if (customerCode == null) {
                    customerCode = loginId;
                }
                user.setCustomerNo(customerCode);
                user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                user.setImei(DeviceInfo.getImei(getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
                // Gson turns the filled User into the JSON body, which is sent with an
                // application/json content type.
                String userJson = mapper.toJson(user);
                AbstractHttpEntity entity = new StringEntity(userJson);
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPost.setEntity(entity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // The body is read before the status is checked, so it is available both for
                // parsing on 200 and as the dialog message on 400.
                responseBody = EntityUtils.toString(httpResponse.getEntity());
                // 200 sets OK, 400 sets bad request, and 403 sets only the forbidden flag. Any
                // other status is marked not OK and later falls through to the generic error
                // dialog.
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
                asyncTaskResponse.setResponseString(responseBody);
                // Clearing the error here lets onPostExecute treat a finished request as usable.
                // The catch blocks below store the exception instead.
                asyncTaskResponse.setError(null);
            } catch (URISyntaxException e) {
                asyncTaskResponse.setError(e);
            } catch (ClientProtocolException e) {
                asyncTaskResponse.setError(e);
            } catch (IOException e) {
                asyncTaskResponse.setError(e);
            } catch (ParseException e) {
                asyncTaskResponse.setError(e);
            } finally {
                // The connection manager is shut down whether or not the request succeeded.
                if (httpClient != null) {
                    if (httpClient.getConnectionManager() != null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
            return asyncTaskResponse;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse asyncTaskResponse) {
            progressDialog.dismiss();
            // Checks run in order: bad request shows the server's text, and forbidden starts
            // LoginActivity's LoginTask. Success requires both no error and an OK status; anything
            // else shows the generic error dialog and closes the screen.
            if (asyncTaskResponse.isBadRequest()) {
                showErrorDialog(asyncTaskResponse.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if (asyncTaskResponse.isForbidden()) {
                LoginActivity loginActivity = new LoginActivity();
                loginActivity.new LoginTask().execute();
            } else if (asyncTaskResponse.getError() == null && asyncTaskResponse.isResponseStatusOK()) {
                com.google.gson.Gson mapper = new com.google.gson.Gson();
                // The response is read as a loose map, and encryptedCode is cast directly to
                // String from the "encryptedCode" key.
                HashMap map = mapper.fromJson(responseBody, HashMap.class);

                encryptedCode =(String) map.get("encryptedCode");
                webView.getSettings().setJavaScriptEnabled(true);
                webView.addJavascriptInterface(new JsBridge(DSWebView.this), "Android");
                webView.setWebChromeClient(new TitleChromeClient());
                webView.setWebViewClient(new LoadingWebViewClient( ));

                // The portal titles build landing URLs from encryptedCode with a different p value
                // each. The remaining titles load fixed public pages that ignore the code. A title
                // that matches none loads nothing.
                if(title.equals("IMS")){
                    bottomNav.setSelectedItemId(R.id.nav_ims);
                    webView.loadUrl("http://sales.hpcl.co.in/bportal/retail/landing.jsp?c="+encryptedCode+"&p=directindent");
                }else if(title.equals("ROMMS")){
                    webView.loadUrl("http://sales.hpcl.co.in/bportal/retail/landing.jsp?c="+encryptedCode+"&p=romms");
                }else if(title.equals("ServiceRequest")){
                    webView.loadUrl("http://sales.hpcl.co.in/bportal/retail/landing.jsp?c="+encryptedCode+"&p=sr");
                }else if(title.equals("A/C Balance")){
                    webView.loadUrl("http://sales.hpcl.co.in/bportal/retail/landing.jsp?c="+encryptedCode+"&p=acbal");
                    // The export icon's click handler only builds and logs a URL; it does not
                    // start a download.
                    exportPdfView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            String urlPdfDownloadable = "http://sales.hpcl.co.in/bportal/retail/landing.jsp?c="+encryptedCode+"&p=acbal";
                            Log.d("urlInfo ", "urlInfo"+ urlPdfDownloadable);
                        }
                    });
                }else if(title.equals("Sales Portal")){
                    bottomNav.setSelectedItemId(R.id.nav_salesPortal);
                    webView.loadUrl("http://sales.hpcl.co.in/bportal/retail/landing.jsp?c="+encryptedCode+"&p=directsalesportal");
                }else if(title.equals("Invoice")){
                    webView.loadUrl("http://sales.hpcl.co.in/bportal/retail/landing.jsp?c="+encryptedCode+"&p=directinvoice");
                }else if(title.equals("Retail(Petrol Pumps)")){
                    webView.loadUrl("https://www.hindustanpetroleum.com/hp-retail");
                }
                else if(title.equals("GAS(LPG)")){
                    webView.loadUrl("https://www.hindustanpetroleum.com/hp-gas");
                }
                else if(title.equals("Lubricants")){
                    webView.loadUrl("https://www.hplubricants.in/");
                }
                else if(title.equals("Aviation")){
                    webView.loadUrl("https://www.hindustanpetroleum.com/hp-aviation");
                }
                else if(title.equals("Direct Sales")){
                    webView.loadUrl("https://www.hindustanpetroleum.com/hp-directsales");
                }
                webView.getSettings().setJavaScriptEnabled(true);
                webView.addJavascriptInterface(new DSWebView.JsBridge(DSWebView.this), "Android");
                // These settings are applied after loadUrl, on the same WebView, so they are in
                // place for the page being loaded.
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(true);
                // On every download, a fresh excelFile is named in the public Downloads folder.
                // Only URLs whose text after the last dot is exactly "xlsx" are downloaded. For
                // example, ".../report.xlsx" matches, but ".../report.xlsx?id=1" ends in
                // "xlsx?id=1" and does not.
                webView.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String invoiceUrl, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                        Random random = new Random();
                        // nextInt(1000) gives 0 to 999, so the suffix is 1 to 1000, giving names
                        // such as BuddyInvoice(42).xlsx.
                        invoiceFileNumber = random.nextInt(1000)+1;
                        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        excelFile = new File(folder, "BuddyInvoice(" + invoiceFileNumber + ").xlsx");
                        String invoiceUrlExt[] = invoiceUrl.split("\\.");
                        String urlExt = invoiceUrlExt[invoiceUrlExt.length-1];
                        if (urlExt.equals("xlsx")) {
                            Log.d("urlInfo", "urlInfo" + invoiceUrl);
                            new InvoiceDownloadTask(DSWebView.this, "", invoiceUrl).execute();
                        }
                        Log.d("Invoice url: ", "invoiceUrl" + invoiceUrl);
                    }
                });
                // Sets the same client type again, replacing the one set before loadUrl.
                webView.setWebViewClient(new LoadingWebViewClient( ));
            } else {
                showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
            }
        }
    }


    /**
     * Ignores the page's reported title and always sets the window title to "Stock".
     */
    private class TitleChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {

            DSWebView.this.getWindow().setTitle("Stock");
        }
    }


    /**
     * Shows the progress bar when a link is followed inside the WebView and hides it when a page
     * finishes. Returning false lets the WebView load the URL itself instead of handing it to
     * another app.
     */
    private class LoadingWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(ProgressBar.GONE);
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setVisibility(ProgressBar.VISIBLE);
            return false;
        }
    }
}
