package com.solravia.app.market.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.solravia.app.market.ContainerActivity;
import com.solravia.app.market.R;
import com.solravia.app.market.search.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.Device;
import stubs.device.DeviceRunner;

/**
 * The actions MainActivity answers: GO_MANAGE shows the Manage tab, SEARCH opens the search
 * screen, on start and when the running screen gets them.
 */
@RunWith(DeviceRunner.class)
public class IntentsTest extends HomeJob {

    @Test
    public void goManageSelectsManageAndSearchOpensTheSearchScreen() {
        open("com.solravia.app.action.GO_MANAGE");
        assertEquals(4, pager().getCurrentItem());

        // Move off Manage first, so the new intent has something to change.
        pager().setCurrentItem(0);
        controller.newIntent(new Intent("com.solravia.app.action.GO_MANAGE"));
        assertEquals(4, pager().getCurrentItem());

        // A SEARCH intent opens the search screen on top rather than changing a tab.
        controller.newIntent(new Intent("com.solravia.app.market.SEARCH"));
        Device.runUntil(() -> true);
        Activity search = Device.openStartedActivity();
        assertTrue(search instanceof ContainerActivity);
        assertTrue(((FragmentActivity) search).getSupportFragmentManager().findFragmentById(R.id.container) instanceof SearchFragment);

        // Started for search and then recreated from its saved state, the screen opens search once.
        open("com.solravia.app.market.SEARCH");
        Device.runUntil(() -> true);
        // This takes the first search screen, so the null after recreate means the restored state
        // started none.
        assertTrue(Device.openStartedActivity() instanceof ContainerActivity);
        controller.recreate();
        Device.runUntil(() -> true);
        assertNull(Device.openStartedActivity());
    }
}
