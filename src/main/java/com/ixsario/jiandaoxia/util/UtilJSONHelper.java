package com.ixsario.jiandaoxia.util;

import com.google.gson.Gson;

/**
 * Maps a JSON object onto an entity's public fields.
 */
public class UtilJSONHelper {
    private static final Gson GSON = new Gson();

    /** A JSON number fills a String field, and a numeric string fills an int field. */
    public static <T> T getSingleBean(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
