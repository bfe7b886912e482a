package com.solravia.app.market.search;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.solravia.app.market.R;
import com.solravia.app.market.home.HomeJob;

import stubs.device.Device;

/**
 * A search job's test: the search screen opened from the home screen's bar, as a user opens it.
 */
abstract class SearchJob extends HomeJob {
    /**
     * The search activity, set by openSearch.
     */
    protected Activity search;

    /**
     * Clicks the home screen view with id "from", then takes the activity that click started.
     * Returns once the hot words show.
     */
    protected View openSearch(int from) {
        open(Intent.ACTION_MAIN);
        activity.findViewById(from).performClick();
        // Lets the click's start go through before the started activity is read.
        Device.runUntil(() -> true);
        search = Device.openStartedActivity();
        View screen = search.getWindow().getDecorView();
        Device.runUntil(() -> !byId(screen, R.id.search_title).isEmpty());
        return screen;
    }

    /** The result lines and rows the screen's list holds, its footer included. */
    protected static int results(View screen) {
        // Counts the result list's items, so the title line and footer add two.
        return items(screen.findViewById(R.id.list_container));
    }
}
