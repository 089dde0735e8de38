/*
 * Parses JSON responses wrapped in EntryResponse or EntryListResponse into the target class with
 * Gson, building a new Gson on each call from the settings held in a Builder. The Builder's type
 * chooses the wrapper class passed to NetParser, an optional custom deserializer can replace the
 * wrapper's parsing, and extra per-type deserializers are registered on the Gson instances built
 * by jsonToBean and parseJsonEleData. The JSON-element helpers turn a single element, or an array
 * of them, straight into the target without any wrapper.
 */
package com.baidu.duer.libcore.api;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.net.result.NetParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基于EntryResponse包装结构的解析器
 */
public class BaseParser<E> extends NetParser {
    /**
     * Settings read by every parse method; each constructor sets them.
     */
    Builder<E> builder;

    /**
     * This constructor keeps the Builder's default model type and the EntryResponse wrapper.
     */
    public BaseParser(Class clazz) {
        super(clazz, EntryResponse.class);
        this.builder = new Builder<E>();
        this.builder.setTarget(clazz);
    }

    public BaseParser(Class<E> clazz, Builder.Type type) {
        // The list type selects EntryListResponse; any other value, including null, selects
        // EntryResponse.
        super(clazz, Builder.Type.list.equals(type) ? EntryListResponse.class : EntryResponse.class);
        this.builder = new Builder<E>();
        this.builder.setTarget(clazz);
        this.builder.setType(type);
    }


    public BaseParser(Builder<E> builder) {
        // The wrapper is chosen from the builder's type in the same way; builder must be non-null,
        // since its getters run before it is stored.
        super(builder.getTarget(), Builder.Type.list.equals(builder.getType()) ? EntryListResponse.class : EntryResponse.class);
        this.builder = builder;
    }

    @Override
    public E parse(String s) {
        // Falls back to EntryResponse when frameCls is null.
        if (frameCls == null) {
            frameCls = EntryResponse.class;
        }
        JsonParser jp = new JsonParser();
        // The result is discarded, but a malformed string throws here, outside jsonToBean's catch,
        // so the error reaches the caller instead of turning into null.
        jp.parse(s);
        // Asks for wrapper<target>, for example EntryResponse<Foo>, through type().
        return (E) jsonToBean(s, frameCls, builder.getTarget());
    }

    /**
     * Returns null when s, builder or cls is null, or when Gson throws; the exception is logged
     * and not rethrown.
     */
    public <E> E jsonToBean(String s, Class<E> cls, Class target) {
        E obj = null;
        if (s != null && builder != null && cls != null) {
            try {
                GsonBuilder gsonBuilder = new GsonBuilder();

                JsonDeserializer<IResponse> baseResJDes = builder.getBaseResJDes();

                if (baseResJDes != null) {
                    // A custom wrapper deserializer is registered for whichever wrapper class
                    // matches the builder's type.
                    gsonBuilder.registerTypeAdapter(Builder.Type.list.equals(builder.getType()) ? EntryListResponse.class : EntryResponse.class, baseResJDes);
                } else {
                    // Without a custom one, list types get the default list deserializer, and
                    // model types fall to Gson's own reflection on EntryResponse.
                    if (Builder.Type.list.equals(builder.getType())) {
                        gsonBuilder.registerTypeAdapter(EntryListResponse.class, new EntryListDefaultDeserializer());
                    }
                }

                Map<java.lang.reflect.Type, JsonDeserializer> deserializerMap = builder.getDeserializerMap();

                if (deserializerMap != null && !deserializerMap.isEmpty()) {
                    Set<java.lang.reflect.Type> keys = deserializerMap.keySet();
                    for (java.lang.reflect.Type type : keys) {
                        gsonBuilder.registerTypeAdapter(type, deserializerMap.get(type));
                    }
                }

                Gson gson = gsonBuilder.create();
                // type(cls, target) builds, for example, EntryListResponse<Foo>, so the list
                // deserializer finds Foo as its first type argument.
                obj = gson.fromJson(s, type(cls, target));
            } catch (Exception e) {
                ConsoleLogger.logThrowable(getClass(), e);
            }
        }
        return obj;
    }


    /**
     * Minimal ParameterizedType with no owner type, letting Gson see a generic wrapper type built
     * at run time.
     */
    public static ParameterizedType type(final Class rawType, final java.lang.reflect.Type... typeArguments) {
        return new ParameterizedType() {
            public java.lang.reflect.Type getRawType() {
                return rawType;
            }

            public java.lang.reflect.Type[] getActualTypeArguments() {
                return typeArguments;
            }

            public java.lang.reflect.Type getOwnerType() {
                return null;
            }
        };
    }

    public E parseJsonEleData(JsonElement jsonElement) {
        E obj = null;
        // A JSON null, a missing builder or a missing target yields null.
        if (jsonElement.isJsonNull() || builder == null || builder.getTarget() == null) {
            return obj;
        }
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Map<java.lang.reflect.Type, JsonDeserializer> deserializerMap = builder.getDeserializerMap();

            if (deserializerMap != null && !deserializerMap.isEmpty()) {
                Set<java.lang.reflect.Type> keys = deserializerMap.keySet();
                for (java.lang.reflect.Type type : keys) {
                    gsonBuilder.registerTypeAdapter(type, deserializerMap.get(type));
                }
            }

            Gson gson = gsonBuilder.create();
            // No wrapper deserializer is registered here: the element is parsed straight into the
            // target class.
            obj = gson.fromJson(jsonElement, builder.getTarget());
        } catch (Exception e) {
            ConsoleLogger.logThrowable(getClass(), e);
        }
        return obj;
    }

    public List<E> parseJsonEleDataToList(JsonElement jsonElement) {
        List<E> obj = null;
        // Same guards as parseJsonEleData.
        if (jsonElement.isJsonNull() || builder == null || builder.getTarget() == null) {
            return obj;
        }
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // The List adapter sends each array element through parseJsonEleData.
            gsonBuilder.registerTypeAdapter(List.class, getListJsonDeserializer());
            Gson gson = gsonBuilder.create();
            // the raw List type matches the adapter registered for List.class
            obj = gson.fromJson(jsonElement, new TypeToken<List>() {
            }.getType());
        } catch (Exception e) {
            ConsoleLogger.logThrowable(getClass(), e);
        }
        return obj;
    }

    private JsonDeserializer<List<E>> getListJsonDeserializer() {
        JsonDeserializer<List<E>> jsonDeserializer = new JsonDeserializer<List<E>>() {
            @Override
            public List<E> deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) {
                List<E> list;
                // A non-array element gives an immutable empty list; array elements that parse to
                // null stay in the list as nulls.
                if (json.isJsonArray()) {
                    JsonArray jArray = json.getAsJsonArray();
                    list = new ArrayList<>();
                    for (int i = 0; i < jArray.size(); i++) {
                        JsonElement jsonElement = jArray.get(i);
                        list.add(parseJsonEleData(jsonElement));
                    }
                } else {
                    list = Collections.emptyList();
                }
                return list;
            }
        };
        return jsonDeserializer;
    }


    /**
     * Default parser for list wrappers: reads status and msg, then turns data into a list of the
     * wrapper's type argument.
     */
    private class EntryListDefaultDeserializer<T> implements JsonDeserializer<EntryListResponse<T>> {

        @Override
        public EntryListResponse<T> deserialize(JsonElement jsonElement, java.lang.reflect.Type type, JsonDeserializationContext context) {
            EntryListResponse<T> entryResponse = new EntryListResponse<T>();
            // A JSON null gives an empty wrapper; a non-object element makes getAsJsonObject
            // throw, which jsonToBean catches and logs, returning null.
            if (!jsonElement.isJsonNull()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                Status status = entryResponse.getStatus();

                if (jsonObject.has("status")) {
                    // status is read as an int, so {"status":2} sets code 2, which BaseApi's
                    // callback wrapper treats as expiry.
                    status.setCode(jsonObject.get("status").getAsInt());
                }

                if (jsonObject.has("msg")) {
                    status.setMsg(jsonObject.get("msg").getAsString());
                }
                entryResponse.setStatus(status);

                if (jsonObject.has("data")) {
                    // Data that is not an array is logged and left unset, so the wrapper keeps its
                    // default data.
                    if (!jsonObject.get("data").isJsonArray()) {
                        ConsoleLogger.logError(EntryListDefaultDeserializer.class, "jsonObject : data is not a jsonArray ----" + jsonObject.get("data").toString());
                    } else {
                        JsonArray jArray = jsonObject.get("data").getAsJsonArray();

                        // Needs type to be parameterized, as type() builds it in jsonToBean; the
                        // element type is its first argument.
                        java.lang.reflect.Type type1 = ((ParameterizedType) type).getActualTypeArguments()[0];
                        List<T> list = new ArrayList<T>();
                        for (int i = 0; i < jArray.size(); i++) {
                            T t = context.deserialize(jArray.get(i), type1);
                            // Null results are dropped, so an array of three with one JSON null
                            // gives a list of two.
                            if (t != null) {
                                list.add(t);
                            }
                        }
                        entryResponse.setData(list);
                    }
                }
            }


            return entryResponse;
        }
    }

    /**
     * Mutable settings for BaseParser; starts with model type and an empty deserializer map.
     */
    public static class Builder<E> {
        Class<E> target;
        Type type = Type.model;
        JsonDeserializer<IResponse> baseResJDes;
        Map<java.lang.reflect.Type, JsonDeserializer> deserializerMap = new HashMap<>();

        public Builder() {
        }

        public JsonDeserializer<IResponse> getBaseResJDes() {
            return baseResJDes;
        }

        /**
         * Raw parameter: any deserializer is accepted and stored unchecked.
         */
        public void setBaseResJDes(JsonDeserializer baseResJDes) {
            this.baseResJDes = baseResJDes;
        }

        public Class<E> getTarget() {
            return target;
        }

        public void setTarget(Class<E> target) {
            this.target = target;
        }

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public void addDeserializer(java.lang.reflect.Type type, JsonDeserializer jsonDeserializer) {
            // The map is recreated only if it has been nulled; a later call for the same type
            // replaces the earlier deserializer.
            if (deserializerMap == null) {
                deserializerMap = new HashMap<>();
            }

            deserializerMap.put(type, jsonDeserializer);
        }

        public Map<java.lang.reflect.Type, JsonDeserializer> getDeserializerMap() {
            return deserializerMap;
        }

        /**
         * model parses a single-object wrapper and list an array wrapper.
         */
        public enum Type {
            model, list
        }

    }
}
