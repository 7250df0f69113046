/*
 * Holds the views of the home layout, each looked up once by id on the inflated root, so callers
 * reach them as fields instead of calling findViewById themselves.
 */
package com.quamelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelia.R;

/** View binding of layout/activity_home.xml, written as the generator would make it. */
public final class ActivityHomeBinding {

    public final FrameLayout mainLayout;
    public final ImageView bgImage;
    public final WebView bannerWebView;
    public final ListView listView;
    public final TextView txtVersion;

    /**
     * The fields point at the views of this one inflation; a new inflate gives new views.
     */
    private ActivityHomeBinding(FrameLayout rootView) {
        mainLayout = rootView;
        bgImage = rootView.findViewById(R.id.bgImage);
        bannerWebView = rootView.findViewById(R.id.bannerWebView);
        listView = rootView.findViewById(R.id.listView);
        txtVersion = rootView.findViewById(R.id.txtVersion);
    }

    public static ActivityHomeBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so nothing is attached. The caller must pass getRoot() to
        // setContentView itself.
        return new ActivityHomeBinding((FrameLayout) inflater.inflate(R.layout.activity_home, null, false));
    }

    public View getRoot() {
        return mainLayout;
    }
}
