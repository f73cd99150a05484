/*
 * Checks the direct-sales menu end to end under Robolectric. Each test signs a customer in against
 * a StubServer started in setUp, then taps tiles, drawer items and popup entries. It then inspects
 * the intents started, the web pages loaded and the files downloaded. AsyncTasks run on one shared
 * daemon thread and are counted in TASKS, so settle can wait until both background work and the
 * main looper are done. started() consumes the application's started intents, so tests first drain
 * leftovers and then read one intent per action, in order.
 */
package com.quateto.salesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.quateto.salesapp.directsales.DSMenuActivity;
import com.quateto.salesapp.directsales.DSWebView;
import com.quateto.salesapp.directsales.DsAccountActivity;
import com.quateto.salesapp.directsales.DsDatePaymentActivity;
import com.quateto.salesapp.directsales.DsInvoiceGstResActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(AppTestRunner.class)
public class DirectSalesMenuTest {
    /** The stub server's encrypted code for 4000401 (its customer code, URL-safe Base64). */
    static final String CODE = "NDAwMDQwMQ";
    /**
     * Must list the popup entries in the order the popup shows them, because the tests compare
     * entry i with item i.
     */
    static final String[] OTHER_BUSINESS = {"Retail(Petrol Pumps)", "GAS(LPG)", "Lubricants", "Aviation", "Direct Sales"};
    /**
     * Counts tasks queued or running. It is raised before a task is handed to SERIAL, so settle
     * cannot see zero between submission and start.
     */
    private static final AtomicInteger TASKS = new AtomicInteger();
    /**
     * A single thread keeps tasks in submission order, and the daemon flag keeps a stuck task from
     * holding the JVM open. The executor is static, so it and its thread are shared by all tests
     * in the run.
     */
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });
    /**
     * JUnit creates a new instance per test method, so each test gets its own stub server.
     */
    private final StubServer server = new StubServer();
    /**
     * Stays null unless a test calls serve; tearDown stops it only in that case.
     */
    private HttpServer files;

    @Before
    public void setUp() throws Exception {
        server.start();
        prepareDevice();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        if (files != null) {
            files.stop(0);
        }
    }

    /** Permissions granted and a public Download folder under the FileProvider's root. */
    static void prepareDevice() throws Exception {
        // AsyncTasks run one after another as by default, counted so that settle() sees when all are done
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Incremented on the calling thread before execute, so the count is already up when
            // execute returns.
            TASKS.incrementAndGet();
            SERIAL.execute(() -> {
                try {
                    task.run();
                } finally {
                    TASKS.decrementAndGet();
                }
            });
        });
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Makes the external storage root the parent of Downloads, so a file saved in Downloads
        // lies under the FileProvider's "external" root and file() can map it back.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        // FileProvider keeps the roots it read in an earlier test, whose storage folder is gone
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Called after every test's setup so the web-view screens find named networks in this
        // application.
        AppFlow.nameNetworks();
    }

    /** Lets every AsyncTask (and what it starts) finish and delivers its result on the main thread. */
    static void settle() throws InterruptedException {
        // Both conditions are needed: the count covers background work, and the idle looper means
        // each onPostExecute and anything it posted has run. Since a result may start another
        // task, the condition is polled until both hold at once.
        StubServer.waitUntil(() -> TASKS.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    static Intent started() {
        // Each call removes one started intent and returns null when none is left.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The file behind a FileProvider URI (file_paths.xml: "external" is the external storage root). */
    static File file(Uri uri) {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.file_provider_authority), uri.getAuthority());
        List<String> path = uri.getPathSegments();
        assertEquals("external", path.get(0));
        // For example, a URI with path /external/Download/a.pdf maps to Download/a.pdf under the
        // external storage directory.
        return new File(Environment.getExternalStorageDirectory(), String.join("/", path.subList(1, path.size())));
    }

    static String read(Uri uri) throws Exception {
        // ISO-8859-1 maps every byte to one char, so file contents compare byte for byte with the
        // text the server sent.
        return new String(java.nio.file.Files.readAllBytes(file(uri).toPath()), StandardCharsets.ISO_8859_1);
    }

    private DSMenuActivity menu() throws Exception {
        DSMenuActivity menu = AppFlow.signIn("4000401", "4444", DSMenuActivity.class);
        settle();
        // Drains the intents started during sign-in and menu creation, so later started() calls
        // see only what the test itself triggers.
        while (started() != null) {
        }
        return menu;
    }

    private static Intent opened(Class<?> screen, String title) {
        // Consumes the next started intent; callers check one intent per click, in order.
        Intent intent = started();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals("4000401", intent.getStringExtra("loginId"));
        assertEquals(title, intent.getStringExtra("title"));
        return intent;
    }

    /** Taps the other-business tile and returns the list its popup shows. */
    private static ListView otherBusinessPopup(DSMenuActivity menu) {
        menu.findViewById(R.id.btnOtherBusiness).performClick();
        // Runs the posted work that shows the popup before its window is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(menu.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The popup is the most recently added window, and its list is found by a depth-first
        // search.
        return find(windows.get(windows.size() - 1), ListView.class);
    }

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        // The loop condition stops the search at leaf views; the first match in pre-order wins,
        // and null means no match.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void menuShowsWelcomeMessageBannersAndTheInvoiceLinkWithTheCode() throws Exception {
        DSMenuActivity menu = menu();
        // These texts and the two banners come from what the stub server returns for customer
        // 4000401.
        assertEquals("Welcome: Sample Industries Ltd(4000401)", text(menu, R.id.tvWelcomeMsg));
        assertEquals("Bitumen prices revised from the 1st of this month.", text(menu, R.id.tvNotificationSlider));
        assertEquals(2, ((ViewPager) menu.findViewById(R.id.viewPager)).getAdapter().getCount());
        View header = ((NavigationView) menu.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Sample Industries Ltd", ((TextView) header.findViewById(R.id.customerName)).getText().toString());
        assertEquals("4000401", ((TextView) header.findViewById(R.id.customerNo)).getText().toString());

        // The invoice tile opens a browser URL, not a screen, carrying the encrypted code and the
        // directinvoice page.
        menu.findViewById(R.id.btnInvoice).performClick();
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().endsWith("?c=" + CODE + "&p=directinvoice"));
    }

    @Test
    public void firstSignInSavesCustomerCodeTypeAndSession() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.preference_file_name), Context.MODE_PRIVATE);
        String session = "5e55a000-0000-4000-8000-000004000401";
        // as the PIN screens start the menu after a first sign-in
        Intent launch = new Intent(app, DSMenuActivity.class).putExtra("loginId", "4000401")
                .putExtra("customerName", "Sample Industries Ltd").putExtra("uuid", session).putExtra("savepreference", true);
        // savepreference=true is what makes the menu store the code, the type "D" and the session
        // during setup.
        DSMenuActivity menu = Robolectric.buildActivity(DSMenuActivity.class, launch).setup().get();
        assertEquals("4000401", prefs.getString(app.getString(R.string.saved_customer_code), null));
        assertEquals("D", prefs.getString(app.getString(R.string.saved_customer_type), null));
        assertEquals(session, prefs.getString(app.getString(R.string.id2), null));
        // Waits for the menu's background work so the invoice URL can include the encrypted code.
        settle();
        menu.findViewById(R.id.btnInvoice).performClick();
        assertTrue(started().getDataString().contains("?c=" + CODE + "&"));
    }

    @Test
    public void closingTheMenuStopsItsBannerTimer() throws Exception {
        // Threads alive before the menu is built, so the new timer thread can be told apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<DSMenuActivity> menu = Robolectric.buildActivity(DSMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DSMenuActivity.class).putExtra("loginId", "4000401")).setup();
        settle();
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        timers.removeAll(before);
        // Keeps only threads named "Timer-…", the default names of java.util.Timer threads.
        timers.removeIf(t -> !t.getName().startsWith("Timer-"));
        assertEquals(1, timers.size());
        menu.pause().stop().destroy();
        // Passes only once every new timer thread has ended after destroy.
        StubServer.waitUntil(() -> timers.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void tilesDrawerBottomBarAndPopupOpenTheirScreens() throws Exception {
        DSMenuActivity menu = menu();
        menu.findViewById(R.id.btnGst).performClick();
        // opened consumes intents in click order, so each control must start exactly one screen.
        opened(DsInvoiceGstResActivity.class, null);
        menu.findViewById(R.id.btnTrack).performClick();
        assertEquals("Sample Industries Ltd", opened(TrackerSelectActivity.class, null).getStringExtra("customerName"));
        menu.findViewById(R.id.btnAcDetails).performClick();
        opened(DsAccountActivity.class, null);
        menu.findViewById(R.id.btnPayments).performClick();
        opened(DsDatePaymentActivity.class, "Payments");
        menu.findViewById(R.id.btnFeedbacks).performClick();
        opened(FeedbackActivity.class, null);
        menu.findViewById(R.id.nav_accountDet).performClick();
        opened(DsAccountActivity.class, null);

        NavigationView drawer = menu.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_changepin, R.id.nav_profile, R.id.nav_feedback, R.id.nav_changeauthtype};
        Class<?>[] screens = {PinChangeActivity.class, ProfileActivity.class, FeedbackActivity.class, AuthenticationChooserActivity.class};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction triggers the drawer's item listener, as a tap on the item
            // does.
            drawer.getMenu().performIdentifierAction(items[i], 0);
            opened(screens[i], null);
        }

        ListView popup = otherBusinessPopup(menu);
        assertEquals(OTHER_BUSINESS.length, popup.getAdapter().getCount());
        for (int i = 0; i < OTHER_BUSINESS.length; i++) {
            assertEquals(OTHER_BUSINESS[i], popup.getAdapter().getItem(i).toString());
        }
        for (int i = 0; i < OTHER_BUSINESS.length; i++) {
            // The popup is opened anew for each entry, so every pick starts from a freshly shown
            // popup.
            popup = otherBusinessPopup(menu);
            popup.performItemClick(null, i, i);
            opened(DSWebView.class, OTHER_BUSINESS[i]);
        }
    }

    @Test
    public void portalPagesCarryTheCodeAndOtherBusinessPagesOpen() throws Exception {
        DSMenuActivity menu = menu();
        // The three arrays run in parallel: index i pairs a control with the toolbar title and the
        // page parameter it must produce.
        int[] controls = {R.id.btnAcBal, R.id.btnIms, R.id.btnROMMS, R.id.btnFeedback, R.id.nav_salesPortal, R.id.nav_ims};
        String[] titles = {"A/C Balance", "IMS", "ROMMS", "ServiceRequest", "Sales Portal", "IMS"};
        String[] pages = {"acbal", "directindent", "romms", "sr", "directsalesportal", "directindent"};
        for (int i = 0; i < controls.length; i++) {
            menu.findViewById(controls[i]).performClick();
            DSWebView page = AppFlow.next(menu, DSWebView.class);
            // The page URL is set after background work, so settle runs before it is read.
            settle();
            assertEquals(titles[i], text(page, R.id.toolbar_title));
            String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
            assertTrue(url, url.endsWith("?c=" + CODE + "&p=" + pages[i]));
        }
        // Back from a page returns to the menu underneath, not a new one that forgets an employee's flag
        menu.findViewById(R.id.btnIms).performClick();
        DSWebView ims = AppFlow.next(menu, DSWebView.class);
        settle();
        ims.onBackPressed();
        Intent back = started();
        assertEquals(DSMenuActivity.class.getName(), back.getComponent().getClassName());
        // The mask checks that both flags are set and ignores any other flags on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                back.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        Set<String> urls = new HashSet<>();
        for (int i = 0; i < OTHER_BUSINESS.length; i++) {
            otherBusinessPopup(menu).performItemClick(null, i, i);
            DSWebView page = AppFlow.next(menu, DSWebView.class);
            settle();
            urls.add(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }
        // Five distinct URLs show each business opens its own page.
        assertEquals(OTHER_BUSINESS.length, urls.size());
        assertTrue(urls.stream().allMatch(u -> u != null && u.startsWith("https://")));
    }

    private String serve(byte[] body) throws Exception {
        // Port 0 lets the system choose a free port, which is read back below.
        files = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        files.createContext("/", exchange -> {
            // The request body is read in full before replying, so the client's upload completes.
            exchange.getRequestBody().readAllBytes();
            // A non-zero length is sent as Content-Length, so the download can compute its
            // progress.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        files.start();
        return "http://localhost:" + files.getAddress().getPort();
    }

    @Test
    public void portalDownloadsAreSavedAndOpenedThroughTheFileProvider() throws Exception {
        DSMenuActivity menu = menu();
        menu.findViewById(R.id.btnAcBal).performClick();
        DSWebView page = AppFlow.next(menu, DSWebView.class);
        settle();
        WebView web = page.findViewById(R.id.webView);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        String host = serve("statement sheet".getBytes(StandardCharsets.ISO_8859_1));
        // 15 is the length of "statement sheet". The generic MIME type means the spreadsheet type
        // asserted below comes from the app, not from this call.
        shadowOf(web).getDownloadListener().onDownloadStart(host + "/statement.xlsx", "", "", "application/octet-stream", 15);
        settle();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sheet = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.ms-excel", sheet.getType());
        assertEquals(downloads, file(sheet.getData()).getParentFile());
        assertEquals("statement sheet", read(sheet.getData()));

        ((DSWebView.JsBridge) shadowOf(web).getJavascriptInterface("Android")).showToast(host + "/account statement.pdf");
        settle();
        Intent pdf = started();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertEquals("statement sheet", read(pdf.getData()));

        // a PDF whose download fails is not opened; the page says so
        files.stop(0);
        ((DSWebView.JsBridge) shadowOf(web).getJavascriptInterface("Android")).showToast(host + "/account statement.pdf");
        settle();
        assertNull(started());
        assertEquals("Error", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void offlineThePortalShowsTheErrorPage() throws Exception {
        DSMenuActivity menu = menu();
        ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        // With no networks and no active info, DSWebView loads its bundled error page; the check
        // runs right after setup, with no settle.
        shadowOf(cm).setActiveNetworkInfo(null);
        menu.findViewById(R.id.btnROMMS).performClick();
        DSWebView page = AppFlow.next(menu, DSWebView.class);
        assertEquals("file:///android_asset/err.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
