/*
 * Converts one JSON element of a directive list into a DirectiveBean by passing the object's text
 * to ToClientDataParser and copying its header and render payload; HomeApi.getDirectives registers
 * it for the directive list.
 */
package com.baidu.duer.smartmate.home.bean;

import com.baidu.duer.smartmate.proxy.parser.IToClientDataParser;
import com.baidu.duer.smartmate.proxy.parser.ToClientDataParser;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class DirectiveBeanDeserializer implements JsonDeserializer<DirectiveBean> {
    @Override
    public DirectiveBean deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        DirectiveBean directiveBean = null;

        // Any element that is not a JSON object, such as an array, a primitive or JSON null,
        // returns null instead of a bean.
        if(jsonElement.isJsonObject()){
            directiveBean = new DirectiveBean();
            JsonObject jsonObject = jsonElement.getAsJsonObject();

            // The object is turned back into a string because the parser is built from text; the
            // deserialization context is not used.
            IToClientDataParser parser = new ToClientDataParser(jsonObject.toString());
            directiveBean.setHeader(parser.getHeader2());
            directiveBean.setPayload(parser.getRenderPayload());
        }

        return directiveBean;
    }
}
