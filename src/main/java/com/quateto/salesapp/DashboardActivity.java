/*
 * Shows a customer's transaction totals as a table. onCreate takes the login id from the launching
 * intent and, if a network is available, starts DashboardLoadTask. That task posts a JSON user
 * record, built from device details and a stored secondary id, to a REST endpoint. Its
 * onPostExecute turns the HTTP outcome into an error dialog, a LoginTask run, or an LPGInfo array
 * that populateTable renders as rows of a label cell and a clickable amount opening
 * RetailDetailActivity. loginId and lpgInfos are static, so all instances of this activity share
 * them.
 */
package com.quateto.salesapp;

import com.google.gson.Gson;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.LPGInfo;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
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

public class DashboardActivity extends AppCompatActivity
{
	/**
	 * Static, set from the intent in onCreate and again in doInBackground; populateTable copies it
	 * into each detail intent as "customerCode".
	 */
	private static String loginId;
	private TableLayout tableLayout;
	/**
	 * Static holder for the most recently parsed response, replaced on every successful parse.
	 */
	private static LPGInfo[] lpgInfos;
	/**
	 * Filled on the background thread from shared preferences just before the request is
	 * serialized.
	 */
	private String secondaryId = null;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);
		toolbar = (Toolbar) findViewById(R.id.app_bar);
		toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.item_dashboard));
		setSupportActionBar(toolbar);
		TextView mTitle = (TextView) findViewById(R.id.toolbar_title);
		mTitle.setText("Dashboard (Last 3 days)");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


		Intent intent = getIntent();

		loginId = intent.getStringExtra("loginId");
		String customerName=intent.getStringExtra("customerName");
		boolean isEmployee = intent.getBooleanExtra("isEmployee",false);

		// Without a network only a toast is shown; the table stays empty and the activity stays
		// open.
		if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
		{
			DashboardActivity.DashboardLoadTask task = new DashboardActivity.DashboardLoadTask();
			task.execute();
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs the request off the main thread. onPreExecute shows a modal progress dialog,
	 * doInBackground fills an AsyncTaskResponse, and onPostExecute reads its flags on the main
	 * thread.
	 */
	public class DashboardLoadTask extends AsyncTask<Void, Void, AsyncTaskResponse>
	{
		private ProgressDialog progressDialog;
		/**
		 * The raw body is kept here because onPostExecute parses this field, not the response
		 * string stored in the result.
		 */
		private String responseBody = null;

		public DashboardLoadTask()
		{
			progressDialog = new ProgressDialog(DashboardActivity.this);
		}

		@Override
		protected AsyncTaskResponse doInBackground(Void... params)
		{
			DashboardActivity.loginId = getIntent().getStringExtra("loginId");
			HttpClient httpClient = null;
			AsyncTaskResponse asyncTaskResponse = null;

			try
			{
				// Post the user details to the LPG info service
				httpClient = new DefaultHttpClient();
				HttpPost request = new HttpPost();
				asyncTaskResponse = new AsyncTaskResponse();
				String uri = getString(R.string.PROTOCOL)
						.concat("://")
						.concat(getString(R.string.HOSTNAME))
						.concat("/")
						.concat(getString(R.string.WSNAME))
						.concat("/rest/LPGInfo/getLPGInfo");
				request.setURI(new URI(uri));

				Gson mapper = new Gson();

				User user = new User();
			  	user.setCustomerNo(loginId);
			  	user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
		    	user.setImei(DeviceInfo.getImei(getApplicationContext()));
		    	user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));

				SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(
						getString(R.string.preference_file_name), Context.MODE_PRIVATE );

				// Returns null when the key was never stored; Gson by default omits null fields,
				// so id2 is then left out of the JSON.
				secondaryId = sharedPreferences.getString(
						getString(R.string.id2), null );
				user.setId2(secondaryId);

				String reqString = mapper.toJson(user);
				StringEntity entity = new StringEntity(reqString);
			  	entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));

			  	request.setEntity(entity);
			  	HttpResponse response = httpClient.execute(request);
			  	// The body is read before the status check so that error bodies, such as the bad
			  	// request message, can be shown to the user.
			  	responseBody = EntityUtils.toString(response.getEntity());
				// 200 marks success, 400 marks a bad request, and 403 sets only the forbidden
				// flag, leaving the others untouched; any other status marks the response not OK.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					asyncTaskResponse.setResponseStatusOK(true);
					asyncTaskResponse.setBadRequest(false);
				}
				else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST)
				{
					asyncTaskResponse.setResponseStatusOK(false);
					asyncTaskResponse.setBadRequest(true);
				}
				else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN)
				{
					asyncTaskResponse.setIsForbidden(true);
				}
				else
				{
					asyncTaskResponse.setResponseStatusOK(false);
				}
				asyncTaskResponse.setResponseString(responseBody);
				asyncTaskResponse.setError(null);
			}
			catch (URISyntaxException e)
			{
				// Exceptions are stored instead of thrown; a non-null error keeps onPostExecute
				// out of the parsing branch.
				asyncTaskResponse.setError(e);
			}
			catch (ClientProtocolException e)
			{
				asyncTaskResponse.setError(e);
			}
			catch (IOException e)
			{
				asyncTaskResponse.setError(e);
			}
			finally
			{
				// Runs on every path, including failures, so the client's connections are
				// released.
				if (httpClient != null && httpClient.getConnectionManager() != null)
				{
					httpClient.getConnectionManager().shutdown();
				}
			}
			return asyncTaskResponse;
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog.setMessage("Loading..");
			progressDialog.show();
			// Not cancelable, so the user cannot dismiss the dialog while the request is running.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onPostExecute(AsyncTaskResponse result)
		{
			progressDialog.dismiss();

			// The checks run in order: bad request, then forbidden, then success with no error;
			// anything else gets the generic status dialog.
			if(result.isBadRequest())
			{
				String msg=result.getResponseString();
				showErrorDialog(msg,getString(R.string.BAD_REQUEST));
			}
			else if(result.isForbidden())
			{
				// On 403 a LoginActivity is constructed directly and its LoginTask executed; no
				// dialog appears and this activity is not finished.
				LoginActivity ln=new LoginActivity();
				ln.new LoginTask().execute();
			}
			else
			if (result.getError() == null && result.isResponseStatusOK())
			{
				try
				{
					Gson mapper = new Gson();
					// Any failure here, including malformed JSON, a null result hitting the length
					// check, or a number format error thrown inside populateTable, is caught below
					// and shown as a parsing error.
					lpgInfos = mapper.fromJson(responseBody, LPGInfo[].class);

					if ( lpgInfos.length == 0 )
					{
						showErrorDialog(getString(R.string.NO_DATA), "Error");
					}
					else
					{
						populateTable(lpgInfos);
					}
				}
				catch (Exception e)
				{
					progressDialog.dismiss();
					showErrorDialog(getString(R.string.PARSING_ERROR), "Error");
				}
			}
			else
			{
				showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
			}

		}
	}

	/**
	 * Row labels come from the item list of the first element, and only the four labels named
	 * below produce rows, in list order. Amounts come from the first element's map, so an empty
	 * array must be rejected before this is called.
	 */
	private void populateTable(LPGInfo[] lpgInfos)
	{
		List<String> key = lpgInfos[0].getItems();
		String val = null;
		String showVal = null;
		tableLayout = (TableLayout) findViewById(R.id.tblLayout);
		BigDecimal amount;
		// Groups thousands and drops the fraction with half-even rounding; for example 1234567.5
		// is shown as "1,234,568" after the Rs prefix and a space.
		DecimalFormat decimalFormat = new DecimalFormat("#,###");
		for (int i = 0; i < key.size(); i++)
		{
			if (key.get(i).equals("Invoice") || key.get(i).equals("Credit Note") || key.get(i).equals("Debit Note") || key.get(i).equals("Cash Receipt"))
			{
				TableRow row = new TableRow(this);
				row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

				TextView textView = new TextView(this);// one cell
				textView.setTextColor(getResources().getColor(R.color.white));
				textView.setBackgroundColor(getResources().getColor(R.color.item_dashboard));
				textView.setText(key.get(i));
				textView.setGravity(Gravity.LEFT);
				textView.setPadding(20, 20, 20, 20);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				row.addView(textView);

				// Runs exactly once with j = 0, so only the first element's map is read.
				for (int j = 0; j < 1; j++)// adding second cell
				{
					// String.valueOf turns a missing map entry into "null", which is replaced by
					// "0.0" and displayed as 0. A non-numeric value makes the BigDecimal
					// constructor throw.
					val = String.valueOf(lpgInfos[j].getMapLpgInfo().get(key.get(i)));
					if (val == null || val.equals("null"))
					{
						val = "0.0";
					}
					amount = new BigDecimal(val);
					showVal = getString(R.string.Rs).concat(" ").concat(decimalFormat.format(amount));
					TextView textView1 = new TextView(this);
					textView1.setTextColor(Color.BLACK);
					textView1.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
					textView1.setGravity(Gravity.RIGHT);
					textView1.setPadding(20, 20, 20, 20);
					textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					textView1.setPaintFlags(textView1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
					textView1.setText(showVal);

					// Declared final so the click listener can capture it; each row's intent
					// carries its own label as "type".
					final Intent detailIntent = new Intent(this, RetailDetailActivity.class);
					detailIntent.putExtra("type",key.get(i));
					detailIntent.putExtra("customerCode",loginId);
					textView1.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							startActivity(detailIntent);
						}
					});
					row.addView(textView1);
				}
				tableLayout.addView(row);

				// Adds a 1-pixel white separator after each data row.
				View blankRow = new View(this);
				blankRow.setLayoutParams(new TableRow.LayoutParams(1, 1, 1.0f));
				blankRow.setBackgroundColor(getResources().getColor(R.color.white));
				tableLayout.addView(blankRow);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Up navigation closes the dashboard.
				finish(); // close this activity and return to the previous one
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a non-cancelable alert whose only button finishes the activity, so every error shown
	 * through it ends the dashboard.
	 */
	private void showErrorDialog(String msg, String msgTitle)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Add the OK button, which closes this activity
		builder.setMessage(msg).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				DashboardActivity.this.finish();
			}
		});

		// Create the AlertDialog
		AlertDialog alertDlg = builder.create();
		alertDlg.setTitle(msgTitle);
		alertDlg.setIcon(android.R.drawable.ic_dialog_alert);
		alertDlg.show();
	}
}
