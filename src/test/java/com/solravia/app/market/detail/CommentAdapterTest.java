/*
 * Checks how CommentAdapter shows a comment's time. Today's date is formatted as yyyy-MM-dd and
 * given the time 9:05, which must bind as 09:05. A comment from 2020-01-02 must bind as its date
 * only.
 */
package com.solravia.app.market.detail;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.FrameLayout;

import com.solravia.app.market.http.request.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import stubs.device.DeviceRunner;

/**
 * A comment from today shows its time of day; an older one its date.
 */
@RunWith(DeviceRunner.class)
public class CommentAdapterTest {

    private static UserInfo comment(String date) {
        UserInfo user = new UserInfo();
        user.name = "user";
        user.date = date;
        return user;
    }

    @Test
    public void todayShowsTheTimeAndEarlierTheDate() {
        Application app = RuntimeEnvironment.getApplication();
        CommentAdapter adapter = new CommentAdapter(app, null);
        // Built from the device clock with the same pattern as the comment dates, so the first
        // comment falls on the current day.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        adapter.setComments(Arrays.asList(comment(today + " 9:05"), comment("2020-01-02 10:00")));

        // View type 1 is the comment row type, the same one DetailJob counts. The one holder is
        // bound twice, and each bind overwrites its time text.
        CommentViewHolder holder = (CommentViewHolder) adapter.onCreateViewHolder(new FrameLayout(app), 1);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("09:05", holder.time.getText().toString());
        adapter.onBindViewHolder(holder, 1);
        assertEquals("2020-01-02", holder.time.getText().toString());
    }
}
