/*
 * Home menu screen for a direct-sales customer. onCreate reads the login and device identifiers
 * from the launching intent and can save the customer code, type and id2 to the shared preferences
 * file. It then builds the toolbar, drawer header, tile buttons and a rotating banner, each tile
 * or navigation item starting another screen with loginId and related extras. A background task
 * posts customer and device data to a config web service and keeps the returned encryptedCode,
 * which the invoice tile later puts into a browser URL. The identity fields are static, so every
 * instance of this activity shares them and each onCreate overwrites them.
 */
package com.quateto.salesapp.directsales;

import com.google.gson.Gson;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.quateto.salesapp.AuthenticationChooserActivity;
import com.quateto.salesapp.FeedbackActivity;
import com.quateto.salesapp.LoginActivity;
import com.quateto.salesapp.PinChangeActivity;
import com.quateto.salesapp.PreferenceHelper;
import com.quateto.salesapp.ProfileActivity;
import com.quateto.salesapp.R;
import com.quateto.salesapp.TrackerSelectActivity;
import com.quateto.salesapp.adapter.SliderPagerAdapter;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;
import com.quateto.salesapp.services.LogoutTask;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class DSMenuActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Written by EncryptedCodeTask on its background thread from the preferences file, just before
     * being placed into the request body.
     */
    private String id2Value = null;
    private  TextView welcomeText;
    /**
     * Static, so shared by all instances: uuid and loginId come from the launching intent, while
     * customerName comes from PreferenceHelper rather than from the intent.
     */
    private static String uuid,loginId,customerName;

    /**
     * Taken from the intent with false as default; in the drawer it blocks PIN change and
     * authentication-type change for employees.
     */
    private static boolean isEmployee;

    private static boolean rememberLogin;
    /**
     * Stays null until EncryptedCodeTask reaches its success branch; the invoice tile reads it at
     * click time, not when the listener is created.
     */
    private String encryptedCode;
    /**
     * Static device identifiers copied from the launching intent; their only reader here is the
     * LogoutTask started from the logout dialog.
     */
    private  static String imei,simNo,deviceId;
    private LinearLayout gstButton, invoiceButton,accountDetailsButton,accountBalanceButton,imsButton,
            feedbackButton,rommsButton,paymentsButton,trackButton,feedbacksButton, otherBusinessButton;


    private TextView notificationSlider;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private CharSequence title;
    ActionBarDrawerToggle drawerToggle;
    BottomNavigationView bottomNav;
    private ViewPager viewPager;
    /**
     * Created in setupBanner and cancelled in onDestroy, so its background thread stops once the
     * activity is gone.
     */
    private Timer timer;

    /**
     * Drawable ids in page order; the list size sets the wrap point used by BannerTimerTask.
     */
    List<Integer> bannerImages;


    /**
     * Must run after bindViews, because viewPager is only looked up there. scheduleAtFixedRate
     * waits 10000 ms before the first run and then repeats every 10000 ms, so the banner first
     * moves ten seconds after the screen opens.
     */
    private void setupBanner() {
        //viewPager-bottom home screen--banner
        bannerImages =new ArrayList<>();
        bannerImages.add(R.drawable.tuffbit1);
        bannerImages.add(R.drawable.tuffbit2);

        SliderPagerAdapter pagerAdapter = new SliderPagerAdapter(this,bannerImages);
        viewPager.setAdapter(pagerAdapter);

        timer = new Timer();
        timer.scheduleAtFixedRate(new BannerTimerTask(),10000,10000);
    }

    /**
     * Timer runs this on its own background thread, so the page change is posted to the UI thread,
     * where ViewPager has to be driven.
     */
    private class BannerTimerTask extends TimerTask{

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With the two banner images, page 0 moves to page 1; page 1 equals size - 1,
                    // so the next tick wraps back to page 0.
                    if (viewPager.getCurrentItem() < bannerImages.size() - 1) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    } else {
                        viewPager.setCurrentItem(0);
                    }
                }
            });
        }
    }


    /**
     * The task is only started when a network is available; otherwise a toast is shown and
     * encryptedCode keeps its previous value, null on a fresh start.
     */
    private void  fetchEncryptedCode(){
        if(NetworkUtils.isNetworkAvailable(getApplicationContext()))
        {
            new EncryptedCodeTask().execute();
        } else {
            Toast.makeText(getApplicationContext(),"Please check your Internet Connection",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Finds the views and wires every click listener. onCreate calls it after loginId and
     * customerName are set, because the welcome text is built from both here. The listeners read
     * the static identity fields at click time.
     */
    private void bindViews() {
        gstButton =  findViewById(R.id.btnGst);
        invoiceButton =  findViewById(R.id.btnInvoice);
        accountDetailsButton =  findViewById(R.id.btnAcDetails);
        accountBalanceButton =  findViewById(R.id.btnAcBal);
        imsButton =  findViewById(R.id.btnIms);
        feedbackButton =  findViewById(R.id.btnFeedback);
        rommsButton =  findViewById(R.id.btnROMMS);
        paymentsButton =  findViewById(R.id.btnPayments);

        bottomNav = findViewById(R.id.bottom_nav);
        viewPager = findViewById(R.id.viewPager);


        notificationSlider =  findViewById(R.id.tvNotificationSlider);
        otherBusinessButton=findViewById(R.id.btnOtherBusiness);
        // Marks the slider TextView as selected, which is the state a marquee-ellipsized TextView
        // needs before it scrolls.
        notificationSlider.setSelected(true);

        // Home is selected before the bottom navigation listener is attached further down, so this
        // selection starts no screen.
        bottomNav.setSelectedItemId(R.id.nav_home);

        feedbacksButton =  findViewById(R.id.btnFeedbacks);
        welcomeText =  findViewById(R.id.tvWelcomeMsg);

        trackButton =  findViewById(R.id.btnTrack);
        // With customerName "X" and loginId "1001", the text becomes the welcomeMsg string
        // followed by ": X(1001)".
        welcomeText.setText(getResources().getString(R.string.welcomeMsg)+": "+customerName+"("+loginId+")");

        gstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DSMenuActivity.this, DsInvoiceGstResActivity.class);
                intent.putExtra("loginId", loginId);
                intent.putExtra("isEmployee", isEmployee);
                startActivity(intent);
            }
        });

        trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stores loginId under the customerCode key through PreferenceHelper before the
                // tracker screen opens, as well as passing it as an extra.
                PreferenceHelper.savePreference(DSMenuActivity.this,"customerCode",loginId);

                Intent intent = new Intent(DSMenuActivity.this, TrackerSelectActivity.class);
                intent.putExtra("loginId", loginId);
                intent.putExtra("isEmployee", isEmployee);
                intent.putExtra("customerName", customerName);
                startActivity(intent);
            }
        });
        invoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the URL with ACTION_VIEW, so an outside browser app handles it.
                // encryptedCode is the c parameter and p is fixed to directinvoice.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sales.example/bportal/retail/landing.jsp?c="+encryptedCode+"&p=directinvoice"));
                startActivity(intent);
            }
        });
        accountDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DSMenuActivity.this, DsAccountActivity.class);
                intent.putExtra("loginId", loginId);
                startActivity(intent);
            }
        });
        accountBalanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The A/C Balance, IMS, ROMMS and ServiceRequest tiles all open DSWebView and
                // differ only in the title extra they pass.
                Intent intent = new Intent(DSMenuActivity.this, DSWebView.class);
                intent.putExtra("loginId", loginId);
                intent.putExtra("title", "A/C Balance");
                startActivity(intent);
            }
        });
        imsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DSMenuActivity.this, DSWebView.class);
                intent.putExtra("loginId", loginId);
                intent.putExtra("title", "IMS");
                startActivity(intent);
            }
        });
        rommsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DSMenuActivity.this, DSWebView.class);
                intent.putExtra("loginId", loginId);
                intent.putExtra("title", "ROMMS");
                startActivity(intent);
            }
        });

        paymentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The payments tile opens its own date-based screen and still sends a title extra
                // alongside loginId.
                Intent intent = new Intent(DSMenuActivity.this, DsDatePaymentActivity.class);
                intent.putExtra("loginId", loginId);
                intent.putExtra("title", "Payments");
                startActivity(intent);
            }
        });


        // This tile opens DSWebView with the ServiceRequest title; the similarly named
        // feedbacksButton below opens FeedbackActivity instead.
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DSMenuActivity.this, DSWebView.class);
                intent.putExtra("loginId", loginId);
                intent.putExtra("title", "ServiceRequest");
                startActivity(intent);
            }
        });


        feedbacksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DSMenuActivity.this, FeedbackActivity.class);
                intent.putExtra("loginId", loginId);
                intent.putExtra("isEmployee", isEmployee);
                startActivity(intent);
            }
        });
        otherBusinessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the tapped button and built from the other-business
                // menu resource each time the button is pressed.
                PopupMenu popupMenu = new PopupMenu(DSMenuActivity.this, otherBusinessButton);
                popupMenu.getMenuInflater().inflate(R.menu.other_bussiness_menu, popupMenu.getMenu());
                popupMenu.setGravity(Gravity.CENTER_VERTICAL);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        // The tapped item's title is trimmed and then compared case-insensitively,
                        // but the fixed spelling is what gets sent on. For example, a title of "
                        // lubricants " matches the Lubricants branch and sends "Lubricants" as the
                        // title extra.
                        String rawTitle = String.valueOf(item.getTitle());
                        String title = rawTitle == null ? "" : rawTitle.trim();

                        // the page title sent on is the menu's canonical spelling
                        String pageTitle;
                        Intent intent;

                        if (title.equalsIgnoreCase("Retail(Petrol Pumps)")) {
                            pageTitle = "Retail(Petrol Pumps)";
                            intent = new Intent(DSMenuActivity.this, DSWebView.class);
                        } else if (title.equalsIgnoreCase("GAS(LPG)")) {
                            pageTitle = "GAS(LPG)";
                            intent = new Intent(DSMenuActivity.this, DSWebView.class);
                        } else if (title.equalsIgnoreCase("Lubricants")) {
                            pageTitle = "Lubricants";
                            intent = new Intent(DSMenuActivity.this, DSWebView.class);
                        } else if (title.equalsIgnoreCase("Aviation")) {
                            pageTitle = "Aviation";
                            intent = new Intent(DSMenuActivity.this, DSWebView.class);
                        }
                        else if (title.equalsIgnoreCase("Direct Sales")) {
                            pageTitle = "Direct Sales";
                            intent = new Intent(DSMenuActivity.this, DSWebView.class);
                        }

                        else {
                            // A title matching none of the five entries still consumes the click
                            // and starts nothing.
                            return true;
                            }
                        // Every branch that reaches here has set both intent and pageTitle, and
                        // all five targets get the same three extras.
                        intent.putExtra("loginId", loginId);
                        intent.putExtra("title", pageTitle);
                        intent.putExtra("customerName", customerName);
                        startActivity(intent);
                        return true;
                    }
                    });


                popupMenu.show();
            }

        });

        // Home returns true and starts nothing, since this screen already is home. The three other
        // known items build an intent and share the single startActivity call below. Any other id
        // returns false, so that item is not shown as selected.
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Intent intent;

                switch (item.getItemId()){
                    case R.id.nav_home:
                        return true;
                    case R.id.nav_accountDet:
                        intent = new Intent(DSMenuActivity.this, DsAccountActivity.class);
                        intent.putExtra("customerName", customerName);
                        intent.putExtra("loginId", loginId);

                        break;
                    case R.id.nav_salesPortal:
                        intent = new Intent(DSMenuActivity.this, DSWebView.class);
                        intent.putExtra("customerName", customerName);
                        intent.putExtra("loginId", loginId);
                        intent.putExtra("title", "Sales Portal");

                        break;
                    case R.id.nav_ims:
                        intent = new Intent(DSMenuActivity.this, DSWebView.class);
                        intent.putExtra("loginId", loginId);
                        intent.putExtra("customerName", customerName);
                        intent.putExtra("title", "IMS");

                        break;
                    default:
                        return false;
                }
                startActivity(intent);
                return true;
            }
        });

    }

    /**
     * Cancelable confirmation dialog. OK starts LogoutTask in the background with the stored
     * identifiers, then at once opens LoginActivity and finishes this screen without waiting for
     * the task's result.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.LOGOUT_ALERT)).setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        new LogoutTask(loginId,imei,deviceId,simNo,getApplicationContext()).execute();
                        Intent intent = new Intent(DSMenuActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.setTitle("Alert!");
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();

    }

    /**
     * setCancelable(false) stops back presses and outside touches from closing it, so only OK
     * closes it. The empty handler is enough because an AlertDialog button dismisses the dialog by
     * itself.
     */
    private void showAlert(String alertMessage, String alertTitle) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(alertMessage).setCancelable(false)

                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(alertTitle);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }

    /**
     * doInBackground makes a blocking POST and classifies the HTTP status into an
     * AsyncTaskResponse. onPostExecute then runs on the UI thread and either shows an alert, hands
     * off on 403, or stores encryptedCode.
     */
    private  class  EncryptedCodeTask extends AsyncTask<Void,  Void,  AsyncTaskResponse> {

        /**
         * Holds the raw body between the two phases; onPostExecute parses this field, which holds
         * the same text as the response string set on taskResponse.
         */
        private String responseBody = null;




        @Override

        protected AsyncTaskResponse doInBackground(Void... voids) {
            HttpClient httpClient = null;
            HttpResponse webSvcResponse = null;
            AsyncTaskResponse taskResponse = null;
            try{
                httpClient = new DefaultHttpClient();
                HttpPost postRequest = new HttpPost();
                taskResponse = new AsyncTaskResponse();
                String webServiceURL;
                webServiceURL = DSMenuActivity.this.getString(R.string.PROTOCOL)
                        .concat("://")
                        .concat(DSMenuActivity.this.getString(R.string.HOSTNAME))
                        .concat("/")
                        .concat(DSMenuActivity.this.getString(R.string.WSNAME))
                        .concat("/rest/Config/getEncrytedCust");
                // new URI throws URISyntaxException for a malformed composed URL, and the catch
                // below records it as the task error.
                postRequest.setURI(new URI(webServiceURL));
                Gson jsonMapper = new Gson();
                User user= new User();
                SharedPreferences preferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                // id2 comes from the shared preferences file and is null if it was never stored.
                // onCreate writes it from the uuid extra only when savepreference is set.
                id2Value = preferences.getString(DSMenuActivity.this.getString(R.string.id2), null);
                user.setId2(id2Value);
                user.setCustomerNo(loginId);
                // The device id, IMEI and SIM number come from DeviceInfo at request time, not
                // from the static fields filled from the intent.
                user.setDeviceId(DeviceInfo.getDeviceId(getApplicationContext()));
                user.setImei(DeviceInfo.getImei(getApplicationContext()));
                user.setSimNo(DeviceInfo.getSimNo(getApplicationContext()));
                // Gson leaves out null fields by default, so when id2 was never stored the JSON
                // has no id2 key at all.
                String jsonRequest = jsonMapper.toJson(user);
                StringEntity stringEntity = new StringEntity(jsonRequest);
                stringEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
                postRequest.setEntity(stringEntity);
                webSvcResponse = httpClient.execute(postRequest);
                // The body is read before the status is checked, so a 400 response's body is still
                // available for the bad-request alert.
                responseBody = EntityUtils.toString(webSvcResponse.getEntity());
                // 200 marks success and 400 marks a bad request. 403 only sets the forbidden flag,
                // and any other status is marked not OK.
                if (webSvcResponse.getStatusLine().getStatusCode() == 200) {
                    taskResponse.setResponseStatusOK(true);
                    taskResponse.setBadRequest(false);
                } else if(webSvcResponse.getStatusLine().getStatusCode() == 400)
                {
                    taskResponse.setBadRequest(true);
                    taskResponse.setResponseStatusOK(false);
                }
                else if (webSvcResponse.getStatusLine().getStatusCode() == 403)
                {
                    taskResponse.setIsForbidden(true);
                }
                else {
                    taskResponse.setResponseStatusOK(false);
                }
                taskResponse.setResponseString(responseBody);
                // The error is cleared only after a complete HTTP exchange, whatever the status
                // code was.
                taskResponse.setError(null);
            } catch (URISyntaxException e) {
                // taskResponse is already built before any of these exceptions can be thrown, so
                // each one is stored on it instead of leaving doInBackground.
                taskResponse.setError(e);
            } catch (ClientProtocolException e) {
                taskResponse.setError(e);
            } catch (IOException e) {
                taskResponse.setError(e);
            } catch (ParseException e) {
                taskResponse.setError(e);
            } finally {
                if (httpClient != null && httpClient.getConnectionManager() != null) {
                    // Runs on both the success and the exception paths, releasing the client's
                    // connections once the request is finished.
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return taskResponse;
        }



        @Override
        protected void onPostExecute(AsyncTaskResponse taskResponse) {

            // Checks run in a fixed order: bad request, then forbidden, then success. Success
            // needs both no stored exception and an OK status, so a request that threw can never
            // reach the parsing branch.
            if   (taskResponse.isBadRequest()) {
                showAlert(taskResponse.getResponseString(),getString(R.string.BAD_REQUEST));
            } else if (taskResponse.isForbidden()){
                // A 403 hands off to LoginActivity's LoginTask instead of showing an
                // alert here.
                LoginActivity loginActivity = new LoginActivity();
                loginActivity.new LoginTask().execute();
            } else if (taskResponse.getError() == null && taskResponse.isResponseStatusOK()) {
                Gson jsonMapper = new Gson();
                // Gson maps the JSON object into a HashMap, and encryptedCode is read from its
                // "encryptedCode" key; get returns null if the key is absent.
                HashMap<String,String> webServiceResponse = jsonMapper.fromJson(responseBody, HashMap.class);
                encryptedCode =  webServiceResponse.get("encryptedCode");

            } else {
                // Any status other than 200, 400 or 403, or a stored exception, ends up in this
                // generic error alert.
                showAlert(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is already closed does the normal
        // back handling finish the screen.
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters. The layout must be set before any findViewById, the toolbar
        // before the drawer toggles that use it, and the identity fields before bindViews builds
        // the welcome text. bindViews must run before setupBanner uses viewPager, and the
        // encrypted-code request comes last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ds_menu);
        Log.d("versioninfo","versioninfo"+ Build.VERSION.SDK_INT);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        setupToolbar();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,  drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.syncState();
        setupDrawerToggle();

        Intent intent = getIntent();
        // These assignments fill the static fields; an extra missing from the intent leaves null
        // in them.
        this.deviceId = intent.getStringExtra("deviceId");
        this.imei = intent.getStringExtra("imei");

        this.simNo = intent.getStringExtra("simNo");

        loginId = intent.getStringExtra("loginId");
        isEmployee = intent.getBooleanExtra("isEmployee",false);
        String mobileNo = intent.getStringExtra("mobileNo");
        uuid        =   intent.getStringExtra("uuid");

        notificationSlider =  findViewById(R.id.tvNotificationSlider);

        String event_info = PreferenceHelper.getPreference(this,"scrollingTxtDS");

        // The scrolling notice text is taken from the scrollingTxtDS preference through
        // PreferenceHelper.
        notificationSlider.setText(event_info);
        String scrollingTxtDS = PreferenceHelper.getPreference(this,"scrollingTxtDS");

        customerName = PreferenceHelper.getPreference(this,"customerName");
        Log.d("customerNameInfo", "customerNameInfo "+customerName);

        // Only when the launching intent asks for it, this stores loginId as the saved customer
        // code, "D" as the customer type and uuid as id2. EncryptedCodeTask reads that id2 back
        // from the same preferences file. commit writes synchronously before returning.
        if (intent.getBooleanExtra("savepreference", false)) {

            Context context = getApplicationContext();
            SharedPreferences sharedPref = context.getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(getString(R.string.saved_customer_code), loginId);
            editor.putString(getString(R.string.saved_customer_type), "D");
            editor.putString(getString(R.string.id2), uuid);
            editor.commit();

        }

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Index 0 is the first header view of the navigation drawer; it gets the toolbar colour
        // and shows the customer name and number.
        View headerView = navigationView.getHeaderView(0);
        headerView.setBackgroundColor(getResources().getColor(R.color.dstoolbar));

        TextView name = (TextView) headerView.findViewById(R.id.customerName);
        name.setText(customerName);

        TextView customerNo = (TextView)headerView.findViewById(R.id.customerNo);
        Log.d("customerN", "customerC"+ loginId );
        customerNo.setText(loginId);

        bindViews();
        setupBanner();

        fetchEncryptedCode();

    }

    /**
     * Each path closes the drawer and returns true. PIN change and authentication-type change act
     * only for non-employees, and profile, feedback and logout act for everyone.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        Intent intent;
        switch (item.getItemId()) {
            case R.id.nav_changepin:
                Log.d("empStatus","empStatus"+isEmployee);
                // Employees skip this block and break out of the switch to the shared drawer close
                // at the end of the method.
                if (!isEmployee) {
                    Log.d("empStatus","empStatus"+isEmployee);
                    intent = new Intent(this, PinChangeActivity.class);
                    intent.putExtra("loginId", loginId);
                    startActivity(intent);

                    ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                    return true;
                }
                break;
            case R.id.nav_profile:
                intent = new Intent(this, ProfileActivity.class);
                intent.putExtra("loginId", loginId);
                intent.putExtra("isEmployee", isEmployee);
                startActivity(intent);

                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                return true;
            case R.id.nav_feedback:
                intent = new Intent(this, FeedbackActivity.class);
                intent.putExtra("loginId", loginId);
                intent.putExtra("isEmployee", isEmployee);
                startActivity(intent);

                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                return true;
            case R.id.nav_changeauthtype:
                // For employees this item only closes the drawer; non-employees go on to open
                // AuthenticationChooserActivity with their loginId.
                if (isEmployee) {

                    ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                    return true;
                }
                intent = new Intent(this, AuthenticationChooserActivity.class);
                intent.putExtra("loginId", loginId);
                startActivity(intent);

                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                return true;
            case R.id.nav_logout:

                // The dialog is shown and the drawer closed in the same pass; logging out happens
                // later, only if OK is pressed.
                showLogoutDialog();

                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                return true;

            // Any other item, such as one added to the drawer menu without a case here, just
            // closes the drawer and reports the item as handled.
            default:

                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                return true;
        }
        // employees cannot change the PIN; just close the drawer
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // onPostCreate runs after state restore, so the syncState call here lets drawerToggle
        // match the restored drawer state.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further banner ticks, which would otherwise keep posting page changes
        // for a destroyed screen.
        timer.cancel();
    }

    /**
     * Needs drawerLayout and toolbar set beforehand, which onCreate ensures by calling
     * setupToolbar first. app_name serves as both the open and the close description.
     */
    void setupDrawerToggle(){
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerToggle.syncState();
    }
    /**
     * Saves the title and shows it on the support action bar, which only exists after setupToolbar
     * has called setSupportActionBar.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        getSupportActionBar().setTitle(this.title);
    }

    void setupToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar, drawer header and status bar all use the direct-sales colours from
        // resources.
        toolbar.setBackgroundColor(this.getResources().getColor(R.color.dstoolbar));

        setSupportActionBar(toolbar);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        // The visible heading is set on a separate TextView inside the toolbar, not through the
        // action bar title.
        toolbarTitle.setText("Menus");

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // setStatusBarColor exists only from API level 21, so older devices keep their default
        // status bar colour.
        if (Build.VERSION.SDK_INT >= 21) getWindow().setStatusBarColor(getResources().getColor(R.color.dsstatusbar));
    }

}
