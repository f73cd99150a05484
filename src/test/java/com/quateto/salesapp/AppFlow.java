package com.quateto.salesapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Follows the app the way a user does: from one screen to the next one it starts. */
public final class AppFlow {
    private AppFlow() {
    }

    /** Waits for the screen that {@code from} starts, checks its class and brings it up with the intent it got. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) throws InterruptedException {
        StubServer.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A returning customer who granted the app's permissions: saved customer code, the launcher, then the PIN screen; returns the menu it opens. */
    public static <T extends Activity> T signIn(String customerCode, String pin, Class<T> menu) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.getSharedPreferences(app.getString(R.string.preference_file_name), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.saved_customer_code), customerCode).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        VerifyPinActivity pinScreen = next(login, VerifyPinActivity.class);
        ((EditText) pinScreen.findViewById(R.id.txtPin)).setText(pin);
        pinScreen.findViewById(R.id.gobutton).performClick();
        return next(pinScreen, menu);
    }
}
