/*
 * Shows a transporter portal page in a WebView, choosing the page from the title passed in the
 * launching intent. onCreate checks connectivity first. With no connected Wi-Fi or mobile network
 * it shows a bundled error page; otherwise EncryptedCodeTask posts the user's saved identifiers
 * and device details as JSON to a config service and reads an encrypted customer code from the
 * reply. That code is put into the portal page address, and the page loads with JavaScript on and
 * a bridge named "Android". Page script can pass a PDF address to the bridge; PdfDownloadTask
 * saves the file to external storage while showing progress, then openPdfFile hands it to a viewer
 * app.
 */
package com.quateto.salesapp.transporter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.quateto.salesapp.LoginActivity;
import com.quateto.salesapp.R;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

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

@SuppressWarnings("deprecation")
public class TransporterWebView extends AppCompatActivity {

    /**
     * pageTitle selects the portal page in EncryptedCodeTask.onPostExecute. customerCode comes
     * from shared preferences and falls back to the intent's loginId. encryptedCode is filled in
     * from the service reply.
     */
    private String encryptedCode, customerCode = null, userId, pageTitle, loginId = null;
    private WebView webView;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    /**
     * Counts how many of the two network kinds, Wi-Fi and mobile, report both available and
     * connected, so the result is 0, 1 or 2. Several Wi-Fi entries still count once. For example,
     * connected Wi-Fi with mobile off gives 1 + 0 = 1. onCreate only tests for zero.
     */
    private int getActiveNetworkCount() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] allNetworkInfos = connectivityManager.getAllNetworkInfo();
        boolean wifiAvailable = false;
        boolean mobileNetworkAvailable = false;
        for(NetworkInfo networkInfo : allNetworkInfos) {
            if(networkInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if(networkInfo.isAvailable() && networkInfo.isConnected())
                    wifiAvailable = true;
            if(networkInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if(networkInfo.isAvailable() && networkInfo.isConnected())
                    mobileNetworkAvailable = true;
        }
        return ((wifiAvailable ? 1 : 0)+(mobileNetworkAvailable ? 1 : 0));
    }

    /**
     * Builds a modal error dialog that back and outside touches cannot dismiss. Its only button
     * finishes the activity, so every path that shows this dialog ends the screen.
     */
    private void showErrorDialog(String errorMessage, String errorTitle){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set dialog message
        alertDialogBuilder
                .setMessage(errorMessage)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        TransporterWebView.this.finish();
                    }
                });
        // create alert dialog
        AlertDialog errorDialog = alertDialogBuilder.create();
        errorDialog.setTitle(errorTitle);
        errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
        // show it
        errorDialog.show();
    }

    /**
     * Back first walks the WebView's own history and leaves the activity only when there is no
     * earlier page.
     */
    @Override
    public void onBackPressed() {
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Used only by PdfDownloadTask. Each download replaces it in onPreExecute, and progress and
     * completion callbacks act on whichever dialog was created last.
     */
    private ProgressDialog progressDialog;
    /**
     * Reads loginId and the title from the intent, sets up the toolbar with that title and an up
     * arrow, then takes one of three paths depending on network state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_rsp);

        Intent intent = getIntent();
        loginId = intent.getStringExtra("loginId");
        pageTitle = intent.getStringExtra("title");
        progressBar = findViewById(R.id.progressBar);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.item_rsp));
        setSupportActionBar(toolbar);

        TextView mTitle = (TextView) findViewById(R.id.toolbar_title);
        mTitle.setText(pageTitle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        try {
            int networkCount = getActiveNetworkCount();
            webView = (WebView) findViewById(R.id.webView);
            // With no connected interface, the bundled error page is shown and no request is sent.
            // The WebView then has default settings, because the bridge and clients are only
            // attached after a successful reply.
            if (networkCount == 0) {
                webView.loadUrl("file:///android_asset/err.html");


            } else if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                // The fetch starts only on this path. The page load, bridge and clients all follow
                // from this task's onPostExecute.
                new EncryptedCodeTask().execute();

            } else {
                // If an interface counts as connected but NetworkUtils disagrees, only a toast
                // appears and the WebView stays empty.
                Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception during setup is only printed, and the activity stays open.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Unlike the back button, the toolbar up arrow closes the activity without going back
            // through WebView history.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens the file that PdfDownloadTask wrote, so both must use the same path. getUriForFile
     * turns it into a content URI under the FileProvider authority named in resources, and it
     * throws if the file lies outside that provider's configured paths. The read-grant flag lets
     * the receiving viewer open the URI. startActivity throws if no installed app handles PDFs.
     */
    public void openPdfFile() {

        // the downloaded PDF in external storage

        String filepath = Environment.getExternalStorageDirectory() + "/" + "salesdoc.pdf";
        File file = new File(filepath);
        // open the pdf through another application

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), file), "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);


    }

    public class PdfJsBridge {
        @SuppressWarnings("unused")
        PdfJsBridge(Context context) {

        }

        // called from the page's JavaScript with a PDF URL; downloads and opens it
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void showToast(String pdfUrl) {
            // Only spaces are escaped, because java.net.URL does not encode them; for example "a
            // b.pdf" becomes "a%20b.pdf". All other characters pass through unchanged.
            pdfUrl = pdfUrl.replaceAll(" ","%20");
            new PdfDownloadTask().execute(pdfUrl);
        }
    }

    /**
     * Downloads one address to a fixed file name, overwriting any earlier download. It returns
     * null on success and the exception text on failure, and onPostExecute branches on that
     * result.
     */
    class PdfDownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            int count;
            InputStream inputStream=null;
            OutputStream outputStream=null;
            try {
                // Only the first parameter is used.
                URL url = new URL(params[0]);
                // This connection is used only to read the content length. The bytes come from a
                // second stream opened with url.openStream.
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();

                // download the file
                inputStream = new BufferedInputStream(url.openStream(), 8192);
                // Output stream to write file
                outputStream = new FileOutputStream(Environment.getExternalStorageDirectory().toString() +"/"+ "salesdoc.pdf");

                // Copies in 1 KB chunks through an 8 KB buffered input stream.
                byte data[] = new byte[1024];

                // total is a long so that total*100 cannot overflow for large files. For example,
                // 512 of 2048 bytes gives 51200/2048 = 25 percent.
                long total = 0;

                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    // publishing the progress.... (only when the server gave the length)
                    if (lenghtOfFile > 0)
                        publishProgress(""+(int)((total*100)/lenghtOfFile));
                    // Each chunk is written after its progress is published. Progress therefore
                    // reports bytes read, which can be slightly ahead of bytes written.
                    outputStream.write(data, 0, count);
                }

                // flushing output
                outputStream.flush();

                // closing streams
                outputStream.close();
                inputStream.close();

            } catch (Exception e) {
                // Any failure, such as a bad address, a network error or a storage error, is
                // logged. Its text becomes the non-null result that makes onPostExecute show the
                // error dialog.
                Log.e("Error: ", "" + e.getMessage());
                return e.toString();
            }
            return null;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String error) {
            // Dismiss the progress dialog and open the downloaded file; a failed download (non-null result) shows the error
            if (isDestroyed()) return;
            // The dialog is dismissed before the viewer opens or the error dialog appears.
            progressDialog.dismiss();
            if (error == null)
                openPdfFile();
            else
                showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
        }


        /**
         * Updating progress bar
         * */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Before starting background thread Show Progress Bar Dialog
         **/
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The horizontal style's default maximum of 100 matches the percentages published by
            // doInBackground.
            progressDialog = new ProgressDialog(TransporterWebView.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();

        }


    }

    /**
     * Gets the encrypted customer code. doInBackground turns the HTTP outcome into flags on an
     * AsyncTaskResponse, and onPostExecute dispatches on those flags.
     */
    private class EncryptedCodeTask extends AsyncTask<Void, Void, AsyncTaskResponse> {
        /**
         * The raw body is kept on the task so onPostExecute can parse it into the code map.
         */
        private String responseBody = null;

        /**
         * Created when the task is constructed, which happens on the UI thread in onCreate.
         */
        private ProgressDialog progressDialog = new ProgressDialog(TransporterWebView.this);

        @Override
        protected void onPreExecute() {

            progressDialog.setMessage("Loading..");
            progressDialog.show();
            // The dialog cannot be cancelled, so the user waits until the request ends.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... voids) {
            HttpClient httpClient = null;
            AsyncTaskResponse asyncTaskResponse = null;
            try {
                httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost();
                asyncTaskResponse = new AsyncTaskResponse();
                // The endpoint is built from protocol, host and service-name string resources plus
                // a fixed REST path.
                String uri = getString(R.string.PROTOCOL).concat("://").concat(getString(R.string.HOSTNAME)).concat("/").concat(getString(R.string.WSNAME)).concat("/rest/Config/getEncrytedCust");
                httpPost.setURI(new URI(uri));

                Gson jsonMapper = new Gson();
                User user = new User();

                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                        getString(R.string.preference_file_name), Context.MODE_PRIVATE);

                userId = sharedPref.getString(getString(R.string.id2), null);
                user.setId2(userId);
                customerCode = sharedPref.getString(getString(R.string.saved_customer_code), null);
                // Prefers the customer code saved in preferences and uses the intent's loginId
                // only when none is stored.
                if (customerCode == null) {
                    customerCode = loginId;
                }
                user.setCustomerNo(customerCode);
                user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                user.setImei(DeviceInfo.getImei(getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
                // Gson serialises the User's fields into the JSON request body.
                String jsonString = jsonMapper.toJson(user);


                AbstractHttpEntity entity = new StringEntity(jsonString);
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPost.setEntity(entity);

                HttpResponse httpResponse = httpClient.execute(httpPost);

                // read the response body
                this.responseBody = EntityUtils.toString(httpResponse.getEntity());

                //check if status code is 200 or not
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    // Only status 200 marks success.
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                } else if (httpResponse.getStatusLine().getStatusCode() == 400) {
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                } else if (httpResponse.getStatusLine().getStatusCode() == 403) {
                    // For 403 only the forbidden flag is set, and the other flags are left as
                    // AsyncTaskResponse initialises them.
                    asyncTaskResponse.setIsForbidden(true);
                } else {
                    asyncTaskResponse.setResponseStatusOK(false);
                }
                // The body is stored for every status, so the 400 dialog can show the server's own
                // message.
                asyncTaskResponse.setResponseString(this.responseBody);
                asyncTaskResponse.setError(null);
            } catch (URISyntaxException e) {
                // Checked failures are recorded on the response instead of thrown, and
                // onPostExecute reads getError before parsing. Unchecked exceptions are not caught
                // here.
                if (asyncTaskResponse != null) {
                    asyncTaskResponse.setError(e);
                }
            } catch (ClientProtocolException e) {
                if (asyncTaskResponse != null) {
                    asyncTaskResponse.setError(e);
                }
            } catch (IOException e) {
                if (asyncTaskResponse != null) {
                    asyncTaskResponse.setError(e);
                }
            } catch (ParseException e) {
                if (asyncTaskResponse != null) {
                    asyncTaskResponse.setError(e);
                }
            } finally {
                // Shuts down the connection manager on every path, whether or not the request
                // succeeded.
                if (httpClient != null && httpClient.getConnectionManager() != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return asyncTaskResponse;
        }


        @Override
        protected void onPostExecute(AsyncTaskResponse asyncTaskResponse) {
            // A screen destroyed meanwhile (e.g. rotated) has lost its window: no dialog can be touched.
            if (isDestroyed()) return;
            this.progressDialog.dismiss();
            // Checks run in order: bad request, then forbidden, then success with no error.
            // Everything else, including a caught exception, falls through to the generic error
            // dialog.
            if (asyncTaskResponse.isBadRequest()) {
                showErrorDialog(asyncTaskResponse.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if (asyncTaskResponse.isForbidden()) {
                // On 403, runs LoginActivity's LoginTask through a newly constructed
                // LoginActivity. This screen is not finished here.
                LoginActivity loginActivity = new LoginActivity();
                LoginActivity.LoginTask sessionExpiredTask = loginActivity.new LoginTask();
                sessionExpiredTask.execute();
            } else if (asyncTaskResponse.getError() == null && asyncTaskResponse.isResponseStatusOK()) {
                Gson jsonMapper = new Gson();
                HashMap<String, String> jsonMap;

                // The reply is parsed into a string map. If the "encryptedCode" key is missing,
                // get returns null, and string concatenation then puts "null" into the page
                // address.
                jsonMap = jsonMapper.fromJson(this.responseBody, HashMap.class);

                encryptedCode = jsonMap.get("encryptedCode");

                // JavaScript must be enabled for the page's script to reach the "Android" bridge.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.addJavascriptInterface(new PdfJsBridge(TransporterWebView.this), "Android");


                // The chrome client reacts to page titles, and the view client toggles the
                // progress bar around navigations.
                webView.setWebChromeClient(new TitleChromeClient());
                webView.setWebViewClient(new PageLoadClient());
                // Maps the screen title to the portal's p parameter; for example, "Load Enquiry"
                // gives TrsptrloadEnq. A title not in this list loads nothing, and the WebView
                // stays empty.
                if (pageTitle.equals("Cheque Details"))
                    webView.loadUrl("http://sales.portal.example/bportal/retail/landing.jsp?c=" + encryptedCode + "&p=Trsptrcheque");
                else if (pageTitle.equals("Load Enquiry"))
                    webView.loadUrl("http://sales.portal.example/bportal/retail/landing.jsp?c=" + encryptedCode + "&p=TrsptrloadEnq");
                else if (pageTitle.equals("Load Details"))
                    webView.loadUrl("http://sales.portal.example/bportal/retail/landing.jsp?c=" + encryptedCode + "&p=Trsptrload");
                else if (pageTitle.equals("Black Listed Vehicles"))
                    webView.loadUrl("http://sales.portal.example/bportal/retail/landing.jsp?c=" + encryptedCode + "&p=TrsptrBlackListed");
                else if (pageTitle.equals("Shortage"))
                    webView.loadUrl("http://sales.portal.example/bportal/retail/landing.jsp?c=" + encryptedCode + "&p=Shortage");


                webView.getSettings().setJavaScriptEnabled(true);
                webView.addJavascriptInterface(new PdfJsBridge(TransporterWebView.this), "Android");
                webView.setWebViewClient(new PageLoadClient());

            } else {
                showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
            }
        }
    }

    /**
     * While a link is being followed, hides the WebView and shows the progress bar; onPageFinished
     * reverses both.
     */
    private class PageLoadClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);
            // Returning false lets the WebView load the link itself instead of handing it to
            // another app.
            return false;
        }
    }


    /**
     * Sets the window title to "Stock" for every page, whatever title the page reports. The
     * toolbar text set in onCreate is a separate view and does not change.
     */
    private class TitleChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title){
            TransporterWebView.this.getWindow().setTitle("Stock");
        }
    }
}
