/*
 * Holds one HTTP request assembled by HttpRequestBuilder from a service method's arguments, and
 * turns it into a Call. The builder keeps plain parameters as strings and File arguments in a
 * separate map. On build it picks a response parser from the response type when none was supplied.
 * The request keeps a snapshot of its starting parameters, so resetParams can undo later edits to
 * the live params map.
 */
package com.solravia.app.market.http;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class HttpRequest {
    private final String url;
    private final int method;
    private final Type responseType;
    private final Class<?> serviceClass;
    private final Map<String, String> params;
    private final Map<String, List<File>> fileParams;
    private final Map<String, String> headers;
    private final int timeout;
    private final int retryCount;
    private final String tag;
    private final boolean cacheable;
    /**
     * Copy of params taken at construction; resetParams restores from it.
     */
    private final Map<String, String> originalParams;
    private final ResponseParser converter;

    public HttpRequest(final HttpRequestBuilder builder) {
        this.retryCount = builder.retryCount;
        this.url = builder.url;
        this.method = builder.method;
        this.responseType = builder.responseType;
        this.serviceClass = builder.serviceClass;
        this.converter = builder.converter;
        // The builder's own map is taken over rather than copied, so later changes made through
        // getParams alter this request's parameters.
        this.params = builder.pendingParams;
        this.fileParams = builder.fileParams;
        this.timeout = builder.timeout;
        this.cacheable = builder.cacheable;
        this.originalParams = new ArrayMap<>();
        this.originalParams.putAll(this.params);
        this.headers = builder.headers;
        this.tag = builder.tag;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public Type getResponseType() {
        return responseType;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, List<File>> getFileParams() {
        return fileParams;
    }

    public ResponseParser getConverter() {
        return converter;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getTag() {
        return tag;
    }

    /**
     * A concrete service class is created through its no-argument constructor and used as the
     * Call. If creation fails, or the class is an interface, a ProxyCall wraps the request
     * instead.
     */
    public Call<?> buildCall() {
        if (!serviceClass.isInterface()) {
            try {
                Call call = (Call)serviceClass.newInstance();
                return call.setRequest(HttpRequest.this);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return new ProxyCall<>().setRequest(HttpRequest.this);
    }

    /**
     * Puts the parameters back to how they were when the request was built, dropping any entry
     * added or changed since.
     */
    public void resetParams() {
        params.clear();
        params.putAll(originalParams);
    }

    static class HttpRequestBuilder {
        private String url;
        protected int method;
        private Type responseType;
        private Class<?> serviceClass;
        /**
         * The timeout defaults to 0 when none is set, and the retry count defaults to 1.
         */
        private int timeout = 0;
        private int retryCount = 1;
        private boolean cacheable = false;
        private Map<String, List<File>> fileParams;
        private Map<String, String> pendingParams;
        private Map<String, String> headers;
        private ResponseParser converter;
        private String tag;
        /**
         * Shared by every builder as the parser for the JSON fallback.
         */
        private static Gson gson = new Gson();

        HttpRequestBuilder() {
            pendingParams = new ArrayMap<>();
            fileParams = new ArrayMap<>();
        }

        public HttpRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public HttpRequestBuilder setMethod(int method) {
            this.method = method;
            return this;
        }

        public HttpRequestBuilder setResponseType(Type responseType) {
            this.responseType = responseType;
            return this;
        }

        public HttpRequestBuilder setServiceClass(Class<?> serviceClass) {
            this.serviceClass = serviceClass;
            return this;
        }

        public HttpRequestBuilder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public HttpRequestBuilder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public HttpRequestBuilder setCacheable(boolean cacheable) {
            this.cacheable = cacheable;
            return this;
        }

        public HttpRequestBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }


        public HttpRequestBuilder addParam(String key, Object value) {
            // Empty keys and null values are dropped silently. A single File becomes a one-element
            // file list. A non-empty List whose first element is a File is stored as the file
            // list. Anything else is stored as its String.valueOf text; for example,
            // addParam("page", 2) stores "2". A repeated key replaces the earlier entry.
            if (!TextUtils.isEmpty(key) && null != value) {
                if (value instanceof File) {
                    List<File> files = new ArrayList<>();
                    files.add((File)value);
                    this.fileParams.put(key, files);
                } else if (value instanceof List && !((List<?>) value).isEmpty()
                        && ((List<?>) value).get(0) instanceof File) {
                    List<File> files = (List<File>)value;
                    this.fileParams.put(key, files);
                } else {
                    this.pendingParams.put(key, String.valueOf(value));
                }
            }
            return this;
        }


        public HttpRequestBuilder addParams(Map<String, String> params) {
            if (null != params) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each entry goes through addParam, so empty keys and null values are skipped
                    // here as well.
                    this.addParam(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }


        public HttpRequestBuilder setConverter(ResponseParser converter) {
            this.converter = converter;
            return this;
        }


        public HttpRequestBuilder setHeaders(Map<String, String> headers) {
            // Headers stay null unless a headers argument sets them.
            this.headers = headers;
            return this;
        }

        public HttpRequest build() {
            // A parser that was set explicitly wins. Otherwise HttpResponseBody gets the raw body
            // back, String gets StringConverter, and every other type is parsed as JSON.
            if (null == this.converter) {
                if (HttpResponseBody.class.equals(responseType)) {
                    this.converter = new RawConverter();
                } else if (String.class.equals(responseType)) {
                    this.converter = new StringConverter();
                } else {
                    this.converter = new GsonResponseConverter(gson);
                }
            }
            return new HttpRequest(this);
        }

    }

}
