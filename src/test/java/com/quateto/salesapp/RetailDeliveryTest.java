/*
 * Exercises retail delivery confirmation under Robolectric against a StubServer started and
 * stopped around each test. A retail customer signs in, opens the delivery list, opens a load's
 * details, enters shortages, date and time, and confirms; the list then shows the new status.
 * Other tests check three things. A rebound item row must keep each item's shortage separate. An
 * employee login sees the screens with confirm, submit and cancel hidden. A missing date and time,
 * no network, or an ended session must be handled. View lookups and dialog presses go through the
 * RetailViews helpers, and each next screen is taken with AppFlow.next.
 */
package com.quateto.salesapp;

import static com.quateto.salesapp.RetailViews.answer;
import static com.quateto.salesapp.RetailViews.employeeMenu;
import static com.quateto.salesapp.RetailViews.indentList;
import static com.quateto.salesapp.RetailViews.laidOut;
import static com.quateto.salesapp.RetailViews.message;
import static com.quateto.salesapp.RetailViews.press;
import static com.quateto.salesapp.RetailViews.rows;
import static com.quateto.salesapp.RetailViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The tall window keeps every delivery row and load item laid out, so getChildAt and
 * findViewHolderForAdapterPosition find the rows the tests read.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class RetailDeliveryTest {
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
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so
     * callers run laidOut() before using this.
     */
    private static EditText shortage(RecyclerView items, int position) {
        return items.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.etShortage);
    }

    @Test
    @Config(qualifiers = "+hi-rIN") // a phone in Hindi: the date still goes out with an English month
    public void confirmingADeliveryWithDateTimeAndShortagesChangesItsStatus() throws Exception {
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        menu.findViewById(R.id.btnDelivery).performClick();
        DeliveryConfirmationActivity deliveries = AppFlow.next(menu, DeliveryConfirmationActivity.class);
        // The stub returns three loads; the first row is the pending load confirmed below.
        ListView list = rows(deliveries);
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("7000101", text(first, R.id.edtLoadNo));
        assertEquals("Pending Confirmation", text(first, R.id.edtLoadStatus));
        assertEquals("1000101 - Sample Fuel Point", text(first, R.id.edtCustomer));

        first.findViewById(R.id.viewDetails).performClick();
        ListLoadDetailsActivity details = AppFlow.next(deliveries, ListLoadDetailsActivity.class);
        RecyclerView items = details.findViewById(R.id.rvTruckData);
        // Item rows load asynchronously, and waiting for the adapter avoids reading an empty
        // RecyclerView.
        StubServer.waitUntil(() -> items.getAdapter() != null);
        laidOut();
        // Position 1 is the HSD item, with 8000.0 allotted; the over-limit check below uses it.
        View hsd = items.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("HSD", text(hsd, R.id.tvProductDesc));
        assertEquals("8000.0", text(hsd, R.id.tvAllotedItem));

        // A shortage above the allotted quantity is refused and cleared; the other item's stays.
        shortage(items, 1).setText("8001");
        // Typing 8001, one above the 8000 allotted, raises the refusal toast as the text changes,
        // before any save.
        assertEquals("Shortage value cannot be more than Alloted Value ", ShadowToast.getTextOfLatestToast());
        // The refused value is cleared from the field, not kept.
        assertEquals("", shortage(items, 1).getText().toString());
        // 150 on item 0 is accepted and stays while the rest of the form is filled.
        shortage(items, 0).setText("150");

        details.findViewById(R.id.btnDatePicker).performClick();
        // Accepts the date picker's preset date, today, which the status line checked at the end
        // expects.
        press(ShadowDialog.getLatestDialog(), android.R.id.button1);
        details.findViewById(R.id.btnTimePicker).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 9:05 has a single-digit minute. The button shows it unpadded as 9:5, while the status
        // read back from the list is 09:05.
        time.updateTime(9, 5);
        press(time, android.R.id.button1);
        assertEquals("9:5", text(details.getWindow().getDecorView(), R.id.btnTimePicker));
        details.findViewById(R.id.saveBtn).performClick();
        Dialog done = answer();
        assertEquals("Delivery of Load No. 7000101 confirmed successfully", message(done));
        // button2 closes the success dialog, and that also finishes the details screen.
        press(done, android.R.id.button2);
        assertTrue(details.isFinishing());

        menu.findViewById(R.id.btnDelivery).performClick();
        View again = rows(AppFlow.next(menu, DeliveryConfirmationActivity.class)).getChildAt(0);
        // Reopening the list shows the confirmed status with today's date as dd/MM/yyyy and the
        // chosen time zero-padded.
        assertEquals("Confirmed on " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + " 09:05",
                text(again, R.id.edtLoadStatus));
    }

    @Test
    public void aRecycledItemRowShowsAndTakesTheShortageOfItsNewItemOnly() throws Exception {
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        menu.findViewById(R.id.btnDelivery).performClick();
        DeliveryConfirmationActivity deliveries = AppFlow.next(menu, DeliveryConfirmationActivity.class);
        rows(deliveries).getChildAt(0).findViewById(R.id.viewDetails).performClick();
        ListLoadDetailsActivity details = AppFlow.next(deliveries, ListLoadDetailsActivity.class);
        RecyclerView items = details.findViewById(R.id.rvTruckData);
        StubServer.waitUntil(() -> items.getAdapter() != null);
        laidOut();
        // 150 is entered for item 0, the MS row, before that row's view is reused.
        shortage(items, 0).setText("150");

        // The MS row's view is rebound to the HSD item, as scrolling does.
        RecyclerView.ViewHolder row = items.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) items.getAdapter()).bindViewHolder(row, 1);
        // After rebinding, the field must show item 1's empty shortage, not the 150 the view held,
        // and new text must reach item 1 only.
        EditText field = row.itemView.findViewById(R.id.etShortage);
        assertEquals("", field.getText().toString());
        field.setText("500");
        // The model list keeps both values apart: position 0 still holds 150 and position 1 now
        // holds 500.
        assertEquals("150", details.deliveryConfirmations.get(0).getShortage());
        assertEquals("500", details.deliveryConfirmations.get(1).getShortage());
    }

    @Test
    public void anEmployeeSeesLoadsIndentFormAndPendingIndentsButCannotConfirmSubmitOrCancel() throws Exception {
        ListMenuActivity menu = employeeMenu();
        menu.findViewById(R.id.btnDelivery).performClick();
        DeliveryConfirmationActivity deliveries = AppFlow.next(menu, DeliveryConfirmationActivity.class);
        rows(deliveries).getChildAt(0).findViewById(R.id.viewDetails).performClick();
        ListLoadDetailsActivity details = AppFlow.next(deliveries, ListLoadDetailsActivity.class);
        // An employee can open the load details, but the save button is gone.
        assertEquals(View.GONE, details.findViewById(R.id.saveBtn).getVisibility());

        ((BottomNavigationView) deliveries.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_indent);
        IndentPlacementActivity form = AppFlow.next(deliveries, IndentPlacementActivity.class);
        // The indent form opens from the bottom bar, but its submit button is gone.
        assertEquals(View.GONE, form.findViewById(R.id.submit).getVisibility());

        // indentList tab 1 is the pending list. Its first card, 5000101, shows no cancel control
        // to an employee.
        ListView pending = indentList(menu, 1).findViewById(R.id.listView);
        assertEquals("5000101", text(pending.getChildAt(0), R.id.edtIndentNo));
        assertEquals(View.GONE, pending.getChildAt(0).findViewById(R.id.cancelIndent).getVisibility());
    }

    @Test
    public void aLoadNeedsDateAndTimeAndADeadSessionGoesBackToLogin() throws Exception {
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        menu.findViewById(R.id.btnDelivery).performClick();
        DeliveryConfirmationActivity deliveries = AppFlow.next(menu, DeliveryConfirmationActivity.class);
        rows(deliveries).getChildAt(0).findViewById(R.id.viewDetails).performClick();
        ListLoadDetailsActivity details = AppFlow.next(deliveries, ListLoadDetailsActivity.class);
        StubServer.waitUntil(() -> ((RecyclerView) details.findViewById(R.id.rvTruckData)).getAdapter() != null);
        // The latest dialog is recorded first, so the check after saving can prove that no new
        // dialog opened.
        Dialog before = ShadowDialog.getLatestDialog();
        details.findViewById(R.id.saveBtn).performClick();
        String invalid = details.getString(R.string.INVALID_USER_INPUT);
        // With no date or time chosen, both pickers carry the INVALID_USER_INPUT error.
        assertEquals(invalid, ((TextView) details.findViewById(R.id.btnDatePicker)).getError().toString());
        assertEquals(invalid, ((TextView) details.findViewById(R.id.btnTimePicker)).getError().toString());
        assertEquals(before, ShadowDialog.getLatestDialog());

        // Offline the load is never fetched; the button still only flags the missing date.
        ConnectivityManager network = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline check.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        rows(deliveries).getChildAt(0).findViewById(R.id.viewDetails).performClick();
        ListLoadDetailsActivity offline = AppFlow.next(deliveries, ListLoadDetailsActivity.class);
        offline.findViewById(R.id.saveBtn).performClick();
        assertEquals(invalid, ((TextView) offline.findViewById(R.id.btnDatePicker)).getError().toString());
        // Restoring the network lets the session check below reach the stub.
        shadowOf(network).setActiveNetworkInfo(online);

        Context app = RuntimeEnvironment.getApplication();
        // Stores a session the stub refuses under id2; the next delivery list request then fails
        // with a session error.
        app.getSharedPreferences(app.getString(R.string.preference_file_name), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.id2), "ended-session").commit();
        menu.findViewById(R.id.btnDelivery).performClick();
        DeliveryConfirmationActivity refused = AppFlow.next(menu, DeliveryConfirmationActivity.class);
        // The redirect to LoginActivity follows an asynchronous call, so the test waits until an
        // activity start is queued.
        StubServer.waitUntil(() -> shadowOf(refused).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
        // The id2 entry is removed on the way to the login screen.
        assertNull(app.getSharedPreferences(app.getString(R.string.preference_file_name), Context.MODE_PRIVATE)
                .getString(app.getString(R.string.id2), null));
    }
}
