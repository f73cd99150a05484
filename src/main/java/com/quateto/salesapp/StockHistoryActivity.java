/*
 * Loads a customer's stock history for a date range from a REST endpoint and shows it in four
 * product tabs, with buttons that move the date window back or forward. onCreate reads the login
 * id and the yyyyMMdd date range from the launching Intent, builds the tabs and, if the network is
 * up, starts StockDataTask. The task posts the user's device details and the dates as JSON, then
 * onPostExecute parses the reply into stockHistory, fills fragmentArgs and shows the selected tab.
 * Only then are the tab and arrow listeners installed, because showTab reads stockHistory and
 * fragmentArgs. The arrow listeners rewrite the static fromDate and toDate and run a fresh task.
 */
package com.quateto.salesapp;

import com.google.gson.Gson;

import android.app.ProgressDialog;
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
import com.quateto.salesapp.entity.StockHistory;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.fragments.HsdStockHistoryFragment;
import com.quateto.salesapp.fragments.MsStockHistoryFragment;
import com.quateto.salesapp.fragments.PowerStockHistoryFragment;
import com.quateto.salesapp.fragments.StockHistoryFragment;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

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

public class StockHistoryActivity extends AppCompatActivity {

    /**
     * Static, so this and the other static fields are shared by every instance of this activity in
     * the process, and a new launch overwrites them.
     */
    private static Toolbar toolbar;
    private static String loginId;
    /**
     * Both dates hold yyyyMMdd strings; the arrow listeners parse and reformat them in place, and
     * each new request sends whatever they hold at that moment.
     */
    private static String fromDate;
    private static String toDate;
    ImageView previousButton;
    ImageView nextButton;
    private TabLayout tabLayout;
    private Fragment currentFragment;
    private Bundle fragmentArgs;
    private String preferenceId = null;
    /**
     * Last parsed server reply; showTab reads its per-product lists whenever a tab is shown.
     */
    private static StockHistory stockHistory;

    /**
     * Formats the current time in the device's default time zone as yyyyMMdd and compares the text
     * with toDate; a null toDate gives false, since equals(null) is false.
     */
    private boolean isToDateToday() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        String todaysDate = sdf.format(calendar.getTime());
        if (todaysDate.equals(toDate))
            return true;

        else {
            return false;
        }
    }


    /**
     * One-shot request for the current fromDate–toDate window; each load or arrow press creates a
     * new instance, because an AsyncTask can run only once.
     */
    private class StockDataTask extends AsyncTask<Void, Void, AsyncTaskResponse> {

        /**
         * Built when the task is constructed, which happens on the UI thread in onCreate or in a
         * click listener.
         */
        private ProgressDialog progressDialog = new ProgressDialog(StockHistoryActivity.this);
        /**
         * Set on the background thread and read later in onPostExecute; it stays null when the
         * request throws before the body is read.
         */
        private String responseBody = null;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            // The dialog cannot be dismissed by the user, so it stays until onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... arg0) {

            HttpPost httppost = null;
            HttpClient httpclient = null;
            AsyncTaskResponse asyncTaskResponse = null;

            try {
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost();
                asyncTaskResponse = new AsyncTaskResponse();
                String uri = getString(R.string.PROTOCOL).concat("://")
                        .concat(getString(R.string.HOSTNAME)).concat("/")
                        .concat(getString(R.string.WSNAME))
                        .concat("/rest/Stock/getStockData");
                httppost.setURI(new URI(uri));

                Gson mapper = new Gson();
                User user = new User();
                user.setCustomerNo(loginId);
                user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                user.setImei(DeviceInfo.getImei(getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
                // The stored id2 value is read on the background thread and kept in preferenceId;
                // it is null when the preference has never been written.
                SharedPreferences pref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), MODE_PRIVATE);
                preferenceId = pref.getString(getString(R.string.id2), null);
                user.setId2(preferenceId);
                // LinkedHashMap keeps insertion order, so Gson writes the keys in the order user,
                // fromDate, toDate.
                LinkedHashMap<String, Object> jsonData = new LinkedHashMap<>();
                jsonData.put("user", user);
                jsonData.put("fromDate", fromDate);
                jsonData.put("toDate", toDate);

                String jsonString = mapper.toJson(jsonData);
                StringEntity stringEntity = new StringEntity(jsonString);
                stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httppost.setEntity(stringEntity);

                HttpResponse httpResponse = httpclient.execute(httppost);
                // The body is read before the status is checked, so it is kept for every status
                // code, including error replies.
                responseBody = EntityUtils.toString(httpResponse.getEntity());
                // 200 marks success and 400 marks a bad request; 403 only sets the forbidden flag;
                // any other code leaves the reply marked not OK.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                } else if (httpResponse.getStatusLine().getStatusCode() == 400) {
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                } else if (httpResponse.getStatusLine().getStatusCode() == 403) {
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
                // Shutting down the connection manager releases the client's connections whether
                // or not the request succeeded.
                if (httpclient != null) {
                    if (httpclient.getConnectionManager() != null)
                        httpclient.getConnectionManager().shutdown();
                }
            }
            return asyncTaskResponse;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse asyncTaskResponse) {
            // The checks run in a fixed order: bad request first, then forbidden, and only then
            // error and status, so a 400 never reaches the parsing branch.
            progressDialog.dismiss();

            if (asyncTaskResponse.isBadRequest()) {
                // The server's own body is shown as the message, and the dialog's OK button closes
                // this screen.
                showErrorDialog(asyncTaskResponse.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if (asyncTaskResponse.isForbidden()) {
                LoginActivity loginActivity = new LoginActivity();
                loginActivity.new LoginTask().execute();
            } else {
                if (asyncTaskResponse.getError() == null
                        && asyncTaskResponse.isResponseStatusOK()) {
                    try {

                        Gson mapper = new Gson();
                        // Parses this task's responseBody field rather than the string stored in
                        // the response object. Both hold the same text here.
                        stockHistory = mapper.fromJson(responseBody, StockHistory.class);
                        fragmentArgs = new Bundle();
                        // The cast needs the parsed list to be an ArrayList of Parcelable items at
                        // run time. A failed cast, or a null parse result, throws and is caught by
                        // the catch below, which shows the parsing error.
                        fragmentArgs.putParcelableArrayList("MSStockData", (ArrayList<? extends Parcelable>) stockHistory.getMsStockHistory());
                        fragmentArgs.putString("fromDate", fromDate);
                        fragmentArgs.putString("toDate", toDate);


                        currentFragment = new MsStockHistoryFragment();
                        TabLayout.Tab tab = tabLayout.getTabAt(tabLayout
                                .getSelectedTabPosition());
                        currentFragment.setArguments(fragmentArgs);

                        // Load the fragment
                        showTab(tab);


                        // Runs after every successful load; this setter and the click setters
                        // below replace the earlier listeners, so listeners do not pile up.
                        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                showTab(tab);
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {
                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {
                            }
                        });

                        // Moves the window back. The old fromDate becomes the new toDate and
                        // fromDate goes 9 days earlier, so the two windows share one day. For
                        // example, a window from day 10 to day 19 becomes day 1 to day 10.
                        previousButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    toDate = fromDate;
                                    Calendar calendar = Calendar.getInstance();
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                    calendar.setTime(sdf.parse(fromDate));
                                    calendar.add(Calendar.DATE, -9);
                                    fromDate = sdf.format(calendar.getTime());
                                    // After moving back, toDate is normally before today, so the
                                    // next arrow is enabled again.
                                    if (isToDateToday()) {
                                        nextButton.setEnabled(false);
                                    }

                                    else nextButton.setEnabled(true);

                                } catch (java.text.ParseException e) {
                                    showErrorDialog("Date value is not in Valid format", "Invalid Input");
                                }

                                // The request still runs after a parse failure. That dialog's OK
                                // button closes the activity in any case.
                                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                    new StockDataTask().execute();
                                } else
                                    Toast.makeText(getApplicationContext(),
                                            "Please check your Internet Connection", Toast.LENGTH_SHORT)
                                            .show();
                            }
                        });


                        // Moves the window forward. The old toDate becomes the new fromDate and
                        // toDate goes 9 days later, so day 1 to day 10 becomes day 10 to day 19.
                        nextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    fromDate = toDate;
                                    Calendar calendar = Calendar.getInstance();
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                    calendar.setTime(sdf.parse(toDate));
                                    calendar.add(Calendar.DATE, 9);
                                    toDate = sdf.format(calendar.getTime());
                                    // The next arrow is disabled only when the new toDate equals
                                    // today's date exactly.
                                    if (isToDateToday()) {
                                        nextButton.setEnabled(false);
                                    }

                                    else nextButton.setEnabled(true);
                                } catch (java.text.ParseException e) {
                                    showErrorDialog("Date value is not in Valid format", "Invalid Input");
                                }

                                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                    new StockDataTask().execute();
                                } else
                                    Toast.makeText(getApplicationContext(),
                                            "Please check your Internet Connection", Toast.LENGTH_SHORT)
                                            .show();
                            }
                        });

                    } catch (Exception e) {
                        progressDialog.dismiss();
                        showErrorDialog(getString(R.string.PARSING_ERROR), "Error");
                        return;
                    }
                } else {
                    // Reached for a request exception or a status other than 200, 400 or 403. The
                    // OK button then closes the activity.
                    showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
                    return;
                }

            }

        }
    }

    /**
     * Shows a modal alert that cannot be cancelled; its only button finishes the activity, so each
     * error path shown through it ends this screen.
     */
    private void showErrorDialog(String msg, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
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
        // The layout must contain the toolbar, title, tab layout, arrow images and the R.id.data
        // container that replaceFragment fills.
        setContentView(R.layout.fragment_layout);

        // Find the toolbar view inside the activity layout
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        // Set the background color of the toolbar view

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        // Sets the Toolbar to act as the ActionBar for this Activity window.


        setSupportActionBar(toolbar);

        TextView tv = findViewById(R.id.toolbar_title);
        tv.setText("Stock History");
        // Shows the Up arrow, which onOptionsItemSelected handles through android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Intent loginIntent = getIntent();

        loginId = loginIntent.getStringExtra("loginId");

        // The order in which tabs are added sets positions 0 to 3: MS, HSD, Power, Turbo.
        // showTab's switch depends on these positions.
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText("MS");
        tabLayout.addTab(tab);
        tab = tabLayout.newTab();
        tab.setText("HSD");
        tabLayout.addTab(tab);
        tab = tabLayout.newTab();
        tab.setText("Power");
        tabLayout.addTab(tab);
        tab = tabLayout.newTab();
        tab.setText("Turbo");
        tabLayout.addTab(tab);


        tabLayout.setSelectedTabIndicatorColor((getResources().getColor(R.color.white)));
        // The indicator height is given in pixels.
        tabLayout.setSelectedTabIndicatorHeight(10);


        Intent passedIntent = getIntent();
        loginId = passedIntent.getStringExtra("loginId");
        // The dates are expected as yyyyMMdd, the pattern that isToDateToday and the arrow
        // listeners use to compare and parse them.
        fromDate=passedIntent.getStringExtra("fromDate");
        toDate=passedIntent.getStringExtra("toDate");
        previousButton=(ImageView)findViewById(R.id.previous);
        nextButton=(ImageView)findViewById(R.id.next);
        // If the range already ends today, the next arrow starts disabled.
        if(isToDateToday())
        {
            nextButton.setEnabled(false);
        }
       else  nextButton.setEnabled(true);
        // With no network, only a toast appears and no tab content is loaded; the tab and arrow
        // listeners stay unset until a load succeeds.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new StockDataTask().execute();
        } else
            Toast.makeText(getApplicationContext(),
                    "Please check your Internet Connection", Toast.LENGTH_SHORT)
                    .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up/Home item is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Swaps the given fragment into the R.id.data container. commitAllowingStateLoss lets the
     * commit go through even when it runs from onPostExecute after the activity has saved its
     * state, where a plain commit would throw.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.data, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
    }

    /**
     * Fills the content of the tab/fragment
     *
     */
    private void showTab(TabLayout.Tab tab) {
        // Adds the list for the chosen tab to the shared fragmentArgs bundle, then gives that
        // bundle to a new fragment. The bundle is reused, so keys added for earlier tabs stay in
        // it until the next successful load rebuilds it.
        switch (tab.getPosition()) {
            case 0:
                fragmentArgs.putParcelableArrayList("HSDStockData", (ArrayList<? extends Parcelable>) stockHistory.getHsdStockHistory());
                currentFragment = new MsStockHistoryFragment();
                currentFragment.setArguments(fragmentArgs);
                replaceFragment(currentFragment);
                break;
            case 1:
                fragmentArgs.putParcelableArrayList("HSDStockData", (ArrayList<? extends Parcelable>) stockHistory.getHsdStockHistory());
                currentFragment = new HsdStockHistoryFragment();
                currentFragment.setArguments(fragmentArgs);
                replaceFragment(currentFragment);
                break;
            case 2:
                fragmentArgs.putParcelableArrayList("PowerStockData", (ArrayList<? extends Parcelable>) stockHistory.getPowerStockHistory());
                currentFragment = new PowerStockHistoryFragment();
                currentFragment.setArguments(fragmentArgs);
                replaceFragment(currentFragment);
                break;
            // The Turbo tab uses the general StockHistoryFragment with the TurboStockData list.
            case 3:
                fragmentArgs.putParcelableArrayList("TurboStockData", (ArrayList<? extends Parcelable>) stockHistory.getTurboStockHistory());
                currentFragment = new StockHistoryFragment();
                currentFragment.setArguments(fragmentArgs);
                replaceFragment(currentFragment);
                break;
        }
    }


}
