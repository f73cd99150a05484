/*
 * Drives a signed-in customer through the dashboard and its breakup screen, and through the
 * profile, feedback and notification screens reached from the navigation drawer, checking the text
 * each one shows. Each test signs in through AppFlow, moves from screen to screen with
 * AppFlow.next, and waits with StubServer.waitUntil wherever a screen fills itself after it opens.
 * The stub server is started before and stopped after every test. The shared day and texts helpers
 * from RetailReportsTest turn dates and view trees into strings that can be compared.
 */
package com.quateto.salesapp;

import static com.quateto.salesapp.RetailReportsTest.day;
import static com.quateto.salesapp.RetailReportsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class RetailInfoTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own server and no
     * state carries over between tests.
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

    @Test
    public void dashboardShowsTheLastThreeDaysAndItsBreakup() throws Exception {
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        menu.findViewById(R.id.btnDashboard).performClick();
        DashboardActivity dashboard = AppFlow.next(menu, DashboardActivity.class);
        TableLayout table = dashboard.findViewById(R.id.tblLayout);
        // The table fills after the screen opens, so counts are read only once a first row exists;
        // reading earlier would see zero children.
        StubServer.waitUntil(() -> table.getChildCount() > 0);

        // Eight children hold four totals: only the even indexes 0, 2, 4 and 6 are checked as
        // label|amount rows, and the odd children are left unchecked.
        assertEquals(8, table.getChildCount());
        // texts joins every TextView of the row with '|', so a row holding a label and an amount
        // reads as "Invoice|Rs. 40,150".
        assertEquals("Invoice|Rs. 40,150", texts(table.getChildAt(0)));
        assertEquals("Credit Note|Rs. 1,200", texts(table.getChildAt(2)));
        assertEquals("Debit Note|Rs. 476", texts(table.getChildAt(4)));
        assertEquals("Cash Receipt|Rs. 35,000", texts(table.getChildAt(6)));

        ((TableRow) table.getChildAt(0)).getChildAt(1).performClick();
        // Clicking the amount cell (child 1) of the Invoice row opens the breakup. That screen
        // must receive the row's type and the signed-in customer code as extras.
        RetailDetailActivity breakup = AppFlow.next(dashboard, RetailDetailActivity.class);
        assertEquals("Invoice", breakup.getIntent().getStringExtra("type"));
        assertEquals("1000101", breakup.getIntent().getStringExtra("customerCode"));
        TableLayout rows = breakup.findViewById(R.id.tblData);
        StubServer.waitUntil(() -> rows.getChildCount() > 0);
        assertEquals("Document No|Date|Amount", texts(breakup.findViewById(R.id.tblHeader)));
        assertEquals(3, rows.getChildCount());
        // Expected dates come from day(offset), so they follow the current date: day(0) is today
        // and day(-2) is two days earlier, both in dd/MM/yyyy form. As on the dashboard, only the
        // even rows 0 and 2 of the three children are checked.
        assertEquals("LI2001|" + day(0) + "|12500.00", texts(rows.getChildAt(0)));
        assertEquals("LI2003|" + day(-2) + "|9400.00", texts(rows.getChildAt(2)));
    }

    @Test
    public void profileFeedbackAndNotificationsFromTheDrawer() throws Exception {
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        NavigationView drawer = menu.findViewById(R.id.nav_view);

        // performIdentifierAction runs the drawer item's handler as a tap would, without opening
        // the drawer.
        drawer.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        ProfileActivity profile = AppFlow.next(menu, ProfileActivity.class);
        // The profile fields are empty until they load. Text appearing in customerNo is taken as
        // the sign that every field has been set.
        StubServer.waitUntil(() -> ((TextView) profile.findViewById(R.id.customerNo)).length() > 0);
        int[] fields = {R.id.customerNo, R.id.customerName, R.id.address1, R.id.address2, R.id.address3, R.id.address4,
                R.id.mobileNo, R.id.emailId, R.id.salesArea, R.id.ro};
        // Every field is followed by '|', so the expected string ends with a trailing bar.
        StringBuilder shown = new StringBuilder();
        for (int id : fields) {
            shown.append(((TextView) profile.findViewById(id)).getText()).append('|');
        }
        assertEquals("1000101|Sample Fuel Point|Plot 12, Ring Road|Near Bus Depot|Sample Nagar|Testpur 400001|9876500101|"
                + "fuelpoint@example.com|North Zone|Testpur Regional Office|", shown.toString());

        drawer.getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        FeedbackActivity feedback = AppFlow.next(menu, FeedbackActivity.class);
        // Saving with nothing entered must show the suggestions prompt.
        feedback.findViewById(R.id.saveBtn).performClick();
        assertEquals("Please provide suggestions", ShadowToast.getTextOfLatestToast());
        ((RatingBar) feedback.findViewById(R.id.ratingBar1)).setRating(2);
        ((EditText) feedback.findViewById(R.id.otherfb)).setText("Faster loading please");
        // The toast record is cleared, so the next assertion proves the second save raised a toast
        // of its own rather than leaving the first one in place.
        ShadowToast.reset();
        feedback.findViewById(R.id.saveBtn).performClick();
        // A rating and the other-feedback text alone are not enough: the suggestion field is still
        // required.
        assertEquals("Please provide suggestions", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.eTSuggest)).setText("Show the stock tabs first");
        feedback.findViewById(R.id.saveBtn).performClick();
        // A successful save finishes the screen. The test waits for that before it reads the
        // thank-you toast.
        StubServer.waitUntil(feedback::isFinishing);
        assertEquals("Thank you for the feedback", ShadowToast.getTextOfLatestToast());

        drawer.getMenu().performIdentifierAction(R.id.nav_notification, 0);
        NotificationActivity notifications = AppFlow.next(menu, NotificationActivity.class);
        ListView list = notifications.findViewById(R.id.listView);
        StubServer.waitUntil(() -> list.getAdapter() != null);
        // populateItems turns the adapter's rows into child views so getChildAt can read them;
        // without it the ListView has no children to read.
        shadowOf(list).populateItems();
        assertEquals(4, list.getCount());
        // The newest notification echoes the rating given above, with 2 shown as 2.0 next to
        // today's date. This check therefore depends on the feedback step running first in the
        // same test.
        assertEquals(day(0) + ": Thank you for your feedback (rating 2.0).", texts(list.getChildAt(0)));
        // The second item's date is not fixed, so only the text after its colon is checked.
        assertTrue(texts(list.getChildAt(1)).endsWith(": Price revision effective today for MS and HSD."));
    }
}
