/*
 * Single-container screen that shows a fragment chosen by the launching intent's action: the
 * search action puts SearchFragment into R.id.container, and any other action leaves the container
 * empty. launchSearch is the helper that builds that intent.
 */
package com.solravia.app.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.solravia.app.market.search.SearchFragment;

public class ContainerActivity extends BaseActivity {
    public static final String ACTION_SHOW_SEARCH = "com.solravia.app.market.action.show_search";

    public static void launchSearch(Context context) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.setAction(ACTION_SHOW_SEARCH);
        // If a ContainerActivity is already in the task, CLEAR_TOP removes the activities above it
        // rather than stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // On recreation the fragment manager restores the earlier fragment by itself, so adding
        // only on a fresh start avoids a duplicate.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            Intent intent = getIntent();
            if (ACTION_SHOW_SEARCH.equals(intent.getAction())) {
                fm.beginTransaction().replace(R.id.container, SearchFragment.newInstance()).commit();
            }
        }
    }

}
