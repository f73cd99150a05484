/*
 * Builds and runs an indent-order form. On creation a background task posts the customer's login
 * id, device identifiers and a stored id2 as JSON to the indent-details web service. It then fills
 * the form from the reply: a sales-area spinner, one quantity row per eligible product, a red
 * message, and an optional extra field described by the indentThroughTT string. The parsed reply
 * sits in static fields, so the item listener, the date-picker fragment and getCustomerType can
 * read it. Submit gathers the non-empty quantities and the chosen values into an intent for
 * SaveIndentActivity; firstClick stops repeat launches until onResume resets it.
 */
package com.quateto.salesapp;

import com.google.gson.Gson;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quateto.salesapp.entity.AsyncTaskResponse;
import com.quateto.salesapp.entity.User;
import com.quateto.salesapp.receivers.NetworkUtils;
import com.quateto.salesapp.services.DeviceInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own OnItemSelectedListener for the sales-area spinner. The spinner is identified by
 * its tag, so further spinners could share this listener.
 */
public class IndentPlacementActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Taken from the reply's "locnCode" and sent to SaveIndentActivity as "customerLocn".
     */
    private static String customerLocation;

    private static String customerType;



    private static String primeMobile;

    /**
     * Filled only when the reply's secondary count is above zero. Being static, it otherwise keeps
     * a list built by an earlier instance of this screen.
     */
    private static List<String> secondaryMobiles;


    private static List<String> productsEligible;

    /**
     * Comes from "countProductsEligible". It sizes the name and quantity arrays and bounds every
     * product loop, including the one in the submit handler.
     */
    private static int productsEligibleCount;

    Spinner salesAreaSpinner;

    /**
     * Maps sales-area codes (keys) to display names (values). The names fill the spinner; the
     * codes are what gets submitted.
     */
    private static HashMap<String,String> salesAreaMap;
    private static int secondaryMobileCount;



    /**
     * Written by DatePickerFragment.onDateSet in dd/MM/yyyy form. Submit reads the reqdDate view's
     * text instead of this field.
     */
    private static String requiredDate;
    TextView requiredDateView;

 private Toolbar toolbar;
   private LinearLayout contentLayout;

    private Button submitButton ;
    private String loginId;
    private String customerName;

    /**
     * Read from the app's private shared preferences in the background task. It is null when
     * nothing is stored there.
     */
    private String id2 = null;
    /**
     * Set to "Y" when the reply has no extra field, or else by the extra dropdown's listener. It
     * is sent to SaveIndentActivity as "indentThroughTT".
     */
    private static String indentThroughTTSelection;
    private static String indentThroughTT;
    private static String note;
    private static String message;
    private  boolean isEmployee=false;
    /**
     * True while a Submit click may still launch SaveIndentActivity. The first click clears it and
     * onResume sets it again.
     */
    private boolean firstClick = true;
    private BottomNavigationView bottomNavigation;

    /**
     * Holds "-1" until the sales-area spinner reports a selection. After that it holds the
     * selected code from salesAreaKeys.
     */
    private String selectedSalesArea = "-1";
    /**
     * Runs parallel to the spinner rows, so spinner position i maps to the code at index i.
     * Entries are appended on each successful fetch by this instance.
     */
    List<String>salesAreaKeys = new ArrayList<>();

    /**
     * Wires up the views and reads the login context from the starting intent. It then starts the
     * details fetch only when a network is available. Without a network the content layout stays
     * invisible and only a toast appears.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indent_placement);
        contentLayout = findViewById(R.id.LinearLayout1);
        // Stays hidden until onPostExecute has the reply, so the user never sees an empty form.
        contentLayout.setVisibility(View.INVISIBLE);
        final LinearLayout outerLayout = (LinearLayout) findViewById(R.id.outerLayout);
         bottomNavigation=findViewById(R.id.bottom_nav);
        requiredDateView = findViewById(R.id.reqdDate);
        salesAreaSpinner = findViewById(R.id.spinnersalesArea);
        toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.item_dashboard));
        setSupportActionBar(toolbar);
        TextView title = findViewById(R.id.toolbar_title);
        title.setText("Indent Placement");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
         submitButton = findViewById(R.id.submit);

        final Intent intent = getIntent();
        loginId = intent.getStringExtra("loginId");
        customerName = intent.getStringExtra("customerName");
        isEmployee = intent.getBooleanExtra("isEmployee",false);

       // The indent item returns true without starting anything, because this screen is the indent
       // screen. Any unknown item returns false, so the navigation bar does not select it.
       bottomNavigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull android.view.MenuItem item) {
                        Intent intent = null;

                        switch (item.getItemId()) {
                            case R.id.nav_accountBal:
                            {
                                intent = new Intent(IndentPlacementActivity.this, AccBalanceActivity.class);
                                break;
                            }

                            case R.id.nav_delivery:
                            {
                                intent = new Intent(IndentPlacementActivity.this, DeliveryConfirmationActivity.class);
                                break;
                            }

                            case R.id.nav_home:
                            {
                                intent = new Intent(IndentPlacementActivity.this, ListMenuActivity.class);
                                break;
                            }

                            case R.id.nav_indent:
                            {
                                return true;
                            }

                            default:
                                return false;
                        }
                        // Each target screen receives the same login id, employee flag and
                        // customer name that this screen was started with.
                        intent.putExtra("loginId", loginId);
                        intent.putExtra("isEmployee", isEmployee);
                        intent.putExtra("customerName",customerName);
                        startActivity(intent);
                        return true;
                    }
                });
        // Employees can view the form but get no Submit button, so they cannot place an indent
        // from it.
        if(isEmployee){
            submitButton.setVisibility(View.GONE);
        }
        if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new FetchIndentDetailsTask().execute();
        }
        else{
            Toast.makeText(getApplicationContext(),
                    "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Runs in the standard AsyncTask order. onPreExecute shows a blocking progress dialog,
     * doInBackground posts the request off the main thread, and onPostExecute builds the form on
     * the main thread. responseBody is kept as a field because onPostExecute parses it again.
     */
    private class FetchIndentDetailsTask extends AsyncTask<Void, Void, AsyncTaskResponse> {

        private  String responseBody=null;
        private ProgressDialog progressDialog = new ProgressDialog(IndentPlacementActivity.this);
        @Override
        protected AsyncTaskResponse doInBackground(Void... voids){

            HttpClient httpClient = null;
            AsyncTaskResponse response = null;

            try {
                httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost();

                // Created before the URL is built, so every caught exception below can be recorded
                // on it.
                response = new AsyncTaskResponse();
                String url = getString(R.string.PROTOCOL)
                        .concat("://")
                        .concat(getString(R.string.HOSTNAME))
                        .concat("/")
                        .concat(getString(R.string.WSNAME))
                        .concat("/rest/indent/getIndentDetails");
                URI uri = new URI(url);

                httpPost.setURI(uri);


                // The request body is the Gson serialization of a User carrying the customer
                // number, device id, IMEI, SIM number and id2. Gson's default settings leave out
                // null fields such as a missing id2.
                Gson jsonMapper = new Gson();
                User user = new User();
                user.setCustomerNo(loginId);
                user.setDeviceId(DeviceInfo.getDeviceId(IndentPlacementActivity.this));
                user.setImei(DeviceInfo.getImei(IndentPlacementActivity.this));
                user.setSimNo(DeviceInfo.getSimNo(IndentPlacementActivity.this));

                SharedPreferences sharedPreferences =
                        getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                id2 = sharedPreferences.getString(getString(R.string.id2), null);
                user.setId2(id2);

                String data = jsonMapper.toJson(user);

                StringEntity entity =  new StringEntity(data);
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
                httpPost.setEntity(entity);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                // The body is read before the status is checked, so error replies such as a 400
                // still carry their text into the response.
                responseBody = EntityUtils.toString(httpResponse.getEntity());

                // A 200 marks the reply OK. A 400 marks it a bad request, whose body becomes the
                // alert text. A 403 sets only the forbidden flag. Any other status is simply not
                // OK.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    response.setResponseStatusOK(true);
                    response.setBadRequest(false);
                } else if (httpResponse.getStatusLine().getStatusCode() == 400) {
                    response.setResponseStatusOK(false);
                    response.setBadRequest(true);
                } else if (httpResponse.getStatusLine().getStatusCode() == 403) {
                    response.setIsForbidden(true);
                } else {
                    response.setResponseStatusOK(false);
                }

                response.setResponseString(responseBody);
                response.setError(null);

            } catch (URISyntaxException e) {
                response.setError(e);
            } catch (ClientProtocolException e) {
                response.setError(e);
            } catch (IOException e) {
                response.setError(e);
            } catch (ParseException e) {
                response.setError(e);
            } finally {
                // Shutting down in finally releases the client's connections whether the request
                // succeeded or threw.
                if (httpClient != null && httpClient.getConnectionManager() != null)
                    httpClient.getConnectionManager().shutdown();
            }
            return response;
        }


        /**
         * The dialog cannot be cancelled by back or by an outside touch, so the user cannot act on
         * the form before the reply arrives.
         */
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

        }

        /**
         * Branches in order: bad request, then forbidden, then success with no error, then
         * everything else. The content is made visible before branching, so it shows behind any
         * alert.
         */
        protected void onPostExecute(final AsyncTaskResponse response) {

            // A screen destroyed meanwhile (rotated or left) has no window for the dialogs.
            if (isDestroyed())
                return;
            progressDialog.dismiss();
            contentLayout.setVisibility(View.VISIBLE);
            if (response.isBadRequest()) {

                showAlertAndFinish(response.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if(response.isForbidden()){
                LoginActivity loginActivity = new LoginActivity();
                loginActivity.new LoginTask().execute();
            }    else if ((response.getError() == null) && response.isResponseStatusOK()) {
                    try {
                        // Parses the responseBody field kept by doInBackground, which holds the
                        // same text as response.getResponseString().
                        JSONObject jsonResponse = new JSONObject(responseBody);
                        // Parse the JSONObject
                        customerLocation = jsonResponse.getString("locnCode");
                        String dealerName = jsonResponse.getString("dealerName");
                        // Each getString, getInt or getJSONObject throws JSONException when its
                        // key is missing. That jumps to the catch below, which shows the
                        // parsing-error alert and closes the screen.
                        primeMobile = jsonResponse.getString("primeMobileNo");
                        secondaryMobileCount = jsonResponse.getInt("countSecondaryMobileNos");

                        customerType= jsonResponse.getString("customerType");
                        message = jsonResponse.getString("message");

                        message = message==null?"":jsonResponse.getString("message");

                        // Gson turns the "salesArea" object into a HashMap. Its values must be
                        // JSON strings, because they are cast to String below.
                        JSONObject jsonobject =jsonResponse.getJSONObject("salesArea");

                        Gson mapper = new Gson();
                     salesAreaMap= mapper.fromJson(
                                String.valueOf(jsonobject),
                                HashMap.class);
                        // Codes and names are taken in a single pass, so spinner row i and
                        // salesAreaKeys index i always refer to the same entry. The order is
                        // whatever the HashMap yields. For example, with
                        // {"A1":"North","B2":"South"} coming out in that order, choosing "South"
                        // sets selectedSalesArea to "B2".
                        String[] spinnerArray = new String[salesAreaMap.size()];
                        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                        Iterator it = salesAreaMap.entrySet().iterator();

                        for(int i=0; i<salesAreaMap.size();i++){
                            Map.Entry pair = (Map.Entry)it.next();
                            map.put((String)pair.getKey(), (String)pair.getValue());
                            salesAreaKeys.add((String) pair.getKey());
                            spinnerArray[i] = String.valueOf(pair.getValue());
                        }

                        ArrayAdapter<String> adapter =
                                new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, spinnerArray);
                        salesAreaSpinner.setAdapter(adapter);

                        // The tag is how the shared onItemSelected recognizes this spinner.
                        salesAreaSpinner.setTag("spinnerSalesArea");
                        salesAreaSpinner.setOnItemSelectedListener(IndentPlacementActivity.this);

                        int counter = 0;
                        // Reads exactly secondaryMobileCount elements. A count larger than the
                        // array makes JSONArray.get throw JSONException, which ends in the
                        // parsing-error alert.
                        if(secondaryMobileCount>0) {
                            secondaryMobiles = new ArrayList<>();
                            JSONArray jsonArray = jsonResponse.getJSONArray("secondaryMobile");
                            while (counter < secondaryMobileCount) {
                                secondaryMobiles.add((String) jsonArray.get(counter));
                                counter++;
                            }
                        }
                        counter=0;
                        productsEligibleCount = jsonResponse.getInt("countProductsEligible");

                        // Reads exactly productsEligibleCount product names from
                        // "lstProductsEligible". A count larger than the array throws
                        // JSONException, just as with the secondary numbers.
                        if(productsEligibleCount>0){
                            productsEligible = new ArrayList<>();
                            JSONArray jsonArray = jsonResponse.getJSONArray("lstProductsEligible");
                            while (counter < productsEligibleCount) {
                                productsEligible.add((String) jsonArray.get(counter));

                                counter++;
                            }
                        }

                          // Sized by the count and declared final, so the submit listener can read
                          // the entered quantities later.
                          final EditText productQty[] = new EditText[productsEligibleCount];
                          final TextView productNames[]=new TextView[productsEligibleCount];

                        final TextView tvmessage = findViewById(R.id.tvmessage);
                        tvmessage.setText(message);
                        tvmessage.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                        tvmessage.setTextColor(Color.RED);
                        tvmessage.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                        // Adds one table row per product: a 12sp name label and a numeric quantity
                        // field. The quantity field allows decimals and at most five characters,
                        // for example "999.5" but not "1000.5".
                        for(int i=0;i<productsEligibleCount;i++){

                            TableLayout tblProducts = findViewById(R.id.tblProducts);
                            TableRow row = new TableRow(IndentPlacementActivity.this);
                            TableRow.LayoutParams textViewParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f);
                            row.setPadding(20, 5, 20, 0);
                            productNames[i] = new TextView(IndentPlacementActivity.this);
                            productNames[i].setText(productsEligible.get(i));
                            productNames[i].setTag("textview" + i);
                            productNames[i].setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                            row.addView(productNames[i]);

                            productQty[i] = new EditText(IndentPlacementActivity.this);
                            productQty[i].setInputType(android.text.InputType.TYPE_CLASS_NUMBER|android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
                           productQty[i].setHint(productsEligible.get(i) + " in (L)");
                            InputFilter[] filterArray = new InputFilter[1];
                            int lengthOfInput=5;
                            filterArray[0] = new InputFilter.LengthFilter(lengthOfInput);
                            productQty[i].setFilters(filterArray);
                            productQty[i].setTag("edtText" + i);
                            productQty[i].setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

                               // Places the quantity field in table column 3, spanning one column.
                               productQty[i].setLayoutParams(new TableRow.LayoutParams(3));
                            row.addView(productQty[i]);
                            TableRow.LayoutParams par = (TableRow.LayoutParams) productQty[i].getLayoutParams();

                            par.span = 1;
                            productQty[i].setLayoutParams(par);

                            tblProducts.addView(row);

                        }

                        // For a JSON null, org.json's getString returns the text "null". The
                        // equalsIgnoreCase check below turns that into "", meaning no extra field.
                        indentThroughTT=jsonResponse.getString("indentThroughTT");
                        indentThroughTT=indentThroughTT==null?"":jsonResponse.getString("indentThroughTT");

                        if(indentThroughTT.equalsIgnoreCase("null")){
                            indentThroughTT="";
                        }
                    
                        // "note" must be present even when no extra field is shown, because a
                        // missing key throws JSONException here.
                        note = jsonResponse.getString("note");
                        if(!indentThroughTT.equals("")){
                            // Format: type#value1-value2-...#label
                            String[] splite = indentThroughTT.split("#");
                            String elementType = splite[0];
                            String[] elementValue = splite[1].split("-");
                            String elementLabel = splite[2];

                            TableLayout tblIndent = findViewById(R.id.tblExtra);
                            TableRow row = new TableRow(IndentPlacementActivity.this);
                            TableRow.LayoutParams textViewParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f);
                            row.setPadding(20, 5, 20, 0);
                            TextView labelView = new TextView(IndentPlacementActivity.this);
                            labelView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                    TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
                            labelView.setText(elementLabel);
                            labelView.setTag("textviewIndent");
                            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                            row.addView(labelView);
                            labelView.getLayoutParams().width= TableRow.LayoutParams.WRAP_CONTENT;
                            labelView.requestLayout();

                            labelView.setGravity(Gravity.CENTER_VERTICAL);
                            labelView.setPadding(0,0,0,20);


                            // Only the Dropdown type builds a control. For any other type neither
                            // the label row nor the note row is added to the table.
                            if (elementType.equalsIgnoreCase("Dropdown")) {

                                final Spinner spinnerIndentExtra = new Spinner(IndentPlacementActivity.this);
                                spinnerIndentExtra.setLayoutParams(new TableRow.LayoutParams(3));
                                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                        android.R.layout.simple_spinner_dropdown_item, elementValue);


                                spinnerIndentExtra.setAdapter(spinnerArrayAdapter);
                                // Each selection recolors the spinner's displayed text to black at
                                // 12sp and stores the chosen value in indentThroughTTSelection for
                                // submission.
                                spinnerIndentExtra.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                        ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);
                                        ((TextView) adapterView.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                                        String selectedItem = (String) adapterView.getItemAtPosition(position);
                                        indentThroughTTSelection = spinnerIndentExtra.getSelectedItem().toString();

                                    }

                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                    }
                                });
                                spinnerIndentExtra.setLayoutParams(new TableRow.LayoutParams(3));
                                row.addView(spinnerIndentExtra);
                                TableRow.LayoutParams par1 = (TableRow.LayoutParams) spinnerIndentExtra.getLayoutParams();
                                par1.span=1;
                                spinnerIndentExtra.setLayoutParams(par1);
                                tblIndent.addView(row);
                                TableRow newRow= new TableRow(IndentPlacementActivity.this);
                                newRow.setPadding(20, 5, 20, 0);
                                // A second row shows the note rendered from HTML and spans four
                                // columns.
                                TextView noteText= new TextView(IndentPlacementActivity.this);
                                noteText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                        TableRow.LayoutParams.WRAP_CONTENT, 1.0f));

                                noteText.setText(Html.fromHtml(note));
                                noteText.setTag("textviewNote");
                                noteText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                                newRow.addView(noteText);
                                TableRow.LayoutParams newRowparams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f);
                                TableRow.LayoutParams par2 = (TableRow.LayoutParams) noteText.getLayoutParams();
                                par2.span=4;
                                noteText.setLayoutParams(par2);
                                tblIndent.addView(newRow);
                            }

                        }else{
                            // With no extra field on the form, "Y" is sent as the indentThroughTT
                            // value.
                            indentThroughTTSelection="Y";
                        }

                        submitButton.setOnClickListener(new View.OnClickListener() {

                            // Once the first click has started SaveIndentActivity, later clicks on
                            // this listener do nothing until the form is shown again.
                            @Override
                            public void onClick(View view) {
                                if (firstClick) {
                                    firstClick = false;

                                    // Only non-empty, trimmed quantities are sent, keyed by the
                                    // product label text. For example, products [A, B] with inputs
                                    // "10" and " " give {A=10}. Two products with the same label
                                    // would collapse into one key, and the later one wins.
                                    selectedSalesArea = selectedSalesArea==null?"-1":selectedSalesArea;

                                    HashMap<String, String> hshIndents = new HashMap<String, String>();
                                    for (int i = 0; i < productsEligibleCount; i++) {
                                        String productName = productNames[i].getText().toString();
                                        String quantity = productQty[i].getText().toString();
                                        quantity = (quantity==null? "":quantity.trim());
                                        if(!quantity.equals("")){
                                            hshIndents.put(productName,quantity);
                                        }
                                    }

                                    Intent intent = new Intent(IndentPlacementActivity.this, SaveIndentActivity.class);
                                    // HashMap is Serializable, so it can be passed as an intent
                                    // extra.
                                    intent.putExtra("hshIndents", hshIndents);
                                    intent.putExtra("loginId", loginId);
                                    intent.putExtra("countProductsEligible", productsEligibleCount);
                                    intent.putExtra("customerLocn", customerLocation);
                                    // Reads the static customerType set by the last successful
                                    // fetch.
                                    intent.putExtra("customerType", getCustomerType());
                                    intent.putExtra("mobileNo", primeMobile);

                                    // Sends whatever text the date view shows, whether or not a
                                    // date was picked.
                                    intent.putExtra("productReqdDate", requiredDateView.getText().toString());
                                    intent.putExtra("selectedPhoneType", "CELL");
                                    intent.putExtra("selectedPhoneNo", primeMobile);
                                    intent.putExtra("indentThroughTT", indentThroughTTSelection);
                                    intent.putExtra("noteText", note);
                                    intent.putExtra("selectedSalesArea", selectedSalesArea);
                                    startActivity(intent);
                                }
                            }
                        });

                    } catch (JSONException e) {
                        // Any missing key or wrong JSON type ends here, and the screen closes once
                        // the alert is acknowledged.
                        showAlertAndFinish(getString(
                                R.string.PARSING_ERROR), "Error");
                    }
                }else {
                    // Reached when a request exception was recorded or the status was neither OK,
                    // 400 nor 403.
                    showAlertAndFinish(getString(
                            R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
                }
        }
    }
    /**
     * Matches the spinner by its tag and maps the row position to its code. This works only
     * because salesAreaKeys was filled in the same order as the spinner's items.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        String selectedItem = (String) adapterView.getItemAtPosition(position);
        String tag = (String) adapterView.getTag();

        if (tag.equals("spinnerSalesArea")) {
            selectedSalesArea = salesAreaKeys.get(position);
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
    /**
     * Shows a non-cancellable alert whose only button closes this activity. Note the argument
     * order: message first, then title. The bad-request case passes the server's body as the
     * message.
     */
    private void showAlertAndFinish(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(IndentPlacementActivity.this);
        builder.setMessage(message)
                .setCancelable(false)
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

    /**
     * Static so the result of the last fetch can be read without an activity instance.
     */
    static String getCustomerType(){
        return customerType;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen and returns to the one below it.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A static nested DialogFragment that showDatePickerDialog opens. It writes the picked date
     * into the static requiredDate and the hosting activity's reqdDate view.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Resets the clock fields to the epoch instant before setting today's date. The
            // maximum is then 45 days after today's date rather than after the current time. For
            // example, day 1 of a 31-day month allows dates up to day 15 of the next month.
            c.setTimeInMillis(0);
            c.set(year, month, day);
            Date date = c.getTime();

            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

            // Calendar and DatePickerDialog both number months from zero, so the picker opens on
            // today.
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // Max date is 45 days from the current date
            c.add(Calendar.DATE,45);

            // The minimum is the current moment, so the earliest date that can be picked is today.
            dialog.getDatePicker().setMinDate(System.currentTimeMillis());
            long millis = c.getTimeInMillis();

            dialog.getDatePicker().setMaxDate(millis);
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // The picker's zero-based month feeds straight into Calendar.set. For example, year y,
            // month 0 and day 5 format as "05/01/y".
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            c.set(year, month, day);
            Date date = c.getTime();

            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            requiredDate = formatter.format(date);
            // The picked date goes to the screen the picker was opened from.
            ((TextView) getActivity().findViewById(R.id.reqdDate)).setText(requiredDate);
        }
    }

    @Override
    protected void onResume() {
        // onResume also runs on first display, right after onCreate, so Submit starts out enabled.
        super.onResume();
        // Back on the form, e.g. after SaveIndentActivity refused the indent, Submit works again.
        firstClick = true;
    }

    /**
     * Has the public (View) signature of a layout click handler. It uses the framework fragment
     * manager because DatePickerFragment extends android.app.DialogFragment.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "DatePicker");
    }
}
