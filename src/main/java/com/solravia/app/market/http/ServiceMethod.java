package com.solravia.app.market.http;

import com.solravia.app.market.http.bean.AbsPageListResponse;
import com.solravia.app.market.http.bean.PageListResponse;
import com.solravia.app.market.http.bean.SpecialResponse;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * One parsed API method: its URL, HTTP method, response type and a handler per argument.
 */
final class ServiceMethod {
    /** The HTTP method codes the request carries: 0 is POST, anything else GET. */
    static final int POST = 0;
    static final int GET = 1;

    private final String url;
    private final int method;
    private final Type responseType;
    private final Class<?> serviceClass;
    private final ParameterHandler<?>[] handlers;

    private ServiceMethod(ServiceMethodBuilder builder) {
        this.url = builder.url;
        this.method = builder.httpMethod;
        this.responseType = builder.responseType;
        this.serviceClass = builder.serviceClass;
        this.handlers = builder.handlers;
    }

    @SuppressWarnings("unchecked")
    HttpRequest toRequest(Object[] args) {
        HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder()
                .setUrl(url)
                .setMethod(method)
                .setResponseType(responseType)
                .setServiceClass(serviceClass);
        for (int i = 0; i < handlers.length; i++) {
            ((ParameterHandler<Object>) handlers[i]).apply(builder, args[i]);
        }
        return builder.build();
    }

    static final class ServiceMethodBuilder {
        private final Method method;
        private final String baseUrl;
        private String url;
        private int httpMethod = GET;
        private Type responseType;
        private Class<?> serviceClass;
        private ParameterHandler<?>[] handlers;

        ServiceMethodBuilder(Method method, String baseUrl) {
            this.method = method;
            this.baseUrl = baseUrl;
        }

        ServiceMethod build() {
            String path = null;
            // POST is checked first, so a method annotated with both is sent as POST.
            if (method.isAnnotationPresent(POST.class)) {
                httpMethod = POST;
                path = method.getAnnotation(POST.class).value();
            } else if (method.isAnnotationPresent(GET.class)) {
                path = method.getAnnotation(GET.class).value();
            }
            // Relative paths are resolved against the factory's base address; an empty one leaves
            // the URL to an argument.
            if (path != null && !path.isEmpty()) {
                url = path.startsWith("http") ? path : baseUrl + path;
            }

            Type returnType = method.getGenericReturnType();
            // Must be set before responseTypeOf, which compares serviceClass against the paged
            // call classes.
            serviceClass = method.getReturnType();
            responseType = responseTypeOf(returnType);

            Type[] parameterTypes = method.getGenericParameterTypes();
            Annotation[][] annotations = method.getParameterAnnotations();
            handlers = new ParameterHandler<?>[parameterTypes.length];
            for (int i = 0; i < parameterTypes.length; i++) {
                handlers[i] = handlerFor(parameterTypes[i], annotations[i]);
            }
            return new ServiceMethod(this);
        }

        /**
         * Call&lt;X&gt; answers X; the paged calls answer their matching response envelope.
         */
        private Type responseTypeOf(Type returnType) {
            // A raw return type such as a bare Call fails here, when the method is built, not when
            // it is called.
            if (!(returnType instanceof ParameterizedType)) {
                throw new IllegalArgumentException("Missing response type on " + method);
            }
            Type[] args = ((ParameterizedType) returnType).getActualTypeArguments();
            if (serviceClass == PageCall.class) {
                // Example: PageCall<App> is parsed as PageListResponse<App>.
                return TypeToken.getParameterized(PageListResponse.class, args).getType();
            } else if (serviceClass == AbsPageCall.class) {
                return TypeToken.getParameterized(AbsPageListResponse.class, args).getType();
            } else if (serviceClass == SpecialCall.class) {
                return TypeToken.getParameterized(SpecialResponse.class, args).getType();
            }
            return args[0];
        }

        private ParameterHandler<?> handlerFor(Type type, Annotation[] annotations) {
            // The first recognised annotation decides; later ones on the same parameter are
            // ignored.
            for (Annotation annotation : annotations) {
                if (annotation instanceof Param) {
                    return new ParameterHandler.NamedValueHandler<>(((Param) annotation).value());
                } else if (annotation instanceof Params) {
                    return new ParameterHandler.MapHandler();
                } else if (annotation instanceof Url) {
                    return new ParameterHandler.StringUrlHandler();
                } else if (annotation instanceof Headers) {
                    return new ParameterHandler.MapBodyHandler();
                } else if (annotation instanceof Tag) {
                    return new ParameterHandler.StringBodyHandler();
                } else if (annotation instanceof RetryCount) {
                    return new ParameterHandler.IntegerHandler();
                }
            }
            // Only a ResponseParser parameter may go without an annotation.
            if (type == ResponseParser.class) {
                return new ParameterHandler.ConverterHandler();
            }
            throw new IllegalArgumentException("No annotation for a parameter of " + method);
        }
    }
}
