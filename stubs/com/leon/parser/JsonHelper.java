// Stands in for the JSON helper library (com.leon.parser): hands on to gson.
package com.leon.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson-backed JSON helper.
 */
public class JsonHelper {
    private final Gson gson = buildGson();

    public Gson buildGson() {
        return new GsonBuilder().disableHtmlEscaping().create();
    }

    public <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
