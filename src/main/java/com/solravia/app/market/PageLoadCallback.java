package com.solravia.app.market;

/**
 * Reports when a page load starts and finishes.
 */
public interface PageLoadCallback {

	void onLoadStarted();

	void onLoadFinished();

}
