// Stand-in for the laser tool library's JSON binder, on Jackson: unknown properties ignored,
// dates as yyyy-MM-dd HH:mm:ss, unreadable text read as null.
package com.yqbsoft.laser.service.tool.util;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtil {

    private static final JsonUtil NORMAL_BINDER = new JsonUtil(JsonInclude.Include.ALWAYS);

    private static final JsonUtil NON_NULL_BINDER = new JsonUtil(JsonInclude.Include.NON_NULL);

    private final ObjectMapper mapper = new ObjectMapper();

    private JsonUtil(JsonInclude.Include include) {
        mapper.setSerializationInclusion(include);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS, true);
        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        mapper.setTimeZone(TimeZone.getDefault());
    }

    public static JsonUtil buildNormalBinder() {
        return NORMAL_BINDER;
    }

    public static JsonUtil buildNonDefaultBinder() {
        return NON_NULL_BINDER;
    }

    public static JsonUtil buildNonNullBinder() {
        return NON_NULL_BINDER;
    }

    public String toJson(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public <T> T getJsonToObject(String json, Class<T> clazz) {
        try {
            return mapper.readValue(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public <T> List<T> getJsonToList(String json, Class<T> clazz) {
        try {
            return mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (Exception e) {
            return null;
        }
    }

    public <K, V> Map<K, V> getJsonToMap(String json, Class<K> keyClass, Class<V> valueClass) {
        try {
            return mapper.readValue(json, mapper.getTypeFactory().constructMapType(Map.class, keyClass, valueClass));
        } catch (Exception e) {
            return null;
        }
    }
}
