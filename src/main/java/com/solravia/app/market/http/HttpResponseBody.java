package com.solravia.app.market.http;

import java.io.IOException;

/**
 * 响应结果实体
 */
public interface HttpResponseBody {
    /**
     * 将响应结果转成string字符串
     *
     * @return 响应结果字符串
     * @throws IOException 发生异常时，由实现类抛出
     */
    String readString() throws IOException;
}
