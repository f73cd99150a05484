/*
 * Drives sign-in and session flows from the launcher to the menus against a StubServer, started
 * before each test and stopped after. The screens run in order: the login form leads to the OTP
 * screen, then to PIN creation or the PIN screen, then to a menu chosen by customer type.
 * AppFlow.next is used to reach each screen from the one before. The static helpers here are
 * shared with SignInRulesTest: they give the application, the app's preference file, typing and
 * reading fields, drawer items and the latest alert dialog. The server's lastOtp and printed
 * output expose the OTPs, SMS texts and pushes it has sent, which the tests feed back into the
 * screens.
 */
package com.quateto.salesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.material.navigation.NavigationView;
import com.quateto.salesapp.directsales.DSMenuActivity;
import com.quateto.salesapp.receivers.MyFirebaseInstanceIdService;
import com.quateto.salesapp.services.AutoUpgradeService;
import com.quateto.salesapp.transporter.TransporterMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sign-in and session jobs, driven from the launcher against the stub server. */
@RunWith(AppTestRunner.class)
public class SignInFlowTest {
    /**
     * Each test instance gets a fresh StubServer, started and stopped around that test.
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

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // This is the preference file the app keeps session values in. Logout and the update
        // dialog are expected to leave it empty.
        return app().getSharedPreferences(app().getString(R.string.preference_file_name), Context.MODE_PRIVATE);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The launcher with no saved customer: types code and password on the login form and taps Go. */
    static LoginActivity loginForm(String code, String password) {
        // With no saved customer code, the launcher shows the form. setup runs the lifecycle so
        // the fields exist before typing.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userName, code);
        type(login, R.id.password, password);
        login.findViewById(R.id.gobutton).performClick();
        return login;
    }

    /** The launcher with a saved customer code (a returning user). */
    static LoginActivity launcher(String savedCode) {
        // commit makes the code visible before the launcher is created, and it is this saved code
        // that sends the launcher past the form.
        prefs().edit().putString(app().getString(R.string.saved_customer_code), savedCode).commit();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Runs the drawer item's action directly, as a tap would, without opening the drawer first.
     */
    static void drawer(Activity menu, int item) {
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    static AlertDialog dialog() {
        // Returns null until an alert dialog has been shown.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The dialog's message, "" while there is none. */
    static String message(AlertDialog dialog) {
        // Both null cases map to "", so waitUntil conditions can poll this before any dialog or
        // message exists.
        return dialog == null || shadowOf(dialog).getMessage() == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void customerTypesCodeAndPasswordAndReachesOtpScreen() throws Exception {
        VerifyOtpActivity otpScreen = AppFlow.next(loginForm("1000101", "Pass@101"), VerifyOtpActivity.class);
        assertEquals("9876500101", otpScreen.getIntent().getStringExtra("mobile_no"));
        // The OTP screen receives the customer type "R" along with the mobile number and customer
        // code.
        assertEquals("R", otpScreen.getIntent().getStringExtra("custType"));
        assertEquals("1000101", otpScreen.getIntent().getStringExtra("customer_code"));
    }

    @Test
    public void typedOtpIsCheckedAndOpensThePinScreen() throws Exception {
        VerifyOtpActivity otpScreen = AppFlow.next(loginForm("1000101", "Pass@101"), VerifyOtpActivity.class);
        // The number is shown masked: only the first two and last four digits stay visible.
        assertEquals("98xxxx0101", text(otpScreen, R.id.mobileNo));
        type(otpScreen, R.id.OTP, server.lastOtp());
        otpScreen.findViewById(R.id.gobutton).performClick();
        VerifyPinActivity pinScreen = AppFlow.next(otpScreen, VerifyPinActivity.class);
        assertEquals("1000101", pinScreen.getIntent().getStringExtra("loginId"));
        // A passed OTP check is what stores the customer type in preferences.
        assertEquals("R", prefs().getString(app().getString(R.string.saved_customer_type), null));
    }

    @Test
    public void otpFromTheSmsConsentFlowIsFilledInAndSubmitted() throws Exception {
        VerifyOtpActivity otpScreen = AppFlow.next(loginForm("1000102", "Pass@102"), VerifyOtpActivity.class);
        // The test later checks by identity that this exact intent was started for a result.
        Intent consent = new Intent("sms.consent.prompt");
        // the sender (Play services) holds the SMS retriever's send permission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        app().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent));
        // The wait uses == rather than equals, so it only passes once the screen launches the very
        // intent that the broadcast carried.
        StubServer.waitUntil(() -> shadowOf(otpScreen).peekNextStartedActivityForResult() != null
                && shadowOf(otpScreen).peekNextStartedActivityForResult().intent == consent);

        // Printed lines read "SMS to <number>: <text>". Adding 2 to the index of ": " skips the
        // colon and space, leaving the SMS body that the consent screen would return.
        String sms = server.printed("SMS to 9876500102").get(0);
        shadowOf(otpScreen).receiveResult(consent, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms.substring(sms.indexOf(": ") + 2)));
        // The screen extracts the OTP from the returned text and fills the field. Nobody taps Go
        // here, yet the flow still moves on to PIN creation.
        assertEquals(server.lastOtp(), text(otpScreen, R.id.OTP));
        PinCreationActivity pinCreation = AppFlow.next(otpScreen, PinCreationActivity.class);
        // Customer 1000102 has no PIN yet, so a verified OTP leads to PinCreationActivity with the
        // OTP passed along.
        assertEquals(server.lastOtp(), pinCreation.getIntent().getStringExtra("otp"));
    }

    @Test
    public void newCustomerCreatesPinAndReachesTheMenu() throws Exception {
        VerifyOtpActivity otpScreen = AppFlow.next(loginForm("1000102", "Pass@102"), VerifyOtpActivity.class);
        type(otpScreen, R.id.OTP, server.lastOtp());
        otpScreen.findViewById(R.id.gobutton).performClick();
        PinCreationActivity pinCreation = AppFlow.next(otpScreen, PinCreationActivity.class);
        type(pinCreation, R.id.txtPin, "2468");
        type(pinCreation, R.id.txtVerifyPin, "2468");
        pinCreation.findViewById(R.id.gobutton).performClick();
        ListMenuActivity menu = AppFlow.next(pinCreation, ListMenuActivity.class);
        assertEquals("1000102", text(menu, R.id.txtCustCode));
        assertEquals("Second Sample Outlet", menu.getIntent().getStringExtra("customerName"));
        // The menu's uuid extra is the same value stored as id2, which is the session id that
        // later starts read back.
        assertEquals(menu.getIntent().getStringExtra("uuid"), prefs().getString(app().getString(R.string.id2), null));
        assertEquals("1000102", prefs().getString(app().getString(R.string.saved_customer_code), null));

        // the new PIN signs the customer in next time
        assertEquals("1000102", text(AppFlow.signIn("1000102", "2468", ListMenuActivity.class), R.id.txtCustCode));
    }

    @Test
    public void returningRetailCustomerReachesTheMenuWithPin() throws Exception {
        // AppFlow.signIn takes the customer through to the given menu with the PIN "1111".
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        assertEquals("1000101", ((TextView) menu.findViewById(R.id.txtCustCode)).getText().toString());
    }

    @Test
    public void forgottenPinIsResetAndTheNewPinFromTheSmsSignsIn() throws Exception {
        // A saved customer code makes the launcher open the PIN screen rather than the form.
        VerifyPinActivity pinScreen = AppFlow.next(launcher("1000101"), VerifyPinActivity.class);
        pinScreen.findViewById(R.id.forgotpin).performClick();
        VerifyCredentialsActivity forgot = AppFlow.next(pinScreen, VerifyCredentialsActivity.class);
        type(forgot, R.id.userName, "1000101");
        type(forgot, R.id.password, "Pass@101");
        forgot.findViewById(R.id.gobutton).performClick();
        // The reset request answers asynchronously, so the test polls the dialog title.
        StubServer.waitUntil(() -> shadowOf(dialog()).getTitle().equals("Success"));
        assertTrue(message(dialog()).startsWith("A new PIN has been sent by SMS"));
        // Dismissing the Success dialog returns the user to a PIN screen.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        VerifyPinActivity again = AppFlow.next(forgot, VerifyPinActivity.class);
        // The reset PIN is read through server.lastOtp, so the stub records reset PINs there too.
        type(again, R.id.txtPin, server.lastOtp());
        again.findViewById(R.id.gobutton).performClick();
        AppFlow.next(again, ListMenuActivity.class);
    }

    @Test
    public void pinChangedFromTheDrawerIsStoredAndItsNoticeIsPushedToTheDeviceToken() throws Exception {
        MyFirebaseInstanceIdService push = Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get();
        // The token is stored under FirebaseToken in the default preferences, and the change
        // notice below is pushed to it.
        push.onNewToken("device-token-1");
        assertEquals("device-token-1", PreferenceManager.getDefaultSharedPreferences(app()).getString("FirebaseToken", null));

        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        drawer(menu, R.id.nav_changepin);
        PinChangeActivity change = AppFlow.next(menu, PinChangeActivity.class);
        type(change, R.id.eTOldPin, "1111");
        type(change, R.id.eTNewPin, "5678");
        type(change, R.id.eTNewPinConfirm, "5678");
        change.findViewById(R.id.gobutton1).performClick();
        StubServer.waitUntil(() -> shadowOf(dialog()).getTitle().equals("Success"));
        assertEquals("PIN changed successfully", message(dialog()));
        // The push can arrive after the dialog, so the test waits on the server's printed log
        // instead of asserting at once.
        StubServer.waitUntil(() -> !server.printed("PUSH to device-token-1: Your PIN was changed.").isEmpty());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // After dismissing, the new PIN signs in, which shows the change was stored.
        VerifyPinActivity pinScreen = AppFlow.next(change, VerifyPinActivity.class);
        type(pinScreen, R.id.txtPin, "5678");
        pinScreen.findViewById(R.id.gobutton).performClick();
        AppFlow.next(pinScreen, ListMenuActivity.class);
    }

    @Test
    public void fingerprintChosenInTheDrawerSignsInAndIsUsedAtTheNextStart() throws Exception {
        // The permission, a detected sensor and one enrolled fingerprint let the chooser offer
        // fingerprint sign-in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(app().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);

        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        drawer(menu, R.id.nav_changeauthtype);
        AuthenticationChooserActivity chooser = AppFlow.next(menu, AuthenticationChooserActivity.class);
        chooser.findViewById(R.id.radioFingerprint).performClick();
        // The choice is saved as soon as the radio button is clicked, before any fingerprint is
        // read.
        assertEquals("Fingerprint", prefs().getString(app().getString(R.string.saved_auth_type), null));
        FingerprintActivity fingerprint = AppFlow.next(chooser, FingerprintActivity.class);

        // A failure keeps the screen open with an error text. A later success moves on to the
        // menu.
        sensor.authenticationFails();
        assertEquals("Fingerprint Authentication failed.", text(fingerprint, R.id.errorText));
        sensor.authenticationSucceeds();
        assertEquals("1000101", text(AppFlow.next(fingerprint, ListMenuActivity.class), R.id.txtCustCode));

        // With the auth type saved, the next start goes straight to the fingerprint screen and
        // passes on loginId and the stored id2 as uuid.
        FingerprintActivity atStart = AppFlow.next(launcher("1000101"), FingerprintActivity.class);
        assertEquals("1000101", atStart.getIntent().getStringExtra("loginId"));
        assertEquals(prefs().getString(app().getString(R.string.id2), null), atStart.getIntent().getStringExtra("uuid"));
    }

    @Test
    public void employeesReachTheirCustomersMenu() throws Exception {
        DisplayCustomerActivity mapped = AppFlow.next(loginForm("3000301", "Emp@301"), DisplayCustomerActivity.class);
        // Employee 3000301 is mapped to one customer, so the code is filled in and the field is
        // locked.
        assertEquals("1000101", text(mapped, R.id.customerNo));
        assertFalse(mapped.findViewById(R.id.customerNo).isEnabled());
        mapped.findViewById(R.id.gobutton).performClick();
        // The menu knows it was opened for an employee through the isEmployee extra.
        ListMenuActivity retail = AppFlow.next(mapped, ListMenuActivity.class);
        assertEquals("1000101", retail.getIntent().getStringExtra("loginId"));
        assertTrue(retail.getIntent().getBooleanExtra("isEmployee", false));

        DisplayCustomerActivity admin = AppFlow.next(loginForm("3000302", "Emp@302"), DisplayCustomerActivity.class);
        // Employee 3000302 gets an open field, and typing a transporter code opens
        // TransporterMenuActivity.
        assertTrue(admin.findViewById(R.id.customerNo).isEnabled());
        type(admin, R.id.customerNo, "2000201");
        admin.findViewById(R.id.gobutton).performClick();
        TransporterMenuActivity transporter = AppFlow.next(admin, TransporterMenuActivity.class);
        assertEquals("2000201", transporter.getIntent().getStringExtra("loginId"));
        assertTrue(transporter.getIntent().getBooleanExtra("isEmployee", false));
    }

    @Test
    public void logoutFromEachMenusDrawerEndsTheSessionAndShowsTheLoginForm() throws Exception {
        // Each row holds a code, its PIN and the menu class expected for a retail, transporter and
        // direct-sales customer.
        Object[][] customers = {{"1000101", "1111", ListMenuActivity.class}, {"2000201", "2222", TransporterMenuActivity.class},
                {"4000401", "4444", DSMenuActivity.class}};
        for (Object[] c : customers) {
            // The unchecked cast turns the Object cell back into the menu class.
            @SuppressWarnings("unchecked")
            Activity menu = AppFlow.signIn((String) c[0], (String) c[1], (Class<? extends Activity>) c[2]);
            drawer(menu, R.id.nav_logout);
            assertEquals(app().getString(R.string.LOGOUT_ALERT), message(dialog()));
            // The positive button confirms the logout. The negative one would keep the session.
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StubServer.waitUntil(() -> "Log out Successful".equals(ShadowToast.getTextOfLatestToast()));
            // Logout empties the whole preference file, not only the session id.
            assertTrue(prefs().getAll().isEmpty());
            LoginActivity login = AppFlow.next(menu, LoginActivity.class);
            assertTrue(login.findViewById(R.id.userName).isShown());
            // Clearing the toast keeps the next iteration's wait from matching this one's toast.
            ShadowToast.reset();
        }
    }

    @Test
    public void requestWithASessionEndedElsewhereTakesTheUserBackToTheLoginScreen() throws Exception {
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        // the same customer signs in on another device, which ends this device's session
        HttpURLConnection other = (HttpURLConnection) new URL("http://" + app().getString(R.string.HOSTNAME) + "/"
                + app().getString(R.string.WSNAME) + "/rest/RetailLogin/verifyPin").openConnection();
        other.setDoOutput(true);
        other.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = other.getOutputStream()) {
            out.write("{\"customerNo\":\"1000101\",\"pin\":\"1111\"}".getBytes("UTF-8"));
        }
        // A 200 response confirms the second sign-in was accepted before the app makes its next
        // request.
        assertEquals(200, other.getResponseCode());

        drawer(menu, R.id.nav_changepin);
        PinChangeActivity change = AppFlow.next(menu, PinChangeActivity.class);
        type(change, R.id.eTOldPin, "1111");
        type(change, R.id.eTNewPin, "5678");
        type(change, R.id.eTNewPinConfirm, "5678");
        change.findViewById(R.id.gobutton1).performClick();
        // The PIN change now meets an ended session, so the app returns to the login form.
        assertTrue(AppFlow.next(change, LoginActivity.class).findViewById(R.id.userName).isShown());
        // Both id2 and the saved customer code are cleared, so the next start shows the form.
        assertNull(prefs().getString(app().getString(R.string.id2), null));
        assertNull(prefs().getString(app().getString(R.string.saved_customer_code), null));
    }

    @Test
    public void pushMessageDeliveredByTheHostIsHandled() {
        MyFirebaseInstanceIdService push = Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get();
        // This intent carries the extras of a delivered push message: a message id, a sender, a
        // title, the message text and an order number.
        Intent delivery = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "m-1").putExtra("from", "12345")
                .putExtra("title", "Indent 5000101").putExtra("message", "Truck dispatched").putExtra("order", "5000101");
        push.handleIntent(delivery);
        // The two log lines show the service read the message extra and the value 5000101 that the
        // push carried.
        assertTrue(ShadowLog.getLogsForTag("dcjdncjndcfgf").stream().anyMatch(l -> l.msg.equals("message Truck dispatched")));
        assertTrue(ShadowLog.getLogsForTag("dcjdncjndcfgf").stream().anyMatch(l -> l.msg.equals("body 5000101")));
    }

    @Test
    public void autoUpgradeServicePostsToTheGivenUrlAndBroadcastsTheReply() throws Exception {
        // The URL is built from the PROTOCOL, HOSTNAME and WSNAME resources and points at
        // chkIsLoggedOut.
        String url = app().getString(R.string.PROTOCOL) + "://" + app().getString(R.string.HOSTNAME) + "/"
                + app().getString(R.string.WSNAME) + "/rest/RetailLogin/chkIsLoggedOut";
        // startCommand delivers the intent with flags 0 and start id 1, so the service posts to
        // the myRequest URL.
        Robolectric.buildService(AutoUpgradeService.class, new Intent(app(), AutoUpgradeService.class).putExtra("myRequest", url))
                .create().startCommand(0, 1);
        // The reply is sent as a broadcast once the request finishes, so the test polls the
        // recorded broadcasts.
        StubServer.waitUntil(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        Intent reply = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        // The reply is addressed to the app's own package and carries the server's answer in
        // myResponseMessage.
        assertEquals(app().getPackageName(), reply.getPackage());
        assertTrue(reply.getStringExtra("myResponseMessage").contains("A new version of the app is available"));
    }
}
