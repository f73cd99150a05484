/*
 * Checks the transporter's web pages: the URL each menu entry loads, the PDF download bridge a
 * page exposes to JavaScript, the return to login on a rejected session, and the offline error
 * page. A stub server runs for every test, and a temporary folder serves as external storage. Each
 * test signs in, calls AppFlow.nameNetworks, and opens pages through open(), which waits for the
 * web view's first load.
 */
package com.quateto.salesapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.quateto.salesapp.transporter.TransporterMenuActivity;
import com.quateto.salesapp.transporter.TransporterWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;

@RunWith(AppTestRunner.class)
public class TransportPortalTest {
    /**
     * The expected prefix of every page URL; the customer code and the page name follow as the c
     * and p parameters.
     */
    private static final String PAGE = "http://sales.portal.example/bportal/retail/landing.jsp?c=";
    private final StubServer server = new StubServer();
    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public final TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Opens the portal page behind a menu control and waits for the URL its web view loads. */
    private static TransporterWebView open(TransporterMenuActivity menu, Runnable click) throws InterruptedException {
        // The click must start the web view activity, which AppFlow.next then takes. The wait
        // covers a URL that is loaded only after asynchronous work.
        click.run();
        TransporterWebView page = AppFlow.next(menu, TransporterWebView.class);
        WebView web = page.findViewById(R.id.webView);
        StubServer.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        return page;
    }

    private static String url(TransporterWebView page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void everyPortalPageCarriesTheEncryptedCustomerCode() throws Exception {
        TransporterMenuActivity menu = AppFlow.signIn("2000201", "2222", TransporterMenuActivity.class);
        AppFlow.nameNetworks();
        // The expected c value is the login id in URL-safe Base64 without '=' padding.
        String code = Base64.getUrlEncoder().withoutPadding().encodeToString("2000201".getBytes());
        int[] tiles = {R.id.btnLoadDetails, R.id.btnChqDetails, R.id.btnLoadEnquiry, R.id.btnBlackListed};
        String[] titles = {"Load Details", "Cheque Details", "Load Enquiry", "Black Listed Vehicles"};
        String[] pages = {"Trsptrload", "Trsptrcheque", "TrsptrloadEnq", "TrsptrBlackListed"};
        for (int i = 0; i < tiles.length; i++) {
            // Copied to an effectively final local so the lambda can use it.
            int tile = tiles[i];
            TransporterWebView page = open(menu, () -> menu.findViewById(tile).performClick());
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
            assertEquals(PAGE + code + "&p=" + pages[i], url(page));
        }
        NavigationView drawer = menu.findViewById(R.id.nav_view);
        assertEquals(PAGE + code + "&p=Shortage", url(open(menu, () -> drawer.getMenu().performIdentifierAction(R.id.nav_shortage, 0))));
    }

    @Test
    public void pageDownloadsAPdfThroughTheBridgeAndOpensIt() throws Exception {
        byte[] pdf = "%PDF-1.4\n1 0 obj << >> endobj\n%%EOF\n".getBytes("ISO-8859-1");
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // URLs are built.
        HttpServer portal = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        portal.createContext("/docs/", exchange -> {
            // getPath returns the decoded path, so a request with the space encoded as %20 still
            // matches. Any other path gets a 404, and a length of -1 means no body is sent.
            int status = exchange.getRequestURI().getPath().equals("/docs/load details.pdf") ? 200 : 404;
            exchange.sendResponseHeaders(status, status == 200 ? pdf.length : -1);
            if (status == 200) {
                exchange.getResponseBody().write(pdf);
            }
            exchange.close();
        });
        portal.start();
        try {
            // Points external storage at the temporary folder, where the download is expected as
            // salesdoc.pdf.
            ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
            TransporterMenuActivity menu = AppFlow.signIn("2000201", "2222", TransporterMenuActivity.class);
            AppFlow.nameNetworks();
            TransporterWebView page = open(menu, () -> menu.findViewById(R.id.btnLoadDetails).performClick());

            // The page registers the bridge under the JavaScript name "Android". Calling showToast
            // directly does what the page's script would do.
            TransporterWebView.PdfJsBridge bridge = (TransporterWebView.PdfJsBridge)
                    shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("Android");
            bridge.showToast("http://localhost:" + portal.getAddress().getPort() + "/docs/load details.pdf");
            // The download runs off the main thread, so the test waits until the page has launched
            // the viewer.
            StubServer.waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);

            Intent view = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/pdf", view.getType());
            assertEquals("content", view.getData().getScheme());
            // The viewer must get a content URI from the app's file provider, with read permission
            // granted.
            assertEquals(app.getString(R.string.file_provider_authority), view.getData().getAuthority());
            assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
            assertArrayEquals(pdf, Files.readAllBytes(new File(storage.getRoot(), "salesdoc.pdf").toPath()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // a file the portal does not have: the error is shown and nothing is opened
            bridge.showToast("http://localhost:" + portal.getAddress().getPort() + "/docs/missing.pdf");
            StubServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            // A 404 ends in the app's not-OK status message, and no viewer is launched.
            assertEquals(app.getString(R.string.WEBSERVICE_STATUS_NOT_OK),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            assertNull(shadowOf(page).getNextStartedActivity());
        } finally {
            // Stopped with no delay inside finally, so the server is shut down even when an
            // assertion fails.
            portal.stop(0);
        }
    }

    @Test
    public void deadSessionGoesToLoginAndOfflineShowsTheErrorPage() throws Exception {
        TransporterMenuActivity menu = AppFlow.signIn("2000201", "2222", TransporterMenuActivity.class);
        AppFlow.nameNetworks();
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.preference_file_name), Context.MODE_PRIVATE);
        // Replaces the stored id2 value with one the stub server does not accept. commit writes it
        // synchronously, before the click below.
        prefs.edit().putString(app.getString(R.string.id2), "dead-session").commit();
        menu.findViewById(R.id.btnChqDetails).performClick();
        AppFlow.next(menu, TransporterWebView.class);
        StubServer.waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        // The rejected request must lead back to LoginActivity and clear id2.
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertNull(prefs.getString(app.getString(R.string.id2), null));

        // Marks every network as disconnected through its shadow, so the app sees no connection.
        for (NetworkInfo network : app.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        TransporterWebView page = open(menu, () -> menu.findViewById(R.id.btnLoadEnquiry).performClick());
        // While offline, the web view loads the bundled error asset instead of the portal.
        assertEquals("file:///android_asset/err.html", url(page));
    }
}
