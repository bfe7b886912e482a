package com.b.e;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The activation report waits for a whole window after the day the user was added.
 */
public class IntervalTest {
    @Test
    public void theWindowElapsesOnlyAfterAKnownAddTime() {
        long added = 1_700_000_000L;
        // An add time of 0 counts as unknown, so no window can elapse.
        assertFalse(DeviceInfo.isIntervalElapsed(0, added, 0));
        // 172800 seconds is two days. One second short does not elapse, and the exact boundary
        // does.
        assertFalse(DeviceInfo.isIntervalElapsed(added, added + 172799, 172800));
        assertTrue(DeviceInfo.isIntervalElapsed(added, added + 172800, 172800));
    }
}
