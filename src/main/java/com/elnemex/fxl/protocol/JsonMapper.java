/*
 * Wraps one Jackson ObjectMapper per instance to turn models into JSON text and back. It also
 * reads the org.json objects Android hands out, by rendering them to text and parsing that again.
 * Only fields take part in binding, so getters that reformat values never feed into or out of
 * JSON. Each failure is logged and turned into a null result rather than an exception, so callers
 * must check for null.
 */
package com.elnemex.fxl.protocol;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Jackson wrapper. JSON keys are the models' public field names (getters such as Baby.getSex are
 * display helpers); unknown keys are ignored, and bad or missing input gives null.
 */
public class JsonMapper {
    /**
     * Configured once in the constructor and reused for every call on this instance.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    public JsonMapper() {
        this(null);
    }

    /**
     * A null include leaves Jackson's default inclusion, which writes every field, nulls included.
     */
    public JsonMapper(JsonInclude.Include include) {
        if (include != null) {
            mapper.setSerializationInclusion(include);
        }
        // Extra keys in the input are skipped instead of failing the whole parse.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // With getters, is-getters and setters hidden, Jackson binds through fields alone; its
        // default field visibility picks up the public fields.
        mapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE);
    }

    /**
     * Leaves out null fields and empty strings, collections and maps when writing.
     */
    public static JsonMapper nonEmptyMapper() {
        return new JsonMapper(JsonInclude.Include.NON_EMPTY);
    }

    /**
     * Leaves out fields whose value is the type's default, such as 0, false or null, when writing.
     */
    public static JsonMapper nonDefaultMapper() {
        return new JsonMapper(JsonInclude.Include.NON_DEFAULT);
    }

    public String toJson(Object o) {
        try {
            return mapper.writeValueAsString(o);
        } catch (IOException e) {
            Log.w("JsonMapper", "write " + o, e);
            return null;
        }
    }

    public <T> T fromJson(String json, Class<T> cls) {
        return fromJson(json, mapper.getTypeFactory().constructType(cls));
    }

    public <T> T fromJson(String json, JavaType type) {
        // Null or empty text returns null before Jackson is called, and nothing is logged.
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return mapper.readValue(json, type);
        } catch (IOException e) {
            Log.w("JsonMapper", "parse " + json, e);
            return null;
        }
    }

    public JavaType contructCollectionType(Class<? extends Collection> collectionClass, Class<?> elementClass) {
        return mapper.getTypeFactory().constructCollectionType(collectionClass, elementClass);
    }

    /**
     * A null object gives null; otherwise the object is written to text and parsed, a full round
     * trip.
     */
    public <T> T fromJo(JSONObject jo, Class<T> cls) {
        return jo == null ? null : fromJson(jo.toString(), cls);
    }

    /**
     * Builds an ArrayList of cls from the array's text. The result is null for a null array or
     * text that cannot be parsed.
     */
    public <T> ArrayList<T> getArray(JSONArray arr, Class<T> cls) {
        return arr == null ? null : fromJson(arr.toString(), contructCollectionType(ArrayList.class, cls));
    }
}
