/*
 * Fetches the signed-in customer's delivery confirmations and shows them in a list. onCreate reads
 * loginId, customerName and isEmployee from the launching Intent and sets up the bottom navigation
 * to pass those three extras on. When a network is available, it then starts FetchDeliveriesTask.
 * The task posts a JSON User to a REST endpoint off the UI thread, then on the UI thread parses
 * the reply into the static deliveries array and binds it to the ListView. Error and empty results
 * end in a dialog that closes the screen, and a 403 runs LoginActivity.LoginTask instead.
 */
package com.quateto.salesapp;

import com.google.gson.Gson;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quateto.salesapp.adapter.DeliveryConfirmationAdapter;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.DeliveryConfirmation;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

/**
 * Display DC List process Handler
 */
public class DeliveryConfirmationActivity extends AppCompatActivity {
	private Toolbar toolbar;
	private BottomNavigationView bottomNav;
	private String customerName, loginId;
	private boolean isEmployee;
	private String id2 = null;
	/**
	 * Static, so one array is shared by every instance of this activity and outlives it; each
	 * successful parse replaces it.
	 */
	private static DeliveryConfirmation[] deliveries;

	/**
	 * The dialog cannot be cancelled, so OK is the only way out, and OK finishes the activity;
	 * every error or no-data path therefore leaves this screen.
	 */
	private void showMessageDialog(String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(DeliveryConfirmationActivity.this);
		builder.setMessage(message).setCancelable(false).setNegativeButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});

		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_view);

		toolbar = findViewById(R.id.app_bar);
		bottomNav = findViewById(R.id.bottom_nav);
		toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.item_dc));
		setSupportActionBar(toolbar);

		TextView toolbarTitle = findViewById(R.id.toolbar_title);
		toolbarTitle.setText("Delivery Confirmation");

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		Intent intent = getIntent();
		loginId = intent.getStringExtra("loginId");
		customerName = intent.getStringExtra("customerName");
		isEmployee = intent.getBooleanExtra("isEmployee", false);

		// Selecting nav_delivery returns true without starting anything, because this screen is
		// already that destination; unknown items return false.
		bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item) {
				Intent intent;
				switch (item.getItemId()) {
					case R.id.nav_home:
						intent = new Intent(DeliveryConfirmationActivity.this, ListMenuActivity.class);
						break;
					case R.id.nav_indent:
						intent = new Intent(DeliveryConfirmationActivity.this, IndentPlacementActivity.class);
						break;
					case R.id.nav_delivery:
						return true;
					case R.id.nav_accountBal:
						intent = new Intent(DeliveryConfirmationActivity.this, AccBalanceActivity.class);
						break;
					default:
						return false;
				}
				// Every case that breaks out of the switch reaches here, so each screen started
				// from the bar gets the same three extras.
				intent.putExtra("loginId", loginId);
				intent.putExtra("isEmployee", isEmployee);
				intent.putExtra("customerName", customerName);
				startActivity(intent);
				return true;
			}
		});

		// Without a network no task runs, so the list stays empty and only the toast is shown.
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			FetchDeliveriesTask fetchDeliveriesTask = new FetchDeliveriesTask();
			fetchDeliveriesTask.execute();
		} else {
			Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
		}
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

	public class FetchDeliveriesTask extends AsyncTask<Void, Void, AsyncTaskResponse> {
		/**
		 * The body is kept in a field because onPostExecute parses this copy rather than the one
		 * stored in the response.
		 */
		private String responseBody = null;
		private ProgressDialog progressDialog = new ProgressDialog(DeliveryConfirmationActivity.this);
		/**
		 * These shadow the activity's fields of the same names and are refilled from the Intent in
		 * doInBackground; showDeliveries reads this isEmployee.
		 */
		private String loginId = null;
		private boolean isEmployee = false;

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Loading..");
			progressDialog.show();
			// Blocking back and outside touches keeps the spinner up until onPostExecute dismisses
			// it.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected AsyncTaskResponse doInBackground(Void... params) {
			HttpClient httpClient = null;
			HttpPost httpPost;
			AsyncTaskResponse response = null;
			try {
				Intent intent = getIntent();
				loginId = intent.getStringExtra("loginId");
				isEmployee = intent.getBooleanExtra("isEmployee", false);
				httpClient = new DefaultHttpClient();
				httpPost = new HttpPost();
				response = new AsyncTaskResponse();

				String url = getString(R.string.PROTOCOL) + "://" + getString(R.string.HOSTNAME) + "/"
						+ getString(R.string.WSNAME) + "/rest/deliveryConfirmation/lstCustomerDeliveries";
				httpPost.setURI(new URI(url));
				Gson mapper = new Gson();
				User user = new User();
				user.setCustomerNo(loginId);

				user.setDeviceId(DeviceInfo.getDeviceId(DeliveryConfirmationActivity.this));
				user.setImei(DeviceInfo.getImei(DeliveryConfirmationActivity.this));
				user.setSimNo(DeviceInfo.getSimNo(DeliveryConfirmationActivity.this));

				SharedPreferences preferences = getApplicationContext()
						.getSharedPreferences(getString(R.string.preference_file_name), MODE_PRIVATE);
				// Returns null when no id2 was ever saved; Gson's default settings then leave the
				// field out of the JSON.
				id2 = preferences.getString(getString(R.string.id2), null);
				user.setId2(id2);

				String json = mapper.toJson(user);
				StringEntity reqEntity = new StringEntity(json);
				reqEntity.setContentType(new BasicHeader("Content-Type", "application/json"));

				httpPost.setEntity(reqEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// The body is read before the status is checked, so the server's text for a 400
				// can be shown in the Bad Request dialog.
				responseBody = EntityUtils.toString(httpResponse.getEntity());

				// A 200 sets OK. A 400 sets badRequest. A 403 sets only isForbidden and leaves the
				// other flags at their defaults. Any other code clears OK.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					response.setResponseStatusOK(true);
					response.setBadRequest(false);
				} else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
					response.setBadRequest(true);
					response.setResponseStatusOK(false);
				} else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
					response.setIsForbidden(true);
				} else {
					response.setResponseStatusOK(false);
				}
				response.setResponseString(responseBody);
				response.setError(null);

			} catch (URISyntaxException e) {
				// Records the failure; onPostExecute only parses the body when the error is null,
				// so a caught exception never reaches Gson.
				response.setError(e);
			} catch (ClientProtocolException cpe) {
				response.setError(cpe);
			} catch (IOException ioe) {
				response.setError(ioe);
			} catch (ParseException pe) {
				response.setError(pe);
			} finally {
				// httpClient stays null if an exception comes before it is built; otherwise its
				// connections are shut down whether or not the request succeeded.
				if (httpClient != null && httpClient.getConnectionManager() != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
			return response;
		}

		protected void onPostExecute(AsyncTaskResponse response) {
			// Dismissed first so that no branch below leaves the spinner showing.
			progressDialog.dismiss();

			// Bad request is checked before forbidden, so a response with both flags shows the
			// dialog.
			if (response.isBadRequest()) {
				showMessageDialog(response.getResponseString(), getString(R.string.BAD_REQUEST));
			} else if (response.isForbidden()) {
				// Builds a LoginActivity with its constructor only to run its inner LoginTask;
				// this method neither waits for that task nor fetches deliveries again.
				LoginActivity loginActivity = new LoginActivity();
				LoginActivity.LoginTask loginTask = loginActivity.new LoginTask();
				loginTask.execute();
			} else {
				// Parsing happens only when no exception was caught and the status was 200.
				if (response.getError() == null && response.isResponseStatusOK()) {
					try {
						Gson mapper = new Gson();
						// A body of "[]" gives a zero-length array, which showDeliveries reports
						// as no data. A body of "null" gives null, whose length check throws
						// inside this try and ends in the parsing-error dialog.
						deliveries = mapper.fromJson(responseBody,
								DeliveryConfirmation[].class);
						showDeliveries();
					} catch (Exception e) {
						progressDialog.dismiss();
						// Any exception from parsing or from building the list lands here.
						showMessageDialog(DeliveryConfirmationActivity.this.getString(R.string.PARSING_ERROR), "Error");
					}
				} else {
					showMessageDialog(DeliveryConfirmationActivity.this.getString(R.string.WEBSERVICE_STATUS_NOT_OK),
							"Error");
				}
			}
		}

		private void showDeliveries() {
			// An empty result is treated as a no-data case, and its dialog closes the screen on
			// OK.
			if (deliveries.length == 0) {
				showMessageDialog("Currently there is no DC available.",
						DeliveryConfirmationActivity.this.getString(R.string.NO_DATA));
			} else {
				// The two branches differ only in the boolean passed to the adapter, which follows
				// the isEmployee extra read in doInBackground.
				if (isEmployee) {
					DeliveryConfirmationAdapter adapter = new DeliveryConfirmationAdapter(getBaseContext(), deliveries, true);
					ListView lv = findViewById(R.id.listView);
					lv.setAdapter(adapter);
				} else {
					DeliveryConfirmationAdapter adapter = new DeliveryConfirmationAdapter(getBaseContext(), deliveries, false);
					ListView lv = findViewById(R.id.listView);
					lv.setAdapter(adapter);
				}
			}
		}
	}
}
