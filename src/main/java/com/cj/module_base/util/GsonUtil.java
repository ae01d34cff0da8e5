/*
 * Converts maps and beans to and from JSON through one shared Gson held in a static field.
 */
package com.cj.module_base.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static String mapToJson(Map<String, ?> map) {
        return GSON.toJson(map);
    }

    public static Map<String, Object> jsonToMap(String json) {
        // The anonymous TypeToken carries the generic type; with Gson's defaults, JSON numbers
        // come back as Double.
        return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    public static Object jsonToObject(String json, Class<?> type) {
        return GSON.fromJson(json, type);
    }

    public static String beanToJson(Object bean) {
        return GSON.toJson(bean);
    }
}
