package com.google.firebase.analytics;

import android.content.Context;

/** Stand-in for Google's Firebase Analytics, which can't be had here: it records nothing. */
public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }
}
