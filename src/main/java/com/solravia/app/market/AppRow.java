/*
 * One row of apps, held as a list that may be null.
 */
package com.solravia.app.market;

import com.solravia.app.market.http.request.model.App;

import java.util.List;

public class AppRow {

	public List<App> apps;

}
