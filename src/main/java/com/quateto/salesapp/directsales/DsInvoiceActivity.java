/*
 * Lets a direct-sales customer choose a date range, product category, product, branch and ship-to
 * location, then opens DsInvoiceResActivity with those choices. On creation it posts the customer
 * and device identity as JSON to the DSInvoice service in InvoiceLoadTask, and the reply fills all
 * four spinners. Each spinner position maps back to a server key through a parallel key list
 * filled in the same loop as the display names. Choosing a category runs ProductLoadTask, which
 * posts that category key to DSInvoicePdt and rebuilds only the product spinner and its key list.
 * Choices are kept in the selected* fields, and the submit handler checks the dates and requires
 * all four keys before starting the results screen.
 */
package com.quateto.salesapp.directsales;

import com.google.gson.Gson;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quateto.salesapp.LoginActivity;
import com.quateto.salesapp.R;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.DirInvoiceItems;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

/**
 * The activity is its own OnItemSelectedListener so that the product, branch and ship-to spinners
 * can share one handler, which tells them apart by the tag set on each view.
 */
public class DsInvoiceActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Button submitButton;

    /**
     * These seed the next date dialog and are set to today just before each dialog is built;
     * because they are static, all instances of the activity share them.
     */
    private static int pickerYear;
    private static int pickerMonth;
    private static int pickerDay;
    TextView fromDateView;
    TextView toDateView;
    /**
     * This holds the last text a date dialog wrote. The submit handler reads the date views
     * themselves, not these fields.
     */
    private static String fromDateText;
    private static String toDateText;
    DatePickerDialog fromDatePicker;
    DatePickerDialog toDatePicker;
    Calendar fromCalendar;
    Calendar toCalendar;
    BottomNavigationView bottomNav;
    /**
     * A shared scratch calendar. onCreate uses it for the default range, showDialog replaces it
     * with a fresh one set to now, and the submit handler moves it to the from-date plus 30 days,
     * so its value depends on which of these ran last.
     */
    private Calendar calendar;
    private static Toolbar toolbar;
    /**
     * Each request task reads this again from shared preferences before putting it in the request
     * body.
     */
    private String userId2 = null;
    Spinner categorySpinner;
    private Spinner productSpinner;
    private ArrayAdapter<String> productAdapter;
    /**
     * ProductLoadTask replaces both on every product reply, and productNames backs productAdapter.
     */
    private LinkedHashMap<String, String> productMap;
    private String[] productNames;
    /**
     * These hold server keys, not display names, of the current spinner choices. They stay empty
     * until a spinner reports a selection, and submit is refused while any of them is empty.
     */
    private String selectedCategory="";
    private String selectedProduct="";
    private String selectedBranch = "";
    private String selectedShipTo = "";
    /**
     * The customer and currency types come from the invoice reply and are passed unchanged to the
     * results screen.
     */
    private String custType = "";
    private String curType = "";
    /**
     * The key at index i belongs to the item at spinner position i, because both are written in
     * the same loop.
     */
    List<String> categoryKeys = new ArrayList<>();
    List<String> productKeys = new ArrayList<>();
    private Spinner branchSpinner;
    List<String> branchKeys = new ArrayList<>();
    /**
     * The dates parsed during the last submit attempt.
     */
    Date fromDateValue;
    Date toDateValue;
    List<String> shipToKeys = new ArrayList<>();
    private String loginId = null;
    private String customerName = null;

    /**
     * The invoice lookup starts only when a network is available. Otherwise a toast is shown and
     * the spinners stay empty, so submit cannot pass the all-fields check.
     */
    private void loadInvoices() {
        if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new InvoiceLoadTask().execute();
            return;
        }
        Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();

    }

    /**
     * Pressing OK closes the activity as well as the dialog, so every error path that uses this
     * ends the screen. The dialog is not cancelable, so OK is the only way out.
     */
    private void showErrorDialog(final String message, final String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DsInvoiceActivity.this);
        builder.setMessage(message).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DsInvoiceActivity.this.finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    /**
     * Builds the screen, fills in a default range ending today, reads loginId and customerName
     * from the launching intent and then starts the invoice lookup. loginId must be read before
     * loadInvoices, because the task sends it as the customer number.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ds_invoice);
        bottomNav = findViewById(R.id.bottom_nav);
        categorySpinner = findViewById(R.id.spnrProdCat);
        calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date toDate = calendar.getTime();
        // Going back 29 days gives a default range of 30 calendar days, counting both ends. For
        // example, if today is the 30th the from-date is the 1st, and that range passes the 30-day
        // check on submit.
        calendar.add(Calendar.DAY_OF_YEAR, -29);
        Date fromDate = calendar.getTime();
        fromDateView = findViewById(R.id.btnFromDatePicker);
        fromDateView.setText(sdf.format(fromDate));
        toDateView = findViewById(R.id.btnToDatePicker);
        toDateView.setText(sdf.format(toDate));
        submitButton = findViewById(R.id.btnSubmit);
        toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.item_trans));
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.toolbar_title)).setText("Invoice");
        // Shows the Up arrow; onOptionsItemSelected handles the tap.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Intent intent = getIntent();
        // loginId is sent as the customer number in both requests and is passed on to every screen
        // opened from here.
        loginId = intent.getStringExtra("loginId");
        customerName =intent.getStringExtra("customerName");
        loadInvoices();

        // The category spinner keeps this listener instead of the activity's, so a category choice
        // both records its key and reloads the product list for it. The spinner's first automatic
        // selection after its adapter is set also triggers a product load.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String pdtCatInfo;
                pdtCatInfo = categoryKeys.get(position);
                selectedCategory= pdtCatInfo;
                Log.d("pdtCatInfo","pdtCatInfo "+pdtCatInfo);
                // Every change starts a new task. Each task shows and dismisses its own progress
                // dialog and replaces the product adapter when it finishes.
                new ProductLoadTask().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fromDateInfo = fromDateView.getText().toString();
                String toDateInfo = toDateView.getText().toString();
                // flag starts at 1 and any failed check sets it to 0. Every check still runs, so
                // all errors are shown together, and the results screen opens only if none failed.
                int flag = 1;
                if (fromDateInfo.trim().equals("")) {
                    fromDateView.setError(getString(R.string.INVALID_USER_INPUT));
                    flag = 0;
                }
                if (toDateInfo.trim().equals("")) {
                    toDateView.setError(getString(R.string.INVALID_USER_INPUT));
                    flag = 0;
                }
                SimpleDateFormat parser = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    fromDateValue = parser.parse(fromDateInfo);
                    toDateValue = parser.parse(toDateInfo);
                    calendar.setTime(fromDateValue);
                    // The latest allowed to-date is the from-date plus 30 days. From the 1st of a
                    // 31-day month that is the 31st: a to-date of the 31st passes because
                    // compareTo returns 0, and the next day is rejected.
                    calendar.add(Calendar.DAY_OF_MONTH, 30);
                    // A to-date earlier than the from-date is flagged on the to-date view. Equal
                    // dates are allowed because after is strict.
                    if (fromDateValue.after(toDateValue)) {
                        toDateView.setError(getString(R.string.INVALID_DATE_RANGE));
                        Toast toast = Toast.makeText(DsInvoiceActivity.this, "Please Check Date range", Toast.LENGTH_SHORT);
                        toast.show();
                        flag = 0;
                    } else if (calendar.getTime().compareTo(toDateValue) < 0) {
                        Toast toast = Toast.makeText(DsInvoiceActivity.this, "Date range selection should be within 30 days", Toast.LENGTH_SHORT);
                        toast.show();
                        flag = 0;
                    }
                } catch (ParseException e) {
                    flag = 0;
                }
                // The null guards keep the equals checks below from throwing.
                selectedCategory = (selectedCategory==null) ? "" : selectedCategory;
                selectedProduct = (selectedProduct==null) ? "" : selectedProduct;
                selectedBranch = (selectedBranch==null) ? "" : selectedBranch;
                selectedShipTo = (selectedShipTo==null) ? "" : selectedShipTo;
                // All four keys are required. Spinner selection events fill them, so this check
                // fails until the invoice and product replies have loaded.
                if(selectedCategory.equals("") || selectedProduct.equals("") ||
                        selectedBranch.equals("") || selectedShipTo.equals("")){
                    Toast.makeText(DsInvoiceActivity.this,"Enter all Fields",Toast.LENGTH_SHORT).show();
                    flag = 0;
                }
                if (flag == 1) {
                    // The dates are passed on as the dd/MM/yyyy strings shown in the views, and
                    // the spinner choices as server keys.
                    Intent startIntent = new Intent(DsInvoiceActivity.this, DsInvoiceResActivity.class);
                    startIntent.putExtra("fromDate", fromDateInfo);
                    startIntent.putExtra("toDate", toDateInfo);
                    startIntent.putExtra("pdtCat", selectedCategory);
                    startIntent.putExtra("pdt", selectedProduct);
                    startIntent.putExtra("branch", selectedBranch);
                    startIntent.putExtra("shipto", selectedShipTo);
                    startIntent.putExtra("custtype",custType);
                    startIntent.putExtra("curtype",curType);
                    startIntent.putExtra("loginId",loginId);
                    startActivity(startIntent);
                }

            }
        });
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Intent intent = null;
                switch (item.getItemId()) {
                    case R.id.nav_home:
                        intent = new Intent(DsInvoiceActivity.this, DSMenuActivity.class);
                        intent.putExtra("customerName",customerName);
                        intent.putExtra("loginId",loginId);
                        // CLEAR_TOP together with SINGLE_TOP returns to a menu activity already in
                        // the back stack instead of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        break;
                    // The user is already on the invoice screen, so the tap is accepted without
                    // navigating.
                    case R.id.nav_invoice:
                        return true;
                    case R.id.nav_accountDet:
                        intent = new Intent(DsInvoiceActivity.this, DsAccountActivity.class);
                        intent.putExtra("loginId",loginId);
                        intent.putExtra("customerName",customerName);
                        break;
                    // An unknown item is rejected and nothing is started.
                    default:
                        return false;
                }
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Shared handler for the product, branch and ship-to spinners. It chooses the key list by the
     * view tag set when each adapter is installed, then stores the key at the chosen position.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // On selecting a spinner item
        String item = (String) parent.getItemAtPosition(position);
        String tag = (String) parent.getTag();

        if(tag.equals("pdtCat")){
            selectedCategory = categoryKeys.get(position);
        }
        else if(tag.equals("pdt")){
            selectedProduct = productKeys.get(position);

        }
        else if(tag.equals("branch")){
            selectedBranch = branchKeys.get(position);
        }
        else if(tag.equals("shipto")){
            selectedShipTo = shipToKeys.get(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * The Up arrow closes this screen and returns to whatever launched it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens a date picker for whichever date view was tapped, comparing views by identity. Each
     * picker starts on today and cannot move past today.
     */
    public void showDialog(View view) {

        if (view == fromDateView) {
            calendar = Calendar.getInstance();
            pickerYear = calendar.get(Calendar.YEAR);
            pickerMonth = calendar.get(Calendar.MONTH);
            pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
            fromDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                    fromCalendar = Calendar.getInstance();
                    // The calendar is reset to the epoch first, so it carries no leftover fields
                    // from the current time. Only the chosen year, zero-based month and day are
                    // set before formatting.
                    fromCalendar.setTimeInMillis(0);
                    fromCalendar.set(year, monthOfYear, dayOfMonth);
                    Date chosenDate = fromCalendar.getTime();
                    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                    fromDateText = df.format(chosenDate);
                    fromDateView.setText(fromDateText);
                }
            }, pickerYear, pickerMonth, pickerDay);
            // calendar was just set to now, so future dates cannot be picked. There is no lower
            // bound here; the 30-day limit is checked only on submit.
            fromDatePicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            fromDatePicker.show();
        }

        if (view == toDateView) {
            calendar = Calendar.getInstance();
            pickerYear = calendar.get(Calendar.YEAR);
            pickerMonth = calendar.get(Calendar.MONTH);
            pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
            toDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                    toCalendar = Calendar.getInstance();
                    // Same reset as the from-date handler, so only the chosen date matters to the
                    // text written to the view.
                    toCalendar.setTimeInMillis(0);
                    toCalendar.set(year, monthOfYear, dayOfMonth);
                    Date chosenDate = toCalendar.getTime();
                    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                    toDateText = df.format(chosenDate);
                    toDateView.setText(toDateText);
                }
            }, pickerYear, pickerMonth, pickerDay);
            // Same upper bound as the from-date picker. A to-date earlier than the from-date can
            // still be picked, and submit catches it.
            toDatePicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            toDatePicker.show();
        }
    }

    /**
     * Fetches the option lists for all four spinners in one POST and fills them on the UI thread.
     * The progress dialog is created together with the task and blocks touches until onPostExecute
     * dismisses it.
     */
    public class InvoiceLoadTask extends AsyncTask<Void, Void, AsyncTaskResponse> {
        private ProgressDialog progressDialog = new ProgressDialog(DsInvoiceActivity.this);
        /**
         * Kept in a field so that onPostExecute parses the same body the background thread read.
         */
        private String responseBody = null;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {
            DefaultHttpClient defaultHttpClient = null;
            AsyncTaskResponse asyncTaskResponse = null;
            HttpPost httpPost = null;

            try {
                defaultHttpClient = new DefaultHttpClient();
                httpPost = new HttpPost();
                asyncTaskResponse = new AsyncTaskResponse();
                String regtUrl = DsInvoiceActivity.this.getString(R.string.PROTOCOL).concat("://").concat(DsInvoiceActivity.this.getString(R.string.HOSTNAME)).concat("/").concat(DsInvoiceActivity.this.getString(R.string.WSNAME)).concat("/rest/DS/DSInvoice");
                httpPost.setURI(new URI(regtUrl));
                Log.d("responseInfoo", "responseUrl "+regtUrl);

                Gson jsonMapper = new Gson();
                User userInfo = new User();
                userInfo.setCustomerNo(loginId);
                userInfo.setDeviceId(DeviceInfo.getDeviceId(DsInvoiceActivity.this));
                userInfo.setImei(DeviceInfo.getImei(DsInvoiceActivity.this));
                userInfo.setSimNo(DeviceInfo.getSimNo(DsInvoiceActivity.this));

                // id2 is read from the app's private preferences under the key named by the id2
                // resource, and it is null if nothing was ever stored there.
                SharedPreferences sharedPreferences = DsInvoiceActivity.this.getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                userId2 = sharedPreferences.getString(getString(R.string.id2), null);
                userInfo.setId2(userId2);

                String json = jsonMapper.toJson(userInfo);
                Log.d("responseInfoo", "responseJsonInput");
                StringEntity stringEntity = new StringEntity(json);
                stringEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPost.setEntity(stringEntity);
                HttpResponse response = defaultHttpClient.execute(httpPost);
                responseBody = EntityUtils.toString(response.getEntity());
                Log.d("responseInfoo","responseInfoo "+responseBody);
                // 200 marks success, 400 marks a bad request whose body becomes the dialog
                // message, 403 sets only the forbidden flag, and any other code marks failure. The
                // body is read before this check, so it is kept for every status.
                if (response.getStatusLine().getStatusCode() == 200) {
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                } else if (response.getStatusLine().getStatusCode() == 400) {
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                } else if (response.getStatusLine().getStatusCode() == 403) {
                    asyncTaskResponse.setIsForbidden(true);
                } else {
                    asyncTaskResponse.setResponseStatusOK(false);
                }
                asyncTaskResponse.setResponseString(responseBody);
                // The error is cleared only after a complete exchange; any exception caught below
                // skips this line.
                asyncTaskResponse.setError(null);
            } catch(URISyntaxException e){
                asyncTaskResponse.setError(e);
            } catch(ClientProtocolException e){
                asyncTaskResponse.setError(e);
            } catch(IOException e){
                asyncTaskResponse.setError(e);
            } catch(org.apache.http.ParseException e){
                asyncTaskResponse.setError(e);
            } finally{
                {
                    // The connection manager is shut down on every path, success or exception, so
                    // connections are released when the task ends.
                    if (defaultHttpClient != null && defaultHttpClient.getConnectionManager() != null) {
                        defaultHttpClient.getConnectionManager().shutdown();
                    }
                }
            }
            return asyncTaskResponse;
        }
        @Override
        protected void onPostExecute(AsyncTaskResponse asyncTaskResponse) {
            progressDialog.dismiss();
            if (asyncTaskResponse.isBadRequest()) {
                showErrorDialog(asyncTaskResponse.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if (asyncTaskResponse.isForbidden()) {
                // On a 403 this runs LoginTask through a newly constructed LoginActivity and shows
                // nothing further here.
                LoginActivity loginActivity = new LoginActivity();
                loginActivity.new LoginTask().execute();
            } else if ((asyncTaskResponse.getError() == null) && asyncTaskResponse.isResponseStatusOK()) {//Service successfull
                try {
                    Log.d("delivery_errorInside","delivery_errorInside"+asyncTaskResponse.getResponseString());
                    Gson jsonMapper = new Gson();
                    // Parses the responseBody field, which holds the same text stored as the
                    // response string.
                    DirInvoiceItems dirInvoiceItems = jsonMapper.fromJson(responseBody, DirInvoiceItems.class);
                    Map<String, String> pdtCatMap = dirInvoiceItems.getMapPdtCat();
                    Map<String, String> pdtMap = dirInvoiceItems.getMapPdt();
                    Map<String, String> branchMap = dirInvoiceItems.getMapBranch();
                    Map<String,String> shipToMap = dirInvoiceItems.getMapShipTo();
                    custType = dirInvoiceItems.getCustType();
                    curType = dirInvoiceItems.getCurType();

                    //for product category
                    String[] pdtCatArray = new String[pdtCatMap.size()];
                    LinkedHashMap<String, String> pdtCatLinkedMap = new LinkedHashMap<>();
                    Iterator it = pdtCatMap.entrySet().iterator();
                    int counter = 0;
                    // The loop counts entries and takes one per pass. It writes the display value
                    // into the adapter array and the key into categoryKeys at the same index, so
                    // spinner position i maps to key i.
                    while (counter < pdtCatMap.size()) {
                        Map.Entry pdtCatPairs = (Map.Entry) it.next();
                        pdtCatLinkedMap.put((String) pdtCatPairs.getKey(), (String) pdtCatPairs.getValue());
                        categoryKeys.add((String) pdtCatPairs.getKey());
                        // String.valueOf turns a null value into the text "null" instead of
                        // failing.
                        pdtCatArray[counter] = String.valueOf(pdtCatPairs.getValue());
                        counter = counter + 1;
                    }
                    ArrayAdapter<String> pdtCatArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, pdtCatArray);
                    //Setting adapter to spinner
                    categorySpinner.setAdapter(pdtCatArrayAdapter);
                    // The tag is set, but this spinner keeps its listener from onCreate, so
                    // category choices go through that listener.
                    categorySpinner.setTag("pdtCat");

                    //for product
                    Iterator it1 = null;
                    // Only this first build attaches the activity as the product listener.
                    // ProductLoadTask later swaps the adapter on the same view, and that listener
                    // stays attached.
                    productSpinner = findViewById(R.id.spnrProd);
                    String[] pdtArray = new String[pdtMap.size()];
                    LinkedHashMap<String, String> pdtLinkedMap = new LinkedHashMap<>();
                    it1 = pdtMap.entrySet().iterator();
                    counter = 0;
                    while (counter < pdtMap.size()) {
                        Map.Entry pdtPairs = (Map.Entry) it1.next();
                        pdtLinkedMap.put((String) pdtPairs.getKey(), (String) pdtPairs.getValue());
                        pdtArray[counter] = String.valueOf(pdtPairs.getValue());
                        productKeys.add((String) pdtPairs.getKey());
                        counter = counter + 1;
                    }
                    ArrayAdapter<String> pdtArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, pdtArray);
                    //Setting adapter to spinner
                    productSpinner.setTag("pdt");
                    productSpinner.setAdapter(pdtArrayAdapter);
                    productSpinner.setOnItemSelectedListener(DsInvoiceActivity.this);


                    //for branch
                    Iterator it2 = null;
                    String[] branchArray = new String[branchMap.size()];
                    // Branch options are built the same way. branchKeys grows in step with
                    // branchArray, so positions line up.
                    branchSpinner = findViewById(R.id.spnrBrach);
                    LinkedHashMap<String, String> branchLinkedHashMap = new LinkedHashMap<>();
                    it2 = branchMap.entrySet().iterator();
                    counter = 0;
                    while (counter < branchMap.size()) {
                        Map.Entry pairs = (Map.Entry) it2.next();
                        branchLinkedHashMap.put((String) pairs.getKey(), (String) pairs.getValue());
                        branchArray[counter] = String.valueOf(pairs.getValue());
                        branchKeys.add((String) pairs.getKey());
                        counter = counter + 1;
                    }
                    ArrayAdapter<String> branchArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, branchArray);
                    //Setting adapter to spinner
                    branchSpinner.setAdapter(branchArrayAdapter);

                    branchSpinner.setTag("branch");
                    // With the tag "branch", selections on this spinner are stored through
                    // branchKeys in onItemSelected.
                    branchSpinner.setOnItemSelectedListener(DsInvoiceActivity.this);

                    //for shipto

                    String[] shipToArray = new String[shipToMap.size()];
                    // branchSpinner is reassigned to the ship-to view here, so from this point the
                    // field refers to the ship-to spinner. The branch spinner keeps its own
                    // adapter, tag and listener.
                    branchSpinner = findViewById(R.id.spnrShipto);
                    LinkedHashMap<String, String> shipToLinkedHashMap = new LinkedHashMap<>();
                    Iterator it3 = shipToMap.entrySet().iterator();
                    counter = 0;
                    while (counter < shipToMap.size()) {
                        Map.Entry pairs = (Map.Entry) it3.next();
                        shipToLinkedHashMap.put((String) pairs.getKey(), (String) pairs.getValue());
                        shipToArray[counter] = String.valueOf(pairs.getValue());
                        shipToKeys.add((String) pairs.getKey());
                        counter = counter + 1;
                    }

                    ArrayAdapter<String> shipToArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, shipToArray);
                    //Setting adapter to spinner
                    branchSpinner.setAdapter(shipToArrayAdapter);

                    // With the tag "shipto", this spinner's selections are looked up in
                    // shipToKeys.
                    branchSpinner.setTag("shipto");
                    branchSpinner.setOnItemSelectedListener(DsInvoiceActivity.this);
                    progressDialog.dismiss();
                    return;
                } catch (Exception e) {
                    progressDialog.dismiss();
                    showErrorDialog(getString(R.string.PARSING_ERROR), "Error");
                    return;
                }
            } else {
                // Reached for other failed statuses and for exceptions stored by doInBackground.
                // Both are logged before the dialog appears.
                Log.d("delivery_error", "delivery_response" + asyncTaskResponse.isResponseStatusOK());
                Log.d("delivery_error", "delivery_error" + asyncTaskResponse.getError());
                showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
            }
        }
    }
    /**
     * Follows the same request and status handling as InvoiceLoadTask but calls DSInvoicePdt. The
     * body wraps the user together with the selected category key, and only the product spinner is
     * rebuilt from the reply.
     */
    public class ProductLoadTask extends AsyncTask<Void, Void, AsyncTaskResponse> {
        private ProgressDialog progressDialog = new ProgressDialog(DsInvoiceActivity.this);
        private String responseBody = null;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {
            DefaultHttpClient defaultHttpClient = null;
            AsyncTaskResponse asyncTaskResponse = null;
            HttpPost httpPost = null;

            try {
                defaultHttpClient = new DefaultHttpClient();
                httpPost = new HttpPost();
                asyncTaskResponse = new AsyncTaskResponse();
                String regtUrl = DsInvoiceActivity.this.getString(R.string.PROTOCOL).concat("://").concat(DsInvoiceActivity.this.getString(R.string.HOSTNAME)).concat("/").concat(DsInvoiceActivity.this.getString(R.string.WSNAME)).concat("/rest/DS/DSInvoicePdt");
                httpPost.setURI(new URI(regtUrl));
                Log.d("responseInfoo", "responseUrl "+regtUrl);

                Gson jsonMapper = new Gson();
                User userInfo = new User();
                userInfo.setCustomerNo(loginId);
                userInfo.setDeviceId(DeviceInfo.getDeviceId(DsInvoiceActivity.this));
                userInfo.setImei(DeviceInfo.getImei(DsInvoiceActivity.this));
                userInfo.setSimNo(DeviceInfo.getSimNo(DsInvoiceActivity.this));

                SharedPreferences sharedPreferences = DsInvoiceActivity.this.getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                // Read again on each run, so a value saved after the invoice load is picked up
                // here.
                userId2 = sharedPreferences.getString(getString(R.string.id2), null);
                userInfo.setId2(userId2);

                // The LinkedHashMap keeps "user" ahead of "productId" in the JSON. productId
                // carries the category key read from selectedCategory when the background work
                // runs, not when the task was started.
                LinkedHashMap<String,Object> linkedHashMap = new LinkedHashMap<>();
                linkedHashMap.put("user",userInfo);
                linkedHashMap.put("productId",selectedCategory);
                String json = jsonMapper.toJson(linkedHashMap);
                Log.d("responseInfoo", "responseJsonInput");
                StringEntity stringEntity = new StringEntity(json);
                stringEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPost.setEntity(stringEntity);
                HttpResponse response = defaultHttpClient.execute(httpPost);

                responseBody = EntityUtils.toString(response.getEntity());
                Log.d("responseInfoo","responseInfooProd "+responseBody);

                if (response.getStatusLine().getStatusCode() == 200) {
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                } else if (response.getStatusLine().getStatusCode() == 400) {
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                } else if (response.getStatusLine().getStatusCode() == 403) {
                    asyncTaskResponse.setIsForbidden(true);
                } else {
                    asyncTaskResponse.setResponseStatusOK(false);
                }
                asyncTaskResponse.setResponseString(responseBody);
                asyncTaskResponse.setError(null);
            } catch(URISyntaxException e){
                asyncTaskResponse.setError(e);
            } catch(ClientProtocolException e){
                asyncTaskResponse.setError(e);
            } catch(IOException e){
                asyncTaskResponse.setError(e);
            } catch(org.apache.http.ParseException e){
                asyncTaskResponse.setError(e);
            } finally{
                {
                    if (defaultHttpClient != null && defaultHttpClient.getConnectionManager() != null) {
                        defaultHttpClient.getConnectionManager().shutdown();
                    }
                }
            }
            return asyncTaskResponse;
        }
        @Override
        protected void onPostExecute(AsyncTaskResponse asyncTaskResponse) {
            // The dialog is dismissed before the outcome is checked, so it is gone on every path,
            // including the forbidden case.
            progressDialog.dismiss();
            if (asyncTaskResponse.isBadRequest()) {
                showErrorDialog(asyncTaskResponse.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if (asyncTaskResponse.isForbidden()) {
                LoginActivity loginActivity = new LoginActivity();
                loginActivity.new LoginTask().execute();
            } else if ((asyncTaskResponse.getError() == null) && asyncTaskResponse.isResponseStatusOK()) {//Service successfull
                try
                {
                    Log.d("delivery_errorInside","delivery_errorInside"+asyncTaskResponse.getResponseString());
                    Gson jsonMapper = new Gson();
                    DirInvoiceItems dirInvoiceItems = jsonMapper.fromJson(responseBody,DirInvoiceItems.class);
                    Map<String,String> pdtMap = dirInvoiceItems.getMapPdt();
                    // productNames and productMap are replaced on each reply, not added to.
                    productNames = new String[pdtMap.size()];
                    productSpinner = findViewById(R.id.spnrProd);
                    productMap = new LinkedHashMap<>();
                    Iterator it = pdtMap.entrySet().iterator();
                    // keys must line up with the positions of the new adapter
                    productKeys.clear();
                    int counter = 0;
                    while (counter < pdtMap.size()) {
                        Map.Entry pairs = (Map.Entry) it.next();
                        productMap.put((String) pairs.getKey(), (String) pairs.getValue());
                        productNames[counter] = String.valueOf(pairs.getValue());
                        productKeys.add((String) pairs.getKey());
                        counter = counter + 1;
                    }
                    // The new adapter is built from the fresh names, which line up by position
                    // with the cleared and refilled productKeys.
                    productAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, productNames);
                    //Setting adapter to spinner
                    productSpinner.setTag("pdt");
                    // The activity listener attached by InvoiceLoadTask stays on this view, so
                    // later product choices still update selectedProduct through productKeys.
                    productSpinner.setAdapter(productAdapter);
                    return;
                }
                catch(Exception e){
                    progressDialog.dismiss();
                    showErrorDialog(getString(R.string.PARSING_ERROR), "Error");
                    return;
                }
            } else {
                // Failed statuses and stored exceptions are logged and then end the screen through
                // the generic service error dialog.
                Log.d("delivery_error", "delivery_response" + asyncTaskResponse.isResponseStatusOK());
                Log.d("delivery_error", "delivery_error" + asyncTaskResponse.getError());
                showErrorDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
            }
        }
    }
}
