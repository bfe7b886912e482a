/*
 * Converts dp to whole pixels using the screen density, returning 0 when there is no context.
 */
package com.solravia.app.market.util;

import android.content.Context;

public class DensityUtils {

    /**
     * 根据手机的分辨率从 dp 转成为 px
     */
    public static int dpToPx(Context context, float dpValue) {
        if (context == null) {
            return 0;
        }

        //获取手机的分辨率
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
