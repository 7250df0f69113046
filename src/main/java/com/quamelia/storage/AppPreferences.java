/*
 * Wraps the private SharedPreferences file "app", with a getter and setter for each setting. Every
 * write uses apply(), so it is saved in the background while later reads in the same process
 * already see the new value.
 */
package com.quamelia.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The app's kept settings. */
public class AppPreferences {

    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public boolean isSetupDone() {
        return prefs.getBoolean("setupDone", false);
    }

    public void setSetupDone(boolean done) {
        prefs.edit().putBoolean("setupDone", done).apply();
    }

    public String getAppVersion() {
        // Gives "0" until a home.plist has been kept, after which BasicActivity.keep stores the
        // version read from it.
        return prefs.getString("appVersion", "0");
    }

    public void setAppVersion(String appVersion) {
        prefs.edit().putString("appVersion", appVersion).apply();
    }

    public String getUsername() {
        // null means no login is kept; BasicActivity.isCredentialAvailable needs both this and the
        // password.
        return prefs.getString("username", null);
    }

    public String getPassword() {
        return prefs.getString("password", null);
    }

    public void updateUsernamePassword(String username, String password) {
        // Both values go into one edit, so this method never stores one without the other.
        prefs.edit().putString("username", username).putString("password", password).apply();
    }

    public void removeLoginCredential() {
        // Drops both keys, so isCredentialAvailable turns false.
        prefs.edit().remove("username").remove("password").apply();
    }

    public String getRegId() {
        return prefs.getString("regId", null);
    }

    public void setRegId(String regId) {
        prefs.edit().putString("regId", regId).apply();
    }

    public boolean isDeviceRegistered() {
        return prefs.getBoolean("deviceRegistered", false);
    }

    public void setDeviceRegistered(boolean registered) {
        prefs.edit().putBoolean("deviceRegistered", registered).apply();
    }

    /** An id made once for this installation. */
    public String getDeviceId() {
        // The first call makes a random UUID and stores it, and later calls return the stored
        // value; the tests find this installation's registrations by it.
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    public String getSID() {
        return prefs.getString("sid", null);
    }

    public void setSID(String sid) {
        prefs.edit().putString("sid", sid).apply();
    }

    public String getMemberNumber() {
        return prefs.getString("memberNumber", null);
    }

    public void setMemberNumber(String memberNumber) {
        prefs.edit().putString("memberNumber", memberNumber).apply();
    }
}
