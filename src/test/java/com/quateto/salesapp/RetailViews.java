/*
 * Static helpers that the retail tests share to read texts and dialogs, wait for lists and
 * answers, press dialog buttons and run the main looper. The waits poll through
 * StubServer.waitUntil. After a wait, Robolectric shadows lay out list rows or idle the main
 * looper so that clicks and posted work take effect before the test reads the screen. Two helpers
 * open screens directly: indentList goes through the menu to a chosen tab, and employeeMenu builds
 * an employee's menu from a prepared preference and intent.
 */
package com.quateto.salesapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Reads and presses what the retail screens show: list rows, texts, dialogs. */
final class RetailViews {
    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private RetailViews() {
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the screen's list to get its adapter and lays its rows out. */
    static ListView rows(Activity screen) throws InterruptedException {
        ListView list = screen.findViewById(R.id.listView);
        StubServer.waitUntil(() -> list.getAdapter() != null);
        // Populating before an adapter is set would lay out no rows, which is why this comes after
        // the wait.
        shadowOf(list).populateItems();
        return list;
    }

    /** Waits until a task's progress dialog has made way for its answer, and returns the answer. */
    static Dialog answer() throws InterruptedException {
        // While a task runs, its ProgressDialog is the latest dialog, so the condition skips it
        // and waits for a showing dialog of another type.
        StubServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a dialog button (android.R.id.button1 positive, button2 negative) and lets its handler run. */
    static void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // Idling the main looper runs what the button's handler posted, so its effects can be seen
        // as soon as this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run the frames that lay views out (list rows, spinners, fragments). */
    static void laidOut() {
        // Advances the fake clock by 100 ms, running the layout work queued on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the indent list from the menu on the given tab (0 executed, 1 pending, 2 cancelled). */
    static ListIndentActivity indentList(ListMenuActivity menu, int tab) throws InterruptedException {
        menu.findViewById(R.id.btnListIndents).performClick();
        ListIndentActivity list = AppFlow.next(menu, ListIndentActivity.class);
        // The list view only exists once the screen has its data, so tab selection waits for it
        // first.
        StubServer.waitUntil(() -> list.findViewById(R.id.listView) != null);
        ((TabLayout) list.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        laidOut();
        // Rows for the newly selected tab are laid out only after the looper has run.
        shadowOf((ListView) list.findViewById(R.id.listView)).populateItems();
        return list;
    }

    /** The menu as DisplayCustomerActivity opens it for an employee mapped to 1000101 (whose session is live). */
    static ListMenuActivity employeeMenu() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes id2 synchronously, so the stored session id is already present when the
        // menu is created below.
        app.getSharedPreferences(app.getString(R.string.preference_file_name), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.id2), "5e55a000-0000-4000-8000-000001000101").commit();
        Intent intent = new Intent(app, ListMenuActivity.class).putExtra("loginId", "1000101").putExtra("isEmployee", true)
                .putExtra("customerName", "Sample Fuel Point").putExtra("mobileNo", "9876500101");
        // setup takes the activity through create, start and resume, so its views are ready when
        // it is returned.
        return Robolectric.buildActivity(ListMenuActivity.class, intent).setup().get();
    }
}
