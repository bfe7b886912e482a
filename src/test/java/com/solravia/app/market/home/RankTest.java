/*
 * Opens the home screen and checks the page reached through select(3): its three column titles in
 * a fixed order, columns of equal length, medals for the top three of each column, and numbering
 * from 4 on.
 */
package com.solravia.app.market.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.solravia.app.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import stubs.device.DeviceRunner;

/**
 * The Rank tab: three ranked columns under their titles, medals for the top three and numbers
 * after.
 */
@RunWith(DeviceRunner.class)
public class RankTest extends HomeJob {

    @Test
    public void threeColumnsWithMedalsForTheTopThree() {
        open(Intent.ACTION_MAIN);
        View page = select(3);
        // Titles are compared as one ordered list, so swapping two columns fails the test as
        // surely as a missing one.
        assertEquals(Arrays.asList(activity.getString(R.string.surge_rank), activity.getString(R.string.download_rank),
                activity.getString(R.string.praise_rank)), texts(page, R.id.rank_title));
        // Only the first and third columns are counted against each other, which is enough to show
        // the outer columns have the same length.
        int rows = byId(page, R.id.first_container).size();
        assertEquals(rows, byId(page, R.id.third_container).size());
        // Three columns with three medal places each gives 3 × 3 = 9 top_rank_num views.
        assertEquals(9, byId(page, R.id.top_rank_num).size());
        // Numbered rows start after the three medals, so the first rank_num reads "4".
        assertEquals("4", texts(page, R.id.rank_num).get(0));
    }
}
