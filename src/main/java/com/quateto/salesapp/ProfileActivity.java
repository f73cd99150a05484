/*
 * Shows the customer's profile screen. onCreate sets up the toolbar, hides the profile layout and,
 * when a network is available, starts ProfileFetchTask. The task posts a JSON User on a background
 * thread to the CustomerProfile getProfile endpoint and records the HTTP outcome in an
 * AsyncTaskResponse. The User carries the intent's loginId, the device identifiers and the stored
 * id2 preference. Back on the UI thread, onPostExecute shows the layout, then routes a failure to
 * showErrorDialog, starts a LoginTask on a 403, or parses the body into CustomerProfile and fills
 * the text views.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.CustomerProfile;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ProfileActivity extends AppCompatActivity {

	private Toolbar toolbar;

	/**
	 * Static, so every instance shares the last loginId read from an intent; it is written in
	 * doInBackground and read again in onPostExecute for the customer number field.
	 */
	private static String loginId;

	/**
	 * Holds the parsed reply once onPostExecute succeeds and stays null until then.
	 */
	private CustomerProfile customerProfile = null;

	/**
	 * Hidden in onCreate and made visible only when the fetch finishes, so empty fields are not
	 * shown while loading; without a network it stays hidden.
	 */
	private LinearLayout profileLayout;

	/**
	 * Copy of the id2 value from the app's private preferences, read on the background thread and
	 * sent with the request; it is null when the preference is absent.
	 */
	private String secondaryId = null;

	/**
	 * The dialog cannot be cancelled and its only button finishes the activity, so every error
	 * shown this way ends the screen.
	 */
	private void showErrorDialog(String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setCancelable(false)
				.setNegativeButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ProfileActivity.this.finish();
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
		setContentView(R.layout.profile_content);
		profileLayout=(LinearLayout) findViewById(R.id.profileLayout);
		profileLayout.setVisibility(View.INVISIBLE);

		toolbar = findViewById(R.id.app_bar);

		toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.item_profile));
		setSupportActionBar(toolbar);
		TextView title = findViewById(R.id.toolbar_title);

		title.setText("Profile");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		if(NetworkUtils.isNetworkAvailable(getApplicationContext())	) {
			ProfileFetchTask pft = new ProfileFetchTask();
			pft.execute();
		}else {
			Toast.makeText(getApplicationContext(),
					"Please check your Internet Connection", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			// The up arrow enabled in onCreate simply closes this screen instead of navigating to
			// a parent activity.
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs once per activity creation; responseBody carries the raw reply from the background
	 * thread to onPostExecute.
	 */
	private class ProfileFetchTask extends AsyncTask<Void, Void, AsyncTaskResponse> {

		private String responseBody = null;
		/**
		 * Created when the task is constructed, which happens on the UI thread in onCreate.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(ProfileActivity.this);

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Loading..");
			progressDialog.show();
			// The dialog cannot be dismissed by the user, so the screen cannot be used until the
			// reply arrives.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected AsyncTaskResponse doInBackground(Void... params) {
			HttpClient client = null;
			AsyncTaskResponse response = null;
			Intent intent = getIntent();
			loginId 		= intent.getStringExtra("loginId");
			try {
				StringEntity stringEntity = null;
				HttpPost request = new HttpPost();
				response = new AsyncTaskResponse();
				StringBuilder urlString = new StringBuilder();
				urlString.append(getString(R.string.PROTOCOL)).append("://").append(getString(R.string.HOSTNAME)).append("/")
						.append(getString(R.string.WSNAME)).append("/rest/CustomerProfile/getProfile");
				URI uri = new URI(urlString.toString());
				request.setURI(uri);
				client = new DefaultHttpClient();
				Gson mapper = new Gson();
				User user = new User();
				user.setCustomerNo(loginId);
				user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
				user.setImei(DeviceInfo.getImei(getApplicationContext()));
				user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
				SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name),
						Context.MODE_PRIVATE);
				secondaryId = sharedpreferences.getString(getString(R.string.id2), null);
				user.setId2(secondaryId);
				// Gson writes the User fields straight into the request body, which is sent as
				// application/json.
				String reqString = mapper.toJson(user);
				stringEntity = new StringEntity(reqString);
				stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
				request.setEntity(stringEntity);
				HttpResponse httpResponse = client.execute(request);
				// The body is read before the status is checked, so both the success JSON and the
				// server's error text reach onPostExecute.
				responseBody = EntityUtils.toString(httpResponse.getEntity());
				// Only 200, 400 and 403 are told apart; any other code only clears
				// responseStatusOK, which onPostExecute treats as a generic failure.
				if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					response.setResponseStatusOK(true);
					response.setBadRequest(false);
				}else if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
					response.setBadRequest(true);
					response.setResponseStatusOK(false);
				}else if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN){
					// onPostExecute checks this flag before its generic status test, so a 403
					// leads to the login task rather than an error dialog.
					response.setIsForbidden(true);
				}else{
					response.setResponseStatusOK(false);
				}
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
				// The connection manager is shut down on every path, whether or not the request
				// succeeded.
				if (client != null && client.getConnectionManager() != null) {
					client.getConnectionManager().shutdown();
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(AsyncTaskResponse response) {
			progressDialog.dismiss();
			profileLayout.setVisibility(View.VISIBLE);
			// The checks run in a fixed order: a 400 shows the server's own text, a 403 starts a
			// login, then any exception or non-200 status shows a generic message; only a clean
			// 200 reaches parsing.
			if (response.isBadRequest()) {
				showErrorDialog(response.getResponseString(),getString(R.string.BAD_REQUEST));
				return;
			}
			if(response.isForbidden()){
				// the server rejected the session, so log in again
				LoginActivity loginActivity=new LoginActivity();
				LoginActivity.LoginTask task=loginActivity.new LoginTask();
				task.execute();
				return;
			}
			if(response.getError() != null || !response.isResponseStatusOK()){
				showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
				return;
			}
			try{
				Gson mapper = new Gson();
				customerProfile=mapper.fromJson(responseBody, CustomerProfile.class);
				// An empty result gives a toast instead of a dialog, so the screen stays open with
				// blank fields.
				if(customerProfile==null) {
					Toast.makeText(getApplicationContext(),
							"Unable to fetch the information",
							Toast.LENGTH_SHORT).show();
					return;
				}

				TextView customerNo = (TextView) findViewById(R.id.customerNo);
				TextView customerNM = (TextView) findViewById(R.id.customerName);
				TextView address1 = (TextView) findViewById(R.id.address1);
				TextView address2 = (TextView) findViewById(R.id.address2);
				TextView address3 = (TextView) findViewById(R.id.address3);
				TextView address4 = (TextView) findViewById(R.id.address4);
				TextView mobileNo = (TextView) findViewById(R.id.mobileNo);
				TextView emailId = (TextView) findViewById(R.id.emailId);
				TextView salesArea = (TextView) findViewById(R.id.salesArea);
				TextView ro = (TextView) findViewById(R.id.ro);

				// The customer number shown comes from the intent's loginId, not from the parsed
				// profile.
				customerNo.setText(loginId);
				customerNM.setText(customerProfile.getCustomerName());
				address1.setText(customerProfile.getAddress1());
				address2.setText(customerProfile.getAddress2());
				address3.setText(customerProfile.getAddress3());
				address4.setText(customerProfile.getAddress4());
				mobileNo.setText(customerProfile.getMobileNo());
				emailId.setText(customerProfile.getEmailId());
				salesArea.setText(customerProfile.getSalesarea());
				ro.setText(customerProfile.getRo());
			}catch (Exception e){
				progressDialog.dismiss();
				showErrorDialog(getString(R.string.PARSING_ERROR), "Error");
			}
		}
	}
}
