/*
 * Builds rectangular GradientDrawables with optional per-corner radii, a fill colour and an
 * optional stroke. StateDrawableBuilder combines them into a StateListDrawable for the pressed,
 * disabled and normal states. The builder collects a radius, a stroke width converted from dp,
 * solid colours, and stroke/fill colour pairs. build uses the solid colours when set and falls
 * back to stroke pairs only without them.
 */
package com.solravia.app.market.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.solravia.app.market.os.AppContext;

public class DrawableUtils {

    /**
     * 创建指定圆角的单色Drawable
     */
    public static Drawable createRoundRectDrawable(float[] corners, int color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        if (corners != null) {
            // setCornerRadii takes an x and y radius for each corner, starting top-left and going
            // clockwise. With null the corners stay square.
            gd.setCornerRadii(corners);
        }
        gd.setColor(color);
        return gd;
    }

    /**
     * 创建指定圆角的描边的Drawable
     */
    public static Drawable createStrokeRoundRectDrawable(float[] corners, int strokeWidth, int strokeColor, int solidColor) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        if (corners != null) {
            gd.setCornerRadii(corners);
        }
        // The stroke width is in pixels; the builder converts it from dp before calling here.
        gd.setStroke(strokeWidth, strokeColor);
        gd.setColor(solidColor);
        return gd;
    }


    /**
     * 构住多状态的Drawable
     */
    public static class StateDrawableBuilder {
        private float radius;
        private int strokeWidth;
        private int[] solidColors;
        private int[] strokeColors;

        public StateDrawableBuilder() {
            radius = 0;
            // -1 means no width was set; build skips the stroke mode while it stays -1.
            strokeWidth = -1;
        }

        /**
         * 修改圆角半径
         */
        public StateDrawableBuilder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        /**
         * 设置描边宽度(dp)
         */
        public StateDrawableBuilder setStrokeWidth(float px) {
            // The argument is treated as dp despite its name: 1 at density 2 gives 1 × 2 + 0.5,
            // truncated to 2 px.
            this.strokeWidth = DensityUtils.dpToPx(AppContext.getContext(), px);
            return this;
        }

        /**
         * 设置颜色(正常，按下，禁用)  可只设置一个为所有状态颜色(正常，按下，禁用)
         */
        public StateDrawableBuilder setSolidColors(int... solidColors) {
            // Null or empty input keeps the earlier colours. The first three entries map to
            // normal, pressed and disabled, and extras are ignored. A single colour still covers
            // every state, because the normal drawable is added with the empty state set.
            if (solidColors != null && solidColors.length > 0)
                this.solidColors = solidColors;
            return this;
        }

        /**
         * 设置描边颜色(描边正常，实心正常，描边按下，实心按下，描边禁用，实心禁用)
         */
        public StateDrawableBuilder setStrokeColors(int... strokeColors) {
            // An odd count is rejected silently and the earlier pairs stay. Each state takes a
            // stroke colour followed by a fill colour.
            if (strokeColors != null && strokeColors.length > 0 && (strokeColors.length % 2) == 0)
                this.strokeColors = strokeColors;
            return this;
        }

        /**
         * 生成Drawable
         */
        public StateListDrawable build() {
            // A zero radius returns null even when colours are set, so setRadius must be called
            // with a non-zero value.
            if (radius == 0) {
                return null;
            }

            // 圆角属性
            float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
            // 可能存在三种状态 默认，按下，禁用
            Drawable normalDrawable = null;
            Drawable pressedDrawable = null;
            Drawable disabledDrawable = null;
            // Solid colours win over stroke pairs. The stroke mode runs only without solid colours
            // and after setStrokeWidth.
            if (solidColors != null) {
                normalDrawable = createRoundRectDrawable(radii, solidColors[0]);
                int length = solidColors.length;
                if (length > 1) {
                    pressedDrawable = createRoundRectDrawable(radii, solidColors[1]);
                }
                if (length > 2) {
                    disabledDrawable = createRoundRectDrawable(radii, solidColors[2]);
                }
                // strokeWidth必须设置
            } else if (strokeColors != null && strokeWidth != -1) {
                // The even-count check in setStrokeColors guarantees that both indexes exist.
                normalDrawable = createStrokeRoundRectDrawable(radii, strokeWidth, strokeColors[0], strokeColors[1]);
                int length = strokeColors.length;
                if (length > 3) {
                    pressedDrawable = createStrokeRoundRectDrawable(radii, strokeWidth, strokeColors[2], strokeColors[3]);
                }
                if (length > 5) {
                    disabledDrawable = createStrokeRoundRectDrawable(radii, strokeWidth, strokeColors[4], strokeColors[5]);
                }
            }

            if (normalDrawable != null || pressedDrawable != null || disabledDrawable != null) {
                StateListDrawable stateListDrawable = new StateListDrawable();
                // A StateListDrawable uses the first added state set that matches. Pressed and
                // disabled must come before the empty catch-all, or the normal drawable would hide
                // them.
                if (pressedDrawable != null) {
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                }

                if (disabledDrawable != null) {
                    // A negative attribute matches when the view is not enabled.
                    stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
                }
                if (normalDrawable != null) {
                    stateListDrawable.addState(new int[]{}, normalDrawable);
                }
                return stateListDrawable;
            }

            // Reached when neither colour array could be used.
            return null;
        }
    }
}
