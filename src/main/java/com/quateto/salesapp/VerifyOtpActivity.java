/*
 * Verifies a one-time password sent by SMS for a customer login, then sends the user on to PIN
 * creation or PIN verification. onCreate reads the mobile number, customer code, PIN flags and
 * customer type from the launching intent. It then shows a masked number, starts a two-minute
 * resend countdown and asks the SMS Retriever API for user consent. While the activity is started,
 * a broadcast receiver waits for the consent intent, whose result supplies the message text; a
 * four-digit code is pulled from it and submitted automatically, while the submit button sends
 * whatever is typed. Both paths run VerifyOtpTask, which calls the verifyOTP REST endpoint and, on
 * a true reply, stores the customer type in shared preferences before opening the next screen.
 */
package com.quateto.salesapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.receivers.OtpBroadcastReceiver;
import com.quateto.salesapp.receivers.SmsBroadcastReceiver;
import com.quateto.salesapp.services.DeviceInfo;
import com.quateto.salesapp.services.ResendOtpTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class VerifyOtpActivity extends AppCompatActivity {
	private String otp;
	TextView mobileNoView;
	private String mobileNo;
	TextView otpView;
	private String customerCode;
	/**
	 * Static, so these values are shared by every instance of this activity; onCreate sets both
	 * from the launching intent and onPostExecute reads pinCreated to pick the next screen.
	 */
	private static boolean pinRequired;
	private static boolean pinCreated;
    private String customerType = "";
	TextView resendTimerView;
	private Toolbar toolbar;

	{
		new OtpBroadcastReceiver();
	}

	final String className = getClass().getSimpleName();
	SmsBroadcastReceiver smsReceiver;
	/**
	 * Only the submit button reads this flag; the SMS consent path starts VerifyOtpTask without
	 * checking or clearing it.
	 */
	private boolean submitEnabled = true;

	/**
	 * Takes the first run of four digits found anywhere in the message, so a body like "Your
	 * Customer App code is 4821" yields 4821; if no match is found, otp and the field keep their
	 * previous values.
	 */
	private void extractOtp(String messageBody) {
		Pattern otpPattern = Pattern.compile("(|^)\\d{4}");
		Matcher otpMatcher = otpPattern.matcher(messageBody);
		if (otpMatcher.find()) {
			otp = otpMatcher.group();
			Log.d("OTPINFO", "OTPINFO" + otp);
			otpView.setText(otp);
		}
	}

	/**
	 * A new receiver is built on every onStart and unregistered in onStop, so registrations stay
	 * balanced. Its listener hands the consent intent to smsRetrievedLauncher, which shows the
	 * system consent screen; only senders holding the SMS Retriever send permission can reach it.
	 */
	private void registerSmsReceiver() {
		smsReceiver = new SmsBroadcastReceiver();
		smsReceiver.otpListener = new SmsBroadcastReceiver.OtpListener() {
			@Override

			public void onOtpReceived(Intent intent) {

				Log.d("IntentValue", "IntentValue" + intent);
				if (getApplicationContext().getPackageName().equals("com.quateto.salesapp") && className.equals("VerifyOtpActivity")) {
					smsRetrievedLauncher.launch(intent);
				} else {
					Toast.makeText(VerifyOtpActivity.this, "out of receiver", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onTimeout() {

			}
		};
		IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
		// Android 13 and later need an explicit export flag when a receiver is registered at
		// runtime; older versions use the four-argument overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			this.registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null, RECEIVER_EXPORTED);
		else
			this.registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null);
	}

	/**
	 * Registered as a field initializer because registerForActivityResult must be called before
	 * the activity is started. Only RESULT_OK carries the message text; a message without
	 * "Customer App" is ignored, otherwise the code is extracted and verified at once if the
	 * network is available.
	 */
	ActivityResultLauncher<Intent> smsRetrievedLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					if (result.getResultCode() == RESULT_OK) {
						String message = result.getData().getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
						int indexOtpInfo = message.indexOf("Customer App");
						Log.d("indexOtpInfo", "indexOtpInfo" + indexOtpInfo);

						if (indexOtpInfo >= 0) {
							extractOtp(message);
							if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
								new VerifyOtpTask().execute();
							} else {
								Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			});

	/**
	 * Non-cancelable alert whose only button finishes the activity, so every error shown here ends
	 * the OTP screen.
	 */
	private void showErrorDialog(String responseString, String title) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				VerifyOtpActivity.this);
		alertDialogBuilder
				.setMessage(responseString)
				.setCancelable(false)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setTitle(title);
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.show();

	}

	private void startSmsRetriever() {
		// The success and failure listeners do nothing, so if listening fails no consent intent
		// arrives and the code has to be typed by hand.
		Task<Void> task = SmsRetriever.getClient(VerifyOtpActivity.this).startSmsUserConsent("");
		task.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
			}
		});
		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
			}
		});
	}

	/**
	 * Disables the resend link for 120 seconds with one tick per second; onFinish makes it
	 * clickable again, so a resend can only be triggered after the countdown ends.
	 */
	private void startResendTimer() {
		if (resendTimerView != null) {
			resendTimerView.setClickable(false);
			resendTimerView.setTextColor(ContextCompat.getColor(this, R.color.black));
			new CountDownTimer(120 * 1000, 1000) {

				int secondsShown = 0;

				public void onTick(long millisUntilFinished) {
					float tick = (float) millisUntilFinished / 1000;
					// Ticks can arrive slightly early, so the remaining time is rounded and the
					// text changes only when the whole-second value changes: 119,520 ms rounds to
					// 120, and 118,980 ms rounds to 119.
					if (Math.round(tick) != secondsShown) {
						secondsShown = Math.round(tick);
						resendTimerView.setText("Verifying OTP ( " + secondsShown + " )");
					}
				}

				public void onFinish() {
					resendTimerView.setClickable(true);
					resendTimerView.setText("Resend OTP ? Click here.");
					resendTimerView.setTextColor(ContextCompat.getColor(VerifyOtpActivity.this, R.color.black));
				}
			}.start();
		}
	}

	/**
	 * Restarts the countdown first so the link is disabled before the background request for a new
	 * code starts.
	 */
	public void resendOtp() {
		startResendTimer();
		new ResendOtpTask(customerCode, mobileNo, getApplicationContext()).execute();
	}

	/**
	 * Runs the verification request off the main thread and reports the outcome through
	 * AsyncTaskResponse flags, which onPostExecute checks in order: bad request, forbidden, then
	 * success with no error.
	 */
	private class VerifyOtpTask extends AsyncTask<Void, Void, AsyncTaskResponse> {


		// Progress Dialog
		ProgressDialog progressDialog = new ProgressDialog(VerifyOtpActivity.this);
		private String responseBody = null;

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Loading..");
			// The user cannot dismiss the dialog, so the screen stays blocked until onPostExecute
			// dismisses it.
			progressDialog.show();
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		// Query values are URL-encoded so that typed input cannot add or change parameters
		private String encode(String value) throws UnsupportedEncodingException {
			return value == null ? null : URLEncoder.encode(value, "UTF-8");
		}

		@Override
		protected AsyncTaskResponse doInBackground(Void... arg0) {
			AsyncTaskResponse asyncTaskResponse = null;
			Intent intent = getIntent();
			// Re-reads the customer code from the launching intent on the background thread,
			// overwriting the field that onCreate set from the same extra.
			customerCode = intent.getStringExtra("customer_code");
			HttpClient httpClient = null;
			try {
				httpClient = new DefaultHttpClient();
				HttpRequestBase method = new HttpGet();
				// Built from the PROTOCOL, HOSTNAME and WSNAME string resources plus the fixed
				// path rest/RetailLogin/verifyOTP, with mobile_no, otp and customer_code taken
				// from the current fields.
				String uri = getString(R.string.PROTOCOL) + "://"
						+ getString(R.string.HOSTNAME) + "/"
						+ getString(R.string.WSNAME) + "/"
						+ "rest" + "/"
						+ "RetailLogin" +   "/"
						+ "verifyOTP" + "?" + "mobile_no=" + encode(mobileNo) + "&" + "otp=" + encode(otp) + "&" + "customer_code=" + encode(customerCode);
				method.setURI(new URI(uri));
				asyncTaskResponse = new AsyncTaskResponse();
				HttpResponse httpResponse = httpClient.execute(method);
				responseBody = EntityUtils.toString(httpResponse.getEntity());
				// The body is read before the status is checked, so it is kept for every status. A
				// 403 sets only the forbidden flag, and any status other than 200, 400 or 403
				// leaves responseStatusOK false, so onPostExecute shows the generic error.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					asyncTaskResponse.setResponseStatusOK(true);
					asyncTaskResponse.setBadRequest(false);
				} else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
					asyncTaskResponse.setBadRequest(true);
					asyncTaskResponse.setResponseStatusOK(false);
				} else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
					asyncTaskResponse.setIsForbidden(true);
				} else {
					asyncTaskResponse.setResponseStatusOK(false);
				}
				asyncTaskResponse.setResponseString(responseBody);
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
				// Shutting down the connection manager in the finally block releases the client's
				// connections whether the request succeeded or threw.
				if ((httpClient != null) && (httpClient.getConnectionManager() != null))
					httpClient.getConnectionManager().shutdown();

			}

			return asyncTaskResponse;
		}

		@Override
		protected void onPostExecute(AsyncTaskResponse asyncTaskResponse) {

			progressDialog.dismiss();
			if (asyncTaskResponse.isBadRequest()) {
				showErrorDialog(asyncTaskResponse.getResponseString(), getString(R.string.BAD_REQUEST));
			} else if (asyncTaskResponse.isForbidden()) {
				// On a 403 this runs a LoginTask instead of showing a dialog, and the progress
				// dialog has already been dismissed.
				new LoginActivity().new LoginTask().execute();
			} else {
				if ((asyncTaskResponse.getError() == null) && (asyncTaskResponse.isResponseStatusOK())) {
					// if success get verified status then fire intent to open the pin activity
					try{
					Gson gson = new Gson();
					// The body must be a bare JSON boolean such as true or false. Any other body
					// throws, and a body of null makes the unboxing on the next line throw; both
					// land in the parsing-error dialog below.
					Boolean verifyOtpResponse = gson.fromJson(responseBody, Boolean.class);
						if (!verifyOtpResponse) {
							Toast.makeText(getApplicationContext(), "OTP verification failed - Invalid OTP", Toast.LENGTH_SHORT).show();
							// Re-enables the submit button so the user can correct the code and
							// try again.
							submitEnabled = true;
						} else {
							DeviceInfo.getDeviceId(getApplicationContext());
							DeviceInfo.getImei(getApplicationContext());
							DeviceInfo.getSimNo(getApplicationContext());
							// The customer type is saved before moving to the PIN screens.
							SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedpreferences.edit();
							editor.putString(getString(R.string.saved_customer_type),customerType);
							editor.apply();
							pinRequired = true;
							if (pinRequired) {
								Intent intent;
								// A customer without a PIN goes to PinCreationActivity with the
								// code, OTP and mobile number; otherwise the customer goes to
								// VerifyPinActivity with only the login id and type. In both cases
								// this activity finishes, so it is removed from the back stack.
								if (!pinCreated) {
									intent = new Intent(VerifyOtpActivity.this, PinCreationActivity.class);
									intent.putExtra("loginId", customerCode);
									intent.putExtra("otp", otp);
									intent.putExtra("mobileNo", mobileNo);
									intent.putExtra("custType", customerType);
									startActivity(intent);
									finish();
								} else {
									intent = new Intent(VerifyOtpActivity.this, VerifyPinActivity.class);
									intent.putExtra("loginId", customerCode);
									intent.putExtra("custType", customerType);
									startActivity(intent);
									finish();
								}
							}
						}
					}
					catch (Exception e){
						Log.d("Error_in_Parsing","Error_in_Parsing"+e.getMessage());
						// Any exception from parsing or from the steps after it lands here, and
						// the dialog's OK closes this screen.
						showErrorDialog("Error_in_Parsing","Error");

					}

				} else {
					showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
				}
			}
		}
	}

	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An instance brought to the front of an existing task closes right away
		Intent intent = getIntent();
		int flags = intent.getFlags();
		if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		setContentView(R.layout.activity_verify_otp);
		toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);
		TextView toolbartxt = (TextView) findViewById(R.id.toolbar_title);
		toolbartxt.setText("Login");

		mobileNo = intent.getStringExtra("mobile_no");
		customerCode = intent.getStringExtra("customer_code");
		intent.getBooleanExtra("isAllowMultipleAccess", false);
		// Missing extras default to PIN required and PIN not yet created, which leads to PIN
		// creation after a successful verification.
		pinRequired = intent.getBooleanExtra("isPinReqd",true);
		pinCreated =  intent.getBooleanExtra("isPinCreated",false);
		intent.getBooleanExtra("isLoggedOut",true);
		customerType = intent.getStringExtra("custType");
		// Masks the third to sixth characters, so "9876543210" shows as "98xxxx3210"; a number
		// shorter than six characters, or a missing extra, makes this line throw.
		String mobileNoWithMask = mobileNo.substring(0, 2) + "xxxx" + mobileNo.substring(6);

		mobileNoView = (TextView) findViewById(R.id.mobileNo);
		mobileNoView.setText(mobileNoWithMask);

		otpView = (TextView) findViewById(R.id.OTP);
		resendTimerView = (TextView) findViewById(R.id.resend_timer);
		resendTimerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resendOtp();
			}
		});
		// The countdown starts with the screen, so resending is blocked for the first two minutes.
		startResendTimer();
		Button buttonSubmit = (Button) findViewById(R.id.gobutton);
		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This flag blocks double submission. It is cleared on tap and set again when the
				// server rejects the OTP or there is no connection.
				if (submitEnabled) {
					submitEnabled = false;
					otp = otpView.getText().toString();
					if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
						new VerifyOtpTask().execute();
					} else {
						Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
						submitEnabled = true;
					}
				}
			}
		});
		// Called once per creation; the receiver that catches the resulting broadcast is
		// registered in onStart.
		startSmsRetriever();
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerSmsReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Matches the registration in onStart, so consent broadcasts are handled only while the
		// activity is visible.
		unregisterReceiver(smsReceiver);
	}

}
