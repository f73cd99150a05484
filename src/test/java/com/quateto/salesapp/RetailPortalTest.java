/*
 * Checks that the menu's web-portal entries load the right page into the web screen, that an
 * offline device gets the bundled error page, and that a PDF link handed to the page's JavaScript
 * bridge is downloaded, saved and offered to a viewer. setUp starts the stub server and sets up a
 * device on mobile data with Wi-Fi disconnected; the offline test changes that shared network
 * state before it taps. portal waits until a screen starts loading and checks its toolbar title,
 * and loaded reads the last URL the WebView was asked to load. The PDF test runs its own local
 * HTTP server for the file.
 */
package com.quateto.salesapp;

import static com.quateto.salesapp.RetailViews.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

@RunWith(AppTestRunner.class)
public class RetailPortalTest {
    /**
     * Every expected URL is this prefix, then the customer code as unpadded URL-safe Base64, then
     * a page parameter.
     */
    private static final String PORTAL = "http://sales.portal.example/bportal/retail/landing.jsp?c=";
    private final StubServer server = new StubServer();

    /**
     * The shadow and the mobile network are kept in fields so that a test can take the device
     * offline after sign-in.
     */
    private ShadowConnectivityManager connectivity;
    private NetworkInfo mobile;

    @Rule
    public final TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        server.start();
        // A device on mobile data, with its networks named as a device names them (Robolectric's have no type names).
        connectivity = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        mobile = network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.CONNECTED);
        network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.DISCONNECTED);
        connectivity.setActiveNetworkInfo(mobile);
    }

    private NetworkInfo network(int type, String name, NetworkInfo.State state) {
        // Builds the info with the given type and state, subtype 0 and marked available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
        // The name is set on the private field by reflection because newInstance takes no name
        // parameter.
        ReflectionHelpers.setField(info, "mTypeName", name);
        // Each network is registered under its own type so it can be looked up by type; only the
        // mobile one is made active in setUp.
        connectivity.setNetworkInfo(type, info);
        return info;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Waits for the portal screen that {@code menu} opened and returns it once its page is loading. */
    private static RetailWebViewActivity portal(ListMenuActivity menu, String title) throws InterruptedException {
        RetailWebViewActivity page = AppFlow.next(menu, RetailWebViewActivity.class);
        // The title sits in the toolbar_title view inside the app bar and is read through
        // RetailViews.text.
        assertEquals(title, text(page.findViewById(R.id.app_bar), R.id.toolbar_title));
        // The URL is requested only after the screen has started, so the helper waits until a load
        // has been asked for; returning earlier would make loaded return null.
        StubServer.waitUntil(() -> shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl() != null);
        return page;
    }

    private static String loaded(RetailWebViewActivity page) {
        // Only the most recent URL is kept, so a page that loads twice reports the second one.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void eachPortalPageOfTheMenuOpensWithTheEncryptedCustomerCode() throws Exception {
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        // The customer code's UTF-8 bytes, URL-safe Base64 with no '=' padding; the same string
        // must appear in every portal URL below.
        String code = Base64.getUrlEncoder().withoutPadding().encodeToString("1000101".getBytes(StandardCharsets.UTF_8));

        menu.findViewById(R.id.btnAcBAl).performClick();
        assertEquals(PORTAL + code + "&p=acbal", loaded(portal(menu, "Account Balance")));
        menu.findViewById(R.id.btnROMMS).performClick();
        assertEquals(PORTAL + code + "&p=romms", loaded(portal(menu, "ROMMS")));
        menu.findViewById(R.id.btnSalesHistory).performClick();
        assertEquals(PORTAL + code + "&p=saleshistory", loaded(portal(menu, "SalesHistory")));
        menu.findViewById(R.id.btnHOS).performClick();
        assertEquals(PORTAL + code + "&p=hos", loaded(portal(menu, "Automation")));
        menu.findViewById(R.id.btnRSP).performClick();
        // The RSP tile opens a popup. populateItems builds its rows so the first item, RSP, can be
        // clicked by position.
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(popup).populateItems();
        shadowOf(popup).performItemClick(0);
        assertEquals(PORTAL + code + "&p=rsp", loaded(portal(menu, "RSP")));
        ((BottomNavigationView) menu.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_delivery);
        assertEquals(PORTAL + code + "&p=IMS", loaded(portal(menu, "IMS")));
        NavigationView drawer = menu.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_vap, 0);
        assertEquals(PORTAL + code + "&p=VA", loaded(portal(menu, "Video Analytics Portal")));
        drawer.getMenu().performIdentifierAction(R.id.nav_email, 0);
        // The email entry loads a fixed address that carries no customer code.
        assertEquals("http://retailmail.portal.example", loaded(portal(menu, "Email")));
    }

    @Test
    public void offlineThePortalShowsTheErrorPage() throws Exception {
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        // Both the network's own state and the active network are cleared, so the device reads as
        // offline either way. The ROMMS tap then loads the bundled asset error page instead of the
        // portal.
        shadowOf(mobile).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        connectivity.setActiveNetworkInfo(null);
        menu.findViewById(R.id.btnROMMS).performClick();
        assertEquals("file:///android_asset/err.html", loaded(portal(menu, "ROMMS")));
    }

    @Test
    public void aPdfThePageHandsToTheBridgeIsSavedAndOpened() throws Exception {
        // A minimal body that starts with the PDF header; its exact bytes are compared with the
        // saved file later.
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        // Port 0 lets the system pick a free port, which is read back with getAddress().getPort().
        HttpServer portalHost = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        portalHost.createContext("/docs/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/pdf");
            // Giving the exact length lets the response go out with a fixed length rather than in
            // chunks.
            exchange.sendResponseHeaders(200, pdf.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(pdf);
            }
        });
        portalHost.start();
        try {
            // External storage points at a temporary folder that JUnit deletes after the test, so
            // the saved file stays out of any shared directory.
            ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
            ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
            menu.findViewById(R.id.btnAcBAl).performClick();
            RetailWebViewActivity page = portal(menu, "Account Balance");
            // The bridge registered under the JavaScript name "Android" is taken from the shadow
            // and called directly, as script in the page would call it.
            Object bridge = shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("Android");
            ((RetailWebViewActivity.JsBridge) bridge).showToast("http://localhost:" + portalHost.getAddress().getPort() + "/docs/account statement.pdf");

            // The download finishes after the call returns, so the test polls for a started
            // activity. peek leaves the intent queued for the next line to take.
            StubServer.waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
            Intent view = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/pdf", view.getType());
            // The file is shared as a content URI under the app's FileProvider authority with read
            // permission granted, not as a file path.
            assertEquals("content", view.getData().getScheme());
            assertEquals(page.getString(R.string.file_provider_authority), view.getData().getAuthority());
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // The download is saved as retaildoc.pdf in external storage, whatever the URL's file
            // name is; here that name contains a space.
            assertArrayEquals(pdf, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "retaildoc.pdf").toPath()));

            // A file the portal host does not have: the error is shown and the old file is not opened.
            ((RetailWebViewActivity.JsBridge) bridge).showToast("http://localhost:" + portalHost.getAddress().getPort() + "/gone.pdf");
            // The missing file produces the not-OK message, read through RetailViews. No viewer is
            // started, even though retaildoc.pdf from the first download still exists.
            assertEquals(page.getString(R.string.WEBSERVICE_STATUS_NOT_OK), RetailViews.message(RetailViews.answer()));
            assertNull(shadowOf(page).getNextStartedActivity());
        } finally {
            // stop(0) stops without waiting for open exchanges. It sits in finally so a failed
            // assertion does not leave the port bound.
            portalHost.stop(0);
        }
    }
}
