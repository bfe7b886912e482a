package com.solravia.app.market.http;

import com.solravia.app.market.http.HttpCallback;

import java.io.IOException;

/**
 * 支持异步请求回调的客户端
 */
public interface HttpClient {
    /**
     * 执行同步请求
     *
     * @return 执行请求的响应结果
     * @throws IOException 如果发生网络异常时，直接抛出异常
     */
    HttpResponseBody execute(HttpRequest request) throws IOException;

    /**
     * 执行异步请求
     *
     * @param callback 发送成功或失败时的回调
     */
    void enqueue(HttpRequest request, HttpCallback callback);

}
