/*
 * A ViewPager that moves one page forward per interval on the main thread. The next Runnable posts
 * itself again after every run, so one post keeps the loop going until stopAutoScroll removes it.
 * The running flag keeps the loop to a single pending post. setScrollDuration swaps the pager's
 * internal scroller by reflection to set how long every page change takes.
 */
package com.solravia.app.market.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that moves to its next page every interval while auto-scroll is on.
 */
public class AutoScrollViewPager extends ViewPager {
    /**
     * In milliseconds; a new value applies from the next repost, not to the one already pending.
     */
    private long interval = 3000;
    private boolean running;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With no adapter or only one page nothing moves, but the loop still reposts, so it
            // resumes once pages are added.
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Makes each page change take this many milliseconds.
     */
    public void setScrollDuration(final int duration) {
        try {
            // ViewPager's private scroller field; if it cannot be found or set, the catch leaves
            // the default speed.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new Scroller(getContext()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    // Replaces whatever duration the pager asks for, so with a duration of 800
                    // every swipe, snap and auto move takes 800 ms.
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // The pager keeps its own speed.
        }
    }

    public void startAutoScroll() {
        // Without this guard a second start would queue a second Runnable and the pages would
        // advance twice per interval.
        if (!running) {
            running = true;
            handler.postDelayed(next, interval);
        }
    }

    public void stopAutoScroll() {
        // Clearing the flag lets startAutoScroll post again later; removeCallbacks drops the
        // pending run.
        running = false;
        handler.removeCallbacks(next);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The handler runs on the main looper, so without this the loop would keep going after the
        // view leaves the window.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
