/*
 * Gson deserializer for UnicastItem that accepts "artist" either as a JSON array or as a single
 * value. It normalises the JSON object and then parses it with a fresh Gson. Because that Gson has
 * no adapters registered, this deserializer is not called again recursively. A single primitive
 * artist is restored afterwards as a one-element list.
 */
package com.baidu.duer.smartmate.unicast.data;

import com.baidu.duer.smartmate.unicast.bean.UnicastItem;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UnicastItemDeserializer implements JsonDeserializer<UnicastItem> {

    @Override
    public UnicastItem deserialize(JsonElement json, Type typeOfT,
                                       JsonDeserializationContext context) {
        return deserializeUnicastItem(json, typeOfT, context);
    }

    public UnicastItem deserializeUnicastItem(JsonElement json, Type typeOfT,
                                              JsonDeserializationContext context) {
        UnicastItem item = null;
        if (json == null) {
            return item;
        }
        // Throws IllegalStateException if the element is not a JSON object.
        JsonObject jsonObject = json.getAsJsonObject();

        // A single artist value is wrapped into a list before parsing
        List<String> artists = null;
        if (jsonObject.has("artist")) {
            JsonElement jElem = jsonObject.get("artist");
            // Arrays are left in place for Gson. For {"artist":"A"}, the value "A" is saved as
            // ["A"].
            if (!jElem.isJsonArray()) {
                if (jElem.isJsonPrimitive()) {
                    String artist = jElem.getAsString();
                    artists = new ArrayList<String>();
                    artists.add(artist);
                }
                // Any non-array artist is removed so Gson does not try to read it into the list
                // field. Only a primitive is recovered, so an object or JSON null artist is
                // dropped.
                jsonObject.remove("artist");
            }
        }

        Gson gson = new Gson();
        String jonsStr = jsonObject.toString();
        item = gson.fromJson(jonsStr, UnicastItem.class);
        // A successful parse with a recovered primitive overwrites whatever Gson set for artist.
        // Since the key was removed, Gson set nothing there.
        if (item != null && artists != null) {
            item.setArtist(artists);
        }
        return item;
    }
}
