/*
 * Shows a web portal page, chosen by the "title" intent extra, inside a WebView, after fetching an
 * encrypted customer code from a REST service. onCreate checks connectivity and then runs
 * EncryptedCodeTask, which posts customer and device details as JSON and, on success, turns the
 * title into a page address that carries the code. Pages get a JavaScript bridge named "Android"
 * whose one method starts PdfDownloadTask. That task saves the file to external storage and hands
 * it to a PDF viewer through a FileProvider URI. The customer fields are filled by the background
 * task, and progressDialog is shared with the download task.
 */
package com.quateto.salesapp;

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
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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

import com.google.gson.Gson;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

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
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RetailWebViewActivity extends AppCompatActivity {
	private WebView webView;
	/**
	 * Filled from shared preferences by EncryptedCodeTask, falling back to loginId when no code
	 * has been saved.
	 */
	private String customerCode = null;
	private String userIdPref;
	private String loginId = null;
	private String encryptedCode = null;
	private String title;
	private Toolbar toolbar;
	/**
	 * Created anew in PdfDownloadTask.onPreExecute and dismissed in its onPostExecute.
	 * EncryptedCodeTask declares its own field with the same name, which hides this one inside
	 * that task.
	 */
	private ProgressDialog progressDialog;
    /**
     * Made visible when WebPageClient sees a navigation and hidden again once a page finishes.
     */
    private ProgressBar progressBar;

	// Counts connected network types: one for Wi-Fi, one for mobile data.
	private int getActiveNetworkCount() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		int count = 0;
		boolean wifiAvailable = false;
		boolean mobileAvailable = false;

		// Each type is tracked by a flag rather than counted per entry, so the result is at most
		// 2. With Wi-Fi and mobile both connected it returns 2, with only mobile it returns 1, and
		// with neither it returns 0.
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			if (info.getTypeName().equalsIgnoreCase("WIFI") && info.isAvailable() && info.isConnected()) {
				wifiAvailable = true;
			}
			if (info.getTypeName().equalsIgnoreCase("MOBILE") && info.isAvailable() && info.isConnected()) {
				mobileAvailable = true;
			}
		}
		if (wifiAvailable) {
			count++;
		}
		if (mobileAvailable) {
			count++;
		}

		return count;
	}

	/**
	 * The dialog cannot be cancelled, so the only way out is OK, which finishes the activity;
	 * every error routed here ends the screen.
	 */
	private void showErrorDialog(String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false).setNegativeButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RetailWebViewActivity.this.finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView's own history and only leaves the activity when there is no
		// earlier page.
		if(webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_rsp);
		// title labels the toolbar and later selects the page in EncryptedCodeTask.onPostExecute,
		// where it is dereferenced, so it must be non-null for a successful load.
		Intent intent = getIntent();
		loginId = intent.getStringExtra("loginId");
		title = intent.getStringExtra("title");

        progressBar = findViewById(R.id.progressBar);

		toolbar = (Toolbar) findViewById(R.id.app_bar);
		toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.item_profile));
		setSupportActionBar(toolbar);
		((TextView) findViewById(R.id.toolbar_title)).setText(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		try {
			// With no connected network, a bundled asset page is shown and no request is made.
			// Otherwise NetworkUtils is checked again; if that check fails, only a toast appears
			// and the WebView stays empty.
			int networkCount = getActiveNetworkCount();
			// webView is assigned here, and onBackPressed and both tasks rely on it having been
			// set.
			webView = (WebView) findViewById(R.id.webView);

			if (networkCount == 0) {
				webView.loadUrl("file:///android_asset/err.html");
			} else {
				if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					new EncryptedCodeTask().execute();
				} else {
					Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow closes the activity outright instead of going back in the
			// WebView history.
			case android.R.id.home:
				finish();
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Takes the address as its first argument and returns null on success or the exception text on
	 * failure; onPostExecute uses that null check to choose between opening the file and showing
	 * an error.
	 */
	class PdfDownloadTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... aurl) {
			int count;
			try {
				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();

				// getContentLength gives -1 when the server sends no length, in which case the
				// guard below skips progress updates.
				int lenghtOfFile = conexion.getContentLength();

				InputStream input = new BufferedInputStream(url.openStream(), 8192);
				// The file name is fixed, so each download overwrites the last one, and
				// openDownloadedPdf reads the same path.
				OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/retaildoc.pdf");

				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					if (lenghtOfFile > 0)
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				// Any failure is logged and its text returned, which leads to the error dialog and
				// so to closing the activity.
				Log.e("Error: ", "" + e.getMessage());
				return e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String error) {
			progressDialog.dismiss();
			if (error == null)
				openDownloadedPdf();
			else
				showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Progress travels as a string through publishProgress and is parsed back to an int
			// here.
			progressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the outer field so that onProgressUpdate and onPostExecute reach the same
			// dialog.
			progressDialog = new ProgressDialog(RetailWebViewActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
		}
	}

	public void openDownloadedPdf() {
		// The path must match the one PdfDownloadTask writes to, and the FileProvider named by the
		// authority resource must cover it, or getUriForFile throws IllegalArgumentException.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/retaildoc.pdf");
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri pdfUri = FileProvider.getUriForFile(RetailWebViewActivity.this, getString(R.string.file_provider_authority), file);
		intent.setDataAndType(pdfUri, "application/pdf");
		// The grant lets the receiving viewer read the content URI; without a PDF handler
		// installed, startActivity throws ActivityNotFoundException.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
	}


	public class JsBridge {
		/**
		 * The context argument is ignored.
		 */
		JsBridge(Context c) {
		}


		// Called from the page's script with a PDF address; downloads and opens it.
		@JavascriptInterface
		public void showToast(String pdfUrlString) {
			// Only spaces are encoded as %20 before the string reaches new URL; any other
			// characters are passed through unchanged.
			new PdfDownloadTask().execute(pdfUrlString.replaceAll(" ", "%20"));

		}

	}

	private class EncryptedCodeTask extends AsyncTask<Void, Void, AsyncTaskResponse> {
		private ProgressDialog progressDialog;
		private String responseBody = null;

		public EncryptedCodeTask() {
			// The dialog is built in the constructor, so the task must be created where the
			// activity can host a dialog.
			progressDialog = new ProgressDialog(RetailWebViewActivity.this);
		}

		@Override
		protected AsyncTaskResponse doInBackground(Void... params) {
			DefaultHttpClient httpClient = null;
			AsyncTaskResponse asyncResponse = null;

			try {
				httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost();
				asyncResponse = new AsyncTaskResponse();



				// The service address is assembled entirely from string resources, so changing the
				// host or protocol needs no code change.
				String url = getString(R.string.PROTOCOL) + "://" + getString(R.string.HOSTNAME) +
						"/" + getString(R.string.WSNAME) + "/rest/Config/getEncrytedCust";
				httpPost.setURI(new URI(url));
				Gson mapper = new Gson();

				User customerInfo = new User();

				SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);

				// May be null if nothing was saved; the value is sent as is.
				userIdPref = sharedpreferences.getString(getString(R.string.id2), null);
				customerInfo.setId2(userIdPref);

				customerCode = sharedpreferences.getString(getString(R.string.saved_customer_code), null);
				if (customerCode == null) {
					customerCode = loginId;
				}
				customerInfo.setCustomerNo(customerCode);
				customerInfo.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
				customerInfo.setImei(DeviceInfo.getImei(getApplicationContext()));
				customerInfo.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));

				String jsonInfo = mapper.toJson(customerInfo);
				Log.d("jsonInfo", "jsonInfo " + jsonInfo);

				StringEntity postingString = new StringEntity(jsonInfo);
				postingString.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

				httpPost.setEntity(postingString);
				HttpResponse response = httpClient.execute(httpPost);

				// The body is read before the status is checked, so error replies keep their text;
				// for a 400 reply that text becomes the dialog message.
				responseBody = EntityUtils.toString(response.getEntity()) ;
				Log.d("jsonInfo", "responseInfo " + jsonInfo);

				// 200 marks success and 400 marks bad request. 403 sets only the forbidden flag,
				// and any other status is marked not OK.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					asyncResponse.setResponseStatusOK(true);
					asyncResponse.setBadRequest(false);
				} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
					asyncResponse.setBadRequest(true);
					asyncResponse.setResponseStatusOK(false);
				} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
					asyncResponse.setIsForbidden(true);
				} else {
					asyncResponse.setResponseStatusOK(false);
				}
				asyncResponse.setResponseString(responseBody);
				asyncResponse.setError(null);
			} catch (URISyntaxException error) {
				// Each caught exception is stored on the response rather than thrown;
				// onPostExecute treats any stored error as a failure.
				asyncResponse.setError(error);
			} catch (ClientProtocolException error) {
				asyncResponse.setError(error);
			} catch (IOException error) {
				asyncResponse.setError(error);
			} catch (ParseException error) {
				asyncResponse.setError(error);
			} finally {
				// Runs on every path, including failures, so the client's connections are always
				// released.
				if (httpClient != null && httpClient.getConnectionManager() != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
			return asyncResponse;
		}
		@Override
		protected void onPostExecute(AsyncTaskResponse updateResponse) {
			progressDialog.dismiss();
			// The order matters: bad request is checked first and shows the server's own text,
			// forbidden starts a login task, and any remaining error or non-OK status shows a
			// generic message that closes the screen.
			if (updateResponse.isBadRequest()) {
				showErrorDialog(updateResponse.getResponseString(), getString(R.string.BAD_REQUEST));
			} else if (updateResponse.isForbidden()) {
				LoginActivity loginActivity = new LoginActivity();
				loginActivity.new LoginTask().execute();
			} else if (updateResponse.getError() != null || !updateResponse.isResponseStatusOK()) {
				showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
			} else {
				Gson jsonMapper = new Gson();
				// The body is parsed as a JSON object, and only its "encryptedCode" entry is used.
				HashMap<String, String> map = jsonMapper.fromJson(responseBody, HashMap.class);
				encryptedCode = map.get("encryptedCode");
				Log.d("encryptedNo", "encryptedNo received");
				// These settings are applied before branching, so every title gets JavaScript, the
				// bridge and both clients before its page loads.
				webView.getSettings().setJavaScriptEnabled(true);
				webView.addJavascriptInterface(new JsBridge(RetailWebViewActivity.this), "Android");
				webView.setWebChromeClient(new ChromeClient());
				webView.setWebViewClient(new WebPageClient());
				// Each portal branch passes the code as "c" and a page key as "p"; the "Email"
				// branch loads its page without the code. A title that matches no branch leaves
				// the WebView blank.
				if (title.equals("IMS")) {
					webView.loadUrl("http://sales.portal.example/bportal/retail/landing.jsp?c="+encryptedCode+"&p=IMS");
					Log.d("urlInfo", "urlInfo" + "http://sales.portal.example/bportal/retail/landing.jsp?p=IMS");
					webView.getSettings().setJavaScriptEnabled(true);
					webView.addJavascriptInterface(new JsBridge(RetailWebViewActivity.this), "Android");
					webView.setWebChromeClient(new ChromeClient());
				} else if (title.equals("RSP")) {
					webView.loadUrl("http://sales.portal.example/bportal/retail/landing.jsp?c="+encryptedCode+"&p=rsp");
					webView.getSettings().setJavaScriptEnabled(true);
					webView.addJavascriptInterface(new JsBridge(RetailWebViewActivity.this), "Android");
					webView.setWebChromeClient(new ChromeClient());
				} else if (title.equals("ROMMS")) {
					webView.loadUrl("http://sales.portal.example/bportal/retail/landing.jsp?c="+encryptedCode+"&p=romms");
					webView.getSettings().setJavaScriptEnabled(true);
					webView.addJavascriptInterface(new JsBridge(RetailWebViewActivity.this), "Android");
					webView.setWebChromeClient(new ChromeClient());
				} else if (title.equals("Email")) {
					webView.loadUrl("http://retailmail.portal.example");
					webView.getSettings().setJavaScriptEnabled(true);
					webView.addJavascriptInterface(new JsBridge(RetailWebViewActivity.this), "Android");
					webView.setWebChromeClient(new ChromeClient());
				} else if (title.equals("SalesHistory")) {
					webView.loadUrl("http://sales.portal.example/bportal/retail/landing.jsp?c="+encryptedCode+"&p=saleshistory");
					webView.getSettings().setJavaScriptEnabled(true);
					webView.addJavascriptInterface(new JsBridge(RetailWebViewActivity.this), "Android");
					webView.setWebChromeClient(new ChromeClient());
				} else if (title.equals("Automation")) {
					webView.loadUrl("http://sales.portal.example/bportal/retail/landing.jsp?c="+encryptedCode+"&p=hos");
					webView.getSettings().setJavaScriptEnabled(true);
					webView.addJavascriptInterface(new JsBridge(RetailWebViewActivity.this), "Android");
					webView.setWebChromeClient(new ChromeClient());
				} else if (title.equals("Hoarding Mgmt. System")) {
					webView.loadUrl("http://sales.portal.example/bportal/retail/landing.jsp?c="+encryptedCode+"&p=hms");
					webView.getSettings().setJavaScriptEnabled(true);
					webView.addJavascriptInterface(new JsBridge(RetailWebViewActivity.this), "Android");
					webView.setWebChromeClient(new ChromeClient());
				} else if (title.equals("Video Analytics Portal")) {
					// Unlike the other branches, this one also turns on wide viewport, overview
					// mode and DOM storage, and it trims the address before loading.
					String url = "http://sales.portal.example/bportal/retail/landing.jsp?c="+encryptedCode+"&p=VA";
					url = url.trim();
					Log.d("urlInfo", "urlInfo" + "http://sales.portal.example/bportal/retail/landing.jsp?p=VA");
					webView.getSettings().setLoadsImagesAutomatically(true);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
					webView.getSettings().setDisplayZoomControls(false);
					webView.getSettings().setUseWideViewPort(true);
					webView.getSettings().setLoadWithOverviewMode(true);
					webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                    webView.getSettings().setDomStorageEnabled(true);
					webView.loadUrl(url);
				} else if (title.equals("Account Balance")) {
					webView.loadUrl("http://sales.portal.example/bportal/retail/landing.jsp?c="+encryptedCode+"&p=acbal");
					webView.getSettings().setJavaScriptEnabled(true);
					webView.addJavascriptInterface(new JsBridge(RetailWebViewActivity.this), "Android");
					webView.setWebChromeClient(new ChromeClient());
				}
			}
		}


		@Override
		protected void onPreExecute() {
			// The dialog cannot be dismissed by the user, so the screen stays blocked until the
			// request completes.
			progressDialog.setMessage("Loading..");
			progressDialog.show();
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}

	}

	/**
	 * shouldOverrideUrlLoading is not called for the loadUrl calls above, so the progress bar only
	 * appears on navigation started from within a page.
	 */
	private class WebPageClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);
			// Returning false lets the WebView load the URL itself.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds no overrides, so it behaves as the base WebChromeClient.
	 */
	private class ChromeClient extends WebChromeClient {}

}
