package com.solravia.app.market.http.request;

import com.solravia.app.market.http.HttpProxyFactory;

/**
 * Holds the proxy of the market API.
 */
public class AppApiFactory {
    /**
     * The market server's address, read once: the system property market.base.url, which runs and
     * tests point at the stand-in, else the market's own host.
     */
    public static final String BASE_URL = System.getProperty("market.base.url", "https://appstore.example");

    /**
     * Must stay below BASE_URL: static fields initialise in textual order, and building the proxy
     * reads BASE_URL. Class initialisation also makes this single instance thread-safe without a
     * lock.
     */
    private static final AppApiFactory instance = new AppApiFactory();

    private final AppApi api = new HttpProxyFactory.ProxyFactoryBuilder()
            .setBaseUrl(BASE_URL)
            .build()
            .create(AppApi.class);

    public static AppApiFactory getInstance() {
        return instance;
    }

    public AppApi getApi() {
        return api;
    }
}
