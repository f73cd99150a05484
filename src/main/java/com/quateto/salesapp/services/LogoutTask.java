/*
 * Logs the user out in the background. It posts the customer number, device identifiers and the
 * id2 saved in preferences as JSON to the Logout service. On a 200 response it clears the whole
 * preference file, and onPostExecute then reports the outcome in a toast. Because the clear
 * removes the saved customer code and id2, a later fingerprint verify call sends neither value
 * until a fresh login saves them again.
 */
package com.quateto.salesapp.services;

import com.google.gson.Gson;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quateto.salesapp.R;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.User;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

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

public class LogoutTask extends AsyncTask<Void, Void, AsyncTaskResponse> {
	/**
	 * Used for the string resources, the preference file and the toast, so it must stay valid
	 * until onPostExecute runs.
	 */
	private Context context = null;
	private String customerNo = null;
	private String savedId2 = null;
	private String responseBody = null;

	public LogoutTask(final String customerNo,
			final String firstName, final String emailId,
			final String deviceId, final Context context) {
		this.customerNo = customerNo;
		this.context = context;
	}

	/**
	 * Does nothing, so no progress indicator is shown while the request runs.
	 */
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected AsyncTaskResponse doInBackground(Void... params) {
		URI uri = null;
		DefaultHttpClient client = null;
		HttpPost httpPost = null;
		AbstractHttpEntity body = null;
		HttpResponse response = null;
		AsyncTaskResponse atResponse = null;
		try {
			client = new DefaultHttpClient();
			httpPost = new HttpPost();
			atResponse = new AsyncTaskResponse();
			String url = context
					.getString(R.string.PROTOCOL)
					.concat("://")
					.concat(context
							.getString(R.string.HOSTNAME))
					.concat("/")
					.concat(context.getString(R.string.WSNAME))
					.concat("/rest/Logout/logoutUser");
			uri = new URI(url);
			httpPost.setURI(uri);
			Gson mapper = new Gson();
			User user = new User();
			user.setCustomerNo(customerNo);
			user.setDeviceId(DeviceInfo.getDeviceId(context));
			user.setImei(DeviceInfo.getImei(context));
			user.setSimNo(DeviceInfo.getSimNo(context));
			// Reads the id2 from the same preference file and key that the fingerprint login
			// writes, and gets null if nothing was saved.
			savedId2 = context.getSharedPreferences(
					context.getString(
							R.string.preference_file_name),
					Context.MODE_PRIVATE).getString(
					context.getString(R.string.id2),
					null);
			user.setId2(savedId2);
			String str = mapper.toJson(user);
			body = new StringEntity(str);

			body.setContentType(new BasicHeader(
					HTTP.CONTENT_TYPE, "application/json"));
			httpPost.setEntity(body);
			response = client.execute(httpPost);
			responseBody = EntityUtils.toString(response.getEntity());
			if (response.getStatusLine().getStatusCode() == 200) {
				atResponse.setResponseStatusOK(true);
				// logged out on the server: drop all saved login data
				SharedPreferences preferences = context.getSharedPreferences(
						context.getString(R.string.preference_file_name),
						Context.MODE_PRIVATE);
				// Clearing happens on the worker thread before onPostExecute runs; commit blocks
				// until the empty file is written.
				preferences.edit().clear().commit();
			} else {
				// Any status other than 200 leaves the saved preferences unchanged.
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
			// Releases the client's connections whether or not the request succeeded.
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
		String message = null;
		// Success is reported only when no exception occurred and the status was 200; any other
		// status or failure shows WEBSERVICE_STATUS_NOT_OK.
		if (result.isBadRequest()) {
			message = context.getString(R.string.BAD_REQUEST);
		} else if (result.getError() == null && result.isResponseStatusOK()) {
			message = "Log out Successful";
		} else {
			message = context.getString(R.string.WEBSERVICE_STATUS_NOT_OK);
		}
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

}
