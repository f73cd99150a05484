package com.quateto.salesapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** Reads and presses what the retail screens show: list rows, texts, dialogs. */
final class RetailViews {
    private RetailViews() {
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the screen's list to get its adapter and lays its rows out. */
    static ListView rows(Activity screen) throws InterruptedException {
        ListView list = screen.findViewById(R.id.listView);
        StubServer.waitUntil(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        return list;
    }

    /** Waits until a task's progress dialog has made way for its answer, and returns the answer. */
    static Dialog answer() throws InterruptedException {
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
        shadowOf(Looper.getMainLooper()).idle();
    }
}
