/*
 * Feeds paginate lists of default App objects and compares the sizes of the AppRows it returns.
 */
package com.solravia.app.market.util;

import static org.junit.Assert.assertEquals;

import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.AppRow;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists are shown in rows of nine apps, the last row holding what is left.
 */
public class ApplicationUtilsTest {

    /**
     * Only the count matters, so each App is left at its defaults.
     */
    private static List<Integer> rowSizes(int apps) {
        List<App> list = new ArrayList<>();
        for (int i = 0; i < apps; i++) {
            list.add(new App());
        }
        List<Integer> sizes = new ArrayList<>();
        for (AppRow row : ApplicationUtils.paginate(list)) {
            sizes.add(row.apps.size());
        }
        return sizes;
    }

    @Test
    public void appsAreGroupedInRowsOfNine() {
        assertEquals(Arrays.asList(4), rowSizes(4));
        assertEquals(Arrays.asList(9), rowSizes(9));
        // With 20 apps, two full rows take 18, leaving 2 for the last row; 4 and 9 each fit in one
        // row.
        assertEquals(Arrays.asList(9, 9, 2), rowSizes(20));
    }
}
