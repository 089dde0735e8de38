/*
 * Gson deserializer that wraps a response object in EntryResponse<T>. It copies error_code and
 * error_msg into the response's Status. It then deserializes the same whole JSON object as T,
 * using the first type argument of the requested type.
 */
package com.baidu.duer.smartmate.user.data;

import com.baidu.duer.libcore.api.EntryResponse;
import com.baidu.duer.libcore.api.Status;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class LoggedUserDeserializer<T> implements JsonDeserializer<EntryResponse<T>> {

    @Override
    public EntryResponse<T> deserialize(JsonElement json, Type typeOfT,
                                                JsonDeserializationContext context) {
        return deserializeResponse(json, typeOfT, context);
    }

    public EntryResponse<T> deserializeResponse(JsonElement json, Type typeOfT,
                                                JsonDeserializationContext context) {
        // A JSON null yields a null response. Any other non-object element throws at
        // getAsJsonObject.
        if (json.isJsonNull()) {
            return null;
        }

        EntryResponse<T> response = new EntryResponse<T>();
        JsonObject jObject = json.getAsJsonObject();

        // Changes the Status the new response already holds. Fields that are absent leave its
        // defaults in place.
        Status status = response.getStatus();
        if (jObject.has("error_code")) {
            int code = jObject.get("error_code").getAsInt();
            status.setCode(code);
        }

        if (jObject.has("error_msg")) {
            String msg = jObject.get("error_msg").getAsString();
            status.setMsg(msg);
        }
        response.setStatus(status);

        if (jObject == null || !jObject.isJsonObject()) {
            response.setData(null);
        } else {
            // typeOfT must be a ParameterizedType such as EntryResponse<Foo>, or the cast throws
            // ClassCastException. T is read from the full object, error fields included, through
            // the context, so adapters registered for T apply.
            T data = context.deserialize(jObject, ((ParameterizedType)typeOfT).getActualTypeArguments()[0]);
            response.setData(data);
        }

        return response;
    }
}
