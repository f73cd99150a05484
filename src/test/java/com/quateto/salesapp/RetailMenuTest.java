/*
 * Checks that the customer's menu shows their name, code and message, and that every tile, popup
 * item, view-clicked nav item and drawer entry starts the expected screen with exactly the
 * expected extras. Each tap is followed by assertOpened. It takes the next started intent that
 * Robolectric recorded and compares the intent's target class and all of its extras against a base
 * of login extras plus the pairs given for that screen. tapPopupItem is also used by
 * RetailReportsTest to choose an item from the popup that a tile opens.
 */
package com.quateto.salesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

@RunWith(AppTestRunner.class)
public class RetailMenuTest {
    /**
     * JUnit creates a new instance per test method, so each test starts and stops a server of its
     * own.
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

    /** Taps the item of the popup menu that the last tile opened, as a user does. */
    static void tapPopupItem(String title) {
        // Only the most recently shown popup window is searched, so this must be called right
        // after clicking the tile that opens it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content is cast to a ListView whose adapter items are cast to MenuItem; any
        // other content fails with a ClassCastException.
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Titles must match exactly: "Stock & Sales" has to match including the ampersand and
            // spaces.
            if (title.equals(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                // performItemClick with a null view runs the list's item click listener for
                // position i, as a tap would.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reaching the end without a match fails the test and names the title that was missing.
        throw new AssertionError("no popup item " + title);
    }

    /**
     * extras are read as key, value pairs; an odd count makes extras[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static void assertOpened(Activity from, Class<?> screen, String... extras) {
        // getNextStartedActivity removes the intent it returns. Each call therefore checks exactly
        // one tap, and a later tap that starts nothing would find null and fail on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // TreeMaps make a failure message list the keys in sorted order. Map equality does not
        // depend on that order.
        Map<String, String> expected = new TreeMap<>();
        expected.put("loginId", "1000101");
        expected.put("isEmployee", "false");
        expected.put("customerName", "Sample Fuel Point");
        // The pairs for each screen are added after the base, so a duplicate key overwrites the
        // base value.
        for (int i = 0; i < extras.length; i += 2) {
            expected.put(extras[i], extras[i + 1]);
        }
        Map<String, String> actual = new TreeMap<>();
        // Every extra the intent carries is compared, so an extra the test does not list fails the
        // assertion. Values are compared as strings, so a boolean false must match "false".
        for (String key : intent.getExtras().keySet()) {
            actual.put(key, String.valueOf(intent.getExtras().get(key)));
        }
        // The screen's simple name becomes the failure message, which tells which tap went wrong.
        assertEquals(screen.getSimpleName(), expected, actual);
    }

    @Test
    public void menuShowsTheCustomerAndOpensEveryScreenWithItsExtras() throws Exception {
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        assertEquals("Sample Fuel Point", ((TextView) menu.findViewById(R.id.txtCustName)).getText().toString());
        assertEquals("1000101", ((TextView) menu.findViewById(R.id.txtCustCode)).getText().toString());
        assertEquals("Stock update for today is due by 10 PM.", ((TextView) menu.findViewById(R.id.txtMessage)).getText().toString());
        NavigationView drawer = menu.findViewById(R.id.nav_view);
        assertEquals("Sample Fuel Point", ((TextView) drawer.getHeaderView(0).findViewById(R.id.customerName)).getText().toString());

        menu.findViewById(R.id.btnDelivery).performClick();
        assertOpened(menu, DeliveryConfirmationActivity.class, "title", "IMS");
        menu.findViewById(R.id.btnListIndents).performClick();
        assertOpened(menu, ListIndentActivity.class, "title", "IMS");
        menu.findViewById(R.id.btnAcBAl).performClick();
        assertOpened(menu, RetailWebViewActivity.class, "title", "Account Balance");
        menu.findViewById(R.id.btnInvoice).performClick();
        assertOpened(menu, SelectDateActivity.class, "activityName", "INVOICE");
        menu.findViewById(R.id.btnTransaction).performClick();
        assertOpened(menu, SelectDateActivity.class, "activityName", "TRANSACTIONS");
        menu.findViewById(R.id.btnTracking).performClick();
        assertOpened(menu, TrackerSelectActivity.class);
        menu.findViewById(R.id.btnDashboard).performClick();
        assertOpened(menu, DashboardActivity.class);
        menu.findViewById(R.id.btnSalesHistory).performClick();
        assertOpened(menu, RetailWebViewActivity.class, "title", "SalesHistory");
        menu.findViewById(R.id.btnROMMS).performClick();
        assertOpened(menu, RetailWebViewActivity.class, "title", "ROMMS");
        menu.findViewById(R.id.btnHOS).performClick();
        assertOpened(menu, RetailWebViewActivity.class, "title", "Automation");

        menu.findViewById(R.id.btnStock).performClick();
        tapPopupItem("Stock Update");
        assertOpened(menu, StockActivity.class, "title", "Stock");
        menu.findViewById(R.id.btnStock).performClick();
        tapPopupItem("Stock & Sales");
        // The expected range is ten days ending today: fromDate is today minus 9 days and toDate
        // is today, both in yyyyMMdd form.
        SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd");
        Calendar day = Calendar.getInstance();
        String today = ymd.format(day.getTime());
        day.add(Calendar.DATE, -9);
        assertOpened(menu, StockHistoryActivity.class, "title", "Stock", "fromDate", ymd.format(day.getTime()), "toDate", today);
        menu.findViewById(R.id.btnRSP).performClick();
        tapPopupItem("RSP");
        assertOpened(menu, RetailWebViewActivity.class, "title", "RSP");
        menu.findViewById(R.id.btnRSP).performClick();
        tapPopupItem("RSP History");
        assertOpened(menu, SelectDateActivity.class, "activityName", "RSPHistory");

        // These nav items are found in the activity's own view tree and clicked as plain views,
        // unlike the drawer entries further down, which run through the drawer's menu.
        menu.findViewById(R.id.nav_accountBal).performClick();
        assertOpened(menu, RetailWebViewActivity.class, "title", "Account Balance");
        // The delivery and indent nav items both open the web IMS page, while the btnDelivery and
        // btnListIndents tiles above open native screens with the same IMS title.
        menu.findViewById(R.id.nav_delivery).performClick();
        assertOpened(menu, RetailWebViewActivity.class, "title", "IMS");
        menu.findViewById(R.id.nav_indent).performClick();
        assertOpened(menu, RetailWebViewActivity.class, "title", "IMS");
        menu.findViewById(R.id.nav_home).performClick();
        // Home is the current screen, so nothing is started and the queue of started activities
        // stays empty.
        assertNull(shadowOf(menu).getNextStartedActivity());

        // Drawer entries run through performIdentifierAction, which calls the menu's selection
        // handler without opening the drawer.
        drawer.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        assertOpened(menu, ProfileActivity.class);
        drawer.getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        assertOpened(menu, FeedbackActivity.class);
        drawer.getMenu().performIdentifierAction(R.id.nav_notification, 0);
        assertOpened(menu, NotificationActivity.class);
        drawer.getMenu().performIdentifierAction(R.id.nav_vap, 0);
        assertOpened(menu, RetailWebViewActivity.class, "title", "Video Analytics Portal");
        drawer.getMenu().performIdentifierAction(R.id.nav_email, 0);
        assertOpened(menu, RetailWebViewActivity.class, "title", "Email");
        drawer.getMenu().performIdentifierAction(R.id.nav_changepin, 0);
        assertOpened(menu, PinChangeActivity.class);
        drawer.getMenu().performIdentifierAction(R.id.nav_changeauthtype, 0);
        assertOpened(menu, AuthenticationChooserActivity.class);
    }
}
