/*
 * Runs the app's home screen. On creation it loads a remote background image and builds a tappable
 * list from a locally stored screen description. It also caches every screen that can be reached
 * through "landing" entries. Depending on the build-time client constant and the screen's login
 * setting, it asks for credentials and sends them to a login URL on a worker thread, and a Handler
 * brings the outcome back to the main thread as message codes 1, 2 or 3. It registers the Firebase
 * messaging token with the backend once per token, shows push text passed in the launching intent,
 * and can send the user to a newer APK. Shared state lives in AppPreferences, which each method
 * creates fresh instead of keeping one.
 */
package com.quamelia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.databinding.ActivityHomeBinding;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.ApiService;
import com.quamelia.net.ApiServiceAdapter;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;
import com.quamelia.utils.StringUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * Extends BasicActivity, from which setupBackground, setupInitialData, handleEvent and
 * launchWebViewWithUrl are inherited; hasData, setupData and getBackgroundFileName are the
 * base-class hooks overridden here.
 */
public class HomeActivity extends BasicActivity {

    private static final String TAG = "HomeActivity";

    // Client this build is made for
    private static final String CLIENT_NAME = "kpffa2505";

    ActivityHomeBinding binding;

    public String versionfetched = "N";
    /**
     * Substituted for the %d in the APK URL that getVersionNumber builds.
     */
    public int versionNumberfromDB;
    public String externalRegistrationId;
    private int nbrAttempts;
    private String url;
    /**
     * Screen file names already visited by cachePage; created lazily on first use and used to stop
     * the recursion when screens link to each other or to themselves.
     */
    private Set<String> pages;
    /**
     * Built in setupUI; the list click listener reads it to map a tapped position back to its
     * ScreenElement.
     */
    private ScreenAdapter adapter;
    /**
     * Request code passed with the POST_NOTIFICATIONS request in onCreate; a permission result
     * callback would receive it.
     */
    int REQUEST_CODE_NOTIFICATION_PERMISSION = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must be inflated before setContentView and before any helper below touches
        // its views.
        binding = ActivityHomeBinding.inflate(getLayoutInflater());

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);

        setContentView(binding.getRoot());

        loadClientBackground();

        // Gives the list a top margin of 250 dp, converted to pixels by dp.
        moveListViewDown();

        AppPreferences appPreferences = new AppPreferences(this);
        // When setup was already done, the stored home screen is rendered at once and
        // setupInitialData is still called with false; on first run only setupInitialData with
        // true runs and the background is applied, so the list is not built here.
        if (appPreferences.isSetupDone()) {
            setupData("home.plist");
            setupInitialData("home.plist", false);
        } else {
            setupInitialData("home.plist", true);
            setupBackground(binding.mainLayout);
        }

        // Check if this activity was opened with a notification
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("title")) {
            String message = getIntent().getExtras().getString("title");
            Log.d(getClass().getName(), "Push message: " + message);
            promptAlert(message);
        }

        // This is a lower-case substring test, so any client name containing that text gets
        // through; checkForMemberNumber then filters again by exact names.
        if (CLIENT_NAME.toLowerCase().contains("amfa")) {
            checkForMemberNumber();
        }

        // For a fixed set of client names, the credential dialog opens on every launch until
        // credentials are stored.
        if (CLIENT_NAME.equalsIgnoreCase("gojetibt618")
                || CLIENT_NAME.equalsIgnoreCase("dcsea")
                || CLIENT_NAME.equalsIgnoreCase("ibewlocal531")
                || CLIENT_NAME.equalsIgnoreCase("testsite016")) {
            if (!isCredentialAvailable()) {
                promptForCredentials();
            }
        }

        // The screen's own login setting can require the same prompt, independently of the client
        // check above.
        String loginPage = Screen.getLoginPage();
        if (loginPage != null) {
            if (loginPage.equals("login=homepage")) {
                if (!isCredentialAvailable()) {
                    promptForCredentials();
                }
            }
        }

        // The token arrives asynchronously; on failure or a null result only the stack trace is
        // printed, otherwise sendRegistrationIdToBackend decides whether the token needs
        // registering.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful() || task.getResult() == null) {
                        Exception e = task.getException();
                        if (e != null) e.printStackTrace();
                        return;
                    }
                    String token = task.getResult();
                    sendRegistrationIdToBackend(token);
                });

        // Android 13 and later require the notification permission at runtime; it is requested
        // only while no rationale is indicated, so once shouldShowRequestPermissionRationale
        // returns true it is not asked for again here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_NOTIFICATION_PERMISSION);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Check if a push message was passed along
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("title")) {
            String message = intent.getExtras().getString("title");
            Log.d(getClass().getName(), "Push message: " + message);
            promptAlert(message);
        }
    }

    @Override
    protected boolean hasData() {
        // Same setup flag that onCreate uses to choose between the stored-data and first-run
        // paths.
        return new AppPreferences(this).isSetupDone();
    }

    /**
     * Builds the home list from home.plist read through FileHandler and sends taps to handleEvent;
     * for one client it also shows a banner.
     */
    private void setupUI() {
        Screen screen = new FileHandler(this).getScreen("home.plist");

        adapter = new ScreenAdapter(this, screen.getScreenElements());
        if (CLIENT_NAME.equalsIgnoreCase("brs2023")) {
            List<ScreenElement> elements = screen.getScreenElements();
            int index = 0;
            int toDel = 0;
            for (ScreenElement s : elements) {
                if (s.getTitle().equalsIgnoreCase("54th Regular Convention")) {
                    AppPreferences ap = new AppPreferences(this);
                    String nbr = ap.getMemberNumber();
                    if (nbr != null && !nbr.isEmpty()) {
                        if (nbr.equalsIgnoreCase("2026 Convention Delegates")) {
                            toDel = 0;
                        } else {
                            elements.remove(toDel);
                        }
                    } else {
                        elements.remove(index);
                        toDel = index;
                    }
                }
                index++;
            }
        }
        binding.listView.setAdapter(adapter);
        // A tap resolves the element at that position from adapter and passes it to the inherited
        // handleEvent.
        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final ScreenElement element = adapter.getItem(position);
                handleEvent(element);
            }
        });
        // Only this client loads the banner image, and the banner view is made visible only in
        // this case.
        if (CLIENT_NAME.equalsIgnoreCase("stancodsa")) {
            binding.bannerWebView.loadUrl("http://apps.vendor.example/clients/stancodsa/banner2.gif");
            binding.bannerWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setupData(String fileName) {
        // Runs for any screen file name: the background is applied each time, but the list is
        // rebuilt only for home.plist, and then the screen and the screens it links to are cached.
        setupBackground(binding.mainLayout);

        if (fileName.equals("home.plist")) {
            setupUI();
        }

        cachePage(fileName);

        // appType comes from Screen's static state; a private app compares the stored version with
        // the installed one, and any non-null type shows the installed versionCode in txtVersion.
        String appType = Screen.getAppType();
        if (appType != null) {
            if (appType.equals("private")) {
                checkForAppUpdate(new AppPreferences(this).getAppVersion());
            }

            // Stays 0 and the version text is left unset if the package lookup fails.
            int versionNumber = 0;
            try {
                PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                versionNumber = pInfo.versionCode;
                binding.txtVersion.setText("Version: " + versionNumber);
                binding.txtVersion.setTextColor(getResources().getColor(R.color.list_view_text_color));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks linked screens depth first. pages.add returns false for a name already seen, so each
     * file is handled once per activity instance and cycles end. A screen that is not stored
     * locally goes to setupInitialData with false. For a stored screen, the typeExtra of each
     * "landing" element is visited as the next file name. Example: home.plist links to a.plist and
     * a.plist links back to home.plist; the second visit to home.plist is skipped.
     */
    private void cachePage(String fileName) {
        if (pages == null) pages = new HashSet<>();

        if (pages.add(fileName)) {
            // Only cache once
            Screen screen = new FileHandler(this).getScreen(fileName);
            if (screen == null){
                setupInitialData(fileName, false);
            } else {
                for (ScreenElement e : screen.getScreenElements()) {
                    if (e.getType().equals("landing")) {
                        cachePage(e.getTypeExtra());
                    }
                }
            }

        }
    }

    //region ActionBar

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This branch does not return true itself, so super's result is still returned after the
        // info screen opens.
        if (item.getItemId() == R.id.action_info) {
            showInfoScreen();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showInfoScreen() {
        String urlStr = "https://apps.vendor.example/info/mobile_UAinfo.html";
        launchWebViewWithUrl(urlStr, "Info", false);
    }

    //endregion

    private void checkForMemberNumber() {
        // Acts only for four exact client names and only when a username is stored. A missing
        // member number is fetched in the background; otherwise the stored number is shown as the
        // action bar subtitle.
        AppPreferences ap = new AppPreferences(this);
        if ((CLIENT_NAME.equalsIgnoreCase("AMFA")
                || CLIENT_NAME.equalsIgnoreCase("AMFA32")
                || CLIENT_NAME.equalsIgnoreCase("AMFA14")
                || CLIENT_NAME.equalsIgnoreCase("brs2023")
        )
                && ap.getUsername() != null && !ap.getUsername().isEmpty()) {
            String number = ap.getMemberNumber();
            if (number == null || number.isEmpty()) {
                // memberNumberFetch is a single AsyncTask instance, and an AsyncTask can be
                // executed only once.
                memberNumberFetch.execute();
            } else {
                getSupportActionBar().setSubtitle("Member#: " + ap.getMemberNumber());
            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled. OK submits the entered credentials, and Cancel
     * finishes the activity, so the user cannot get past the prompt without trying to log in.
     */
    private void promptForCredentials() {
        AppPreferences ap = new AppPreferences(this);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Members Only Area");
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflaterAndroid.inflate(R.layout.dialog_credentials, null);
        alertDialogBuilder.setView(dialogView);

        final EditText etUsername = dialogView.findViewById(R.id.etUsername);
        final EditText etPassword = dialogView.findViewById(R.id.etPassword);

        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogBox, int id) {
                // The device ID sent with the login is the stored messaging token that
                // sendRegistrationIdToBackend saves after a successful registration.
                String deviceID = ap.getRegId();
                // The username is fully percent-encoded, while the password only has its spaces
                // turned into %20 before it is hashed or sent.
                String username = Uri.encode(etUsername.getText().toString());
                String pass = etPassword.getText().toString().replaceAll(" ", "%20");

                checkForAuthentication(username, pass, deviceID);
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogBox, int id) {
                finish();
            }
        });

        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Runs the login request on a plain thread, because Android does not allow network I/O on the
     * main thread. The outcome goes back through handler: 1 means success, 2 means wrong
     * credentials and 3 means no response.
     */
    private void checkForAuthentication(final String username, final String password, final String deviceID) {
        final AppPreferences ap = new AppPreferences(this);
        Thread authThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Login URL
                String loginUrl = Screen.getLoginUrl();
                // One client sends the password as given; every other client sends its MD5 from
                // StringUtils.getMD5.
                String passwordToSend = null;
                if (CLIENT_NAME.equalsIgnoreCase("ibewlocal531")) {
                    passwordToSend = password;
                } else {
                    passwordToSend = StringUtils.getMD5(password);
                }
                // The parameters are appended with a leading &, so loginUrl is expected to already
                // contain a query string.
                String requestUrl = loginUrl + "&action=applogin&username=" + username.trim() + "&password=" + passwordToSend.trim() + "&deviceID=" + deviceID;
                Log.i(TAG, "Login URL: " + loginUrl);
                // For one client, a session ID is requested from a separate endpoint. If loginUrl
                // contains SID=, the request becomes loginUrl plus the stored SID, without the
                // credential parameters.
                if (CLIENT_NAME.equalsIgnoreCase("ibewlocal531")) {
                    String sidUrl = "https://www.client-e.example/index_blank.cfm?zone=app/sid.cfm&action=applogin&username=" + username.trim() + "&password=" + password.trim();
                    SIDFetch.execute(sidUrl);
                    if (loginUrl.contains("SID=")) {
                        requestUrl = loginUrl + ap.getSID();
                    }

                }

                String response = NetUtils.executeGetRequest(requestUrl);
                // The screen's configured incorrect-login text is used as the failure marker; when
                // it is empty, "Incorrect" is used for two clients and "<b>Incorrect" for all
                // others.
                String error = Screen.getIncorrectText();
                if (error.length() < 1) {
                    if (CLIENT_NAME.equalsIgnoreCase("dcsea") || CLIENT_NAME.equalsIgnoreCase("tcslea")) {
                        error = "Incorrect";
                    } else {
                        error = "<b>Incorrect";
                    }
                }
                // A null response sends 3. A response that contains errortext and also the marker
                // sends 2. Anything else counts as success: the username and password are stored
                // and 1 is sent. Example: with the default marker, "errortext <b>Incorrect
                // password" gives 2, while "errortext none" gives 1.
                if (response != null) {
                    if (response.contains("errortext")) {
                        if (response.contains(error)) {
                            handler.sendEmptyMessage(2);
                        } else {
                            AppPreferences ap = new AppPreferences(getApplicationContext());
                            ap.updateUsernamePassword(username, password);
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        AppPreferences ap = new AppPreferences(getApplicationContext());
                        ap.updateUsernamePassword(username, password);
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        };
        authThread.start();
    }

    /**
     * Built with the no-argument Handler constructor while the activity is constructed on the main
     * thread, so handleMessage runs on the main thread, where the Toasts and dialogs below must be
     * shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 3) {
                couldNotAuthenticate();
            } else {
                if (msg.what == 2) {
                    authenticationFailed();
                } else {
                    if (msg.what == 1) {
                        authenticationOK();
                    }
                }
            }
        }
    };

    /**
     * Success needs no UI change here, because the worker thread has already saved the
     * credentials.
     */
    private void authenticationOK() {
        AppPreferences ap = new AppPreferences(this);
        ap.getUsername();
        ap.getPassword();
    }

    /**
     * Both failure paths show a Toast and reopen the credential dialog, so the prompt returns
     * until a login succeeds or Cancel finishes the activity.
     */
    private void authenticationFailed() {
        Toast.makeText(this, "Wrong Credentials. Please try again.", Toast.LENGTH_LONG).show();
        promptForCredentials();
    }

    private void couldNotAuthenticate() {
        Toast.makeText(this, "Could not authenticate. Please try again.", Toast.LENGTH_LONG).show();
        promptForCredentials();
    }

    /**
     * Logs in at a client-specific URL with the stored username and the MD5 of the stored
     * password, then reads the member number from the plain response text. A null response returns
     * null; the result goes to updateMemberNumber on the main thread.
     */
    private AsyncTask<Void, Void, String> memberNumberFetch = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {
            AppPreferences ap = new AppPreferences(getApplicationContext());
            String url = "";
            if (CLIENT_NAME.equalsIgnoreCase("AMFA")) {
                url = "https://www.client-a.example/app/user.cfm?action=applogin&username=%s&password=%s";
            }
            if (CLIENT_NAME.equalsIgnoreCase("AMFA32")) {
                url = "https://www.client-b.example/app/user.cfm?action=applogin&username=%s&password=%s";
            }
            if (CLIENT_NAME.equalsIgnoreCase("AMFA14")) {
                url = "https://www.client-c.example/app/user.cfm?action=applogin&username=%s&password=%s";
            }
            if (CLIENT_NAME.equalsIgnoreCase("brs2023")) {
                url = "https://www.client-d.example/app/user.cfm?action=applogin&username=%s&password=%s";
            }
            // Fills the two %s slots; the URL is only set for the four clients that
            // checkForMemberNumber lets through.
            url = String.format(url, ap.getUsername(), StringUtils.getMD5(ap.getPassword()));

            String response = NetUtils.executeGetRequest(url);
            if (response == null) {
                return null;
            }
            // The number is the text after the last comma, and for three clients it ends before
            // the last '|'. Example: "ok,12345|" gives start 3 and end 8, so the number is
            // "12345". When there is no '|' (end is -1), the rest of the text is taken. The first
            // client keeps everything after the comma, including any '|'.
            String memberNumber = "";
            if (CLIENT_NAME.equalsIgnoreCase("AMFA")) {
                memberNumber = response.substring(response.lastIndexOf(',') + 1);
            }
            if (CLIENT_NAME.equalsIgnoreCase("AMFA32")) {
                int start = response.lastIndexOf(',') + 1;
                int end = response.lastIndexOf('|');
                memberNumber = end > 0 ? response.substring(start, end) : response.substring(start);
            }
            if (CLIENT_NAME.equalsIgnoreCase("AMFA14")) {
                int start = response.lastIndexOf(',') + 1;
                int end = response.lastIndexOf('|');
                memberNumber = end > 0 ? response.substring(start, end).replace("|", "") : response.substring(start);
            }
            if (CLIENT_NAME.equalsIgnoreCase("brs2023")) {
                int start = response.lastIndexOf(',') + 1;
                int end = response.lastIndexOf('|');
                memberNumber = end > 0 ? response.substring(start, end).replace("|", "") : response.substring(start);
            }
            return memberNumber;
        }

        @Override
        protected void onPostExecute(String number) {
            super.onPostExecute(number);
            updateMemberNumber(number);
        }
    };

    private AsyncTask<Void, Void, String> setOneSignalExternalID = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {
            return externalRegistrationId;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    };

    /**
     * Fetches a session ID as the whole response body with OkHttp, stores it with setSID and shows
     * it as the subtitle. Each failure (missing URL, no active network, non-2xx status, missing
     * body, DNS, TLS or other I/O error) is logged and returns null, leaving the stored SID
     * unchanged.
     */
    private AsyncTask<String, Void, String> SIDFetch = new AsyncTask<String, Void, String>() {
        @Override
        protected String doInBackground(String... params) {
            final String inputUrl = (params != null && params.length > 0) ? params[0] : null;
            if (inputUrl == null || inputUrl.trim().isEmpty()) return null;

            // Errors thrown by the connectivity check itself are ignored, so the request is still
            // attempted.
            try {
                // Quick connectivity check
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo net = (cm != null) ? cm.getActiveNetworkInfo() : null;
                if (net == null || !net.isConnected()) {
                    Log.w("SIDFetch", "No network connection");
                    return null;
                }
            } catch (Exception ignore) { }

            // A new client is built per call, with a 10 second connect timeout and a 15 second
            // read timeout.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder().url(inputUrl).build();

            // try-with-resources closes the response and its body on every path.
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    Log.w("SIDFetch", "HTTP " + response.code());
                    return null;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    Log.w("SIDFetch", "Empty body");
                    return null;
                }
                final String sid = body.string();
                AppPreferences ap = new AppPreferences(getApplicationContext());
                ap.setSID(sid);
                return sid;
            } catch (UnknownHostException dns) {
                Log.e("SIDFetch", "DNS failed", dns);
                return null;
            } catch (SSLException ssl) {
                Log.e("SIDFetch", "SSL error", ssl);
                return null;
            } catch (IOException io) {
                Log.e("SIDFetch", "Network IO error", io);
                return null;
            } catch (Exception e) {
                Log.e("SIDFetch", "Unexpected error", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String sid) {
            super.onPostExecute(sid);
            if (sid != null) {
                getSupportActionBar().setSubtitle("SID: " + sid);
            }
        }
    };

    /**
     * Called from onPostExecute on the main thread, so the action bar can be changed here; the
     * subtitle is read back from the preferences after saving.
     */
    private void updateMemberNumber(String number) {
        AppPreferences ap = new AppPreferences(getApplicationContext());
        ap.setMemberNumber(number);
        getSupportActionBar().setSubtitle("Member#: " + ap.getMemberNumber());
    }

    /**
     * Integer.parseInt throws NumberFormatException if the stored version is not numeric. An
     * update is offered only when both versions are positive and the installed one is lower.
     * Example: stored "12" and installed 10 open the client's app-…-release12.apk URL in a browser
     * after a Toast.
     */
    private void checkForAppUpdate(String appVersion) {
        int prefAppVersion = Integer.parseInt(appVersion);
        int internalAppVersion = 0;
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            internalAppVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (internalAppVersion > 0 && prefAppVersion > 0) {
            if (internalAppVersion < prefAppVersion) {
                Log.i(TAG, "Need to Update App");
                String url = "https://apps.vendor.example/clients/%s/app-%s-release%d.apk";
                url = String.format(url, CLIENT_NAME, CLIENT_NAME, prefAppVersion);
                Toast.makeText(this, "Your version of this app is not current with the latest version available. Please follow prompts to download and update your app.", Toast.LENGTH_LONG).show();
                openUrlInBrowser(url);
            }
        }
    }

    private void getVersionNumber(String status) {
        // "Y".equals also handles a null status without throwing; any other value does nothing.
        if ("Y".equals(status)) {

            String url = "https://apps.vendor.example/clients/%s/app-%s-release%d.apk";
            url = String.format(url, CLIENT_NAME, CLIENT_NAME, versionNumberfromDB);

            Toast.makeText(this, "Your version of this app is not current with the latest version available. Please follow prompts to download and update your app.", Toast.LENGTH_LONG).show();
            openUrlInBrowser(url);

        }
    }

    /**
     * The OK button has a null listener, so it only dismisses the dialog.
     */
    private void promptAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Message")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", null)
                .create().show();

    }

    /**
     * Skips registration when the device is marked registered and the stored token equals this
     * one. Otherwise it calls registerDevice with the token, the package name, the long version
     * code and the stored device ID. The token and the registered flag are saved only on success,
     * so a failed call leaves the device marked for registration the next time a token is
     * received.
     */
    private void sendRegistrationIdToBackend(String token) {
        // Register the token with the backend
        Log.i(TAG, "Token: " + token);
        AppPreferences prefs = new AppPreferences(this);
        if (prefs.isDeviceRegistered() && prefs.getRegId().equals(token)) {
            Log.i(TAG, "Device already registered");
            return;
        } else {
            Log.i(TAG, "Need to register device");
        }

        ApiService service = ApiServiceAdapter.getInstanceWithoutClient();
        PackageManager pm = getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(getPackageName(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String deviceId = prefs.getDeviceId();
        service.registerDevice(token, getPackageName(), String.valueOf(info.getLongVersionCode()), deviceId, new Callback<retrofit.client.Response>() {
            @Override
            public void success(retrofit.client.Response response, retrofit.client.Response response2) {
                prefs.setRegId(token);
                prefs.setDeviceRegistered(true);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

    }

    /**
     * The public (View) signature lets a layout's onClick attribute bind to it; it only removes
     * the stored credentials and does not reopen the prompt.
     */
    public void onLogout(View v) {
        AppPreferences ap = new AppPreferences(this);
        ap.removeLoginCredential();
        Toast.makeText(this, "Logged Out.", Toast.LENGTH_LONG).show();
    }

    private void openUrlInBrowser(String urlString) {
        Intent webViewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        webViewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Starting the intent only after resolveActivity finds a handler avoids
        // ActivityNotFoundException on devices without a browser.
        if (webViewIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(webViewIntent);
        } else {
            Toast.makeText(this, "No browser app found to open this link.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * These click handlers pass a fixed URL and a title to the inherited launchWebViewWithUrl.
     */
    public void onCalendar(View v) {
        String urlStr = "https://www.client-f.example/index_app.cfm?zone=/quamelia/calendar.cfm&usecalsection=main";
        launchWebViewWithUrl(urlStr, "Calendar", false);
    }

    public void onFacebook(View v) {
        String urlStr = "https://www.facebook.com/ExampleFirefighters/";
        launchWebViewWithUrl(urlStr, "Facebook", false);
    }

    public void onTwitter(View v) {
        String urlStr = "https://twitter.com/ExampleLocal/";
        launchWebViewWithUrl(urlStr, "Twitter", false);
    }

    public void onInstgram(View v) {
        String urlStr = "https://www.instagram.com/examplelocal/";
        launchWebViewWithUrl(urlStr, "Instagram", false);
    }

    private void loadClientBackground() {
        // Example: the server URL followed by /clients/kpffa2505/DefaultBG.png.
        // DiskCacheStrategy.DATA caches the downloaded bytes, and dontTransform draws the image
        // without Glide's default transformation.
        String urlStr = NetUtils.getServerUrl() + "/clients/" + CLIENT_NAME.toLowerCase() + "/DefaultBG.png";
        Glide.with(this)
                .load(urlStr)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontTransform()
                .into(binding.bgImage);
    }

    private int dp(int dp) {
        // Converts dp to pixels, adding 0.5 before the int cast to round to the nearest pixel.
        // Example: density 2.625 gives 250 * 2.625 + 0.5 = 656.75, which becomes 656.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void moveListViewDown() {
        // The cast requires the list's parent layout to provide MarginLayoutParams; any other type
        // throws ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) binding.listView.getLayoutParams();
        lp.topMargin = dp(250);
        binding.listView.setLayoutParams(lp);
    }

    @Override
    protected String getBackgroundFileName() {
        return null;
    }
}
