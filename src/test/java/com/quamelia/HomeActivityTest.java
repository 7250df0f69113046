/*
 * Robolectric tests that run HomeActivity and LandingActivity against the local HTTP server from
 * VendorServer, which serves the pages, checks logins and records device registrations. Before
 * each test, server.url is pointed at that server. startHome then polls, through Start.waitUntil,
 * until the background fetches have written the home and landing pages. Taps and menu clicks are
 * checked through the intents left with the shadow activity; a test builds the target screen
 * itself from such an intent when it needs it.
 */
package com.quamelia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelia.storage.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.quamelia.Start.rows;
import static com.quamelia.Start.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private VendorServer server;

    /**
     * This also runs before each test because one test points server.url at a closed port, and the
     * system property would otherwise outlive it.
     */
    @Before
    public void startServer() throws Exception {
        server = VendorServer.start();
    }

    /** Starts HomeActivity and waits until home.plist and its landing page are kept. */
    private static HomeActivity startHome() throws InterruptedException {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        // waitUntil returns after ten seconds even if the file never appears, so a later assertion
        // is what fails.
        waitUntil(() -> new File(activity.getFilesDir(), "news.plist").exists());
        return activity;
    }

    private static void click(HomeActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Collects the views in the window whose text matches and clicks the first; with no match,
        // get(0) throws.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static Intent clickRow(BasicActivity activity, ListView list, int position) {
        // The click reaches the list's OnItemClickListener with a null view, which works while
        // listeners use only the position.
        list.performItemClick(null, position, position);
        // Under Robolectric nothing is really started: this pops the intent that the click
        // produced, or null if there was none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartListsHomeRowsAndKeepsPagesThenSecondStartShowsThemAtOnce() throws Exception {
        HomeActivity activity = startHome();

        assertArrayEquals(new String[]{"Union News", "Contract", "Website"}, rows(activity.findViewById(R.id.listView)));
        assertEquals("Version: 1", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());
        assertTrue(new File(activity.getFilesDir(), "home.plist").exists());

        // A second instance finds home.plist already kept and lists its three rows right after
        // setup, without waiting for the network.
        HomeActivity second = Robolectric.setupActivity(HomeActivity.class);
        assertEquals(3, ((ListView) second.findViewById(R.id.listView)).getCount());
    }

    @Test
    public void startWithServerDownAndNothingKeptSaysSo() throws Exception {
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // fetch fails fast with a refused connection.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("server.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        // Waits for the toast that the fetch thread posts through runOnUiThread.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("The content could not be loaded. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.listView)).getCount());
    }

    @Test
    public void landingRowOpensItsListWhoseRowsOpenTheSameWay() throws Exception {
        HomeActivity home = startHome();
        // Row 0 is a landing row; its intent is then used to start LandingActivity.
        Intent opened = clickRow(home, home.findViewById(R.id.listView), 0);

        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, opened).setup().get();
        // LandingActivity's content view is its bare ListView, so it is the only child of the
        // content frame.
        ListView list = (ListView) ((ViewGroup) landing.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Union News", landing.getSupportActionBar().getTitle());
        assertArrayEquals(new String[]{"Newsletter", "Events"}, rows(list));

        // Row 1 of the landing page is a browser row, so it yields an ACTION_VIEW intent instead
        // of opening WebViewActivity.
        Intent browser = clickRow(landing, list, 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/events", browser.getDataString());
    }

    @Test
    public void infoItemWebRowAndButtonsOpenTheWebView() throws Exception {
        HomeActivity home = startHome();

        shadowOf(home).clickMenuItem(R.id.action_info);
        Intent info = shadowOf(home).getNextStartedActivity();
        assertEquals("https://apps.vendor.example/info/mobile_UAinfo.html", info.getDataString());
        // Building WebViewActivity from the intent checks that the title extra reaches its action
        // bar.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, info).setup().get();
        assertEquals("Info", web.getSupportActionBar().getTitle());

        // Row 1 of the home page is a web row: an explicit WebViewActivity intent with the URL as
        // data and the row title as EXTRA_TITLE.
        Intent contract = clickRow(home, home.findViewById(R.id.listView), 1);
        assertEquals(new ComponentName(home, WebViewActivity.class), contract.getComponent());
        assertEquals("https://www.example.com/contract", contract.getDataString());
        assertEquals("Contract", contract.getStringExtra(Intent.EXTRA_TITLE));

        click(home, "Calendar");
        assertEquals("Calendar", shadowOf(home).getNextStartedActivity().getStringExtra(Intent.EXTRA_TITLE));
    }

    /**
     * Fills the two fields of the login dialog and presses its positive button, after checking
     * that the latest dialog is the members login.
     */
    private static void answerCredentials(String username, String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Members Only Area", shadowOf(dialog).getTitle());
        ((EditText) dialog.findViewById(R.id.etUsername)).setText(username);
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void wrongThenRightCredentialsAreCheckedWithTheVendor() throws Exception {
        HomeActivity home = startHome();
        // A second start, made after the pages are kept; the login dialog answered below is the
        // latest one shown.
        Robolectric.setupActivity(HomeActivity.class);
        AppPreferences prefs = new AppPreferences(home);

        // A wrong password must give the error toast and store nothing.
        answerCredentials("jsmith", "wrong");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong Credentials. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getUsername());

        answerCredentials("jsmith", "firehouse");
        // The check completes asynchronously, so success is awaited as the username appearing in
        // preferences.
        waitUntil(() -> prefs.getUsername() != null);
        assertEquals("firehouse", prefs.getPassword());

        // reset clears the recorded dialogs, so a null latest dialog proves that this start, with
        // credentials kept, showed none.
        ShadowAlertDialog.reset();
        Robolectric.setupActivity(HomeActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void logoutButtonRemovesTheCredentials() throws Exception {
        HomeActivity home = startHome();
        AppPreferences prefs = new AppPreferences(home);
        // Credentials are stored directly, as if a login had happened.
        prefs.updateUsernamePassword("jsmith", "firehouse");

        click(home, "Logout");

        // No waiting is needed: the toast and the removal happen within the click.
        assertEquals("Logged Out.", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getUsername());
        Robolectric.setupActivity(HomeActivity.class);
        // With no credentials kept, the next start asks for them again.
        assertEquals("Members Only Area", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void deviceIsRegisteredOnceAndNotificationsAreAskedFor() throws Exception {
        HomeActivity home = startHome();
        AppPreferences prefs = new AppPreferences(home);
        // Registration finishes in the background; the flag in preferences marks that it is done.
        waitUntil(prefs::isDeviceRegistered);

        // One server and its registration list last across all tests in this JVM, so only forms
        // carrying this installation's device id are counted.
        List<Map<String, String>> mine = server.registrations.stream()
                .filter(form -> prefs.getDeviceId().equals(form.get("deviceId"))).toList();
        assertEquals(1, mine.size());
        assertEquals("com.quamelia", mine.get(0).get("package"));
        assertEquals("1", mine.get(0).get("version"));
        assertEquals(prefs.getRegId(), mine.get(0).get("regId"));
        // The start must also have requested the notification permission.
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));

        // Logs are cleared so that only the second start's messages are checked; that start must
        // skip registering.
        ShadowLog.clear();
        startHome();
        assertTrue(ShadowLog.getLogsForTag("HomeActivity").stream().anyMatch(log -> log.msg.equals("Device already registered")));
    }

    @Test
    public void notificationTitleShowsAnAlertAtStartAndOnNewIntent() throws Exception {
        // Credentials are stored first, so no login dialog appears and the latest dialog is the
        // notification alert.
        new AppPreferences(RuntimeEnvironment.getApplication()).updateUsernamePassword("jsmith", "firehouse");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("title", "Meeting at 7")).setup();
        assertEquals("Meeting at 7", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // newIntent delivers a second intent to the running instance, whose title must be shown as
        // well.
        controller.newIntent(new Intent().putExtra("title", "Vote on Friday"));
        assertEquals("Vote on Friday", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void updateIsOfferedOnlyWhenAPublishedVersionIsNewer() throws Exception {
        HomeActivity home = startHome();
        // After startHome the stored version equals the one served in home.plist, so no update
        // toast appears.
        assertNull(ShadowToast.getTextOfLatestToast());

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        // Registers a browser activity so that an ACTION_VIEW https intent has somewhere to
        // resolve.
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(browser).exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("https");
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(browser, filter);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Stores a published version of 2 while the app reports version 1, so this start must
        // offer the update.
        new AppPreferences(home).setAppVersion("2");
        HomeActivity outdated = Robolectric.setupActivity(HomeActivity.class);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your version of this app is not current"));
        // The download is an ACTION_VIEW intent whose URL carries the newer version.
        assertEquals("https://apps.vendor.example/clients/kpffa2505/app-kpffa2505-release2.apk",
                shadowOf(outdated).getNextStartedActivity().getDataString());
    }
}

