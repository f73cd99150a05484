/*
 * Drives the direct-sales report screens end to end under Robolectric, against a StubServer that
 * each test starts and stops. A customer signs in to the direct-sales menu, opens a report, and
 * picks a date range or filters; the test then checks the rows, spinners, dialogs and exported
 * PDFs. The helpers pick dates in picker dialogs, read one text column from a RecyclerView, read
 * spinner entries, and collect every TextView text under a view. exportPdf runs an export through
 * its success dialog to the share chooser and returns the file. Every test begins with menu(),
 * which signs in and drains the intents the sign-in produced, so later started() calls see only
 * the report's own intents.
 */
package com.quateto.salesapp;

import static com.quateto.salesapp.DirectSalesMenuTest.read;
import static com.quateto.salesapp.DirectSalesMenuTest.settle;
import static com.quateto.salesapp.DirectSalesMenuTest.started;
import static com.quateto.salesapp.DirectSalesMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quateto.salesapp.directsales.DSAccBalanceActivity;
import com.quateto.salesapp.directsales.DSMenuActivity;
import com.quateto.salesapp.directsales.DsAccountActivity;
import com.quateto.salesapp.directsales.DsAccountResActivity;
import com.quateto.salesapp.directsales.DsDatePaymentActivity;
import com.quateto.salesapp.directsales.DsInvoiceActivity;
import com.quateto.salesapp.directsales.DsInvoiceGstResActivity;
import com.quateto.salesapp.directsales.DsInvoiceResActivity;
import com.quateto.salesapp.directsales.DsPaymentResActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The very tall window is needed by column(), which asserts that every adapter item has a laid-out
 * child. On a normal-height screen only the visible rows would exist, and that check would fail
 * for the five-row lists.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class DirectSalesReportsTest {
    /**
     * A fresh stub server for each test instance. setUp starts it before any screen makes a
     * request and tearDown stops it, so no test sees another test's server.
     */
    private final StubServer server = new StubServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        DirectSalesMenuTest.prepareDevice();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Signs in with the direct-sales customer login and waits with settle(). It then calls
     * started() until it returns null, so intents left by the sign-in are not mistaken for the
     * ones a test inspects later.
     */
    private static DSMenuActivity menu() throws Exception {
        DSMenuActivity menu = AppFlow.signIn("4000401", "4444", DSMenuActivity.class);
        settle();
        while (started() != null) {
        }
        return menu;
    }

    /** Taps a date field and picks the day that many days before today. */
    private static void pick(Activity screen, int field, int daysAgo) {
        screen.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Counts back from today: with daysAgo 13 the picker gets today minus 13 days, and
        // Calendar.add carries across month and year boundaries.
        day.add(Calendar.DAY_OF_YEAR, -daysAgo);
        // Calendar.MONTH is zero-based, the same as the month DatePickerDialog.updateDate expects,
        // so it is passed unchanged.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the date-set listener has written the field before the caller
        // taps anything else.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of one view in every row the list shows. */
    private static List<String> column(Activity screen, int list, int id) {
        RecyclerView rows = screen.findViewById(list);
        List<String> out = new ArrayList<>();
        // Children are read in child order, which is the on-screen order from the top, so the
        // returned list follows the displayed row order.
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        }
        // Fails if any adapter item has no child view, so a partly laid-out list cannot pass with
        // a truncated column.
        assertEquals(rows.getAdapter().getItemCount(), out.size());
        return out;
    }

    /**
     * Lists every spinner item's toString in adapter order, including the leading "All …" entry,
     * so tests compare the whole choice list.
     */
    private static List<String> entries(Activity screen, int spinner) {
        Spinner s = screen.findViewById(spinner);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) {
            out.add(s.getItemAtPosition(i).toString());
        }
        return out;
    }

    /**
     * Depth-first walk that appends the text of every TextView at or below v, in layout order. The
     * loop condition checks instanceof before each cast, so a leaf view ends the recursion.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Taps the export button, confirms the success dialog and returns the PDF it opens. */
    private static String exportPdf(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        // Idles the looper so the export finishes and its success dialog is the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("PDF File Generated Successfully.", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After OK on the dialog, the next started intent must be a chooser that wraps the view
        // intent for the file.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        // Path segment 1 of the file URI must be Download, so the PDF lies in a Download directory
        // one level below the URI root.
        assertEquals("Download", view.getData().getPathSegments().get(1));
        // Returns the file content as text; callers check that it starts with the PDF header %PDF.
        return read(view.getData());
    }

    @Test
    public void accountStatementShowsTheRowsInTheRangeAndExportsThemAsPdf() throws Exception {
        DSMenuActivity menu = menu();
        menu.findViewById(R.id.btnAcDetails).performClick();
        DsAccountActivity range = AppFlow.next(menu, DsAccountActivity.class);
        // The range runs from 13 days ago to 1 day ago, 12 days, inside the 30-day limit tested
        // below.
        pick(range, R.id.btnDatePicker, 13);
        pick(range, R.id.btnTimePicker, 1);
        range.findViewById(R.id.saveBtn).performClick();
        DsAccountResActivity statement = AppFlow.next(range, DsAccountResActivity.class);
        settle();
        // The rows must appear in exactly this order, with RC-numbered and plain-numbered entries
        // interleaved, so any change to the sorting fails here.
        assertEquals(Arrays.asList("RC400102", "8200003", "RC400101", "8200001", "8200002"),
                column(statement, R.id.rvDatePickList, R.id.tvInvoiceRefNo));
        assertTrue(exportPdf(statement, R.id.downloadBtn).startsWith("%PDF"));
    }

    @Test
    public void paymentsListThePaymentsInTheRange() throws Exception {
        DSMenuActivity menu = menu();
        menu.findViewById(R.id.btnPayments).performClick();
        DsDatePaymentActivity range = AppFlow.next(menu, DsDatePaymentActivity.class);
        // Saves without picking dates, so the screen's default range is used.
        range.findViewById(R.id.saveBtn).performClick();
        DsPaymentResActivity payments = AppFlow.next(range, DsPaymentResActivity.class);
        settle();
        assertEquals(Arrays.asList("RC400103", "RC400102", "RC400101"), column(payments, R.id.rvPaymentList, R.id.tvrecieptNo));
        // Only the third row, RC400101, is checked for amount and cheque number. Each column call
        // reads the whole list again and repeats its completeness check.
        assertEquals(Arrays.asList("500000.00", "300101"), Arrays.asList(
                column(payments, R.id.rvPaymentList, R.id.tvAmt).get(2), column(payments, R.id.rvPaymentList, R.id.tvChequeNo).get(2)));
    }

    @Test
    public void dateRangeOverThirtyDaysOrReversedIsRefused() throws Exception {
        DSMenuActivity menu = menu();
        menu.findViewById(R.id.btnPayments).performClick();
        DsDatePaymentActivity range = AppFlow.next(menu, DsDatePaymentActivity.class);
        // Start 40 days ago with the end left at its default; the span exceeds 30 days and a toast
        // refuses it.
        pick(range, R.id.btnDatePicker, 40);
        range.findViewById(R.id.saveBtn).performClick();
        assertEquals("Date range selection should be within 30 days", ShadowToast.getTextOfLatestToast());
        // Now the start is 5 days ago and the end 10 days ago. The end precedes the start, so the
        // second toast appears and the end field carries the INVALID_DATE_RANGE error.
        pick(range, R.id.btnDatePicker, 5);
        pick(range, R.id.btnTimePicker, 10);
        range.findViewById(R.id.saveBtn).performClick();
        assertEquals("Please Check Date range", ShadowToast.getTextOfLatestToast());
        assertEquals(range.getString(R.string.INVALID_DATE_RANGE), ((TextView) range.findViewById(R.id.btnTimePicker)).getError().toString());
        // Neither refusal may start the results screen.
        assertNull(started());
    }

    @Test
    public void paymentsWithNoneInTheRangeOrADeadSession() throws Exception {
        DSMenuActivity menu = menu();
        menu.findViewById(R.id.btnPayments).performClick();
        DsDatePaymentActivity range = AppFlow.next(menu, DsDatePaymentActivity.class);
        // A 22-day window, from 49 to 27 days ago, is within the limit but holds no stub payments.
        // The results screen therefore shows a dialog titled NO_DATA.
        pick(range, R.id.btnDatePicker, 49);
        pick(range, R.id.btnTimePicker, 27);
        range.findViewById(R.id.saveBtn).performClick();
        AppFlow.next(range, DsPaymentResActivity.class);
        settle();
        assertEquals(range.getString(R.string.NO_DATA), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());

        // Replaces the value under id2 with a session the stub does not accept. commit writes
        // synchronously, so the next request already reads it.
        SharedPreferences prefs = menu.getSharedPreferences(menu.getString(R.string.preference_file_name), Context.MODE_PRIVATE);
        prefs.edit().putString(menu.getString(R.string.id2), "ended-session").commit();
        range.findViewById(R.id.saveBtn).performClick();
        AppFlow.next(range, DsPaymentResActivity.class);
        settle();
        // The refused session sends the user to LoginActivity, and the saved customer code is gone
        // from preferences.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertNull(prefs.getString(menu.getString(R.string.saved_customer_code), null));
    }

    @Test
    public void invoicesFilterByCategoryAndProductAndExportAsPdf() throws Exception {
        DSMenuActivity menu = menu();
        // DsInvoiceActivity is launched directly, with the login, customer name and employee flag
        // as extras.
        Intent launch = new Intent(menu, DsInvoiceActivity.class).putExtra("loginId", "4000401")
                .putExtra("customerName", "Sample Industries Ltd").putExtra("isEmployee", false);
        DsInvoiceActivity filters = Robolectric.buildActivity(DsInvoiceActivity.class, launch).setup().get();
        settle();
        assertEquals(Arrays.asList("All Categories", "Lubricants", "Bitumen", "Industrial Fuels"), entries(filters, R.id.spnrProdCat));
        assertEquals(Arrays.asList("All Branches", "North Depot", "Coastal Terminal"), entries(filters, R.id.spnrBrach));
        assertEquals(Arrays.asList("All Ship-to Parties", "Plant 1, Industrial Estate", "Plant 2, Port Road"), entries(filters, R.id.spnrShipto));
        ((Spinner) filters.findViewById(R.id.spnrProdCat)).setSelection(3);
        // Index 3 is Industrial Fuels; selecting it reloads the product spinner with that
        // category's products only.
        settle();
        assertEquals(Arrays.asList("All Products", "Furnace Oil", "Light Diesel Oil"), entries(filters, R.id.spnrProd));
        ((Spinner) filters.findViewById(R.id.spnrProd)).setSelection(1);
        // Index 1 is Furnace Oil, and only invoice 8200003 matches both filters.
        settle();
        filters.findViewById(R.id.btnSubmit).performClick();
        DsInvoiceResActivity invoices = AppFlow.next(filters, DsInvoiceResActivity.class);
        settle();
        assertEquals(Arrays.asList("8200003"), column(invoices, R.id.rvInvoiceList, R.id.tvInvoiceNo));
        assertEquals(Arrays.asList("Furnace Oil"), column(invoices, R.id.rvInvoiceList, R.id.tvItemDesc));
        assertTrue(exportPdf(invoices, R.id.btnPdf).startsWith("%PDF"));
    }

    @Test
    public void gstInvoicesOfTheLastThirtyDaysOpenTheTappedInvoice() throws Exception {
        DSMenuActivity menu = menu();
        menu.findViewById(R.id.btnGst).performClick();
        // The GST list needs no range screen: it opens straight from the menu and must list these
        // five invoice numbers in this order.
        DsInvoiceGstResActivity gst = AppFlow.next(menu, DsInvoiceGstResActivity.class);
        settle();
        List<String> keys = column(gst, R.id.rvGstList, R.id.menuName);
        assertEquals(Arrays.asList("8200005", "8200004", "8200003", "8200001", "8200002"), keys);
        ((RecyclerView) gst.findViewById(R.id.rvGstList)).getChildAt(2).findViewById(R.id.llGstList).performClick();
        // Tapping the third row, 8200003, opens that invoice as a PDF through a chooser, and the
        // content must name the same invoice number.
        settle();
        Intent chooser = started();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        String pdf = read(view.getData());
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Invoice No: 8200003"));
    }

    @Test
    public void accountBalanceShowsEachAccount() throws Exception {
        DSMenuActivity menu = menu();
        // Launched directly with the same extras as the invoice filter screen.
        Intent launch = new Intent(menu, DSAccBalanceActivity.class).putExtra("loginId", "4000401")
                .putExtra("customerName", "Sample Industries Ltd").putExtra("isEmployee", false);
        DSAccBalanceActivity balance = Robolectric.buildActivity(DSAccBalanceActivity.class, launch).setup().get();
        settle();
        List<String> shown = new ArrayList<>();
        // Collects every text in the balance table, whatever the nesting of its rows.
        texts(balance.findViewById(R.id.tblAccBalance), shown);
        // containsAll ignores order and layout, and the whole collected list is the failure
        // message so a mismatch shows what was drawn. The amounts are grouped by thousands, with a
        // minus sign for the negative balance.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Direct Sales Account", "Rs. -318,400", "Security Deposit", "Rs. 500,000")));
    }
}
