/*
 * Base class whose reset and onEvent hooks do nothing unless overridden; toIntOrZero maps null to
 * 0.
 */
package com.solravia.app.market.os;

public abstract class BaseEventSource {

    public void reset() {
    }
    public void onEvent(int event, Object... values) {
    }
    public static Integer toIntOrZero(Integer v) {
        return v == null ? 0 : v;
    }
}
