/*
 * Shows the transporter's home menu: a toolbar with a navigation drawer, a grid of buttons and a
 * bottom navigation bar, each opening another screen for the logged-in transporter. onCreate
 * inflates the layout, wires the toolbar and drawer, and copies the login details from the
 * launching intent into static fields. It can also persist the login in shared preferences, then
 * fills the customer labels and registers every click handler. Every handler reads those static
 * fields when it is clicked, so each screen it opens gets the current loginId. The drawer handler
 * gates some items on isEmployee, and logout goes through a confirmation dialog.
 */
package com.quateto.salesapp.transporter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.quateto.salesapp.AuthenticationChooserActivity;
import com.quateto.salesapp.FeedbackActivity;
import com.quateto.salesapp.LoginActivity;
import com.quateto.salesapp.PinChangeActivity;
import com.quateto.salesapp.ProfileActivity;
import com.quateto.salesapp.R;
import com.quateto.salesapp.SelectDateActivity;
import com.quateto.salesapp.services.LogoutTask;

public class TransporterMenuActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Login details are static, so they are shared by every instance of this activity and kept
     * after it finishes. Each onCreate overwrites all of them from its own intent. A missing
     * string extra becomes null and a missing boolean extra becomes false.
     */
    private static String imei;
    private static String deviceId;
    private static String simNo;
    private static String loginId;
    private static String customerName;
    private static String uuid;
    private static String messageText;
    private static boolean isEmployee;
    private static boolean savePreference;

    private LinearLayout profileButton;
    private LinearLayout trackingButton;
    private LinearLayout trucksButton;
    private LinearLayout chequeButton;
    private LinearLayout tdsButton;
    private LinearLayout loadDetailsButton;
    private LinearLayout loadEnquiryButton;
    private LinearLayout licenseButton;
    private LinearLayout blackListedButton;
    private LinearLayout feedbackButton;

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private CharSequence title;
    ActionBarDrawerToggle drawerToggle;

    BottomNavigationView bottomNav;


    /**
     * Package-level accessor for the device id set by the most recent onCreate. It returns null if
     * no activity has been created yet, or if the intent carried no "deviceId".
     */
    static String getSavedDeviceId() {
        return deviceId;
    }

    /**
     * Must run after setContentView, because findViewById returns null before the layout is
     * inflated. Each listener reads loginId when it is clicked, not when it is registered, so it
     * follows the latest onCreate.
     */
    private void initMenuButtons() {
        profileButton = findViewById(R.id.btnProfile);
        tdsButton = findViewById(R.id.btnTDSDetails);
        trackingButton = findViewById(R.id.btnTracking);
        licenseButton = findViewById(R.id.btnLicense);
        trucksButton = findViewById(R.id.btnTTDetails);
        loadDetailsButton = findViewById(R.id.btnLoadDetails);
        blackListedButton = findViewById(R.id.btnBlackListed);
        chequeButton = findViewById(R.id.btnChqDetails);
        feedbackButton = findViewById(R.id.btnFeedback);
        loadEnquiryButton = findViewById(R.id.btnLoadEnquiry);

        // Profile and Feedback also pass isEmployee, so those screens can tell an employee from a
        // transporter.
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransporterMenuActivity.this, ProfileActivity.class);
                intent.putExtra("loginId", loginId);
                intent.putExtra("isEmployee", isEmployee);
                startActivity(intent);
            }
        });

        tdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransporterMenuActivity.this, SelectDateActivity.class);
                intent.putExtra("activityName", "TDS");
                intent.putExtra("loginId", loginId);
                startActivity(intent);
            }
        });

        trackingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransporterMenuActivity.this, TransporterTrackerSelectActivity.class);
                intent.putExtra("loginId", loginId);
                startActivity(intent);
            }
        });

        trucksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransporterMenuActivity.this, TruckDetailsActivity.class);
                intent.putExtra("loginId", loginId);
                startActivity(intent);
            }
        });
        // Load Details, Cheque Details, Load Enquiry and Black Listed Vehicles all open
        // TransporterWebView with the same loginId. Only the "title" extra differs between them,
        // so that string is what tells the screens apart.
        loadDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransporterMenuActivity.this, TransporterWebView.class);
                intent.putExtra("loginId", loginId);
                intent.putExtra("title", "Load Details");
                startActivity(intent);
            }
        });

        chequeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransporterMenuActivity.this, TransporterWebView.class);
                intent.putExtra("loginId", loginId);
                intent.putExtra("title", "Cheque Details");
                startActivity(intent);
            }
        });

        loadEnquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransporterMenuActivity.this, TransporterWebView.class);
                intent.putExtra("loginId", loginId);
                intent.putExtra("title", "Load Enquiry");
                startActivity(intent);
            }
        });

        blackListedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransporterMenuActivity.this, TransporterWebView.class);
                intent.putExtra("loginId", loginId);
                intent.putExtra("title", "Black Listed Vehicles");
                startActivity(intent);
            }
        });

        licenseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransporterMenuActivity.this, TruckLicenseViewActivity.class);
                intent.putExtra("loginId", loginId);
                startActivity(intent);
            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransporterMenuActivity.this, FeedbackActivity.class);
                intent.putExtra("loginId", loginId);
                intent.putExtra("isEmployee", isEmployee);
                startActivity(intent);
            }
        });

    }

    /**
     * Logout is confirmed first; tapping outside the dialog or pressing Cancel dismisses it and
     * the session stays as it is.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TransporterMenuActivity.this);
        builder.setMessage(getString(R.string.LOGOUT_ALERT))
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The logout task is built from the static login fields and the
                        // application context, which outlives this activity. That matters because
                        // finish() is called right after the task is started.
                        new LogoutTask(loginId,imei,getSavedDeviceId(),simNo,getApplicationContext()).execute();
                        // The login screen is started and this menu is finished, so Back from the
                        // login screen does not return here.
                        Intent intent = new Intent(TransporterMenuActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Alert!");
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    /**
     * Needs drawerLayout and toolbar to be assigned already, so it is called only after
     * setupToolbar and the drawer lookup in onCreate. This is the toggle stored in a field, and
     * onPostCreate syncs it again.
     */
    void setupDrawerToggle() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        //This is necessary to change the icon of the Drawer Toggle upon state change.
        drawerToggle.syncState();
    }

    /**
     * Must run before any ActionBarDrawerToggle is built, because the toggles take the toolbar
     * field. setSupportActionBar is what makes getSupportActionBar non-null here and in setTitle.
     */
    void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Menus");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    /**
     * Back first closes an open drawer from the start edge; only when the drawer is already closed
     * does it fall through to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transporter_menu);

        drawerLayout = findViewById(R.id.drawer_layout);
        bottomNav = findViewById(R.id.bottom_nav);

        setupToolbar();

        // The same drawer view is looked up again and assigned to drawerLayout as well. This local
        // toggle, with its open/close description strings, is synced once and not stored.
        DrawerLayout drawer = drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        setupDrawerToggle();

        Intent intent = getIntent();
        imei = intent.getStringExtra("imei");
        deviceId = intent.getStringExtra("deviceId");
        simNo = intent.getStringExtra("simNo");
        loginId = intent.getStringExtra("loginId");
        isEmployee = intent.getBooleanExtra("isEmployee",false);
        customerName = intent.getStringExtra("customerName");
        uuid = intent.getStringExtra("uuid");
        savePreference = intent.getBooleanExtra("savepreference",false);
        messageText = intent.getStringExtra("messageTrans");

        // Only when the launcher sets "savepreference" is the customer code, the customer type "T"
        // and the uuid (under the id2 key) written to the private preference file. commit() writes
        // them synchronously before the UI is filled.
        if (savePreference) {
            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                    getString(R.string.preference_file_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(getString(R.string.saved_customer_code),loginId);
            editor.putString(getString(R.string.saved_customer_type),"T");
            editor.putString(getString(R.string.id2), uuid);
            editor.commit();
        }

        // Index 0 is the navigation view's first header; its customerName label shows the same
        // name as the main screen.
        View header = navigationView.getHeaderView(0);
        TextView header_name = (TextView) header.findViewById(R.id.customerName);
        header_name.setText(customerName);


        TextView txtCustName = (TextView) findViewById(R.id.txtCustName);
        txtCustName.setText(customerName);
        TextView txtCustCode = (TextView) findViewById(R.id.txtCustCode);
        txtCustCode.setText(loginId);

        // The text comes from the "messageTrans" extra and is shown in red. If that extra is
        // absent it is null.
        TextView txtMessage = findViewById(R.id.txtMessage);
        txtMessage.setText(messageText);
        txtMessage.setTextColor(Color.RED);
        txtMessage.setSelected(true);

        // Called after setContentView and after the static fields are filled, because the button
        // lookups need the inflated layout.
        initMenuButtons();

        //Bottom Navigation Bar
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Returning true marks the tapped item as selected, and any id not listed returns
                // false. Home returns true without starting anything, since this screen already is
                // home.
                switch (menuItem.getItemId()) {
                    case R.id.nav_home:
                        return true;
                    case R.id.nav_track:
                        // Unlike the Tracking button, the bottom-bar tracker also passes
                        // customerName.
                        Intent trackerIntent = new Intent(TransporterMenuActivity.this, TransporterTrackerSelectActivity.class);
                        trackerIntent.putExtra("loginId", loginId);
                        trackerIntent.putExtra("customerName", customerName);
                        startActivity(trackerIntent);
                        return true;
                    case R.id.nav_loadDetails:
                        Intent loadDetailsIntent = new Intent(TransporterMenuActivity.this, TransporterWebView.class);
                        loadDetailsIntent.putExtra("loginId", loginId);
                        loadDetailsIntent.putExtra("title", "Load Details");
                        startActivity(loadDetailsIntent);
                        return true;
                }
                return false;
            }
        });




    }

    /**
     * Drawer items. Shortage, Change PIN and Change Authentication open only for non-employees;
     * for an employee the tap does nothing except close the drawer. Logout is available to
     * everyone.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        Intent intent;
        switch (menuItem.getItemId()) {
            case R.id.nav_shortage:
                if (!isEmployee) {
                    intent = new Intent(this, TransporterWebView.class);
                    intent.putExtra("loginId", loginId);
                    intent.putExtra("title", "Shortage");
                    startActivity(intent);
                }
                break;
            case R.id.nav_changepin:
                if (!isEmployee) {
                    intent = new Intent(this, PinChangeActivity.class);
                    intent.putExtra("loginId", loginId);
                    startActivity(intent);
                }
                break;
            case R.id.nav_logout:
                showLogoutDialog();
                break;
            case R.id.nav_changeauthtype:
                if (!isEmployee) {
                    intent = new Intent(this, AuthenticationChooserActivity.class);
                    intent.putExtra("loginId", loginId);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

        // Close the navigation drawer
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Syncing again after the activity's state has been restored keeps the hamburger icon matching
     * whether the drawer is open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }


    /**
     * The title is stored in the title field and shown on the support action bar, which
     * setupToolbar must have installed first, otherwise getSupportActionBar returns null.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        getSupportActionBar().setTitle(this.title);
    }
}
