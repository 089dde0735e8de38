/*
 * Gson deserializer that builds a BindDeviceInfo from device-info JSON and handles two embedded
 * parts by hand. It reads status.device_status, a string holding JSON, and parses it again into
 * DeviceStatus. If that works and a resource object is present, its music and unicast entries
 * become Resource objects attached to that status's audio player. The resource key is then removed
 * from the tree before Gson maps the rest, and the parsed status plus a DeviceStatus carrying only
 * the audio player are set on the result.
 */
package com.baidu.duer.smartmate.protocol.dpp.data;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duer.smartmate.protocol.dpp.bean.BindDeviceInfo;
import com.baidu.duer.smartmate.protocol.dpp.bean.DeviceStatus;
import com.baidu.duer.smartmate.protocol.dpp.bean.Resource;
import com.baidu.duer.smartmate.proxy.bean.BotType;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfoDeserializer implements JsonDeserializer {

    private Context context;

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Delegates to parseDeviceInfo; the nested parses there use fresh Gson instances, so
        // adapters registered on the calling Gson do not apply to them.
        return parseDeviceInfo(json, typeOfT, context);
    }

    public DeviceInfoDeserializer(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the input is not a JSON object.
     */
    public BindDeviceInfo parseDeviceInfo(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        boolean singleResource = true;
        List<Resource> resourceList = null;
        DeviceStatus resourceDeviceStatus = null;
        BindDeviceInfo bindDeviceInfo = null;
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();

            DeviceStatus filterDeviceStatus = null;

            if (jsonObject.has("status") && jsonObject.isJsonObject()) {
                JsonElement statusElement = jsonObject.get("status");
                if (statusElement.isJsonObject()) {
                    JsonObject statusObj = statusElement.getAsJsonObject();
                    if (statusObj.has("device_status")) {
                        // The value must be a JSON primitive, because Gson's getAsString throws on
                        // an object value; an empty string leaves filterDeviceStatus null, which
                        // skips all resource handling below.
                        String device_status = statusObj.get("device_status").getAsString();
                        if (!TextUtils.isEmpty(device_status)) {
                            filterDeviceStatus = new Gson().fromJson(device_status, DeviceStatus.class);
                        }

                    }
                }
            }

            //处理资源的地方

            if (filterDeviceStatus != null && jsonObject.has("resource")) {

                // resource must be an object, since getAsJsonObject throws IllegalStateException
                // on any other element.
                JsonObject resourceObj = jsonObject.get("resource").getAsJsonObject();

                //只有一个资源时直接设置，否则先收集再按 token 过滤
                if (resourceObj.entrySet().size() != 1) {
                    // Exactly one entry is attached directly; zero or several go through the token
                    // lookup. Example: {music:{…}, unicast:{…}} has size 2, so both are collected
                    // into resourceList. With zero entries the list stays empty and
                    // resourceDeviceStatus stays an empty DeviceStatus.
                    singleResource = false;
                }
                resourceDeviceStatus = new DeviceStatus();
                if (!singleResource) {
                    resourceList = new ArrayList<Resource>();
                }

                if (resourceObj.has(BotType.music.Val())) {
                    JsonObject musicObj = resourceObj.get(BotType.music.Val()).getAsJsonObject();
                    Resource resource = new Resource();
                    resource.setData(new Gson().fromJson(musicObj, Resource.ResourceData.class));
                    resource.setType(BotType.music.Val());
                    if (singleResource) {
                        // Assumes the parsed device_status contained an AudioPlayer section;
                        // otherwise getAudioPlayer() returns null and this throws
                        // NullPointerException.
                        filterDeviceStatus.getAudioPlayer().setResource(resource);
                        resourceDeviceStatus.setAudioPlayer(filterDeviceStatus.getAudioPlayer());
                    } else {
                        resourceList.add(resource);
                    }
                }

                if (resourceObj.has(BotType.unicast.Val())) {
                    JsonObject unicastObj = resourceObj.get(BotType.unicast.Val()).getAsJsonObject();
                    Resource resource = new Resource();
                    resource.setData(new Gson().fromJson(unicastObj, Resource.ResourceData.class));
                    resource.setType(BotType.unicast.Val());
                    if (singleResource) {
                        filterDeviceStatus.getAudioPlayer().setResource(resource);
                        resourceDeviceStatus.setAudioPlayer(filterDeviceStatus.getAudioPlayer());
                    } else {
                        resourceList.add(resource);
                    }
                }

                if (resourceList != null && !resourceList.isEmpty()) {
                    // The audio player's token is the filter; if no resource matches, the player
                    // keeps no resource and resourceDeviceStatus stays empty.
                    Resource resource = findResource(resourceList, filterDeviceStatus.getAudioPlayer().getToken());
                    if (resource != null) {
                        filterDeviceStatus.getAudioPlayer().setResource(resource);
                        resourceDeviceStatus.setAudioPlayer(filterDeviceStatus.getAudioPlayer());
                    }
                }

            }

            //过滤之后移除资源
            if (jsonObject.has("resource")) {
                // Mutates the same tree that json refers to, so the Gson pass below does not map
                // resource into BindDeviceInfo.
                jsonObject.remove("resource");
            }

            bindDeviceInfo = new Gson().fromJson(json, BindDeviceInfo.class);
            if (bindDeviceInfo != null) {
                // getStatus() is dereferenced directly, so this relies on the mapped object having
                // a status; the hand-parsed DeviceStatus, possibly null, replaces whatever Gson
                // mapped there.
                bindDeviceInfo.getStatus().setDeviceStatus(filterDeviceStatus);
                // Null when status or resource handling was skipped; otherwise a DeviceStatus
                // whose only field that may be set is audioPlayer.
                bindDeviceInfo.setResource(resourceDeviceStatus);
            }
        }
        return bindDeviceInfo;
    }

    /**
     * Walks the list in insertion order, music before unicast, and returns the first entry whose
     * type-specific token check passes, or null.
     */
    private Resource findResource(List<Resource> resourceList, String filterToken) {
        Resource filterResource = null;
        for (Resource resource : resourceList) {
            if (BotType.music.getVal().equals(resource.getType())) {
                boolean isMusicTokenValid = isMusicTokenValid(filterToken);

                if (isMusicTokenValid) {
                    filterResource = resource;
                    break;
                }
            } else if (BotType.unicast.getVal().equals(resource.getType())) {
                boolean isUnicastTokenValid = isUnicastTokenValid(filterToken);
                if (isUnicastTokenValid) {
                    filterResource = resource;
                    break;
                }
            }
        }

        return filterResource;

    }

    private boolean isUnicastTokenValid(String filterToken) {
        return false;
    }

    private boolean isMusicTokenValid(String filterToken) {
        return false;
    }
}
