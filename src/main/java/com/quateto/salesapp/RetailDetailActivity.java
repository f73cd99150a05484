/*
 * Shows a breakup table for one customer and type. onCreate copies customerCode and type from the
 * intent into static fields and, if a network is available, starts RetailDetailFetchTask. The task
 * posts a JSON object with a user entry and a type entry to the LPGInfo getLPGBreakup endpoint.
 * The user entry holds the customer number, the device identifiers and the stored id2.
 * onPostExecute sends failures to showErrorDialog or a LoginTask. On success it parses the body
 * into LPGBreakupDet and passes it to populateTables, which builds a header table and a data
 * table.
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
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.LPGBreakupDet;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RetailDetailActivity extends AppCompatActivity {

	/**
	 * Static and set from the intent in onCreate; doInBackground sends it as the customer number,
	 * so the value from the most recent creation is the one used.
	 */
	private static String customerCode = "";

	/**
	 * Sent unchanged under the request's type key.
	 */
	private static String type = "";

	/**
	 * Last parsed reply, kept statically across instances.
	 */
	private static LPGBreakupDet breakupDetail;

	private Toolbar toolbar;

	/**
	 * Filled from the app's private preferences on the background thread; null when no id2 is
	 * stored.
	 */
	private String secondaryId = null;

	/**
	 * Builds one header row in tblHeader with a cell per item name, then one row in tblData for
	 * each list from getMapLpgInfo. The header size sets how many cells each data row reads, so
	 * every data list needs at least that many entries or get throws. Rows are only ever added,
	 * never cleared.
	 */
	private void populateTables(LPGBreakupDet breakupDetail) {
		List<String> header=breakupDetail.getItems();
		LinkedList<ArrayList<String>> data=breakupDetail.getMapLpgInfo();
		TableLayout tl = (TableLayout) findViewById(R.id.tblHeader);
		TableRow row = new TableRow(this);
		for (int colNo=0;colNo<header.size();colNo++){
			String cont=header.get(colNo);
			row.setBackgroundColor(getResources().getColor(R.color.item_dashboard));
			TableRow.LayoutParams params=new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(params);
			TextView tv=new TextView(this);
			tv.setText(cont);
			tv.setTextColor(Color.WHITE);
			tv.setPadding(0,0,10,10);
			tv.setTypeface(Typeface.SERIF,Typeface.BOLD);
			tv.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
			row.addView(tv);
		}
		// The header row is added after the loop, so an empty items list still adds one empty row.
		tl.addView(row);
		tl = (TableLayout) findViewById(R.id.tblData);
		for (int rowNo=0;rowNo<data.size();rowNo++){
			ArrayList<String> rowList=data.get(rowNo);
			row = new TableRow(RetailDetailActivity.this);
			// Rows at even indexes are shaded: rows 0, 2 and 4 get the light grey background,
			// while rows 1 and 3 keep the default.
			if(rowNo%2==0) {
				row.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
			}
			for (int colNo=0;colNo<header.size();colNo++){
				String cont=rowList.get(colNo);
				TextView tv=new TextView(this);
				// String.valueOf turns null into the text null, so both a null entry and the
				// literal string null show as a dash; for example, the row ["12", null] displays
				// 12 and -.
				String text = String.valueOf(cont);
				tv.setText((cont==null || text.equals("null"))?"-":cont);
				tv.setTextColor(Color.BLACK);
				tv.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
				tv.setPadding(0,0,20,50);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
				row.addView(tv);
			}
			tl.addView(row);
		}

	}

	/**
	 * The dialog cannot be cancelled and its only button finishes the activity, so every error
	 * shown this way closes the screen.
	 */
	private void showErrorDialog(String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setCancelable(false)
				.setNegativeButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						RetailDetailActivity.this.finish();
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
		setContentView(R.layout.activity_detail);

		toolbar = findViewById(R.id.app_bar);
		toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.item_dashboard));
		setSupportActionBar(toolbar);
		TextView title = findViewById(R.id.toolbar_title);

		title.setText("Breakup Details");

		Intent intent = getIntent();
		// Both values must be set before the task starts, because doInBackground reads the static
		// fields.
		customerCode = intent.getStringExtra("customerCode");
		type = intent.getStringExtra("type");

		if(NetworkUtils.isNetworkAvailable(getApplicationContext())	) {
			RetailDetailFetchTask rpft=new RetailDetailFetchTask();
			rpft.execute();
		}else {
			Toast.makeText(getApplicationContext(),
					"Please check your Internet Connection", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * One task per creation; responseBody carries the raw reply from the background thread to
	 * onPostExecute.
	 */
	public class RetailDetailFetchTask extends AsyncTask<Void, Void, AsyncTaskResponse> {

		private String responseBody = null;
		private ProgressDialog progressDialog = new ProgressDialog(RetailDetailActivity.this);

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Loading..");
			progressDialog.show();
			progressDialog.setCancelable(false);
			// The loading dialog cannot be dismissed, which blocks the screen until the reply
			// arrives.
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected AsyncTaskResponse doInBackground(Void... params) {
			HttpClient client = null;
			AsyncTaskResponse response = null;
			try {
				StringEntity stringEntity = null;
				HttpPost request = new HttpPost();
				response = new AsyncTaskResponse();
				StringBuilder urlString = new StringBuilder();
				urlString.append(getString(R.string.PROTOCOL)).append("://").append(getString(R.string.HOSTNAME)).append("/")
						.append(getString(R.string.WSNAME)).append("/rest/LPGInfo/getLPGBreakup");
				URI uri = new URI(urlString.toString());
				request.setURI(uri);
				client = new DefaultHttpClient();
				Gson mapper = new Gson();
				User reqUser = new User();
				reqUser.setCustomerNo(customerCode);
				reqUser.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
				reqUser.setImei(DeviceInfo.getImei(getApplicationContext()));
				reqUser.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
				SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name),
						Context.MODE_PRIVATE);
				secondaryId = sharedpreferences.getString(getString(R.string.id2), null);
				reqUser.setId2(secondaryId);
				// LinkedHashMap keeps insertion order, so Gson writes user before type, as in
				// {"user":{...},"type":"..."}.
				Map<String,Object> requestMap=new LinkedHashMap<>();
				requestMap.put("user",reqUser);
				requestMap.put("type",type);
				String reqString = mapper.toJson(requestMap);
				stringEntity = new StringEntity(reqString);
				stringEntity.setContentType(
						new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
				request.setEntity(stringEntity);
				HttpResponse httpResponse = client.execute(request);
				// The body is read before the status check, so the server's error text is
				// available for a 400.
				responseBody = EntityUtils.toString(httpResponse.getEntity());
				// Only 200, 400 and 403 are told apart; other codes only clear responseStatusOK
				// and fall into the generic error branch.
				if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					response.setResponseStatusOK(true);
					response.setBadRequest(false);
				}else if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
					response.setBadRequest(true);
					response.setResponseStatusOK(false);
				}else if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN){
					// onPostExecute checks this flag before the generic status test, so a 403
					// starts a login instead of an error dialog.
					response.setIsForbidden(true);
				}else{
					response.setResponseStatusOK(false);
				}
				response.setResponseString(responseBody);
				response.setError(null);
			} catch (URISyntaxException e) {
				// Exceptions are stored rather than thrown, so onPostExecute shows the generic
				// error dialog for them.
				response.setError(e);
			} catch (ClientProtocolException e) {
				response.setError(e);
			} catch (IOException e) {
				response.setError(e);
			} finally {
				// The connection manager is released on every path, including failures.
				if (client != null && client.getConnectionManager() != null) {
					client.getConnectionManager().shutdown();
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(AsyncTaskResponse response) {
			progressDialog.dismiss();
			// Order matters: a 400 shows the server's text, a 403 starts a login, and only a 200
			// with no stored error reaches parsing.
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
				breakupDetail=mapper.fromJson(responseBody, LPGBreakupDet.class);
				// If Gson yields null or the lists don't match the header, populateTables throws
				// and the catch below shows the parsing error dialog.
				populateTables(breakupDetail);
			}catch (Exception e){
				// Every failure in parsing or building the tables ends in this dialog, which
				// finishes the activity.
				progressDialog.dismiss();
				showErrorDialog(getString(R.string.PARSING_ERROR), "Error");
			}
		}
	}
}
