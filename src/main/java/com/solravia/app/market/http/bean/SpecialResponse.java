/*
 * An envelope carrying a SpecialBean as its data.
 */
package com.solravia.app.market.http.bean;

public class SpecialResponse<T, B, TO> extends Response<SpecialBean<T, B, TO>> {
}
