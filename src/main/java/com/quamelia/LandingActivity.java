/*
 * Shows one landing page as a list. The page's file name arrives in EXTRA_PAGE. A kept copy is
 * shown at once; otherwise the page is fetched behind a progress dialog and shown once stored. Row
 * taps go through BasicActivity.handleEvent.
 */
package com.quamelia;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.entity.ScreenElement;
import com.quamelia.storage.FileHandler;

/** Lists the elements of a landing page. */
public class LandingActivity extends BasicActivity {

    /**
     * Intent extra for the page's file name, filled by BasicActivity.handleEvent from the row's
     * typeExtra.
     */
    static final String EXTRA_PAGE = "page";

    private String page;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = getIntent().getStringExtra(EXTRA_PAGE);
        setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
        listView = new ListView(this);
        setContentView(listView);
        if (hasData()) {
            setupData(page);
        } else {
            setupInitialData(page, true);
        }
    }

    @Override
    protected boolean hasData() {
        return new FileHandler(this).getScreen(page) != null;
    }

    @Override
    protected void setupData(String fileName) {
        setupBackground(listView);
        ScreenAdapter adapter = new ScreenAdapter(this, new FileHandler(this).getScreen(fileName).getScreenElements());
        listView.setAdapter(adapter);
        // The tapped row is looked up by position in the adapter, the same list that the rows were
        // drawn from.
        listView.setOnItemClickListener((parent, view, position, id) -> handleEvent(adapter.getItem(position)));
    }

    @Override
    protected String getBackgroundFileName() {
        // Landing pages always use the plain background colour.
        return null;
    }
}
