/*
 * Checks the transporter side of the app against the stub server's fixed data. It covers the
 * menu's texts, the screen that every tile, bottom tab and drawer item opens, the truck and
 * licence lists, and the TDS date-range screen. Each test signs in as 2000201 through AppFlow and
 * drives views directly. Launches are read from Robolectric's started-activity queue, so they must
 * be consumed in the order they were made.
 */
package com.quateto.salesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.quateto.salesapp.transporter.TDSViewActivity;
import com.quateto.salesapp.transporter.TransporterMenuActivity;
import com.quateto.salesapp.transporter.TransporterTrackerSelectActivity;
import com.quateto.salesapp.transporter.TransporterWebView;
import com.quateto.salesapp.transporter.TruckDetailsActivity;
import com.quateto.salesapp.transporter.TruckLicenseViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(AppTestRunner.class)
public class TransportMenuTest {
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * Created per test instance, so every test starts and stops its own server process through
     * setUp and tearDown.
     */
    private final StubServer server = new StubServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Throws if the id is absent from the view or does not belong to a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows a list screen shows, each as the texts of the given views joined by "|". */
    private static List<String> rows(Activity screen, int... ids) throws InterruptedException {
        ListView list = screen.findViewById(R.id.listView);
        // Waits until the screen has set an adapter, which it may do only after loading, so the
        // row count is read once it is final.
        StubServer.waitUntil(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView asks the adapter for a fresh row view at each position, so rows
            // need not be on screen to be read.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder line = new StringBuilder();
            for (int id : ids) {
                // The separator goes before every text except the first. Truck number, capacity
                // and compartments give "XX01TT1001|12000 L|3".
                line.append(line.length() > 0 ? "|" : "").append(text(row, id));
            }
            rows.add(line.toString());
        }
        return rows;
    }

    /** Picks a date in the dialog that a date field opens. */
    private static void choose(SelectDateActivity screen, int field, LocalDate date) {
        screen.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so the LocalDate month is shifted down by one.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // The positive button delivers the date to the screen's listener. The idle lets any work
        // it posts finish before the next step.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent from the queue, so consecutive calls check
        // consecutive launches. If nothing was started the result is null and the next line
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Every screen opened from the menu must carry the signed-in id as "loginId".
        assertEquals("2000201", intent.getStringExtra("loginId"));
        return intent;
    }

    @Test
    public void menuShowsTheCustomerAndEveryItemOpensItsScreen() throws Exception {
        TransporterMenuActivity menu = AppFlow.signIn("2000201", "2222", TransporterMenuActivity.class);
        View screen = menu.getWindow().getDecorView();
        assertEquals("Sample Carriers", text(screen, R.id.txtCustName));
        assertEquals("2000201", text(screen, R.id.txtCustCode));
        assertEquals("Renew tank truck licences before they expire.", text(screen, R.id.txtMessage));
        assertEquals("Sample Carriers", text(((NavigationView) menu.findViewById(R.id.nav_view)).getHeaderView(0), R.id.customerName));

        menu.findViewById(R.id.btnProfile).performClick();
        // Each click is checked right after it is made, because a missed check would misalign
        // every later launch in the queue.
        started(menu, ProfileActivity.class);
        menu.findViewById(R.id.btnTDSDetails).performClick();
        assertEquals("TDS", started(menu, SelectDateActivity.class).getStringExtra("activityName"));
        menu.findViewById(R.id.btnTracking).performClick();
        started(menu, TransporterTrackerSelectActivity.class);
        menu.findViewById(R.id.btnTTDetails).performClick();
        started(menu, TruckDetailsActivity.class);
        menu.findViewById(R.id.btnLicense).performClick();
        started(menu, TruckLicenseViewActivity.class);
        menu.findViewById(R.id.btnFeedback).performClick();
        started(menu, FeedbackActivity.class);
        // The two arrays pair up by index: each web tile opens TransporterWebView with the title
        // at the same index.
        int[] pages = {R.id.btnLoadDetails, R.id.btnChqDetails, R.id.btnLoadEnquiry, R.id.btnBlackListed};
        String[] titles = {"Load Details", "Cheque Details", "Load Enquiry", "Black Listed Vehicles"};
        for (int i = 0; i < pages.length; i++) {
            menu.findViewById(pages[i]).performClick();
            assertEquals(titles[i], started(menu, TransporterWebView.class).getStringExtra("title"));
        }

        BottomNavigationView bottom = menu.findViewById(R.id.bottom_nav);
        // setSelectedItemId goes through the bottom bar's selection listener, as a tap would.
        bottom.setSelectedItemId(R.id.nav_track);
        assertEquals("Sample Carriers", started(menu, TransporterTrackerSelectActivity.class).getStringExtra("customerName"));
        bottom.setSelectedItemId(R.id.nav_loadDetails);
        assertEquals("Load Details", started(menu, TransporterWebView.class).getStringExtra("title"));
        bottom.setSelectedItemId(R.id.nav_home);
        // Home is the current screen, so selecting it must launch nothing.
        assertNull(shadowOf(menu).getNextStartedActivity());

        NavigationView drawer = menu.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_shortage, 0);
        assertEquals("Shortage", started(menu, TransporterWebView.class).getStringExtra("title"));
        drawer.getMenu().performIdentifierAction(R.id.nav_changepin, 0);
        started(menu, PinChangeActivity.class);
        drawer.getMenu().performIdentifierAction(R.id.nav_changeauthtype, 0);
        started(menu, AuthenticationChooserActivity.class);
    }

    @Test
    public void tankTrucksListEveryTruck() throws Exception {
        TransporterMenuActivity menu = AppFlow.signIn("2000201", "2222", TransporterMenuActivity.class);
        menu.findViewById(R.id.btnTTDetails).performClick();
        TruckDetailsActivity trucks = AppFlow.next(menu, TruckDetailsActivity.class);
        // Row order and exact texts come from the stub server's truck data, with capacity shown in
        // litres.
        assertEquals(List.of("XX01TT1001|12000 L|3", "XX01TT1002|20000 L|4", "XX02TT2003|16000 L|4"),
                rows(trucks, R.id.edtTruckNo, R.id.edtCapacity, R.id.edtCompartmentsNo));
    }

    @Test
    public void truckLicencesShowTheirValidity() throws Exception {
        TransporterMenuActivity menu = AppFlow.signIn("2000201", "2222", TransporterMenuActivity.class);
        menu.findViewById(R.id.btnLicense).performClick();
        TruckLicenseViewActivity licences = AppFlow.next(menu, TruckLicenseViewActivity.class);
        LocalDate today = LocalDate.now();
        List<String> rows = rows(licences, R.id.edtTruckNo, R.id.edtLicense, R.id.edtValidFrm, R.id.edtValidTo);
        assertEquals(3, rows.size());
        // The licence dates are offsets from today, so the expected row is built the same way: row
        // 1 became valid 350 days ago and expires 12 days from now.
        assertEquals("XX01TT1002|TTL/1002/B|" + today.minusDays(350).format(DMY) + "|" + today.plusDays(12).format(DMY), rows.get(1));
    }

    @Test
    public void tdsShowsOnlyTheMonthsOfTheChosenRange() throws Exception {
        TransporterMenuActivity menu = AppFlow.signIn("2000201", "2222", TransporterMenuActivity.class);
        menu.findViewById(R.id.btnTDSDetails).performClick();
        SelectDateActivity dates = AppFlow.next(menu, SelectDateActivity.class);
        // The range is the whole previous calendar month: its 1st here, and its last day through
        // lengthOfMonth below.
        LocalDate first = LocalDate.now().minusMonths(1).withDayOfMonth(1);
        choose(dates, R.id.btnDatePicker, first);
        choose(dates, R.id.btnTimePicker, first.withDayOfMonth(first.lengthOfMonth()));
        dates.findViewById(R.id.saveBtn).performClick();

        TDSViewActivity tds = AppFlow.next(dates, TDSViewActivity.class);
        assertEquals(first.format(DMY), tds.getIntent().getStringExtra("fromDate"));
        // Only one month of TDS is expected back. The month column uses English abbreviations, so
        // the pattern is fixed to Locale.ENGLISH whatever the machine's default locale is.
        assertEquals(List.of("North Depot|Rs. 4520.00|" + first.format(DateTimeFormatter.ofPattern("MMM-yyyy", Locale.ENGLISH))),
                rows(tds, R.id.edtPayLocn, R.id.edtTdsAmt, R.id.edtMonth));
    }

    @Test
    public void dateRangeRulesAndAMonthWithoutTds() throws Exception {
        TransporterMenuActivity menu = AppFlow.signIn("2000201", "2222", TransporterMenuActivity.class);
        menu.findViewById(R.id.btnTDSDetails).performClick();
        SelectDateActivity dates = AppFlow.next(menu, SelectDateActivity.class);
        LocalDate first = LocalDate.now().minusMonths(4).withDayOfMonth(1);

        // An end date before the start date is rejected with a toast.
        choose(dates, R.id.btnDatePicker, first.plusDays(10));
        choose(dates, R.id.btnTimePicker, first);
        dates.findViewById(R.id.saveBtn).performClick();
        assertEquals("Please Check Date range", ShadowToast.getTextOfLatestToast());
        // Twenty days before the 1st to twenty days after it spans 40 days, which is over the
        // 30-day limit.
        choose(dates, R.id.btnDatePicker, first.minusDays(20));
        choose(dates, R.id.btnTimePicker, first.plusDays(20));
        dates.findViewById(R.id.saveBtn).performClick();
        assertEquals("Date range selection should be within 30 days", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dates).getNextStartedActivity());

        choose(dates, R.id.btnDatePicker, first);
        // A 25-day range four months back passes both checks, but the stub has no TDS there. The
        // TDS screen opens and then shows the no-data dialog.
        choose(dates, R.id.btnTimePicker, first.plusDays(25));
        dates.findViewById(R.id.saveBtn).performClick();
        TDSViewActivity tds = AppFlow.next(dates, TDSViewActivity.class);
        // The dialog appears only after the screen's request answers, hence the wait rather than a
        // direct read.
        StubServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Data could be Found", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button closes the dialog and must also finish the TDS screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, tds.isFinishing());
    }
}
