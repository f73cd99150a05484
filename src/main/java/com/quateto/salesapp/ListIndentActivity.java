/*
 * Fetches a customer's indents from a web service and shows them in three tabs: Executed, Pending
 * and Cancelled. onCreate builds the toolbar and tabs, takes the login id from the launching
 * intent and starts IndentLoader if a network is available. IndentLoader posts the user and device
 * identifiers as JSON and sorts the HTTP status into flags. On success it parses the body into an
 * IndentStatus kept in a static field and fills a shared argument bundle. The tab listener is
 * attached only after that parse succeeds, so before then switching tabs shows nothing; afterwards
 * each selection builds a new fragment from the bundle and swaps it into the data container.
 */
package com.quateto.salesapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.IndentStatus;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.fragments.CancelledIndentsFragment;
import com.quateto.salesapp.fragments.ExecutedIndentsFragment;
import com.quateto.salesapp.fragments.PendingIndentsFragment;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ListIndentActivity extends AppCompatActivity {

    private static Toolbar toolbar;

    private TabLayout tabLayout;

    ImageView nextButton, previousButton;

    /**
     * Written in onCreate and again in doInBackground, both times from the same "loginId" intent
     * extra; being static, it is shared with any other instance of this screen.
     */
    private static String loginId;

    /**
     * Set only when a successful response is parsed in onPostExecute; showTabFragment reads it, so
     * it must be set before any tab is shown.
     */
    private static IndentStatus indentStatus;

    private Fragment currentFragment;

    /**
     * Created once per successful load and reused: every fragment shown afterwards gets this same
     * Bundle object as its arguments.
     */
    private Bundle fragmentArgs;

    /**
     * Filled from shared preferences on the background thread, and null if no value is stored.
     */
    private String id2 = null;

    /**
     * Replaces whatever is in the data container. commitAllowingStateLoss lets this run even if
     * the result arrives after the activity's state was saved, at the cost that the swap may not
     * survive a restore.
     */
    private void showFragment(Fragment fragment) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.data, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The dialog cannot be dismissed by back or by touching outside; its only button finishes the
     * activity, so every error shown here ends this screen.
     */
    private void showErrorDialog(String message, String title) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ListIndentActivity.this.finish();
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
        setContentView(R.layout.fragment_layout);


        // The next/previous arrows in the shared layout are hidden because this screen has no
        // paging.
        nextButton = findViewById(R.id.next);
        previousButton = findViewById(R.id.previous);
        nextButton.setVisibility(View.INVISIBLE);
        previousButton.setVisibility(View.INVISIBLE);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(ListIndentActivity.this, R.color.item_indent));

        setSupportActionBar(toolbar);
        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        textView.setText("Indents List");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        // The order of addTab sets positions 0, 1 and 2, which showTabFragment maps to executed,
        // pending and cancelled; changing the order means changing that switch too.
        TabLayout.Tab executedIndents = tabLayout.newTab();
        executedIndents.setText("Executed");
        tabLayout.addTab(executedIndents);

        TabLayout.Tab pendingIndents = tabLayout.newTab();
        pendingIndents.setText("Pending");
        tabLayout.addTab(pendingIndents);

        TabLayout.Tab cancelledIndents = tabLayout.newTab();
        cancelledIndents.setText("Cancelled");
        tabLayout.addTab(cancelledIndents);

        tabLayout.setSelectedTabIndicatorColor(this.getResources().getColor(R.color.white));
        tabLayout.setSelectedTabIndicatorHeight(10);

        Intent intent = getIntent();
        loginId = intent.getStringExtra("loginId");

        // With no network the loader never runs, so the tabs stay empty and no tab listener is
        // attached.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new IndentLoader().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The toolbar's up arrow just closes this screen instead of navigating to a parent.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Started once from onCreate; its callbacks run in the context of the activity that created
     * it.
     */
    private class IndentLoader extends AsyncTask<Void, Void, AsyncTaskResponse> {

        private ProgressDialog progressDialog = new ProgressDialog(ListIndentActivity.this);

        private String responseBody = null;

        /**
         * Picks the fragment for a tab position. For example, position 1 writes the pending list
         * under "PendingIndents" plus indentStatus into the shared bundle and creates a
         * PendingIndentsFragment. Any other position returns without changing the shown fragment.
         * The casts require the getters to return ArrayList instances.
         */
        private void showTabFragment(TabLayout.Tab tab) {

            switch (tab.getPosition()) {
                case 0: {

                    fragmentArgs.putParcelableArrayList("ExecIndents", (ArrayList<? extends Parcelable>) (indentStatus.getExecutedIndents()));
                    fragmentArgs.putParcelable("indentStatus", indentStatus);
                    currentFragment = new ExecutedIndentsFragment();
                    break;
                }

                case 1: {
                    fragmentArgs.putParcelableArrayList("PendingIndents", (ArrayList<? extends Parcelable>) (indentStatus.getPendingIndents()));
                    fragmentArgs.putParcelable("indentStatus", indentStatus);
                    currentFragment = new PendingIndentsFragment();
                    break;
                }

                case 2: {
                    fragmentArgs.putParcelableArrayList("CancIndents", (ArrayList<? extends Parcelable>) (indentStatus.getCancelledIndents()));
                    fragmentArgs.putParcelable("indentStatus", indentStatus);
                    currentFragment = new CancelledIndentsFragment();
                    break;
                }

                default:
                    return;
            }

            currentFragment.setArguments(fragmentArgs);
            showFragment(currentFragment);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {

            Intent i = getIntent();
            loginId = i.getStringExtra("loginId");

            HttpClient httpClient = null;
            AsyncTaskResponse asyncTaskResponse = null;

            try {

                httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost();

                asyncTaskResponse = new AsyncTaskResponse();

                String url = getString(R.string.PROTOCOL) + "://" + getString(R.string.HOSTNAME) + "/" + getString(R.string.WSNAME)
                        + "/rest/IndentStatus/getIndentStatus";
                httpPost.setURI(new URI(url));
                Gson jsonMapper = new Gson();

                User user = new User();
                user.setCustomerNo(loginId);
                user.setDeviceId(DeviceInfo.getDeviceId(ListIndentActivity.this.getApplicationContext()));
                user.setImei(DeviceInfo.getImei(ListIndentActivity.this.getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(ListIndentActivity.this.getApplicationContext()));
                SharedPreferences sharedPreferences = ListIndentActivity.this.getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                // A missing preference gives null, and Gson's default settings leave null fields
                // out of the JSON.
                id2 = sharedPreferences.getString(getString(R.string.id2), null);
                user.setId2(id2);

                String json = jsonMapper.toJson(user);

                StringEntity stringEntity = new StringEntity(json);
                stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPost.setEntity(stringEntity);

                HttpResponse response = httpClient.execute(httpPost);

                // The body is read before the status is checked, so a 400 response's text is kept
                // and can be shown in the bad-request dialog.
                responseBody = EntityUtils.toString(response.getEntity());

                // Status mapping: 200 sets OK; 400 sets bad request; 403 sets only the forbidden
                // flag and leaves OK at the response object's default; anything else sets OK to
                // false.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {

                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
                    asyncTaskResponse.setIsForbidden(true);

                } else {
                    asyncTaskResponse.setResponseStatusOK(false);
                }

                asyncTaskResponse.setResponseString(responseBody);
                asyncTaskResponse.setError(null);

            } catch (URISyntaxException e) {
                // On these exceptions only the error is recorded; onPostExecute then fails the
                // success check and shows the generic status error.
                asyncTaskResponse.setError(e);
            } catch (ClientProtocolException e) {
                asyncTaskResponse.setError(e);
            } catch (ParseException e) {
                asyncTaskResponse.setError(e);
            } catch (IOException e) {
                asyncTaskResponse.setError(e);
            } finally {
                // Runs on every path, so the client's connections are released even after an
                // exception.
                if (httpClient != null && httpClient.getConnectionManager() != null)
                    httpClient.getConnectionManager().shutdown();
            }

            return asyncTaskResponse;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse asyncTaskResponse) {
            // A screen destroyed meanwhile (rotated or left) has no window for the dialogs.
            if (isDestroyed())
                return;
            // The order of checks matters: bad request wins over forbidden, and success needs both
            // no error and the OK flag.
            this.progressDialog.dismiss();

            if (asyncTaskResponse.isBadRequest()) {
                showErrorDialog(asyncTaskResponse.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if (asyncTaskResponse.isForbidden()) {
                // Access refused: run the login task again
                new LoginActivity().new LoginTask().execute();
            } else if ((asyncTaskResponse.getError() == null) && (asyncTaskResponse.isResponseStatusOK())) {

                try {
                    Gson jsonMapper = new Gson();

                    // Parses the field saved in doInBackground, which holds the same text as the
                    // response string.
                    indentStatus = jsonMapper.fromJson(responseBody, IndentStatus.class);

                    fragmentArgs = new Bundle();
                    fragmentArgs.putParcelable("indentStatus", indentStatus);
                    fragmentArgs.putParcelableArrayList("ExecIndents", (ArrayList<? extends Parcelable>) (indentStatus.getExecutedIndents()));
                    fragmentArgs.putParcelableArrayList("PendingIndents", (ArrayList<? extends Parcelable>) (indentStatus.getPendingIndents()));
                    fragmentArgs.putParcelableArrayList("CancIndents", (ArrayList<? extends Parcelable>) (indentStatus.getCancelledIndents()));

                    // This fragment and its arguments are replaced right away by showTabFragment,
                    // which creates the fragment for the selected tab (the first tab unless
                    // another was chosen while loading).
                    currentFragment = new ExecutedIndentsFragment();

                    TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
                    currentFragment.setArguments(fragmentArgs);
                    showTabFragment(tab);

                    // Attached only after a successful parse, so tab selections before this point
                    // do nothing.
                    tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            showTabFragment(tab);
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });

                } catch (Exception exception) {
                    // Any failure while parsing or building the fragments ends here, and the error
                    // dialog then finishes the screen.
                    progressDialog.dismiss();
                    showErrorDialog(getString(R.string.PARSING_ERROR), "Error");
                }

            } else {
                // Reached for transport exceptions and for status codes other than 200, 400 and
                // 403.
                showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
            }
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog.setMessage("Loading..");
            // The dialog is made non-cancelable, so the user cannot use the screen until
            // onPostExecute dismisses it.
            this.progressDialog.show();
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
        }
    }
}
