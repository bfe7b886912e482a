package com.solravia.app.market.game.event;

/**
 * Posted on the EventBus by the first game list when its first load ends.
 */
public class LoadStatusEvent {
    public boolean finished;
}
