/*
 * Main menu screen that reads session values from its launching intent and opens the app's feature
 * screens from tiles, a bottom navigation bar, two popup menus and a side drawer. The intent's
 * login id, device identifiers, customer name and employee flag go into static fields that every
 * listener reads at click time. onCreate runs in a set order: it loads the layout, sets up the
 * toolbar and drawer toggle, reads the intent, optionally saves the login to shared preferences,
 * fills the header and banner text, and finally wires the listeners in initButtons. Each screen
 * opened from a tile, popup, bottom bar or drawer gets loginId, isEmployee and customerName, and a
 * "title" or "activityName" extra tells shared screens such as RetailWebViewActivity and
 * SelectDateActivity which content to show. Logout runs LogoutTask and returns to LoginActivity.
 */
package com.quateto.salesapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.quateto.salesapp.services.LogoutTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ListMenuActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Tile views bound in initButtons; each one gets a click listener there, so they stay null
     * until initButtons has run after setContentView.
     */
    private LinearLayout deliveryButton;
    private LinearLayout accountBalanceButton;
    private LinearLayout invoiceButton;
    private LinearLayout transactionButton;
    private LinearLayout trackingButton;
    private LinearLayout rommsButton;
    private LinearLayout rspButton;
    private LinearLayout indentsButton;
    private LinearLayout dashboardButton;
    private LinearLayout stockButton;
    private LinearLayout salesHistoryButton;
    private LinearLayout hosButton;
    /**
     * Session values copied from the launching intent in onCreate. Because they are static, every
     * instance of this activity shares them, and the most recent onCreate overwrites them for all
     * listeners, including those of an older instance.
     */
    private static String imei;
    private static String deviceId;
    private static String simNo;
    private static String customerName;
    private static String loginId;
    private static boolean rememberLogin;
    private static String uuid;
    private Toolbar toolbar;
    private static String retailMessage;
    private DrawerLayout drawerLayout;
    private CharSequence title;
    /**
     * Whether the logged-in user is an employee.
     */
    private static boolean isEmployee;

    /**
     * Drawer indicator. The value kept here is the one made in setupDrawerToggle, and onPostCreate
     * syncs it.
     */
    ActionBarDrawerToggle drawerToggle;
    BottomNavigationView bottomNav;

    /**
     * Binds every tile and the bottom bar, then attaches their listeners. It must run after
     * setContentView or findViewById returns null. Listeners read the static session fields when
     * clicked, not when attached.
     */
    private void initButtons() {
        deliveryButton = findViewById(R.id.btnDelivery);
        accountBalanceButton = findViewById(R.id.btnAcBAl);
        invoiceButton = findViewById(R.id.btnInvoice);
        transactionButton = findViewById(R.id.btnTransaction);
        trackingButton = findViewById(R.id.btnTracking);
        indentsButton = findViewById(R.id.btnListIndents);
        rommsButton = findViewById(R.id.btnROMMS);
        dashboardButton = findViewById(R.id.btnDashboard);
        stockButton = findViewById(R.id.btnStock);
        salesHistoryButton =  findViewById(R.id.btnSalesHistory);
        rspButton = findViewById(R.id.btnRSP);
        hosButton = findViewById(R.id.btnHOS);
        bottomNav = findViewById(R.id.bottom_nav);
        // Bottom bar handler. Returning true marks the tapped item as selected, and returning
        // false leaves the selection unchanged.
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Intent intent;
                // Default title passed to the web view screen. The delivery and indent items keep
                // "IMS", and only account balance overrides it.
                String title = "IMS";
                switch(item.getItemId()) {
                    case R.id.nav_home:
                        // Home is this screen, so it is only highlighted and nothing is started.
                        return true;
                    case R.id.nav_accountBal:
                        intent = new Intent(ListMenuActivity.this, RetailWebViewActivity.class);
                        intent.putExtra("loginId", loginId);
                        title = "Account Balance";
                        break;
                    case R.id.nav_delivery:
                        intent = new Intent(ListMenuActivity.this, RetailWebViewActivity.class);
                        intent.putExtra("loginId", loginId);
                        break;
                    case R.id.nav_indent:
                        intent = new Intent(ListMenuActivity.this, RetailWebViewActivity.class);
                        intent.putExtra("loginId", loginId);
                        break;
                    default:
                        // Unknown item ids start nothing and are not highlighted.
                        return false;
                }

                // Extras shared by the three launching branches, added after the switch because
                // each branch only builds the intent.
                intent.putExtra("title", title);
                intent.putExtra("isEmployee", isEmployee);
                intent.putExtra("customerName", customerName);
                startActivity(intent);
                return true;
            }
        });
        deliveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Delivery tile opens its own screen with the fixed title "IMS".
                Intent intent = new Intent(ListMenuActivity.this, DeliveryConfirmationActivity.class);
                intent.putExtra("loginId",loginId);
                intent.putExtra("title", "IMS");
                intent.putExtra("isEmployee", isEmployee);
                intent.putExtra("customerName", customerName);
                startActivity(intent);
            }
        });

        accountBalanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Shares RetailWebViewActivity with the bottom bar's account balance item and
                // passes the same "Account Balance" title.
                Intent intent = new Intent(ListMenuActivity.this, RetailWebViewActivity.class);
                intent.putExtra("loginId",loginId);
                intent.putExtra("title", "Account Balance");
                intent.putExtra("isEmployee", isEmployee);
                intent.putExtra("customerName", customerName);
                startActivity(intent);
            }
        });

        invoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Invoices and transactions both open the shared date picker screen. The
                // activityName value ("INVOICE" or "TRANSACTIONS") tells it which flow to continue
                // with.
                Intent intent = new Intent(ListMenuActivity.this, SelectDateActivity.class);
                intent.putExtra("loginId",loginId);
                intent.putExtra("activityName", "INVOICE");
                intent.putExtra("isEmployee", isEmployee);
                intent.putExtra("customerName", customerName);
                startActivity(intent);
            }
        });

        transactionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ListMenuActivity.this, SelectDateActivity.class);
                intent.putExtra("loginId",loginId);
                intent.putExtra("activityName", "TRANSACTIONS");
                intent.putExtra("isEmployee", isEmployee);
                intent.putExtra("customerName", customerName);
                startActivity(intent);
            }
        });

        trackingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tracking passes no title extra, only the session values.
                Intent intent = new Intent(ListMenuActivity.this, TrackerSelectActivity.class);

                intent.putExtra("loginId",loginId);
                intent.putExtra("isEmployee", isEmployee);
                intent.putExtra("customerName", customerName);
                startActivity(intent);
            }
        });
        rommsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The ROMMS tile reuses the web view screen, with the title "ROMMS" choosing its
                // content.
                Intent intent = new Intent(ListMenuActivity.this, RetailWebViewActivity.class);
                intent.putExtra("loginId",loginId);
                intent.putExtra("title", "ROMMS");
                intent.putExtra("isEmployee", isEmployee);
                intent.putExtra("customerName", customerName);
                startActivity(intent);
            }
        });
        indentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Indent list screen with the title "IMS".
                Intent intent = new Intent(ListMenuActivity.this, ListIndentActivity.class);
                intent.putExtra("loginId",loginId);
                intent.putExtra("title", "IMS");
                intent.putExtra("isEmployee", isEmployee);
                intent.putExtra("customerName", customerName);
                startActivity(intent);
            }
        });

        dashboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Dashboard gets only the session values, with no title.
                Intent intent = new Intent(ListMenuActivity.this, DashboardActivity.class);
                intent.putExtra("loginId",loginId);
                intent.putExtra("isEmployee", isEmployee);
                intent.putExtra("customerName", customerName);
                startActivity(intent);
            }
        });

        stockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The popup is anchored to the stock tile and built from the sales_menu resource
                // each time the tile is clicked.
                PopupMenu popupMenu = new PopupMenu(ListMenuActivity.this, stockButton);
                popupMenu.getMenuInflater().inflate(R.menu.sales_menu, popupMenu.getMenu());
                popupMenu.setGravity(Gravity.CENTER_VERTICAL);
                // Set a listener for the menu item click events
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent intent;
                        // Items are told apart by their visible title, trimmed and compared
                        // case-insensitively. If a title in sales_menu is renamed without matching
                        // these strings, the item silently does nothing.
                        String menuTag = String.valueOf(item.getTitle());
                        if(menuTag == null) {
                            menuTag = "";
                        } else {
                            menuTag = menuTag.trim();
                        }
                        if(menuTag.equalsIgnoreCase("Stock Update")) {
                            intent = new Intent(ListMenuActivity.this, StockActivity.class);
                            intent.putExtra("loginId", loginId);
                        } else {
                            // Any other title is consumed (true) without starting a screen.
                            if(!menuTag.equalsIgnoreCase("Stock & Sales")) {
                                return true;
                            }
                            intent = new Intent(ListMenuActivity.this, StockHistoryActivity.class);
                            intent.putExtra("loginId", loginId);
                            // Builds a yyyyMMdd range ending today. Going back 9 days makes the
                            // range span ten calendar days, counting today, from fromDate to
                            // toDate inclusive.
                            Calendar calendar = Calendar.getInstance();
                            Date toDate = calendar.getTime();
                            // "yyyyMMdd" yields eight-digit strings with no separators, the form
                            // StockHistoryActivity receives as fromDate and toDate.
                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                            String myToDate = format.format(toDate);
                            calendar.add(Calendar.DATE, -9);
                            Date lastWeek = calendar.getTime();
                            String myFromDate = format.format(lastWeek);
                            intent.putExtra("fromDate", myFromDate);
                            intent.putExtra("toDate", myToDate);
                        }
                        // Both stock branches share the title "Stock" and the session extras.
                        intent.putExtra("title", "Stock");
                        intent.putExtra("isEmployee", isEmployee);
                        intent.putExtra("customerName", customerName);
                        startActivity(intent);
                        return true;
                    }
                });

                // Show the popup menu
                popupMenu.show();
            }
        });

        salesHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ListMenuActivity.this, RetailWebViewActivity.class);
                intent.putExtra("loginId",loginId);
                intent.putExtra("title", "SalesHistory");
                intent.putExtra("isEmployee", isEmployee);
                intent.putExtra("customerName", customerName);
                startActivity(intent);
            }
        });

        rspButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The RSP popup is anchored to its tile and inflated from rsp_menu on each click,
                // matched by title the same way as the stock popup.
                PopupMenu popupMenu = new PopupMenu(ListMenuActivity.this, rspButton);
                popupMenu.getMenuInflater().inflate(R.menu.rsp_menu, popupMenu.getMenu());
                popupMenu.setGravity(Gravity.CENTER_VERTICAL);
                // Set a listener for the menu item click events
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent intent;
                        String menuTag = String.valueOf(item.getTitle());
                        if(menuTag == null) {
                            menuTag = "";
                        } else {
                            menuTag = menuTag.trim();
                        }
                        // "RSP" opens the web view with the title "RSP". "RSP History" opens the
                        // date picker with activityName "RSPHistory" and no title extra.
                        if(menuTag.equalsIgnoreCase("RSP")) {
                            intent = new Intent(ListMenuActivity.this, RetailWebViewActivity.class);
                            intent.putExtra("loginId", loginId);
                            intent.putExtra("title", "RSP");
                        } else {
                            // Titles matching neither entry are consumed without action.
                            if(!menuTag.equalsIgnoreCase("RSP History")) {
                                return true;
                            }
                            intent = new Intent(ListMenuActivity.this, SelectDateActivity.class);
                            intent.putExtra("loginId", loginId);
                            intent.putExtra("activityName", "RSPHistory");
                        }
                        // Extras common to both RSP branches, added after the branch-specific
                        // ones.
                        intent.putExtra("isEmployee", isEmployee);
                        intent.putExtra("customerName", customerName);
                        startActivity(intent);
                        return true;
                    }
                });

                // Show the popup menu
                popupMenu.show();
            }
        });

        hosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // This tile opens the web view with the title "Automation".
                Intent intent = new Intent(ListMenuActivity.this, RetailWebViewActivity.class);
                intent.putExtra("loginId", loginId);
                intent.putExtra("title", "Automation");
                intent.putExtra("isEmployee", isEmployee);
                intent.putExtra("customerName", customerName);
                startActivity(intent);
            }
        });
    }

    /**
     * Asks for confirmation before logging out. Only the Ok button sends the logout and leaves
     * this screen.
     */
    private void showLogoutDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.LOGOUT_ALERT));
        // Cancelable, so back or an outside tap dismisses the dialog without logging out, just
        // like Cancel.
        builder.setCancelable(true);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // LogoutTask gets the application context rather than this activity, which
                        // finish() closes right after. The login screen is started at once,
                        // without waiting for the task to finish.
                        new LogoutTask(loginId, imei, deviceId, simNo,
                                getApplicationContext()).execute();
                        Intent intent = new Intent(ListMenuActivity.this, LoginActivity.class);
                        startActivity(intent);
                        // Finishing keeps this menu off the back stack behind the login screen.
                        finish();
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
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
     * Creates a new toggle with app_name as both accessibility labels and replaces whatever
     * drawerToggle held. It needs drawerLayout and toolbar to be set first.
     */
    void setupDrawerToggle() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerToggle.syncState();
    }

    /**
     * Must run before any drawer toggle is built, because the toggles take the toolbar field. The
     * title shows through the custom toolbar_title view.
     */
    void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        toolbarTitle.setText("Menus");
        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so this
        // must follow it.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only otherwise falls back to the default behaviour
        // of finishing the activity.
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

        setContentView(R.layout.activity_list_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toolbar must exist before the toggle on the next lines is built with it.
        setupToolbar();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerToggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Replaces the toggle just created. The one left in drawerToggle is the instance
        // onPostCreate syncs again.
        setupDrawerToggle();
        Intent intent = getIntent();
        // Missing string extras come back as null, and missing booleans default to false, so an
        // intent lacking them leaves the session fields null or false.
        imei = intent.getStringExtra("imei");
        deviceId = intent.getStringExtra("deviceId");
        simNo = intent.getStringExtra("simNo");
        loginId = intent.getStringExtra("loginId");
        // The login id is stored as customerCode on every creation, whether or not rememberLogin
        // is set.
        PreferenceHelper.savePreference(this, "customerCode", loginId);
        isEmployee = intent.getBooleanExtra("isEmployee", false);
        customerName = intent.getStringExtra("customerName");
        uuid = intent.getStringExtra("uuid");
        rememberLogin = intent.getBooleanExtra("savepreference", false);
        retailMessage = intent.getStringExtra("messageRetail");
        Log.d("messageInfo", "messageInfo"+ retailMessage);
        // Only when the caller passes savepreference true are the code, a fixed customer type "R"
        // and the uuid written to the app's preference file. commit() writes synchronously before
        // onCreate continues.
        if (rememberLogin) {
            SharedPreferences sharedPref = this.getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(getString(R.string.saved_customer_code), loginId);
            editor.putString(getString(R.string.saved_customer_type), "R");
            editor.putString(getString(R.string.id2), uuid);
            editor.commit();
        }

        // Header index 0 is the drawer's first header view, which holds the customerName text.
        View headerView = navigationView.getHeaderView(0);
        TextView tvCustomerNmae = (TextView) headerView.findViewById(R.id.customerName);
        tvCustomerNmae.setText(customerName);

        TextView tvCustName = (TextView) findViewById(R.id.txtCustName);
        tvCustName.setText(customerName);
        TextView tvCustCode = (TextView) findViewById(R.id.txtCustCode);
        tvCustCode.setText(loginId);

        TextView tvMessage = (TextView) findViewById(R.id.txtMessage);
        tvMessage.setText(retailMessage);
        tvMessage.setTextColor(Color.RED);
        // Selecting the banner lets the TextView scroll it as a marquee if the layout sets
        // ellipsize to marquee.
        tvMessage.setSelected(true);
        // Listeners are wired last, after the layout and session fields are in place.
        initButtons();

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;
        String title;
        switch(item.getItemId()) {
            case R.id.nav_profile:
                intent = new Intent(this, ProfileActivity.class);
                intent.putExtra("loginId", loginId);
                intent.putExtra("isEmployee", isEmployee);
                intent.putExtra("customerName", customerName);
                startActivity(intent);
                break;
            case R.id.nav_feedback:
                intent = new Intent(this, FeedbackActivity.class);
                intent.putExtra("loginId", loginId);
                intent.putExtra("isEmployee", isEmployee);
                intent.putExtra("customerName", customerName);
                startActivity(intent);
                break;
            case R.id.nav_notification:
                intent = new Intent(this, NotificationActivity.class);
                intent.putExtra("loginId", loginId);
                intent.putExtra("isEmployee", isEmployee);
                intent.putExtra("customerName", customerName);
                startActivity(intent);
                break;
            // Video analytics and email both open the web view, with the title selecting the page.
            case R.id.nav_vap:
                intent = new Intent(this, RetailWebViewActivity.class);
                intent.putExtra("loginId", loginId);
                title = "Video Analytics Portal";
                intent.putExtra("title", title);
                intent.putExtra("isEmployee", isEmployee);
                intent.putExtra("customerName", customerName);
                startActivity(intent);
                break;
            case R.id.nav_email:
                intent = new Intent(this, RetailWebViewActivity.class);
                intent.putExtra("loginId", loginId);
                title = "Email";
                intent.putExtra("title", title);
                intent.putExtra("isEmployee", isEmployee);
                intent.putExtra("customerName", customerName);
                startActivity(intent);
                break;
            case R.id.nav_changepin:
                // PIN change is offered only to non-employees. For employees the tap just closes
                // the drawer.
                if (!isEmployee) {
                    intent = new Intent(this, PinChangeActivity.class);
                    intent.putExtra("loginId", loginId);
                    intent.putExtra("isEmployee", isEmployee);
                    intent.putExtra("customerName", customerName);
                    startActivity(intent);
                }
                break;
            case R.id.nav_logout:
                // Logout only shows the confirmation dialog, and the drawer still closes below.
                showLogoutDialog();
                break;
            case R.id.nav_changeauthtype:
                // Authentication-type change is also limited to non-employees.
                if (!isEmployee) {
                    intent = new Intent(this, AuthenticationChooserActivity.class);
                    intent.putExtra("loginId", loginId);
                    intent.putExtra("isEmployee", isEmployee);
                    intent.putExtra("customerName", customerName);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
        // The drawer is looked up again here rather than taken from the drawerLayout field.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after onPostCreate matches the toggle's indicator to the drawer's restored open
        // or closed state.
        drawerToggle.syncState();
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        getSupportActionBar().setTitle(this.title);
    }
}
