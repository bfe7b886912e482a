/*
 * Each handler copies one service method argument onto an HttpRequestBuilder. Maps become
 * parameters or headers, and named values become single parameters. The remaining handlers set the
 * retry count, the parser, the URL or the tag. The subclasses differ only in which builder setter
 * they call.
 */
package com.solravia.app.market.http;

import java.util.Map;

abstract class ParameterHandler<T> {

    abstract void apply(HttpRequest.HttpRequestBuilder builder, T value);

    static final class MapHandler extends ParameterHandler<Map<String, String>> {
        @Override
        void apply(HttpRequest.HttpRequestBuilder builder, Map<String, String> value) {
            // Goes through addParams, so a null map adds nothing and entries with null values are
            // skipped.
            builder.addParams(value);
        }
    }

    static final class NamedValueHandler<T> extends ParameterHandler<T> {

        private String name;

        public NamedValueHandler(String name) {
            super();
            this.name = name;
        }

        @Override
        void apply(HttpRequest.HttpRequestBuilder builder, T value) {
            // A null argument leaves the parameter out entirely instead of sending an empty value.
            if (value != null) {
                builder.addParam(this.name, value);
            }
        }
    }

    static class IntegerHandler extends ParameterHandler<Integer> {

        @Override
        void apply(HttpRequest.HttpRequestBuilder builder, Integer value) {
            // The Integer argument is unboxed into the builder's retry count.
            builder.setRetryCount(value);
        }
    }

    static class ConverterHandler extends ParameterHandler<ResponseParser> {

        public ConverterHandler() {
            super();
        }

        @Override
        void apply(HttpRequest.HttpRequestBuilder builder, ResponseParser value) {
            builder.setConverter(value);
        }
    }

    static class StringUrlHandler extends ParameterHandler<String> {

        public StringUrlHandler() {
            super();
        }

        @Override
        void apply(HttpRequest.HttpRequestBuilder builder, String value) {
            builder.setUrl(value);
        }
    }

    static class MapBodyHandler extends ParameterHandler<Map<String, String>> {
        @Override
        void apply(HttpRequest.HttpRequestBuilder builder, Map<String, String> value) {
            // Replaces any headers set earlier instead of merging them.
            builder.setHeaders(value);
        }
    }

    static class StringBodyHandler extends ParameterHandler<String> {

        @Override
        void apply(HttpRequest.HttpRequestBuilder builder, String value) {
            // The argument is stored as the request's tag.
            builder.setTag(value);
        }
    }

}
