/*
 * Holds one HttpClientImpl, created when the class loads with the factory's debug flag, and hands
 * it out as an HttpClient.
 */
package com.solravia.app.market.http;

import com.solravia.app.market.http.HttpClientImpl;

public class HttpClientProvider {

    private static HttpClientImpl client = new HttpClientImpl(HttpProxyFactory.isDebugEnabled());

    public static HttpClient getClient() {
        return client;
    }

}
