/*
 * Reads the whole response body as a string and deserializes it with the given Gson into the
 * requested type.
 */
package com.solravia.app.market.http;

import com.solravia.app.market.http.ConversionException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.Type;

public class GsonResponseConverter implements ResponseParser {

    private Gson gson;

    public GsonResponseConverter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public <T> T parse(HttpResponseBody response, Type type) throws ConversionException {
        try {
            String result = response.readString();
            return gson.fromJson(result, type);
        } catch (IOException | JsonSyntaxException e) {
            throw new ConversionException(e);
        }
    }

}
