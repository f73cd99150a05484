/*
 * Tests the rules and error paths of sign-in against a StubServer: marked empty fields, wrong
 * passwords, OTPs and PINs, offline taps that work when repeated, logged-out and PIN-free starts,
 * an outdated app and the file logger. setUp captures the active network so that online can swap
 * it for null and back. toast waits for a toast's text and then clears it so the next check cannot
 * match an old toast. The screen helpers come from SignInFlowTest.
 */
package com.quateto.salesapp;

import static com.quateto.salesapp.SignInFlowTest.app;
import static com.quateto.salesapp.SignInFlowTest.dialog;
import static com.quateto.salesapp.SignInFlowTest.drawer;
import static com.quateto.salesapp.SignInFlowTest.launcher;
import static com.quateto.salesapp.SignInFlowTest.loginForm;
import static com.quateto.salesapp.SignInFlowTest.message;
import static com.quateto.salesapp.SignInFlowTest.prefs;
import static com.quateto.salesapp.SignInFlowTest.text;
import static com.quateto.salesapp.SignInFlowTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.quateto.salesapp.transporter.TransporterMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import timber.log.Timber;

/** The rules and error paths that sign-in rests on: refused input, offline taps, logged-out and outdated apps. */
@RunWith(AppTestRunner.class)
public class SignInRulesTest {
    private final StubServer server = new StubServer();
    /**
     * The network captured here is the one that online(true) restores after a test goes offline.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        server.start();
        network = app().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private void online(boolean on) {
        // A null active network is what the app treats as having no connection.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? network : null);
    }

    private static void toast(String text) throws InterruptedException {
        StubServer.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clears the toast so the next toast check cannot pass on this text.
        ShadowToast.reset();
    }

    private static String error(TextView field) {
        // Gives null when the field is unmarked and the text otherwise, so assertions can compare
        // strings.
        return field.getError() == null ? null : field.getError().toString();
    }

    @Test
    public void loginFormMarksEmptyFieldsAndRefusesWrongPasswords() throws Exception {
        LoginActivity login = loginForm("", "");
        String invalid = app().getString(R.string.INVALID_USER_INPUT);
        // With both fields empty, only the code field is marked. The password is marked on the
        // next tap, once a code is present.
        assertEquals(invalid, error(login.findViewById(R.id.userName)));
        type(login, R.id.userName, "1000101");
        login.findViewById(R.id.gobutton).performClick();
        assertEquals(invalid, error(login.findViewById(R.id.password)));

        type(login, R.id.password, "Pass@999");
        login.findViewById(R.id.gobutton).performClick();
        toast("Invalid Customer Code/ Password");
        // The same wrong password under an employee number draws the employee wording instead of
        // the customer one.
        type(login, R.id.userName, "3000301");
        login.findViewById(R.id.gobutton).performClick();
        toast("Invalid Employee No./ Password");
        assertFalse(login.isFinishing());
    }

    @Test
    public void otpAndPinCreationRefuseBadInputAndOfflineTapsCanBeRepeated() throws Exception {
        VerifyOtpActivity otpScreen = AppFlow.next(loginForm("1000102", "Pass@102"), VerifyOtpActivity.class);
        String first = server.lastOtp();
        // Adds 1 to the real OTP modulo 10000 and pads it to four digits, so "0420" becomes "0421"
        // and "9999" becomes "0000". The result never equals the real OTP.
        type(otpScreen, R.id.OTP, String.format("%04d", (Integer.parseInt(first) + 1) % 10000));
        otpScreen.findViewById(R.id.gobutton).performClick();
        toast("OTP verification failed - Invalid OTP");
        online(false);
        // The offline tap shows the connection toast. The same screen stays usable, so later taps
        // go through.
        otpScreen.findViewById(R.id.gobutton).performClick();
        toast("Please check your Internet Connection");
        online(true);

        // after the countdown the link resends a new OTP, which is accepted
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("Resend OTP ? Click here.", text(otpScreen, R.id.resend_timer));
        otpScreen.findViewById(R.id.resend_timer).performClick();
        // A second SMS to this number means a new OTP was sent. lastOtp then returns it, and it is
        // accepted.
        StubServer.waitUntil(() -> server.printed("SMS to 9876500102").size() == 2);
        type(otpScreen, R.id.OTP, server.lastOtp());
        otpScreen.findViewById(R.id.gobutton).performClick();
        PinCreationActivity pinCreation = AppFlow.next(otpScreen, PinCreationActivity.class);

        // Taps with a two-digit PIN, then a mismatched confirmation, then while offline. Each is
        // refused with its own toast before the last tap succeeds.
        type(pinCreation, R.id.txtPin, "12");
        pinCreation.findViewById(R.id.gobutton).performClick();
        toast("PIN must be 4 digits");
        type(pinCreation, R.id.txtPin, "1357");
        type(pinCreation, R.id.txtVerifyPin, "1358");
        pinCreation.findViewById(R.id.gobutton).performClick();
        toast("PIN does not match");
        type(pinCreation, R.id.txtVerifyPin, "1357");
        online(false);
        pinCreation.findViewById(R.id.gobutton).performClick();
        toast("Please check your Internet Connection");
        online(true);
        pinCreation.findViewById(R.id.gobutton).performClick();
        AppFlow.next(pinCreation, ListMenuActivity.class);
    }

    @Test
    public void returningUserWrongPinLoggedOutCustomerAndPinNotRequired() throws Exception {
        VerifyPinActivity pinScreen = AppFlow.next(launcher("1000101"), VerifyPinActivity.class);
        type(pinScreen, R.id.txtPin, "9999");
        pinScreen.findViewById(R.id.gobutton).performClick();
        // A wrong PIN opens a dialog titled BAD_REQUEST and leaves the PIN screen open.
        StubServer.waitUntil(() -> "Invalid PIN".equals(message(dialog())));
        assertEquals(app().getString(R.string.BAD_REQUEST), shadowOf(dialog()).getTitle().toString());
        assertFalse(pinScreen.isFinishing());

        // a customer with no live session gets the login form again, where employees still sign in
        LoginActivity form = launcher("1000102");
        // For a saved customer without a live session, the launcher ends up on the form, so the
        // test waits for its fields.
        StubServer.waitUntil(() -> form.findViewById(R.id.userName) != null);
        assertEquals("Login", text(form, R.id.toolbar_title));
        type(form, R.id.userName, "3000301");
        type(form, R.id.password, "Emp@301");
        form.findViewById(R.id.gobutton).performClick();
        AppFlow.next(form, DisplayCustomerActivity.class);

        // no PIN required: straight to the menu of the saved customer type
        prefs().edit().putString(app().getString(R.string.saved_customer_type), "T").commit();
        PreferenceHelper.savePreference(app(), "customerName", "Second Sample Carriers");
        TransporterMenuActivity menu = AppFlow.next(launcher("2000202"), TransporterMenuActivity.class);
        assertEquals("2000202", menu.getIntent().getStringExtra("loginId"));
        assertEquals("Second Sample Carriers", text(menu, R.id.txtCustName));
    }

    @Test
    public void offlineStartShowsTheLoginFormAndOtpOnLogoutKeepsTheSavedCustomerType() throws Exception {
        online(false);
        // An offline start reports the lost connection and falls back to the login form.
        LoginActivity offline = launcher("1000101");
        toast("Please check your Internet Connection");
        assertTrue(offline.findViewById(R.id.userName).isShown());
        online(true);

        // a fresh start (nothing assigned yet) of a customer whose server asks for an OTP after each start
        ReflectionHelpers.setStaticField(LoginActivity.class, "customerType", null);
        prefs().edit().putString(app().getString(R.string.saved_customer_type), "R").commit();
        VerifyOtpActivity otpScreen = AppFlow.next(launcher("1000103"), VerifyOtpActivity.class);
        // The OTP screen receives the saved type "R" even though the launcher was sent to OTP
        // entry.
        assertEquals("R", otpScreen.getIntent().getStringExtra("custType"));
    }

    @Test
    public void fileLoggerAppendsEachEntryAndTheAppKeepsRunning() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // FileLogger writes under the public Downloads directory, which is created first.
        downloads.mkdirs();
        Timber.plant(new FileLogger(app()));
        Timber.i("first entry");
        Timber.i("second entry");
        // Removing the logger stops later logging from reaching the file.
        Timber.uprootAll();
        // Both entries are in the file, so each call appended to it rather than overwriting it.
        String log = new String(Files.readAllBytes(new File(downloads, "LpgSurveyLogs/Buddy.txt").toPath()), "UTF-8");
        assertTrue(log, log.contains("first entry") && log.contains("second entry"));
    }

    @Test
    public void outdatedAppGetsTheUpdateDialogWhichClearsTheSessionAndOpensTheUpdatePage() throws Exception {
        // Setting versionCode to 0 makes the installed app older than what the server expects,
        // which triggers the update dialog.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 0;
        launcher("1000101");
        StubServer.waitUntil(() -> message(dialog()).startsWith("A new version of the app is available"));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the button's handler before the test checks the preferences and the started
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getAll().isEmpty());
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://example.com/app/update", update.getDataString());
    }

    @Test
    public void forgotPinRefusesAWrongPasswordAndChecksTheTypedCustomer() throws Exception {
        VerifyPinActivity pinScreen = AppFlow.next(launcher("1000101"), VerifyPinActivity.class);
        pinScreen.findViewById(R.id.forgotpin).performClick();
        VerifyCredentialsActivity forgot = AppFlow.next(pinScreen, VerifyCredentialsActivity.class);
        type(forgot, R.id.userName, "1000101");
        type(forgot, R.id.password, "Pass@201");
        forgot.findViewById(R.id.gobutton).performClick();
        // 1000101 with another password is refused.
        toast("Invalid Credentials");

        // With the same password under 2000201 the request passes, an SMS goes to that customer
        // and the PIN screen opens for 2000201, so the typed code decides whose PIN is reset.
        type(forgot, R.id.userName, "2000201");
        forgot.findViewById(R.id.gobutton).performClick();
        StubServer.waitUntil(() -> "Success".equals(String.valueOf(shadowOf(dialog()).getTitle())));
        assertEquals(1, server.printed("SMS to 9876500201").size());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("2000201", AppFlow.next(forgot, VerifyPinActivity.class).getIntent().getStringExtra("loginId"));
    }

    @Test
    public void changePinRefusesAWrongOldPinAndAnOfflineTapCanBeRepeated() throws Exception {
        ListMenuActivity menu = AppFlow.signIn("1000101", "1111", ListMenuActivity.class);
        drawer(menu, R.id.nav_changepin);
        PinChangeActivity change = AppFlow.next(menu, PinChangeActivity.class);
        type(change, R.id.eTOldPin, "1112");
        type(change, R.id.eTNewPin, "5678");
        type(change, R.id.eTNewPinConfirm, "5678");
        change.findViewById(R.id.gobutton1).performClick();
        // A wrong old PIN is refused with a toast and leaves the screen open for a corrected
        // retry.
        toast("Old PIN is incorrect");

        type(change, R.id.eTOldPin, "1111");
        online(false);
        // The offline tap keeps the typed values, so the later online tap goes through to the
        // success dialog.
        change.findViewById(R.id.gobutton1).performClick();
        toast("Please check your Internet Connection");
        online(true);
        change.findViewById(R.id.gobutton1).performClick();
        StubServer.waitUntil(() -> "PIN changed successfully".equals(message(dialog())));
    }
}
