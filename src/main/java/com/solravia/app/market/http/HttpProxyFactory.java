/*
 * Turns an annotated service interface into a dynamic proxy. Each call on the proxy is mapped to a
 * cached ServiceMethod, which turns the call's arguments into an HttpRequest; the Call built from
 * that request is returned to the caller. Methods declared on Object are not sent as requests. The
 * base URL set on ProxyFactoryBuilder is handed to every ServiceMethod built here.
 */
package com.solravia.app.market.http;

import com.solravia.app.market.http.bean.Response;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpProxyFactory {

    /**
     * One ServiceMethod per reflected Method, filled lazily and only touched while holding its own
     * lock in loadServiceMethod.
     */
    private final Map<Method, ServiceMethod> serviceMethodCache = new LinkedHashMap<>();
    private static boolean debugEnabled = false;
    private final String baseUrl;

    /**
     * The builder carries the base address that relative method URLs are resolved against.
     */
    public HttpProxyFactory(final ProxyFactoryBuilder builder) {
        this.baseUrl = builder.baseUrl;
    }

    public <T> T create(final Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object... args)
                            throws IllegalAccessException, InvocationTargetException {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        ServiceMethod serviceMethod = loadServiceMethod(method);
                        return serviceMethod.toRequest(args).buildCall();
                    }
                });
    }

    private ServiceMethod loadServiceMethod(Method method) {
        // Locking the whole lookup and insert keeps two threads that call the same method for the
        // first time from both building it.
        synchronized (serviceMethodCache) {
            ServiceMethod serviceMethod = serviceMethodCache.get(method);
            if (serviceMethod == null) {
                serviceMethod = new ServiceMethod.ServiceMethodBuilder(method, baseUrl).build();
                serviceMethodCache.put(method, serviceMethod);
            }
            return serviceMethod;
        }
    }

    /**
     * 判断response是否执行成功
     */
    public static boolean isSuccess(Response response) {
        // A null response, or any code other than 200, counts as a failure.
        return null != response && 200 == response.getCode();
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static final class ProxyFactoryBuilder {
        /**
         * Empty by default, so a factory built without setBaseUrl passes an empty base to each
         * ServiceMethod.
         */
        private String baseUrl = "";

        public ProxyFactoryBuilder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public HttpProxyFactory build() {
            return new HttpProxyFactory(this);
        }

    }

}
