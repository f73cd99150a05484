/*
 * Downloads an invoice PDF in the background and opens it. execute() shows a horizontal progress
 * dialog on the main thread. doInBackground posts the JSON body, streams the reply into Downloads
 * and publishes percentages. onPostExecute closes the dialog and opens the file through a chooser.
 * The worker thread hands the file to the main thread only through the pdfFile field, and success
 * is judged by that file rather than by the returned string.
 */
package com.quateto.salesapp.directsales;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.quateto.salesapp.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

/**
 * Posts a JSON request body to a URL that answers with a PDF, saves the PDF in the public
 * Downloads folder and opens it through the FileProvider.
 */
public class InvoiceDownloadTask extends AsyncTask<String, Integer, String> {

    ProgressDialog progressDialog;
    String url;
    String requestBody;
    Context context;
    /**
     * Set by downloadInvoice just before writing starts. It stays null if the URL, the connection
     * or the request fails first, and openPdf takes that as no file.
     */
    private File pdfFile;

    public InvoiceDownloadTask(Context context, String requestBody, String mUrl) {
        this.context = context;
        this.requestBody = requestBody;
        this.url = mUrl;
    }

    @Override
    protected void onPreExecute() {
        // The context must be able to host a dialog (an Activity), because show() runs here on the
        // main thread before the download begins.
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
        // The execute() arguments are ignored; the URL and body come from the constructor.
        return downloadInvoice();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first value of each publishProgress call is shown, as a percent of the dialog's
        // maximum of 100.
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String s) {
        progressDialog.dismiss();
        openPdf();
    }

    private String downloadInvoice() {
        try {
            HttpURLConnection urlConnection = null;
            URL url1 = new URL(url);

            urlConnection = (HttpURLConnection) url1.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/octet-stream");

            // The body is written, flushed and closed before the length or the input stream is
            // asked for, because the request must be complete before the reply can be read.
            DataOutputStream request_text = new DataOutputStream(urlConnection.getOutputStream());
            request_text.write(requestBody.getBytes("UTF-8"));
            request_text.flush();
            request_text.close();
            int fileLength = urlConnection.getContentLength();
            InputStream is = urlConnection.getInputStream();

            Random random = new Random();
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // Names the file Invoice(n).pdf with n from 1 to 1000: nextInt(1000) yields 0 to 999
            // and the +1 shifts it.
            pdfFile = new File(folder, "Invoice(" + (random.nextInt(1000) + 1) + ").pdf");
            FileOutputStream fos = new FileOutputStream(pdfFile);
            byte[] buffer = new byte[1024];
            long total = 0;
            int bytesCount;
            while ((bytesCount = is.read(buffer)) > 0) {
                total += bytesCount;
                // Whole percent done. For example, 512 of 2048 bytes read gives 512 * 100 / 2048 =
                // 25. total is a long, so the multiplication by 100 is done in long arithmetic.
                publishProgress((int) (total * 100 / fileLength));
                fos.write(buffer, 0, bytesCount);
            }
            fos.close();
            return "done";
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void openPdf() {
        // Decides on the file alone: any non-empty file is offered, whatever doInBackground
        // returned.
        if (pdfFile != null && pdfFile.length() > 0) {
            // The authority must match the app's declared provider and the file must lie under one
            // of its configured paths, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), pdfFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // The read grant lets the chosen viewer open the content URI without storage
            // permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, "Open File"));
        } else {
            Toast.makeText(context, "File not Found", Toast.LENGTH_LONG).show();
        }
    }
}
