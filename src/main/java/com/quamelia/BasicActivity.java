/*
 * Base of the list screens: a subclass reports whether its page is kept on disk, shows a kept page
 * and names a background file, while this class fetches and stores pages and routes row taps.
 * setupInitialData downloads on a worker thread, writes the page through keep and, back on the UI
 * thread, calls setupData only if that write succeeded. On failure a toast appears only when
 * hasData finds no kept copy, so a screen already showing an older copy gets no message.
 */
package com.quamelia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;

import java.io.File;

/** What the app's screens share: the vendor's pages, their background, and opening what a row points to. */
public abstract class BasicActivity extends AppCompatActivity {

    /**
     * Consulted by setupInitialData only after a failed fetch, to decide whether the error toast
     * is needed.
     */
    protected abstract boolean hasData();

    /**
     * Runs on the UI thread; from setupInitialData only after keep has written fileName, so the
     * file is on disk by then.
     */
    protected abstract void setupData(String fileName);

    protected abstract String getBackgroundFileName();

    /** Fetches the page from the vendor server off the main thread, keeps it, then shows it. */
    protected void setupInitialData(final String fileName, boolean showProgress) {
        final ProgressDialog progress = showProgress ? ProgressDialog.show(this, null, "Loading...") : null;
        new Thread(() -> {
            String content = NetUtils.executeGetRequest(NetUtils.getServerUrl() + "/clients/"
                    + getString(R.string.client_name) + "/" + fileName);
            // A null body, from no network or an error status, skips saving and counts as a
            // failure.
            boolean kept = content != null && keep(fileName, content);
            runOnUiThread(() -> {
                if (progress != null) progress.dismiss();
                if (kept) {
                    setupData(fileName);
                } else if (!hasData()) {
                    Toast.makeText(this, "The content could not be loaded. Please try again later.", Toast.LENGTH_LONG).show();
                }
            });
        }).start();
    }

    private boolean keep(String fileName, String content) {
        try {
            FileHandler fileHandler = new FileHandler(this);
            fileHandler.saveFile(fileName, content);
            // getScreen must run before Screen.getAppVersion(), because parsing home.plist is what
            // sets that static value; a home.plist that fails to parse is still written, but setup
            // is not marked done.
            if (fileName.equals("home.plist") && fileHandler.getScreen(fileName) != null) {
                AppPreferences prefs = new AppPreferences(this);
                prefs.setAppVersion(Screen.getAppVersion());
                prefs.setSetupDone(true);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    protected void setupBackground(View view) {
        String fileName = getBackgroundFileName();
        if (fileName == null) {
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.background_color));
        } else {
            // createFromPath gives null for a missing or undecodable file, which leaves the view
            // with no background.
            view.setBackground(Drawable.createFromPath(new File(getFilesDir(), fileName).getPath()));
        }
    }

    protected boolean isCredentialAvailable() {
        AppPreferences prefs = new AppPreferences(this);
        return prefs.getUsername() != null && prefs.getPassword() != null;
    }

    protected void handleEvent(ScreenElement element) {
        // Types other than these three are ignored.
        switch (element.getType()) {
            case "landing":
                startActivity(new Intent(this, LandingActivity.class)
                        .putExtra(LandingActivity.EXTRA_PAGE, element.getTypeExtra())
                        .putExtra(Intent.EXTRA_TITLE, element.getTitle()));
                break;
            case "web":
                launchWebViewWithUrl(element.getTypeExtra(), element.getTitle(), false);
                break;
            case "browser":
                launchWebViewWithUrl(element.getTypeExtra(), element.getTitle(), true);
                break;
        }
    }

    /** Shows the page in the app's web view, or in the device's browser when external. */
    protected void launchWebViewWithUrl(String url, String title, boolean external) {
        // In-app pages carry the URL as intent data and the title as EXTRA_TITLE, which is where
        // WebViewActivity reads them.
        if (external) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            startActivity(new Intent(this, WebViewActivity.class)
                    .setData(Uri.parse(url))
                    .putExtra(Intent.EXTRA_TITLE, title));
        }
    }
}
