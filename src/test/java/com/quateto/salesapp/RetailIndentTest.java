/*
 * Covers retail indents under Robolectric against a per-test StubServer. The screen tests place an
 * indent from the form reached through the delivery screen's bottom bar, list indents by tab,
 * cancel pending indents, and refuse an indent with no quantities. indentList(menu, n) opens tab
 * n; the assertions show tab 1 holds pending indents and tab 2 cancelled ones. Two tests need no
 * screen: they build the adapters and an IndentStatus parcel directly from a sample read by Gson.
 * Another test holds AsyncTask work in a PausedExecutorService so that a list finishes loading
 * while its screen is stopped.
 */
package com.quateto.salesapp;

import static com.quateto.salesapp.RetailViews.answer;
import static com.quateto.salesapp.RetailViews.indentList;
import static com.quateto.salesapp.RetailViews.laidOut;
import static com.quateto.salesapp.RetailViews.message;
import static com.quateto.salesapp.RetailViews.press;
import static com.quateto.salesapp.RetailViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.quateto.salesapp.adapter.CancelIndentAdapter;
import com.quateto.salesapp.adapter.IndentStatusAdapter;
import com.quateto.salesapp.entity.IndentCancel;
import com.quateto.salesapp.entity.IndentStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The tall window keeps every product row and indent card laid out, so the child lookups below
 * find them.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class RetailIndentTest {
    private final StubServer server = new StubServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The indent form, reached through the delivery screen's bottom bar (the menu has no tile for it). */
    private static IndentPlacementActivity indentForm(ListMenuActivity menu) throws InterruptedException {
        menu.findViewById(R.id.btnDelivery).performClick();
        DeliveryConfirmationActivity deliveries = AppFlow.next(menu, DeliveryConfirmationActivity.class);
        ((BottomNavigationView) deliveries.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_indent);
        IndentPlacementActivity form = AppFlow.next(deliveries, IndentPlacementActivity.class);
        // The form's content turns visible only after its data has loaded, so waiting on
        // LinearLayout1 avoids reading an empty form.
        StubServer.waitUntil(() -> form.findViewById(R.id.LinearLayout1).getVisibility() == View.VISIBLE);
        laidOut();
        return form;
    }

    /**
     * Returns only the cards the ListView has created as children, which are the rows laid out on
     * screen.
     */
    private static List<View> cards(Activity list) {
        ListView rows = list.findViewById(R.id.listView);
        List<View> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(rows.getChildAt(i));
        }
        return shown;
    }

    private static List<String> indentNos(Activity list) {
        List<String> nos = new ArrayList<>();
        for (View row : cards(list)) {
            nos.add(text(row, R.id.edtIndentNo));
        }
        return nos;
    }

    @Test
    public void anIndentPlacedWithProductsSalesAreaAndDateIsListedAsPending() throws Exception {
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        IndentPlacementActivity form = indentForm(menu);
        assertEquals("Indents placed after 4 PM are supplied from the next working day.", text(form.findViewById(R.id.LinearLayout1), R.id.tvmessage));
        // The product table has three rows; the quantity fields are found by their tags, edtText1
        // and edtText2.
        assertEquals(3, ((TableLayout) form.findViewById(R.id.tblProducts)).getChildCount());
        View products = form.findViewById(R.id.tblProducts);
        ((EditText) products.findViewWithTag("edtText1")).setText("8");
        ((EditText) products.findViewWithTag("edtText2")).setText("4");
        Spinner salesArea = form.findViewById(R.id.spinnersalesArea);
        // Selects the sales area by its text, so the test does not depend on where Highway Sales
        // sits in the spinner.
        for (int i = 0; i < salesArea.getCount(); i++) {
            if (salesArea.getItemAtPosition(i).equals("Highway Sales")) {
                salesArea.setSelection(i);
            }
        }
        laidOut();

        // A date three days ahead. The picker takes the zero-based Calendar.MONTH that updateDate
        // expects, and the field then shows the date as dd/MM/yyyy.
        Calendar inThreeDays = Calendar.getInstance();
        inThreeDays.add(Calendar.DATE, 3);
        form.findViewById(R.id.reqdDate).performClick();
        laidOut();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(inThreeDays.get(Calendar.YEAR), inThreeDays.get(Calendar.MONTH), inThreeDays.get(Calendar.DAY_OF_MONTH));
        press(picker, android.R.id.button1);
        String required = new SimpleDateFormat("dd/MM/yyyy").format(inThreeDays.getTime());
        assertEquals(required, text(form.findViewById(R.id.LinearLayout1), R.id.reqdDate));

        form.findViewById(R.id.submit).performClick();
        // SaveIndentActivity shows the result in a dialog, and its tvmessage must repeat the same
        // text.
        SaveIndentActivity saved = AppFlow.next(form, SaveIndentActivity.class);
        Dialog done = answer();
        // Captures the indent number so the pending list can be checked for it; the message must
        // also end with the chosen date.
        Matcher placed = Pattern.compile("Indent No. (\\d+) placed successfully for " + required).matcher(message(done));
        assertTrue(message(done), placed.matches());
        assertEquals(message(done), text(saved.findViewById(android.R.id.content), R.id.tvmessage));

        List<String> pending = indentNos(indentList(menu, 1));
        // Two pending indents existed before, so three are listed now.
        assertEquals(3, pending.size());
        assertTrue(pending.contains(placed.group(1)));
    }

    @Test
    public void cancellingAPendingIndentMovesItToTheCancelledList() throws Exception {
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        // Tab 0 lists 5000096, 5000095 and 5000093; the pending tab lists 5000101 and 5000102.
        assertEquals(Arrays.asList("5000096", "5000095", "5000093"), indentNos(indentList(menu, 0)));
        ListIndentActivity list = indentList(menu, 1);
        assertEquals(Arrays.asList("5000101", "5000102"), indentNos(list));
        View first = cards(list).get(0);
        assertEquals("Sample Fuel Point", text(first, R.id.edtCustomer));
        // trim() drops the whitespace around the product summary. Each product is shown with its
        // quantity, including a 0 for Premium MS.
        assertEquals("MS : 12 HSD : 8 Premium MS : 0", text(first, R.id.edtPdt).trim());

        first.findViewById(R.id.cancelIndent).performClick();
        Dialog done = answer();
        assertEquals("Indent No. 5000101 cancelled successfully", message(done));
        // Closing the success dialog finishes the list screen, so each later check reopens the tab
        // it needs.
        press(done, android.R.id.button2);
        assertTrue(list.isFinishing());

        assertEquals(Arrays.asList("5000102"), indentNos(indentList(menu, 1)));
        ListIndentActivity cancelled = indentList(menu, 2);
        // The cancelled indent now heads the cancelled tab, ahead of 5000090, with remarks that
        // name today's date.
        assertEquals(Arrays.asList("5000101", "5000090"), indentNos(cancelled));
        assertEquals("Cancelled by customer on " + new SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date()),
                text(cards(cancelled).get(0), R.id.edtRemarks));

        // With its last pending indent cancelled, the pending tab says so.
        cards(indentList(menu, 1)).get(0).findViewById(R.id.cancelIndent).performClick();
        // Cancels 5000102 and closes its success dialog with button2 before the tab is reopened.
        press(answer(), android.R.id.button2);
        ListIndentActivity none = indentList(menu, 1);
        assertEquals("No Pending Indents to display", text(none.findViewById(R.id.data), R.id.txtNoData));
    }

    /** Two indents with MS and HSD quantities, as the indent status service lists them. */
    private static IndentStatus twoOfEach() {
        // Both lists use the same two indents. Gson reads the single-quoted JSON, and productQty
        // holds the MS and HSD quantities in the order of eligibleProducts.
        String two = "[{'indentNo':'1','productQty':['12','8']},{'indentNo':'2','productQty':['5','3']}]";
        return new Gson().fromJson("{'eligibleProducts':['MS','HSD'],'pendingIndents':" + two + ",'executedIndents':" + two
                + ",'cancelledIndents':" + two + "}", IndentStatus.class);
    }

    @Test
    public void listsKeepTheirOwnIndentsAndQuantitiesWhenRowsAreRecycledOrAnotherListIsBuilt() {
        Context app = RuntimeEnvironment.getApplication();
        // Building a second adapter over an empty array must not change the first: it still has
        // one item, the very same object.
        IndentCancel[] mine = {new IndentCancel()};
        CancelIndentAdapter first = new CancelIndentAdapter(app, mine, "1000101", true);
        new CancelIndentAdapter(app, new IndentCancel[0], "1000101", true);
        assertEquals(1, first.getCount());
        assertEquals(mine[0], first.getItem(0));

        int[] tables = {R.id.tblPendingProductDetails, R.id.tblExecutedProductDetails, R.id.tblCancelledProductDetails};
        // Modes 1 to 3 select the pending, executed and cancelled tables, indexed by mode - 1.
        for (int mode = 1; mode <= 3; mode++) {
            IndentStatusAdapter list = new IndentStatusAdapter(app, twoOfEach(), mode);
            // The view made for indent 1 is passed back as convertView for indent 2, as a ListView
            // recycles rows. The last table row must then show only indent 2's quantities, not
            // indent 1's as well.
            View recycled = list.getView(1, list.getView(0, null, null), null);
            TableLayout table = recycled.findViewById(tables[mode - 1]);
            TableRow row = (TableRow) table.getChildAt(table.getChildCount() - 1);
            StringBuilder shown = new StringBuilder();
            for (int i = 0; i < row.getChildCount(); i++) {
                // Texts are joined without separators, hence the expected "MS : 5HSD : 3".
                shown.append(((TextView) row.getChildAt(i)).getText());
            }
            assertEquals("mode " + mode, "MS : 5HSD : 3", shown.toString());
        }
    }

    @Test
    public void anIndentStatusComesBackWholeFromAParcel() {
        Parcel parcel = Parcel.obtain();
        twoOfEach().writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts at the first written value.
        parcel.setDataPosition(0);
        IndentStatus back = IndentStatus.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList("MS", "HSD"), back.getEligibleProducts());
        assertEquals(Arrays.asList("5", "3"), back.getPendingIndents().get(1).getProductQty());
        assertEquals("1", back.getExecutedIndents().get(0).getIndentNo());
        assertEquals("2", back.getCancelledIndents().get(1).getIndentNo());
    }

    @Test
    public void theListThatLoadsWhileTheScreenIsLeftIsShownOnReturn() throws Exception {
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        menu.findViewById(R.id.btnListIndents).performClick();
        PausedExecutorService loader = new PausedExecutorService();
        // AsyncTask background work now waits in loader until runAll, so the load can be finished
        // while the screen is stopped.
        ShadowPausedAsyncTask.overrideExecutor(loader);
        ActivityController<ListIndentActivity> screen = Robolectric.buildActivity(ListIndentActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        // Keeps the loading dialog shown at setup, to check later that returning to the screen
        // opens no new one.
        Dialog loading = ShadowDialog.getLatestDialog();
        // The screen is paused, saves its state and stops before the load completes.
        screen.pause().saveInstanceState(new Bundle()).stop();
        loader.runAll();
        // The finished load closes the loading dialog even though the screen is stopped.
        StubServer.waitUntil(() -> !loading.isShowing());
        screen.start().resume();
        laidOut();
        // populateItems makes the shadow ListView create its rows, so cards() finds them.
        shadowOf((ListView) screen.get().findViewById(R.id.listView)).populateItems();
        assertEquals(Arrays.asList("5000096", "5000095", "5000093"), indentNos(screen.get()));
        assertEquals(loading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anIndentWithoutQuantitiesIsRefused() throws Exception {
        IndentPlacementActivity form = indentForm(AppFlow.signIn("1000101", "1111", ListMenuActivity.class));
        form.findViewById(R.id.submit).performClick();
        // An empty form still opens SaveIndentActivity, and the refusal comes back as its dialog,
        // titled BAD_REQUEST.
        AppFlow.next(form, SaveIndentActivity.class);
        Dialog refused = answer();
        assertEquals("Please enter the quantity of at least one product", message(refused));
        assertEquals(form.getString(R.string.BAD_REQUEST), shadowOf(refused).getTitle().toString());

        // OK closes the refusal and the form is shown again: Submit works once more.
        press(refused, android.R.id.button2);
        // Pausing and resuming the form brings it back to the front after the refusal closes,
        // before Submit is tapped again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(form);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(form);
        form.findViewById(R.id.submit).performClick();
        // A second SaveIndentActivity must start, which proves that the first refusal did not
        // leave Submit without effect.
        AppFlow.next(form, SaveIndentActivity.class);
    }
}
