/*
 * Robolectric tests that drive the tracking screens end to end against a StubServer, which is
 * started before and stopped after every test. Each flow signs in through AppFlow, picks an indent
 * or truck on the selection screen, opens the timeline and reads back its rows, toolbar, colours
 * and map link. The selection spinner and the timeline list both get their adapters only after the
 * server answers. So the helpers wait for an adapter before touching it, then idle the main looper
 * so listeners run before the next click.
 */
package com.quateto.salesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quateto.salesapp.adapter.TimelineAdapter;
import com.quateto.salesapp.directsales.DSMenuActivity;
import com.quateto.salesapp.transporter.TransporterMenuActivity;
import com.quateto.salesapp.transporter.TransporterTimelineActivity;
import com.quateto.salesapp.transporter.TransporterTrackerSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Base64;

@RunWith(AppTestRunner.class)
public class TransportTrackingTest {
    /**
     * Status codes by row position: marks compares row i with the drawable named "track_" +
     * CODES[i], so row 0 is checked against track_100 and row 4 against track_290; it therefore
     * expects at most five rows.
     */
    private static final String[] CODES = {"100", "150", "200", "250", "290"};
    /**
     * JUnit builds a new test instance per test method, so every test gets its own server.
     */
    private final StubServer server = new StubServer();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Started before every test so the sign-in and list requests made by the screens have
        // something to answer them.
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void timelineRowsKeepTheirOwnBackgroundColours() {
        // Two steps with different colours: if the rows shared one mutated background drawable,
        // both would report the last colour set, blue, and the first assertion would fail.
        ArrayList<ImageOptions> steps = new ArrayList<>();
        for (int colour : new int[]{Color.RED, Color.BLUE}) {
            ImageOptions step = new ImageOptions(0);
            step.setBackgroundColor(colour);
            steps.add(step);
        }
        // Only the step colours matter here; the other constructor arguments are left empty or
        // fixed.
        TimelineAdapter timeline = new TimelineAdapter(app, 0, steps, false, "", "N", "", "");
        // A null convertView makes each call build a new row instead of reusing one.
        View first = timeline.getView(0, null, null);
        View second = timeline.getView(1, null, null);
        assertEquals(Color.RED, ((GradientDrawable) first.findViewById(R.id.crowBackground).getBackground()).getColor().getDefaultColor());
        assertEquals(Color.BLUE, ((GradientDrawable) second.findViewById(R.id.crowBackground).getBackground()).getColor().getDefaultColor());
    }

    /** Waits for the spinner's indents or trucks and picks the one at {@code position}. */
    private static void pick(Activity screen, int position) throws InterruptedException {
        Spinner spinner = screen.findViewById(R.id.spinner);
        // The adapter is set only once the server reply arrives, so selecting earlier would act on
        // an empty spinner.
        StubServer.waitUntil(() -> spinner.getAdapter() != null);
        spinner.setSelection(position);
        // Runs the pending selection callbacks so the chosen item is in place before the caller
        // presses save.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The timeline rows as the list shows them. */
    private static View[] rows(Activity timeline) throws InterruptedException {
        ListView list = timeline.findViewById(R.id.timeline_listView);
        StubServer.waitUntil(() -> list.getAdapter() != null);
        View[] rows = new View[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            // Rows are built through the adapter rather than read from the list's children, so
            // every row exists even if the list was never laid out.
            rows[i] = list.getAdapter().getView(i, null, list);
        }
        return rows;
    }

    /** "track" or "gray": which image of the status the row shows. */
    private String marks(View[] rows) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.length; i++) {
            ImageView img = rows[i].findViewById(R.id.crowImg);
            // Pixel comparison through sameAs: a row counts as "track" only if its image equals
            // the decoded track_<code> resource, and any other image reads as "gray".
            boolean track = ((BitmapDrawable) img.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(app.getResources(),
                    app.getResources().getIdentifier("track_" + CODES[i], "drawable", app.getPackageName())));
            // Joined with commas, for example "track,track,track,track,gray" when only the last
            // status is not reached.
            out.append(i > 0 ? "," : "").append(track ? "track" : "gray");
        }
        return out.toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searching from the decor view finds views anywhere in the window, including the toolbar
        // title.
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void retailIndentTimelineLinksToTheTruckMap() throws Exception {
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        menu.findViewById(R.id.btnTracking).performClick();
        TrackerSelectActivity select = AppFlow.next(menu, TrackerSelectActivity.class);
        pick(select, 0);
        Spinner spinner = select.findViewById(R.id.spinner);
        // The retail user is offered four indents. The first entry starts with the indent number
        // and a dash, and only the number, 5000096, reaches the timeline intent.
        assertEquals(4, spinner.getAdapter().getCount());
        assertTrue(((String) spinner.getSelectedItem()).startsWith("5000096-"));
        select.findViewById(R.id.saveBtn).performClick();

        TimelineActivity timeline = AppFlow.next(select, TimelineActivity.class);
        assertEquals("5000096", timeline.getIntent().getStringExtra("indentNo"));
        View[] rows = rows(timeline);
        assertEquals("Tracking - (5000096)", text(timeline, R.id.toolbar_title));
        assertEquals("XX01TT1001", text(timeline, R.id.txtVehcile));
        // The first four statuses are reached and the last is not, so row 4 also hides its
        // description below.
        assertEquals("track,track,track,track,gray", marks(rows));
        assertEquals("Indent Placed", text(rows[0], R.id.crowTitle));
        assertTrue(text(rows[3], R.id.crowDesc).endsWith(" 19:05"));
        assertEquals(View.GONE, rows[4].findViewById(R.id.crowDesc).getVisibility());
        // colours are painted as colour values
        assertEquals(ContextCompat.getColor(app, R.color.hp_red),
                ((ColorDrawable) rows[0].findViewById(R.id.crowLowerLine).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimary), ((TextView) rows[0].findViewById(R.id.crowTitle)).getCurrentTextColor());

        assertEquals("Sales Order Generated", text(rows[1], R.id.crowTitle));
        AppFlow.nameNetworks();
        // Tapping the track link of row 1 opens the map screen for this indent's truck.
        rows[1].findViewById(R.id.crowTrack).performClick();
        WebViewTrackActivity map = AppFlow.next(timeline, WebViewTrackActivity.class);
        assertEquals("Track -XX01TT1001", text(map, R.id.toolbar_title));
        android.webkit.WebView web = map.findViewById(R.id.webView);
        StubServer.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The map URL carries the truck number and destination coordinates. Its c parameter is the
        // login id encoded with URL-safe Base64 without padding.
        assertEquals("https://tracking.example/CustomerAppWS_Sec/vts/vehicletracking.jsp?truckNo=XX01TT1001&destLat=19.2183&destLng=72.9781&c="
                + Base64.getUrlEncoder().withoutPadding().encodeToString("1000101".getBytes()), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void directSalesDeliveredIndentShowsEveryStatusWithoutMapLink() throws Exception {
        DSMenuActivity menu = AppFlow.signIn("4000401", "4444", DSMenuActivity.class);
        menu.findViewById(R.id.btnTrack).performClick();
        TrackerSelectActivity select = AppFlow.next(menu, TrackerSelectActivity.class);
        pick(select, 0);
        select.findViewById(R.id.saveBtn).performClick();

        TimelineActivity timeline = AppFlow.next(select, TimelineActivity.class);
        assertEquals("6100002", timeline.getIntent().getStringExtra("indentNo"));
        View[] rows = rows(timeline);
        // A delivered indent shows all five statuses reached.
        assertEquals("track,track,track,track,track", marks(rows));
        assertTrue(text(rows[4], R.id.crowDesc).endsWith(" 16:40"));
        View link = rows[1].findViewById(R.id.crowTrack);
        // The link is not focusable, and the click below must start nothing.
        assertFalse(link.isFocusable());
        link.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A null next-started activity shows that the click opened no map screen.
        assertNull(shadowOf(timeline).getNextStartedActivity());
    }

    @Test
    public void transporterTruckTimelineAndHomeReturnsToTheMenu() throws Exception {
        TransporterMenuActivity menu = AppFlow.signIn("2000201", "2222", TransporterMenuActivity.class);
        menu.findViewById(R.id.btnTracking).performClick();
        TransporterTrackerSelectActivity select = AppFlow.next(menu, TransporterTrackerSelectActivity.class);
        // Picks the second of the three trucks offered to this transporter.
        pick(select, 1);
        assertEquals(3, ((Spinner) select.findViewById(R.id.spinner)).getAdapter().getCount());
        select.findViewById(R.id.saveBtn).performClick();

        TransporterTimelineActivity timeline = AppFlow.next(select, TransporterTimelineActivity.class);
        // The truck timeline receives an empty supply location and the signed-in login id.
        assertEquals("", timeline.getIntent().getStringExtra("supplyLocn"));
        assertEquals("2000201", timeline.getIntent().getStringExtra("loginId"));
        View[] rows = rows(timeline);
        assertEquals("Tracking - (XX01TT1002)", text(timeline, R.id.toolbar_title));
        assertEquals("XX01TT1002", text(timeline, R.id.txtVehcile));
        assertEquals("track,track,track,track,track", marks(rows));
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimary), ((TextView) rows[2].findViewById(R.id.crowDesc)).getCurrentTextColor());

        // Home brings back the menu the user came from (with its name and message), not a new one without them
        ((BottomNavigationView) select.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_home);
        // The home intent is read from the selection screen, where the bottom navigation was used.
        Intent home = shadowOf(select).getNextStartedActivity();
        assertEquals(TransporterMenuActivity.class.getName(), home.getComponent().getClassName());
        // Masking with both flags and comparing with both requires each flag to be set while
        // ignoring the rest. CLEAR_TOP with SINGLE_TOP brings back the existing menu instance
        // instead of creating a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                home.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    @Test
    public void unknownIndentOrTruckShowsTheReasonAndDeadSessionGoesToLogin() throws Exception {
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        // The intent is built directly, skipping the selection screen, with an indent the server
        // does not know.
        Intent unknown = new Intent(app, TimelineActivity.class).putExtra("indentNo", "5999999")
                .putExtra("supplyLocn", "1000101").putExtra("loginId", "1000101");
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, unknown).setup().get();
        // The dialog appears only after the server's reply, so the test waits for it.
        StubServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Indent 5999999 not found", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button must close the timeline, which shows up as isFinishing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(timeline.isFinishing());

        // a truck timeline opened without a truck number asks for "" and shows the server's reason
        Intent noTruck = new Intent(app, TransporterTimelineActivity.class).putExtra("loginId", "1000101");
        Robolectric.buildActivity(TransporterTimelineActivity.class, noTruck).setup();
        // The wait also requires a dialog other than the first one; otherwise the earlier dialog
        // would satisfy it at once.
        StubServer.waitUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Two spaces, because the empty truck number is placed between "Truck" and "is".
        assertEquals("Truck  is not registered with you",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // a session that the server no longer knows: the saved session is cleared and the login screen opens
        android.content.SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.preference_file_name), Context.MODE_PRIVATE);
        // commit writes synchronously, so the replaced session value is stored before the click
        // below sends it.
        prefs.edit().putString(app.getString(R.string.id2), "dead-session").commit();
        menu.findViewById(R.id.btnTracking).performClick();
        // The selection screen opens, and its request with the replaced session is then refused by
        // the server.
        AppFlow.next(menu, TrackerSelectActivity.class);
        // peek leaves the intent in place so the next line can take it with
        // getNextStartedActivity.
        StubServer.waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent login = shadowOf(menu).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The saved session entry is removed, not merely overwritten.
        assertNull(prefs.getString(app.getString(R.string.id2), null));
    }
}
