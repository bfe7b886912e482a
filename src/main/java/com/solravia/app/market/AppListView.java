/*
 * A list screen that receives pages of AppRow objects and is also told when loading starts and
 * finishes.
 */
package com.solravia.app.market;

import java.util.List;

public interface AppListView extends PageLoadCallback {

	void showPage(List<AppRow> rows);

	void appendPage(List<AppRow> rows);

    void replacePage(List<AppRow> rows);

}
