/*
 * Collects a from/to date range for a report and opens a result screen with it. onCreate fills
 * both date fields with a default window ending today, and showDialog lets the user pick either
 * date with a picker capped at today. The save handler parses both fields as dd/MM/yyyy, rejects
 * ranges that are reversed or longer than 30 days, and then starts the screen chosen by
 * getResultActivity. The loginId and the two date strings are passed on as extras. todayCalendar
 * is shared state: showDialog resets it to now, and the save check reuses it as scratch space for
 * fromDate plus 30 days.
 */
package com.quateto.salesapp.directsales;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quateto.salesapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DsDatePaymentActivity extends AppCompatActivity {

    TextView fromDateView, toDateView;
    Button saveButton;
    Date fromDate, toDate;
    Calendar fromCalendar, toCalendar;
    String fromDateValue = "", toDateValue = "";
    DatePickerDialog fromDatePickerDialog, toDatePickerDialog;
    /**
     * Static, so these values are shared by every instance of the class; each showDialog branch
     * reloads them from the clock before building its picker.
     */
    private static int pickerYear, pickerMonth, pickerDay;
    BottomNavigationView bottomNav;



    /**
     * Holds today while a picker is built, but the save handler overwrites it with fromDate plus
     * 30 days, so its value depends on which ran last.
     */
    private Calendar todayCalendar;


    String loginId = "";
    String reportTitle = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ds_date_select);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Toolbar tb = findViewById(R.id.app_bar);
        todayCalendar = Calendar.getInstance();
        // This second call replaces the action bar set from R.id.toolbar, so the app_bar toolbar
        // is the one whose up button reaches onOptionsItemSelected.
        setSupportActionBar(tb);

        final TextView title = findViewById(R.id.toolbar_title);
        title.setText("Select Date Range");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        saveButton = findViewById(R.id.saveBtn);

        Intent intent = getIntent();
        String activityName = intent.getStringExtra("activityName");
        // reportTitle decides the result screen in getResultActivity, and loginId is forwarded to
        // every screen this activity opens.
        reportTitle = intent.getStringExtra("title");
        loginId = intent.getStringExtra("loginId");



        TextView constraintTxt = findViewById(R.id.txtConstraint);

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date currentSystemDate = cal.getTime();

        // Go back 29 days from the current system date
        cal.add(Calendar.DAY_OF_YEAR, -29);
        // The default window is today and the 29 days before it, so 30 calendar days counting both
        // ends; if today is the 30th of a month, the from field starts at the 1st.
        Date thirtyDaysBackDate = cal.getTime();

        // Set the date 29 days back as the initial date in the fromDateView
        fromDateView = findViewById(R.id.btnDatePicker);
        fromDateView.setText(dateFormat.format(thirtyDaysBackDate));

        // Set the current system date as the initial date in the toDateView
        toDateView = findViewById(R.id.btnTimePicker);
        toDateView.setText(dateFormat.format(currentSystemDate));


        // Set up the click listener for saving the selected dates
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fromdate = fromDateView.getText().toString();
                String todate = toDateView.getText().toString();
                boolean flag = true;
                // A blank field gets an error marker here, and parsing it below also throws, so
                // flag stays false either way.
                if (fromdate.trim().equals("")) {
                    flag = false;
                    fromDateView.setError(getString(R.string.INVALID_USER_INPUT));
                }
                if (todate.trim().equals("")) {
                    flag = false;
                    toDateView.setError(getString(R.string.INVALID_USER_INPUT));
                }
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

                try {
                    fromDate = dateFormat.parse(fromdate);
                    toDate = dateFormat.parse(todate);
                    todayCalendar.setTime(fromDate);
                    // Adds 30 days to fromDate to get the latest allowed end date; for example,
                    // from the 1st gives the 31st of a 31-day month.
                    todayCalendar.add(Calendar.DAY_OF_MONTH, 30);
                    if (fromDate.after(toDate)) {
                        flag = false;
                        toDateView.setError(getString(R.string.INVALID_DATE_RANGE));

                        Toast toast = Toast.makeText(DsDatePaymentActivity.this, "Please Check Date range",
                                Toast.LENGTH_SHORT);
                        toast.show();
                    } else if(todayCalendar.getTime().compareTo(toDate)<0){
                        flag = false;
                        Toast toast = Toast.makeText(DsDatePaymentActivity.this, "Date range selection should be within 30 days",
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }


                } catch (ParseException e) {
                    // Invalid date format: do not proceed
                    flag = false;
                }

                if (flag){
                    // The dates are sent as the original dd/MM/yyyy text, not as the parsed Date
                    // objects.
                    Intent intent = new Intent(DsDatePaymentActivity.this, getResultActivity());
                    intent.putExtra("loginId",loginId);
                    intent.putExtra("fromDate",fromdate);
                    intent.putExtra("toDate",todate);
                    startActivity(intent);
                }
            }
        });

        bottomNav = findViewById(R.id.bottom_nav);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()){
                    // Home and IMS are consumed without opening anything, so selecting them just
                    // keeps this screen.
                    case R.id.nav_home:
                    case R.id.nav_ims:
                        return true;
                    // Opens the account screen for the same loginId; unmatched item ids fall
                    // through and return false.
                    case R.id.nav_accountDet:
                        Intent intent = new Intent(DsDatePaymentActivity.this, DsAccountActivity.class);
                        intent.putExtra("loginId",loginId);
                        startActivity(intent);
                        return true;
                }
                return false;
            }
        });


    }

    /**
     * The result screen opened with the chosen range. Screens of the same kind override it.
     */
    protected Class<?> getResultActivity() {
        // The match ignores case, and any other title returns null from this method.
        if (reportTitle.equalsIgnoreCase("Payments")) {
            return DsPaymentResActivity.class;
        }else if(reportTitle.equalsIgnoreCase("DsInvoice")){
            return DsInvoiceResActivity.class;
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow just closes this screen, going back to whatever started it.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Works out which field was tapped by comparing the view with fromDateView and toDateView, so
     * it only reacts to those two views.
     */
    public void showDialog(View view) {
        if (view == fromDateView) {
            // Calendar instance to get the current date, month and year
            todayCalendar = Calendar.getInstance();
            // The picker always opens on today, not on the date already shown in the field.
            pickerYear = todayCalendar.get(Calendar.YEAR); // current year
            pickerMonth = todayCalendar.get(Calendar.MONTH); // current month
            pickerDay = todayCalendar.get(Calendar.DAY_OF_MONTH); // current day
            // date picker dialog
            fromDatePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                                fromCalendar = Calendar.getInstance();
                                // Resets the instant to the epoch before setting year, month and
                                // day, so the time of day from getInstance is not carried into the
                                // result. monthOfYear is zero-based, the same as Calendar.MONTH.
                                fromCalendar.setTimeInMillis(0);
                                fromCalendar.set(year, monthOfYear, dayOfMonth);

                                Date date = fromCalendar.getTime();
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                fromDateValue = sdf.format(date);
                                // set day of month , month and year value in the text view
                                fromDateView.setText(fromDateValue);

                        }
                    }, pickerYear, pickerMonth, pickerDay);
            // Caps the picker at today's instant so no future day can be chosen; the lower end is
            // not limited here.
            fromDatePickerDialog.getDatePicker().setMaxDate(todayCalendar.getTimeInMillis());
            fromDatePickerDialog.show();
        }

        if (view == toDateView) {
            // Calendar instance to get the current date, month and year
            todayCalendar = Calendar.getInstance();
            pickerYear = todayCalendar.get(Calendar.YEAR); // current year
            pickerMonth = todayCalendar.get(Calendar.MONTH); // current month
            pickerDay = todayCalendar.get(Calendar.DAY_OF_MONTH); // current day
            // date picker dialog
            toDatePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                                // Mirrors the from branch; the chosen end date is written to
                                // toDateView in the same dd/MM/yyyy form the save handler parses.
                                toCalendar = Calendar.getInstance();
                                toCalendar.setTimeInMillis(0);
                                toCalendar.set(year, monthOfYear, dayOfMonth);

                                Date date = toCalendar.getTime();
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                toDateValue = sdf.format(date);
                                // set day of month , month and year value in the text view
                                toDateView.setText(toDateValue);

                        }
                    }, pickerYear, pickerMonth, pickerDay);
            // Same cap as the from picker. The 30-day limit is only enforced when saving, not
            // while picking.
            toDatePickerDialog.getDatePicker().setMaxDate(todayCalendar.getTimeInMillis());
            toDatePickerDialog.show();
        }

    }
}
