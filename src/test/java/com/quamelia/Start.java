/*
 * Runs the app once under Robolectric against the local server from VendorServer and prints what
 * the home screen ends up showing: its title, rows, version line, any open dialog and the latest
 * toast. Also holds the helpers that HomeActivityTest imports: rows reads a list's titles through
 * its adapter, and waitUntil drives the main looper while background work finishes.
 */
package com.quamelia;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The start: the vendor stand-in, then HomeActivity under Robolectric; prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("Vendor stand-in at " + VendorServer.start().url);
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        // Ends once the landing page is kept, or after ten seconds either way.
        waitUntil(() -> new File(activity.getFilesDir(), "news.plist").exists());

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        ListView list = activity.findViewById(R.id.listView);
        for (String row : rows(list)) System.out.println("Row: " + row);
        System.out.println(((TextView) activity.findViewById(R.id.txtVersion)).getText());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog still showing is printed; a dismissed one may remain the latest.
        if (dialog != null && dialog.isShowing()) System.out.println("Dialog: " + shadowOf(dialog).getTitle());
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** The titles that a list shows. */
    static String[] rows(ListView list) {
        String[] rows = new String[list.getCount()];
        for (int i = 0; i < rows.length; i++) {
            // Each row is built through the adapter, so the list need not be laid out; the cast
            // holds because ScreenAdapter's rows are TextViews.
            rows[i] = ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
        }
        return rows;
    }

    /** Runs the main looper until done, for ten seconds at most. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms give the ten seconds. Each round first runs queued main-thread
        // tasks, such as runOnUiThread callbacks from worker threads, since Robolectric's paused
        // looper runs them only when told to.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // A last idle runs whatever the final check's work posted, so callers see it applied; it
        // also runs after a timeout.
        ShadowLooper.idleMainLooper();
    }
}
