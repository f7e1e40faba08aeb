package com.syneno.tattoodesigns.json;

import com.google.gson.Gson;

/**
 * Reads the API's JSON into the app's objects.
 */
public class JsonParser {

    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
