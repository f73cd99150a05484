/*
 * Drives the retail stock screens end to end against a StubServer that is started before each test
 * and stopped after it. Every screen test signs in first, then opens its screen through the menu's
 * stock button and popup with stockUpdate or history. table reads what the history screen shows,
 * and showTab changes the product tab before reading. One test checks that StockHistory survives a
 * Parcel round trip. The others check the history window and its paging, a saved update showing up
 * as today's row, and the client and server checks on the update form.
 */
package com.quateto.salesapp;

import static com.quateto.salesapp.RetailReportsTest.day;
import static com.quateto.salesapp.RetailReportsTest.dialog;
import static com.quateto.salesapp.RetailReportsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.quateto.salesapp.entity.StockHistory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(AppTestRunner.class)
public class RetailStockTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own StubServer.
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
     * The entries run stock then sale for MS, HSD, Power and Turbo. The update test's figures
     * array is matched to this order by index, and the validation test relies on etTurboSale being
     * last.
     */
    private static final int[] FIELDS = {R.id.etMsStock, R.id.etMsSale, R.id.etHsdStock, R.id.etHsdSale,
            R.id.etPowerStock, R.id.etPowerSale, R.id.etTurboStock, R.id.etTurboSale};

    @Test
    public void aStockHistoryComesBackWholeFromAParcel() {
        // Only HSD gets a one-day list, so the round trip also shows that unset lists stay unset.
        StockHistory.Stock day = new StockHistory.Stock();
        day.setStock("900");
        day.setStockDate("01/02/2024");
        StockHistory history = new StockHistory();
        history.setHsdStockHistory(new ArrayList<>(Collections.singletonList(day)));
        Parcel parcel = Parcel.obtain();
        history.writeToParcel(parcel, 0);
        // This rewinds the parcel so createFromParcel reads from where writeToParcel began rather
        // than from past the written data.
        parcel.setDataPosition(0);
        StockHistory back = StockHistory.CREATOR.createFromParcel(parcel);
        assertEquals("900", back.getHsdStockHistory().get(0).getStock());
        assertEquals("01/02/2024", back.getHsdStockHistory().get(0).getStockDate());
        // The MS list was never set, so it must come back null and not as an empty list.
        assertEquals(null, back.getMsStockHistory());
    }

    /**
     * Taps the stock button, picks "Stock Update" from the popup and returns the StockActivity
     * that the menu started.
     */
    private static StockActivity stockUpdate(ListMenuActivity menu) throws Exception {
        menu.findViewById(R.id.btnStock).performClick();
        RetailMenuTest.tapPopupItem("Stock Update");
        return AppFlow.next(menu, StockActivity.class);
    }

    private static StockHistoryActivity history(ListMenuActivity menu) throws Exception {
        menu.findViewById(R.id.btnStock).performClick();
        RetailMenuTest.tapPopupItem("Stock & Sales");
        StockHistoryActivity history = AppFlow.next(menu, StockHistoryActivity.class);
        // The table is not there yet when the screen opens, so this polls until tblData exists
        // before anyone reads it.
        StubServer.waitUntil(() -> history.findViewById(R.id.tblData) != null);
        return history;
    }

    /** The shown tab's heading, and its table rows (after the column headings) as "date|stock|sale|ullage". */
    private static String[] table(StockHistoryActivity history) {
        TableLayout table = history.findViewById(R.id.tblData);
        // There is one slot per table child. Child 0 holds the column headings, so rows[0] takes
        // the textDesc heading instead. With 11 children you get the heading, nine day rows and
        // the footnote row.
        String[] rows = new String[table.getChildCount()];
        rows[0] = ((TextView) history.findViewById(R.id.textDesc)).getText().toString();
        for (int i = 1; i < rows.length; i++) {
            rows[i] = texts(table.getChildAt(i));
        }
        return rows;
    }

    private static String[] showTab(StockHistoryActivity history, int position) throws Exception {
        ((TabLayout) history.findViewById(R.id.tabLayout)).getTabAt(position).select();
        // The condition is true at once, so this is a single pass through waitUntil rather than a
        // wait for a particular state, and the table is read as it then stands.
        StubServer.waitUntil(() -> true);
        return table(history);
    }

    @Test
    public void stockHistoryShowsFourProductTabsAndMovesItsWindow() throws Exception {
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        StockHistoryActivity history = history(menu);

        String[] ms = table(history);
        // The default window runs from nine days back to today.
        assertEquals("MS (From: " + day(-9) + " To: " + day(0) + ")", ms[0]);
        // The table has the heading, nine data rows for day(-9) through day(-1) and a footnote
        // row. Today has no row until a stock update is saved.
        assertEquals(1 + 9 + 1, ms.length);
        // Across these figures the stock plus the ullage equals the tank capacity. For MS that is
        // 8800 + 6200 = 15000, the capacity named in the server's refusal below.
        assertEquals(day(-9) + "|8800|2100|6200", ms[1]);
        assertEquals(day(-1) + "|8900|2250|6100", ms[9]);
        assertEquals("* All figures in Litres.", ms[10]);
        // The newest window cannot move forward, so next starts disabled.
        assertFalse(history.findViewById(R.id.next).isEnabled());

        // Tabs 1 and 3 are checked by heading, as HSD and Turbo. Tab 2 is checked only by its
        // first row, where 5000 + 5000 = 10000.
        assertEquals(day(-9) + "|13800|3000|6200", showTab(history, 1)[1]);
        assertTrue(table(history)[0].startsWith("HSD (From: "));
        assertEquals(day(-9) + "|5000|600|5000", showTab(history, 2)[1]);
        String[] turbo = showTab(history, 3);
        assertEquals("Turbo (From: " + day(-9) + " To: " + day(0) + ")", turbo[0]);
        assertEquals(day(-9) + "|5900|350|4100", turbo[1]);

        history.findViewById(R.id.previous).performClick();
        // Paging is answered asynchronously, so the test waits for the heading to change. The
        // Turbo tab stays selected while the window moves.
        StubServer.waitUntil(() -> table(history)[0].startsWith("Turbo (From: " + day(-18)));
        turbo = table(history);
        assertEquals("Turbo (From: " + day(-18) + " To: " + day(-9) + ")", turbo[0]);
        // The older window runs from day(-18) to day(-9), both ends included, so it has ten data
        // rows against nine in the newest window.
        assertEquals(1 + 10 + 1, turbo.length);
        assertEquals(day(-18) + "|6200|400|3800", turbo[1]);
        // Once the window has moved back, next becomes enabled.
        assertTrue(history.findViewById(R.id.next).isEnabled());

        history.findViewById(R.id.next).performClick();
        // Next brings back the newest window, and it is disabled again there.
        StubServer.waitUntil(() -> table(history)[0].equals("Turbo (From: " + day(-9) + " To: " + day(0) + ")"));
        assertEquals(day(-9) + "|5900|350|4100", table(history)[1]);
        assertFalse(history.findViewById(R.id.next).isEnabled());
    }

    @Test
    public void todaysStockUpdateShowsInTheHistory() throws Exception {
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        StockActivity update = stockUpdate(menu);
        // These line up with FIELDS: MS stock 12000 and sale 2500, then HSD, Power and Turbo.
        String[] figures = {"12000", "2500", "15000", "3300", "6000", "800", "7000", "500"};
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) update.findViewById(FIELDS[i])).setText(figures[i]);
        }
        update.findViewById(R.id.saveBtn).performClick();
        // The dialog is read as title, message and button text joined by bars.
        assertEquals("Success|Stock updated for " + day(0) + "|OK", dialog());
        // button2 is the negative button. Pressing it dismisses the answer, after which the update
        // screen finishes.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        StubServer.waitUntil(update::isFinishing);

        StockHistoryActivity history = history(menu);
        String[] ms = table(history);
        // Today's saved figures add a tenth data row, day(0), just before the footnote.
        assertEquals(1 + 10 + 1, ms.length);
        // The ullage follows from the tank capacity: 15000 - 12000 = 3000 for MS. Likewise HSD
        // gives 20000 - 15000 = 5000 and Turbo gives 10000 - 7000 = 3000.
        assertEquals(day(0) + "|12000|2500|3000", ms[10]);
        assertEquals(day(0) + "|15000|3300|5000", showTab(history, 1)[10]);
        assertEquals(day(0) + "|7000|500|3000", showTab(history, 3)[10]);
    }

    @Test
    public void stockUpdateNeedsEveryFigureAndTheServerRefusesStockAboveTheTank() throws Exception {
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        StockActivity update = stockUpdate(menu);
        // Every field except the last one, etTurboSale, gets a value.
        for (int i = 0; i < FIELDS.length - 1; i++) {
            ((EditText) update.findViewById(FIELDS[i])).setText("100");
        }
        // Clearing the dialog record first means a null afterwards shows that this click opened no
        // dialog.
        ShadowDialog.reset();
        update.findViewById(R.id.saveBtn).performClick();
        // The empty field is marked with INVALID_USER_INPUT, a filled neighbour is not marked, and
        // no dialog appears.
        assertEquals(update.getString(R.string.INVALID_USER_INPUT), ((EditText) update.findViewById(R.id.etTurboSale)).getError().toString());
        assertEquals(null, ((EditText) update.findViewById(R.id.etTurboStock)).getError());
        assertEquals(null, ShadowDialog.getLatestDialog());

        ((EditText) update.findViewById(R.id.etTurboSale)).setText("100");
        ((EditText) update.findViewById(R.id.etMsStock)).setText("99999");
        update.findViewById(R.id.saveBtn).performClick();
        // The form check lets 99999 through, but the server answers Bad Request because it exceeds
        // the MS tank capacity of 15000.
        assertEquals("Bad Request|Stock of MS must be between 0 and the tank capacity 15000|OK", dialog());
    }
}
