/*
 * Lists indents that can still be cancelled as cards and, unless the cancel button is hidden,
 * sends a cancel request for a card's indent to a REST service when its button is pressed. getView
 * fills a new or recycled card through a CancelIndentHolder and wires the button to a fresh
 * CancelIndentTask. The task builds a JSON body from the customer number, device identifiers, a
 * stored session value and the chosen indent. It posts that body on a background thread and hands
 * an AsyncTaskResponse to onPostExecute. Every outcome ends in showDialog, whose OK button
 * finishes the hosting Activity, so the context passed in must be an Activity.
 */
package com.quateto.salesapp.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quateto.salesapp.R;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.IndentCancel;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.services.DeviceInfo;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

/**
 * Adapter is used to display the pending indents
 * and allow them to be cancelled.
 */
public class CancelIndentAdapter extends BaseAdapter {
	
	Context context;
	private IndentCancel[] cancelIndents;
    /**
     * Scratch fields reused by every getView call; they hold only the values of the card being
     * bound and are overwritten on the next call.
     */
    private List<String> eligibleProducts = null;
    private List<String> productQuantities = null;
    private String productsHtml = null;
    /**
     * When true, every card's cancel button is set GONE and no task can be started from this
     * adapter.
     */
    private boolean hideCancel = false;
    /**
     * Sent as the user's customer number in every cancel request made by this adapter.
     */
    private String customerNo = null;

    private LayoutInflater inflater;
	
	public CancelIndentAdapter(Context ctxt, IndentCancel[] pendingIndents, String customerNumber, boolean hideCancelButton) {
		context = ctxt;
		cancelIndents = pendingIndents;
        customerNo = customerNumber;
        hideCancel = hideCancelButton;
        inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		 // The array must be non-null; its length is the row count and positions index it
		 // directly.
		 return cancelIndents.length;
	}

    @Override
    public Object getItem(int position) {
        return cancelIndents[position];
    }

    @Override
	public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the array is unchanged.
        return position;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        CancelIndentHolder holder;
		// Only a newly inflated card looks up its child views; a recycled card reuses the holder
		// stored in its tag, which saves the findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cardview_cancelindent_confirmation,
                    null);

			holder = new CancelIndentHolder();
			holder.customerView = (TextView) convertView.findViewById(R.id.edtCustomer);
            holder.locationView = (TextView) convertView.findViewById(R.id.edtLocation);
            holder.indentNoView = (TextView) convertView.findViewById(R.id.edtIndentNo);
            holder.forDateView = (TextView) convertView.findViewById(R.id.edtForDate);
            holder.indentDateView = (TextView) convertView.findViewById(R.id.edtIndentDate);
            holder.cancelButton = (Button) convertView.findViewById(R.id.cancelIndent);

            convertView.setTag(holder);
		} else {
			holder = (CancelIndentHolder)convertView.getTag();
		}
		String dealerName = cancelIndents[position].getDealerName();

		holder.customerView.setText(dealerName);
        holder.locationView.setText(cancelIndents[position].getLocnName());
        holder.indentNoView.setText(cancelIndents[position].getIndentNo());
        holder.indentDateView.setText(cancelIndents[position].getIndentDate());
        holder.forDateView.setText(cancelIndents[position].getForDate());
		
		// The product view is looked up on every call, so it is set even on holders taken from a
		// recycled card.
		holder.productsView = (TextView) convertView.findViewById(R.id.edtPdt);
        eligibleProducts = cancelIndents[position].getEligibleProducts();
        productQuantities = cancelIndents[position].getPdtQty();
        // Builds one bold, coloured name followed by its quantity for each product, so
        // productQuantities must have at least as many entries as eligibleProducts. For names A
        // and B with quantities 10 and 5 the text reads "A : 10 B : 5 " with A and B in bold, and
        // an empty product list gives an empty view.
        productsHtml = "";
        for (int ii = 0 ; ii < eligibleProducts.size() ; ii++) {
            productsHtml +=  "<b> <font color=#B71C1C>" + eligibleProducts.get(ii) + "</font></b> : " +
                                productQuantities.get(ii) + " ";
        }
		holder.productsView.setText(Html.fromHtml(productsHtml));

        // A hidden button gets no listener. Otherwise each bind sets a new listener that replaces
        // the one a recycled card carried, so a click cancels the indent now shown at this
        // position.
        if (hideCancel)
            holder.cancelButton.setVisibility(View.GONE);
        else {
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CancelIndentTask().execute(cancelIndents[position]);
                }
            });
        }
        return convertView;
	}

	private class CancelIndentHolder {
		TextView customerView;
		TextView locationView;
		TextView indentNoView;
		TextView forDateView;
		TextView indentDateView;
		TextView productsView;
		Button cancelButton;
	}

	/**
	 * Posts one cancel request per execute call; only params[0] is sent, so at least one indent
	 * must be passed.
	 */
	private class CancelIndentTask extends AsyncTask<IndentCancel, Void, AsyncTaskResponse>{

		/**
		 * Holds the raw response body, which onPostExecute shows as the success message.
		 */
		String responseText = null;
        String sessionId = null;
        ProgressDialog dialog = new ProgressDialog(context);

        @Override
        protected AsyncTaskResponse doInBackground(IndentCancel... params) {

            HttpPost postRequest = null;
            AsyncTaskResponse outcome = null;
            DefaultHttpClient httpClient = null;

            try {
                // A new client is made for each task, and the finally block shuts its connection
                // manager down whatever the outcome.
                httpClient = new DefaultHttpClient();

                postRequest = new HttpPost();
                outcome = new AsyncTaskResponse();

                final String webServiceUrl = context.getString(R.string.PROTOCOL).concat("://")
                        .concat(context.getString(R.string.HOSTNAME)).concat("/").concat(context.getString(R.string.WSNAME))
                        .concat("/rest/listIndentCancel/cancelIndent");
                postRequest.setURI(new URI(webServiceUrl));

                Gson jp = new Gson();
                User user = new User();
                user.setCustomerNo(customerNo);
                user.setDeviceId(DeviceInfo.getDeviceId(context));
                user.setImei(DeviceInfo.getImei(context));
                user.setSimNo(DeviceInfo.getSimNo(context));
                // The session value is read from the app's private preferences under the key named
                // by R.string.id2 and is null if it was never stored.
                SharedPreferences indentPref = context.getSharedPreferences(
                        context.getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                sessionId =
                        indentPref.getString(context.getString(R.string.id2), null);
                user.setId2(sessionId);

                // A LinkedHashMap keeps insertion order, so Gson writes the body as
                // {"user":{...},"indentCancel":{...}} with user first.
                Map<String, Object> criteria = new LinkedHashMap<String, Object>();
                criteria.put("user", user);
                criteria.put("indentCancel", params[0]);

                /* Convert User and Indent Cancel Input Parameters to JSON String */
                String cancelIndentCriteria = jp.toJson(criteria);

                StringEntity input = new StringEntity(cancelIndentCriteria);
                BasicHeader header = new BasicHeader("Content-Type", "application/json");
                input.setContentType(header);

                postRequest.setEntity(input);

                HttpResponse postResponse = httpClient.execute(postRequest);
                responseText = EntityUtils.toString(postResponse.getEntity());

                // A 200 marks success. A 400 also sets badRequest so onPostExecute shows the
                // server's text. Any other status is only marked not OK. The body is read before
                // the status check, so it is kept for every status.
                if (postResponse.getStatusLine().getStatusCode() ==  HttpStatus.SC_OK) {
                    outcome.setResponseStatusOK(true);
                    outcome.setBadRequest(false);
                } else {
                    if (postResponse.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST)
                        outcome.setBadRequest(true);
                    outcome.setResponseStatusOK(false);
                }
                outcome.setResponseString(responseText);
                outcome.setError(null);

            } catch (final URISyntaxException use) {
                outcome.setError(use);
            } catch (final ClientProtocolException cpe) {
                outcome.setError(cpe);
            } catch (final IOException ioe) {
                outcome.setError(ioe);
            } finally {
                if (httpClient != null && httpClient.getConnectionManager() !=  null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return outcome;
        }

		/**
		 * Runs on the UI thread. The 400 case is checked first, so its server message is shown
		 * even though its status is not OK. Errors and other statuses show a fixed message, and
		 * only an error-free 200 shows the body.
		 */
		protected void onPostExecute(AsyncTaskResponse result) {
            if (result.isBadRequest())
                showDialog(result.getResponseString(),context.getString(R.string.BAD_REQUEST));
            else if(result.getError() != null || !result.isResponseStatusOK())
                showDialog(context.getString(R.string.WEBSERVICE_STATUS_NOT_OK),"Error");
            else
                showDialog(responseText,"Success");
		}
	}

    /**
     * Builds a non-cancelable alert whose only button closes the dialog and also finishes the
     * hosting Activity, so the user leaves this screen after every request.
     */
    private void showDialog(String msg, String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        ((Activity) context).finish();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(title);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }
}
