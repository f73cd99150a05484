/*
 * Asks the web service to resend a one-time password for a customer code and mobile number, off
 * the UI thread. The constructor stores the two values and a Context. doInBackground builds the
 * service URL from string resources, issues an HTTP GET, and puts the status flag, the body or the
 * caught exception into an AsyncTaskResponse, which it returns. Both UI-thread hooks are empty, so
 * nothing in this class acts on the result on the main thread.
 */
package com.quateto.salesapp.services;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.quateto.salesapp.R;
import com.quateto.salesapp.entity.AsyncTaskResponse;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ResendOtpTask extends AsyncTask <Void, Void, AsyncTaskResponse>
{
    /**
     * Written only in doInBackground, after a reply has been received.
     */
    private String responseBody = null;
    private String customerCode = null;
    private String mobileNo = null;
    /**
     * Used only to read the PROTOCOL, HOSTNAME and WSNAME strings, so it must be non-null before
     * execute is called.
     */
    private Context context = null;

    // executed on main UI thread
    @Override
    protected void onPreExecute()
    {
    }

    // executed on main UI thread
    @Override
    protected void onPostExecute(AsyncTaskResponse result)
    {

    }

    // executed on background thread
    @Override
    protected AsyncTaskResponse doInBackground(Void...voids)
    {
        HttpClient client = null;
        AsyncTaskResponse asyncTaskResponse = null;

        try
        {
            client = new DefaultHttpClient();

            HttpRequestBase request = new HttpGet();

            asyncTaskResponse = new AsyncTaskResponse();


            StringBuilder webServiceUriBuilder = new StringBuilder();

            webServiceUriBuilder.append(context.getString(R.string.PROTOCOL))
                    .append("://").append(context.getString(R.string.HOSTNAME))
                    .append("/").append(context.getString(R.string.WSNAME))
                    .append("/rest/RetailLogin/resendOtp?customer_code=" + Uri.encode(customerCode) + "&mobile_no=" + Uri.encode(mobileNo));

            String webServiceUrl = webServiceUriBuilder.toString();

            request.setURI(new URI(webServiceUrl));

            HttpResponse response = client.execute(request);

            // The body is read before the status check, so a non-200 reply still carries the
            // server's text in the response string.
            responseBody= EntityUtils.toString(response.getEntity());

            if(response.getStatusLine().getStatusCode() == 200)
            {
                asyncTaskResponse.setResponseStatusOK(true);
            }
            else
            {
                asyncTaskResponse.setResponseStatusOK(false);
            }

            asyncTaskResponse.setResponseString(responseBody);

            // The error is cleared only after a full round trip; on the catch paths only the error
            // is set, and the body and status flag keep their defaults.
            asyncTaskResponse.setError(null);

        }
        catch(URISyntaxException error)
        {
            asyncTaskResponse.setError(error);
        }
        catch(ClientProtocolException error)
        {
            asyncTaskResponse.setError(error);
        }
        catch (IOException error)
        {
            asyncTaskResponse.setError(error);
        }
        catch (ParseException error)
        {
            asyncTaskResponse.setError(error);
        }
        finally
        {
            // release connection manager
            if(client != null && client.getConnectionManager() != null)
            {
                // client is null only if the DefaultHttpClient constructor threw; otherwise its
                // connections are freed on both the success and the exception paths.
                client.getConnectionManager().shutdown();
            }
        }

        return asyncTaskResponse;
    }

    public ResendOtpTask(String customerCode, String mobileNo, Context context) {
        this.customerCode = customerCode;
        this.mobileNo = mobileNo;
        this.context = context;
    }

}
