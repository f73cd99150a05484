/*
 * Runs a fingerprint login. startAuthentication registers this object as the callback for the
 * fingerprint scan, and the error, failed and help callbacks write their messages into the
 * screen's errorText view. On a matched finger it checks the network and then starts
 * VerifyFingerprintTask. That task posts the saved customer code, the saved id2, device
 * identifiers and the app version as JSON to the verifyFingerprint service. Its onPostExecute
 * either shows an alert or saves the returned uuid, customer type and customer code and then opens
 * a menu screen. The outer fields context, intent, customerType and loginId are shared with the
 * inner task, which reads and overwrites them.
 */
package com.quateto.salesapp.services;

import com.google.gson.Gson;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.quateto.salesapp.ListMenuActivity;
import com.quateto.salesapp.LoginActivity;
import com.quateto.salesapp.PreferenceHelper;
import com.quateto.salesapp.R;
import com.quateto.salesapp.directsales.DSMenuActivity;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.transporter.TransporterMenuActivity;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Callback object that both starts the scan and receives its results, so one instance must be
 * created with the Activity that shows the errorText view.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintLoginCallback extends FingerprintManager.AuthenticationCallback {

	/**
	 * Must be an Activity, because showError casts it to reach the errorText view.
	 */
	private Context context = null;
	/**
	 * Launch target kept as the fallback when the customer type returned by the server is none of
	 * R, T or D.
	 */
	private Intent intent = null;
	/**
	 * Filled by the background task from saved preferences, not passed in.
	 */
	private String customerNo = null;
	private String loginId = null;
	private String id2 = null;

	/**
	 * Set from the server's custType value in onPostExecute and also saved to preferences there.
	 */
	private String customerType = null;
	public FingerprintLoginCallback(Context context, Intent intent) {
		super();
		this.context = context;
		this.intent = intent;
	}
	/**
	 * Shows a modal alert that cannot be cancelled by back or an outside touch; the OK listener
	 * takes no action, so pressing OK only closes it.
	 */
	private void showAlert(String msg, String title) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg).setCancelable(false)
				.setNegativeButton("OK", dialogClickListener);
		AlertDialog alert = builder.create();
		alert.setTitle(title); 
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	public void startAuthentication(FingerprintManager fingerprintManager,
                                    FingerprintManager.CryptoObject cryptoObject) {
		// The signal is local and never stored, so nothing in this class can cancel a scan once it
		// has started.
		CancellationSignal cancellationSignal = new CancellationSignal();
		// Without the USE_FINGERPRINT permission it returns silently, so no callback ever fires
		// and the screen shows nothing.
		if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0,
                this, null);
	}
	
	/**
	 * Passing true only switches the text colour to colorPrimaryDark; false leaves whatever colour
	 * the view already has.
	 */
	public void showError(String errorText, Boolean success) {
		TextView tv = ((Activity) context).findViewById(R.id.errorText);
		tv.setText(errorText);
		if (success) {
			tv.setTextColor(ContextCompat.getColor(context,
                    R.color.colorPrimaryDark));
		}
	}

	/**
	 * Called when the scan ends with an error; errString comes from the platform and is appended
	 * after a line break.
	 */
	@Override
	public void onAuthenticationError(int errorCode, CharSequence errString) {
		this.showError("Fingerprint Authentication error\n" + errString,
                false);
	}

	/**
	 * Called when a finger was read but did not match; only a message is shown, and no request is
	 * sent.
	 */
	@Override
	public void onAuthenticationFailed() {
		this.showError("Fingerprint Authentication failed.", false);
	}

	@Override
	public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
		this.showError("Fingerprint Authentication help\n" + helpString,
                false);
	}

	/**
	 * The result and its crypto object are not inspected; the identity check is left to the server
	 * using the saved customer code and id2.
	 */
	@Override
	public void onAuthenticationSucceeded(
			FingerprintManager.AuthenticationResult result) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			new VerifyFingerprintTask()
					.execute();
		} else {
			Toast.makeText(context, "Please enable your Internet Connection",
                    Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Holds the response body in a field so that onPostExecute can parse the same text that was
	 * read on the worker thread.
	 */
	private class VerifyFingerprintTask extends
			AsyncTask<Void, Void, AsyncTaskResponse> {
		private ProgressDialog progressDialog = null;
		private String responseBody = null;

		public VerifyFingerprintTask() {
			progressDialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Loading.");
			progressDialog.show();
			// Not cancellable, so the user cannot dismiss the dialog while the request is running;
			// only onPostExecute closes it.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected AsyncTaskResponse doInBackground(Void... params) {
			URI uri = null;
			DefaultHttpClient client = null;
			HttpPost httpPost = null;
			AbstractHttpEntity body = null;
			HttpResponse response = null;
			AsyncTaskResponse atResponse = null;
			SharedPreferences sharedPreferences = null;
			try {
				sharedPreferences = context.getSharedPreferences(
						context.getString(R.string.preference_file_name),
						Context.MODE_PRIVATE);
				// Both values come from an earlier login saved in preferences and are null when
				// none was saved; Gson leaves null fields out of the JSON by default.
				customerNo = sharedPreferences.getString(
						context.getString(R.string.saved_customer_code), null);
				id2 = sharedPreferences.getString(
						context.getString(R.string.id2), null);

				client = new DefaultHttpClient();
				httpPost = new HttpPost();
				atResponse = new AsyncTaskResponse();
				String url = context.getString(R.string.PROTOCOL)
						.concat("://")
						.concat(context.getString(R.string.HOSTNAME))
						.concat("/")
						.concat(context.getString(R.string.WSNAME))
						.concat("/rest/RetailLogin/verifyFingerprint");
				uri = new URI(url);
				httpPost.setURI(uri);
				Gson mapper = new Gson();
				User user = new User();
				user.setCustomerNo(customerNo);
				user.setDeviceId(DeviceInfo.getDeviceId(context));
				user.setImei(DeviceInfo.getImei(context));
				user.setSimNo(DeviceInfo.getSimNo(context));
				user.setId2(id2);
				PackageInfo pInfo = null;
				try {
					pInfo = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// Sends 0 as the version when the package lookup failed and pInfo stayed null.
				user.setVersion(String.valueOf(pInfo == null ? 0
						: pInfo.versionCode));
				user.setDeviceType("A");
				String str = mapper.toJson(user);
				body = new StringEntity(str);

				body.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
				httpPost.setEntity(body);
				response = client.execute(httpPost);
				// The body is read before the status is checked, so error bodies also reach
				// onPostExecute; the text of a 400 response becomes the alert message.
				responseBody = EntityUtils.toString(response.getEntity());
				// A 200 sets OK and clears bad request; a 403 only sets forbidden; a 400 sets bad
				// request and not OK; any other code only sets not OK.
				if (response.getStatusLine().getStatusCode() == 200) {
					atResponse.setResponseStatusOK(true);
					atResponse.setBadRequest(false);
				} else if (response.getStatusLine().getStatusCode() == 403) {
					atResponse.setIsForbidden(true);
				} else {
					if (response.getStatusLine().getStatusCode() == 400) {
						atResponse.setBadRequest(true);
					}
					atResponse.setResponseStatusOK(false);
				}
				atResponse.setResponseString(this.responseBody);
				atResponse.setError(null);
			} catch (URISyntaxException e) {
				atResponse.setError(e);
			} catch (ClientProtocolException e) {
				atResponse.setError(e);
			} catch (IOException e) {
				atResponse.setError(e);
			} catch (ParseException e) {
				atResponse.setError(e);
			} finally {
				// Shuts down the connection manager on success and on failure alike, releasing the
				// client's connections.
				if (client != null) {
					if (client.getConnectionManager() != null) {
						client.getConnectionManager().shutdown();
					}
				}
			}
			return atResponse;
		}

		@Override
		protected void onPostExecute(AsyncTaskResponse result) {
            progressDialog.dismiss();
            // The order matters: bad request is checked first, then forbidden, and only then a
            // successful response.
            if (result.isBadRequest()) {
                showAlert(result.getResponseString(), context.getString(R.string.BAD_REQUEST));
            } else if (result.isForbidden()) {
                LoginActivity lg=new LoginActivity();
                lg.new LoginTask().execute();
            } else if (result.getError() == null && result.isResponseStatusOK()) {
                // Parses the same body into a string map and reads the keys uuid, customerName,
                // mobileNo, custType, sapCustomerNo and the three message texts.
                HashMap<String, String> map = new Gson().fromJson(responseBody, HashMap.class);
                String uuid = map.get("uuid");
                String customerName = map.get("customerName");
                String mobileNo = map.get("mobileNo");
				customerType = map.get("custType");
				loginId = map.get("sapCustomerNo");
				String messageRetail = map.get("msgRetail");
				String messageTransporter = map.get("msgTransporter");
				String messageDS= map.get("msgDirectSales");
				PreferenceHelper.savePreference(context, "scrollingTxtDS", messageDS);
				// Stores the returned uuid as the new id2 and sapCustomerNo as the saved customer
				// code, so the next verify call sends these values; commit writes synchronously
				// before the screen changes.
				SharedPreferences sharedPreferences=context.getSharedPreferences(context.getString(R.string.preference_file_name),Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=sharedPreferences.edit();
				editor.putString(context.getString(R.string.id2),uuid);
				editor.putString(context.getString(R.string.saved_customer_type),customerType);
				editor.putString(context.getString(R.string.saved_customer_code),loginId);
				editor.commit();
				// pick the menu screen by customer type; otherwise keep the intent passed in
				if(customerType.equals("R")){
					intent= new Intent(context, ListMenuActivity.class);
					intent.putExtra("messageRetail",messageRetail);
				}
				else if(customerType.equals("T")){
					intent= new Intent(context, TransporterMenuActivity.class);
					intent.putExtra("messageTrans",messageTransporter);
				}
				else if(customerType.equals("D")){
					intent= new Intent(context, DSMenuActivity.class);
					intent.putExtra("messageDS",messageDS);
				}
				// These extras go to whichever intent was chosen, including the one passed to the
				// constructor.
				intent.putExtra("loginId", loginId);
				intent.putExtra("customerName", customerName);
				intent.putExtra("mobileNo",mobileNo);
				intent.putExtra("uuid",uuid);
				intent.putExtra("savepreference",true);
                PreferenceHelper.savePreference(context, "customerName",customerName);
                context.startActivity(intent);
            } else {
                // Covers exceptions and every status that is neither 400, 403 nor 200.
                showAlert(context.getString(R.string.WEBSERVICE_STATUS_NOT_OK),"Error");
            }
		}
	}
}
