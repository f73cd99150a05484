/*
 * Exercises the report screens: account balance cards, the invoice, transaction and RSP history
 * lists for a chosen date range, the no-data and reversed-range cases, and the return to login
 * when the saved session value is unknown. Tests reach a report by tapping a menu tile (or the RSP
 * popup, through RetailMenuTest.tapPopupItem), picking two dates in SelectDateActivity with pick,
 * and submitting through report, which also checks the range passed on. Expected dates are built
 * with day relative to today. Views are read as '|'-joined strings with texts and row; day and
 * texts are shared with RetailInfoTest.
 */
package com.quateto.salesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(AppTestRunner.class)
public class RetailReportsTest {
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
     * Formats today plus offset days as dd/MM/yyyy, the form the screens show and pass as extras.
     * Calendar.add rolls over months and years, so day(-1) on the first of a month gives the last
     * day of the month before.
     */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
    }

    /** The texts of every TextView under the view, in order, joined by "|". */
    static String texts(View view) {
        // A TextView is checked first, so any subclass such as a Button or EditText gives its own
        // text and is not searched further.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = texts(((ViewGroup) view).getChildAt(i));
                // An empty text adds neither a text nor a separator, so children "A", "" and "B"
                // give "A|B" rather than "A||B".
                out.append(out.length() > 0 && !t.isEmpty() ? "|" : "").append(t);
            }
        }
        // A view that is neither a TextView nor a ViewGroup gives an empty string.
        return out.toString();
    }

    /** Picks a day (offset from today) in the date picker that the date field opens. */
    private static void pick(Activity screen, int fieldId, int offset) {
        // Clicking the field is expected to open a DatePickerDialog, taken as the latest dialog;
        // any other dialog on top would make the cast fail.
        screen.findViewById(fieldId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        // Calendar.MONTH is zero-based, which is also what updateDate expects, so it is passed
        // through unchanged.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, so the field holds the
        // picked date before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the range on the date screen and submits it; returns the report screen it opens. */
    private static <T extends Activity> T report(SelectDateActivity dates, int from, int to, Class<T> screen) throws Exception {
        // btnDatePicker is the from field and btnTimePicker the to field, as the fromDate and
        // toDate assertions below show.
        pick(dates, R.id.btnDatePicker, from);
        pick(dates, R.id.btnTimePicker, to);
        dates.findViewById(R.id.saveBtn).performClick();
        T report = AppFlow.next(dates, screen);
        assertEquals(day(from), report.getIntent().getStringExtra("fromDate"));
        assertEquals(day(to), report.getIntent().getStringExtra("toDate"));
        return report;
    }

    private static SelectDateActivity dates(ListMenuActivity menu, int tile) throws Exception {
        menu.findViewById(tile).performClick();
        return AppFlow.next(menu, SelectDateActivity.class);
    }

    private static SelectDateActivity rspDates(ListMenuActivity menu) throws Exception {
        menu.findViewById(R.id.btnRSP).performClick();
        RetailMenuTest.tapPopupItem("RSP History");
        return AppFlow.next(menu, SelectDateActivity.class);
    }

    /** The texts of the row's views with these ids, joined by "|". */
    private static String row(ListView list, int i, int... ids) {
        // Lays the adapter's rows out as child views on every call, so getChildAt(i) has something
        // to read.
        shadowOf(list).populateItems();
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // Each id must name a TextView inside row i; a missing id makes findViewById return
            // null and the cast and getText call throw.
            out.append(out.length() > 0 ? "|" : "").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
        }
        return out.toString();
    }

    /** Waits for a dialog other than a progress dialog and returns its texts (title, message, buttons). */
    static String dialog() throws InterruptedException {
        // Progress dialogs shown while loading are skipped, so this returns only once the result
        // dialog is showing. The latest dialog is read again on each poll because a newer one
        // replaces it.
        StubServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // The decor view's texts give the title, message and buttons, in view order.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void accountBalanceShowsOneCardPerAccount() throws Exception {
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        menu.findViewById(R.id.btnDelivery).performClick();
        DeliveryConfirmationActivity deliveries = AppFlow.next(menu, DeliveryConfirmationActivity.class);
        // The native balance screen is reached through the delivery screen's nav item; the menu's
        // balance tile opens the web page instead.
        deliveries.findViewById(R.id.nav_accountBal).performClick();
        AccBalanceActivity balance = AppFlow.next(deliveries, AccBalanceActivity.class);
        TableLayout cards = balance.findViewById(R.id.tblAccBalance);
        StubServer.waitUntil(() -> cards.getChildCount() > 0);

        assertEquals(2, cards.getChildCount());
        String now = day(0);
        // The regex escapes the bars, the parentheses and the minus-free spaces before bars as
        // literals. The time is only required to have two-digit hours and minutes, since it is the
        // moment of loading.
        assertTrue(texts(cards.getChildAt(0)), texts(cards.getChildAt(0)).matches(
                "Customer A/c Type \\|Fuel Account\\|Account Balance \\(in Rupees.\\) \\|Rs. -152500.50\\|Date / Time \\|" + now + " \\d\\d:\\d\\d"));
        assertTrue(texts(cards.getChildAt(1)).contains("|Lubricants Account|Account Balance (in Rupees.) |Rs. 4200.00|"));
        // Card 0, its first child, that child's second child, then the second child again is the
        // balance value; a negative balance must be shown in red.
        TextView negative = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) cards.getChildAt(0)).getChildAt(0)).getChildAt(1)).getChildAt(1);
        assertEquals(Color.RED, negative.getCurrentTextColor());
    }

    @Test
    public void invoicesTransactionsAndRspShowOnlyTheRowsOfTheChosenRange() throws Exception {
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);

        // The range from five days back to today holds three invoices, listed oldest first, as the
        // dates -4, -1 and -1 show.
        InvoiceActivity invoices = report(dates(menu, R.id.btnInvoice), -5, 0, InvoiceActivity.class);
        ListView list = invoices.findViewById(R.id.listView);
        StubServer.waitUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        int[] fields = {R.id.edtInvoiceNo, R.id.edtSupplyLoc, R.id.edtInvoiceDate, R.id.edtProduct, R.id.edtInvoiceQty,
                R.id.edtUnitPrice, R.id.edtTotalAmt};
        // The total is the quantity times the unit price: 12 × 94,980 = 1,139,760, shown with
        // grouping commas.
        assertEquals("9100003|North Depot|" + day(-4) + "|MS|12.0 KL|Rs. 94,980|Rs. 1,139,760", row(list, 0, fields));
        assertEquals("9100001|" + day(-1), row(list, 1, R.id.edtInvoiceNo, R.id.edtInvoiceDate));
        assertEquals("9100002|" + day(-1) + "|HSD|Rs. 697,920", row(list, 2, R.id.edtInvoiceNo, R.id.edtInvoiceDate, R.id.edtProduct, R.id.edtTotalAmt));

        // A range ending two days back leaves out the invoices of the last two days. Receipts and
        // invoices share one list, with the side that does not apply shown as Rs. 0.
        TransactionActivity transactions = report(dates(menu, R.id.btnTransaction), -10, -2, TransactionActivity.class);
        ListView rows = transactions.findViewById(R.id.listView);
        StubServer.waitUntil(() -> rows.getAdapter() != null);
        assertEquals(4, rows.getAdapter().getCount());
        int[] columns = {R.id.edtInvoiceNo, R.id.edtSupplyLoc, R.id.edtInvoiceDate, R.id.edtDebitAmt, R.id.edtCreditAmt};
        assertEquals("RC100012|North Depot|" + day(-10) + "|Rs. 0|Rs. 800,000", row(rows, 0, columns));
        assertEquals("9100004|Coastal Terminal|" + day(-9) + "|Rs. 405,200|Rs. 0", row(rows, 1, columns));
        assertEquals("RC100011|" + day(-2), row(rows, 3, R.id.edtInvoiceNo, R.id.edtInvoiceDate));

        RspHistoryActivity rsp = report(rspDates(menu), -14, -10, RspHistoryActivity.class);
        TableLayout rates = rsp.findViewById(R.id.tblValues);
        // More than one child is awaited because the table already holds its header row before any
        // rates arrive.
        StubServer.waitUntil(() -> rates.getChildCount() > 1);
        assertEquals("From " + day(-14) + " To " + day(-10), ((TextView) rsp.findViewById(R.id.lblheader)).getText().toString());
        // One header row, one row per day from -14 to -10 (five), and one more row, making seven
        // children.
        assertEquals(1 + 5 + 1, rates.getChildCount());
        assertEquals(day(-14) + "|102.10|88.90|108.90|92.10", texts(rates.getChildAt(1)));
        // Index 1 is the first day and index 3 is two days later, so the rows run one per day in
        // date order.
        assertEquals(day(-12) + "|102.35|89.05|109.10|92.30", texts(rates.getChildAt(3)));
    }

    @Test
    public void anEmptyRangeGivesNoDataAndAReversedRangeIsRefused() throws Exception {
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        Context app = RuntimeEnvironment.getApplication();

        InvoiceActivity invoices = report(dates(menu, R.id.btnInvoice), -70, -50, InvoiceActivity.class);
        // An empty range shows a dialog with the NO_DATA title, a "No Data could be Found" message
        // and an OK button.
        assertEquals(app.getString(R.string.NO_DATA) + "|No Data could be Found|OK", dialog());
        // android.R.id.button2 is the AlertDialog's negative button, which carries the OK text
        // here. Clicking it and idling the looper finishes the invoice screen.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(invoices.isFinishing());

        TransactionActivity transactions = report(dates(menu, R.id.btnTransaction), -70, -50, TransactionActivity.class);
        assertEquals(app.getString(R.string.NO_DATA) + "|No Data could be Found|OK", dialog());
        // Transactions show the same dialog, but the list simply stays empty; this test does not
        // check whether that screen closes.
        assertEquals(0, ((ListView) transactions.findViewById(R.id.listView)).getCount());

        RspHistoryActivity rsp = report(rspDates(menu), -130, -110, RspHistoryActivity.class);
        // RSP reports no data with a toast instead of a dialog, and its table keeps only the
        // header row.
        StubServer.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to fetch the information : No RSP found from " + day(-130) + " to " + day(-110), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((TableLayout) rsp.findViewById(R.id.tblValues)).getChildCount());

        SelectDateActivity dates = dates(menu, R.id.btnInvoice);
        // From two days back to five days back is a reversed range. Submitting it is refused with
        // a toast and an error on the to field, and no screen is started.
        pick(dates, R.id.btnDatePicker, -2);
        pick(dates, R.id.btnTimePicker, -5);
        dates.findViewById(R.id.saveBtn).performClick();
        assertEquals("Please Check Date range", ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.INVALID_DATE_RANGE), ((TextView) dates.findViewById(R.id.btnTimePicker)).getError().toString());
        assertNull(shadowOf(dates).getNextStartedActivity());
    }

    @Test
    public void aDeadSessionTakesTheUserBackToLogin() throws Exception {
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        Context app = RuntimeEnvironment.getApplication();
        // The stored session value is replaced with one that is not known. commit writes
        // synchronously, so the report's request reads the new value.
        app.getSharedPreferences(app.getString(R.string.preference_file_name), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.id2), "no-such-session").commit();
        report(dates(menu, R.id.btnInvoice), -5, 0, InvoiceActivity.class);
        // The login intent is looked for on the application's shadow, not the report screen's, so
        // it is checked there.
        StubServer.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Going back to login must also remove the saved customer code from preferences.
        assertFalse(app.getSharedPreferences(app.getString(R.string.preference_file_name), Context.MODE_PRIVATE)
                .contains(app.getString(R.string.saved_customer_code)));
    }
}
