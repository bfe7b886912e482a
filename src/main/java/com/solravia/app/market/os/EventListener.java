/*
 * Callback given the AppEvent that fired and an untyped argument object.
 */
package com.solravia.app.market.os;

public interface EventListener {
    void onChanged(AppEvent event, Object args);
}
