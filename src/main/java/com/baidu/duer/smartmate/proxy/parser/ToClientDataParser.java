/*
 * Turns an incoming message into a typed Payload by dispatching on the namespace and name in its
 * header. getPayload2 covers the device status and event namespaces and hands screen messages to
 * getRenderPayload, while getAuthenticationPayload decodes only the authentication namespace, so
 * callers must pick the method that matches the namespace. Each method re-reads the header and
 * JSON body from BaseParser and substitutes an empty object when the body is absent. Each returns
 * null when the header is missing or the namespace and name are not recognized.
 */
package com.baidu.duer.smartmate.proxy.parser;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.baidu.duer.smartmate.protocol.dlp.bean.ThirdPartyPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.alerts.AlertsGetStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.AudioplayerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.AuthenticationStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.DeviceCodePairReturnPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.PassportPairReturnPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.ThirdPartyReturnPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.VerifyUserReturnPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.debug.DebugStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.deviceinfo.DeviceInfoPayLoad;
import com.baidu.duer.smartmate.protocol.dlp.bean.location.LocationPayLoad;
import com.baidu.duer.smartmate.protocol.dlp.bean.protocol.ProtocolPayLoad;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.HtmlViewPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.ImageListCardPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.LinkClickedPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.ListCardPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderActiveAlarmPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderActiveTimerPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderAirQualityPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderAlarmListPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderAlbumListPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderDatePayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderNoticeMessagePayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderStockPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderTimerListPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderTrafficRestrictionPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderType;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderVoiceInputTextPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderWeatherPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.StandardCardPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.TextCardPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.speaker.SpeakerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.systemupdate.SystemUpdateStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.tts.TTSInfoPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.tvlink.TvLinkStatusPayload;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayListMessage;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.leon.parser.JsonHelper;

/**
 * Every payload method rebuilds its inputs from the envelope parsed once by the superclass
 * constructor, so the methods keep no state between calls and can be called in any order or more
 * than once.
 */
public class ToClientDataParser extends BaseParser {
    public ToClientDataParser(String msg) {
        super(msg);
    }

    @Override
    public Payload getPayload2() {
        // With no header there is no namespace or name to dispatch on, so nothing is decoded; this
        // also covers a null envelope or one without an inner payload.
        if (getHeader2() == null) {
            return null;
        }
        String namespace = getHeader2().getNamespace();
        String name = getHeader2().getName();
        // Defaulting to "{}" lets a message that has a header but no body still decode: for
        // example, namespace dlp.speaker_controller, name VolumeChanged and no body yields a
        // SpeakerStatusPayload whose fields keep Gson defaults, not null.
        String payload = "{}";
        JsonObject jsonObject = getJsonPayload();
        if (jsonObject != null) {
            payload = jsonObject.toString();
        }

        // The namespace is compared first, then the name; a known namespace with an unlisted name
        // drops out of its branch to the final null and never tries another namespace.
        if ("dlp.speaker_controller".equals(namespace)) {
            if ("Status".equals(name) || "MuteChanged".equals(name)
                    || "VolumeChanged".equals(name)) {
                // The periodic status and both change events are decoded into the same
                // SpeakerStatusPayload type.
                return gson.fromJson(payload, SpeakerStatusPayload.class);
            }
        }
        else if ("dlp.audio_player".equals(namespace)) {
            if ("Status".equals(name)) {
                // The status snapshot has its own type, while the ten playback lifecycle events
                // listed below share PlaybackInfoPayload.
                return gson.fromJson(payload, AudioplayerStatusPayload.class);
            }
            else if ("PlaybackFailed".equals(name)
                    || "PlaybackPaused".equals(name)
                    || "PlaybackFinished".equals(name)
                    || "PlaybackStarted".equals(name)
                    || "PlaybackStopped".equals(name)
                    || "PlaybackResumed".equals(name)
                    || "PlaybackNearlyFinished".equals(name)
                    || "PlaybackStutterStarted".equals(name)
                    || "PlaybackStutterFinished".equals(name)
                    || "ProgressReportIntervalElapsed".equals(name)) {
                return gson.fromJson(payload, PlaybackInfoPayload.class);
            }
        }
        else if ("dlp.alerts".equals(namespace)) {
            // Status and the start and stop events all decode into AlertsGetStatusPayload.
            if ("Status".equals(name) || "AlertStarted".equals(name)
                    || "AlertStopped".equals(name)) {
                return gson.fromJson(payload, AlertsGetStatusPayload.class);
            }

        }
        else if ("dlp.system_information".equals(namespace)) {
            if ("Status".equals(name)) {
                return gson.fromJson(payload, DeviceInfoPayLoad.class);
            }

        }
        else if ("dlp.screen".equals(namespace)) {
            // Screen messages are passed on whatever their name, because getRenderPayload chooses
            // the concrete type itself; once a header exists, that path never yields null.
            return getRenderPayload();
        }
        else if ("dlp.location".equals(namespace)) {
            if ("Status".equals(name)) {
                return gson.fromJson(payload, LocationPayLoad.class);
            }
        }
        else if ("dlp.protocol".equals(namespace)) {
            if ("SupportedNamespaces".equals(name)) {
                return gson.fromJson(payload, ProtocolPayLoad.class);
            }
        }
        else if ("dlp.system_update".equals(namespace)) {
            if ("Status".equals(name)) {
                return gson.fromJson(payload, SystemUpdateStatusPayload.class);
            }
        }
        else if ("dlp.extensions.tv_link".equals(namespace)) {
            if ("Status".equals(name)) {
                return gson.fromJson(payload, TvLinkStatusPayload.class);
            }
        }
        else if ("dlp.tts_info".equals(namespace)) {
            // Every name in this namespace decodes to TTSInfoPayload, because the name is not
            // checked.
            return gson.fromJson(payload, TTSInfoPayload.class);
        }
        else if ("dlp.debug".equals(namespace)) {
            if ("Status".equals(name)) {
                return gson.fromJson(payload, DebugStatusPayload.class);
            }
        }
        else if ("dlp.thirdparty".equals(namespace)) {
            // Third-party payloads are not parsed: the JSON text is stored as a string, so a
            // missing body arrives as "{}".
            ThirdPartyPayload thirdPartyPayload = new ThirdPartyPayload();
            thirdPartyPayload.setValue(payload);
            return thirdPartyPayload;
        }
        // Reached for unknown namespaces, for unlisted names in known ones, and for
        // dlp.authentication, which only getAuthenticationPayload decodes.
        return null;
    }

    @Override
    public Payload getAuthenticationPayload() {

        // Uses the same header guard and "{}" default as getPayload2.
        if (getHeader2() == null) {
            return null;
        }
        String namespace = getHeader2().getNamespace();
        String name = getHeader2().getName();
        String payload = "{}";
        JsonObject jsonObject = getJsonPayload();
        if (jsonObject != null) {
            payload = jsonObject.toString();
        }

        // Only the authentication namespace is decoded here; every other namespace returns null,
        // including the ones getPayload2 handles.
        if (!"dlp.authentication".equals(namespace)) {
            return null;
        }
        // A switch on a String throws NullPointerException when the value is null, so this path
        // needs a header with a non-null name.
        switch (name) {
            case "VerifyUserReturn":
                return gson.fromJson(payload, VerifyUserReturnPayload.class);
            case "PassportPairReturn":
                return gson.fromJson(payload, PassportPairReturnPayload.class);
            case "ThirdPartyPairReturn":
                return gson.fromJson(payload, ThirdPartyReturnPayload.class);
            case "DeviceCodePairReturn":
                return gson.fromJson(payload, DeviceCodePairReturnPayload.class);
            case "Status":
                return gson.fromJson(payload, AuthenticationStatusPayload.class);
            // Unlisted authentication names return null, as unknown combinations do in
            // getPayload2.
            default:
                return null;
        }
    }

    @Override
    public Payload getRenderPayload() {
        if (getHeader2() == null) {
            return null;
        }
        // Only the name is read and the namespace is not checked, so a direct call decodes any
        // message as a render payload, not just those routed through the dlp.screen branch of
        // getPayload2.
        String name = getHeader2().getName();
        String payload = "{}";
        JsonObject jsonObject = getJsonPayload();
        if (jsonObject != null) {
            payload = jsonObject.toString();
        }

        // The render type is derived from both the name and the payload text, and it must be
        // non-null because createRenderPayload switches on it.
        RenderType type = RenderPayload.getRenderType(name, payload);
        RenderPayload renderPayload = createRenderPayload(type, payload);
        // A type with no case in createRenderPayload yields null; falling back to a plain
        // RenderPayload keeps the result non-null, so the type and raw JSON can still be attached.
        if (renderPayload == null) {
            renderPayload = new RenderPayload();
        }
        // Player info and audio lists are decoded again into the proxy message classes, replacing
        // the object built above. For example, a RenderPlayerInfo message ends up as a
        // RenderPlayerMessage that carries the derived type but, unlike the else branch, has no
        // raw JSON set.
        if ("RenderPlayerInfo".equals(name)) { //播放器信息
            renderPayload = gson.fromJson(payload, RenderPlayerMessage.class);
            renderPayload.setRenderType(type);
        }
        else if ("RenderAudioList".equals(name)) {
            renderPayload = gson.fromJson(payload, RenderPlayListMessage.class);
            renderPayload.setRenderType(type);
        }
        else {
            // All other render messages keep the typed object and also carry the raw JSON text.
            renderPayload.setRenderType(type);
            renderPayload.setJson(payload);
        }
        return renderPayload;
    }

    private RenderPayload createRenderPayload(RenderType renderType, String json) {
        // This local Gson shadows the inherited field and is built the same way, so each call
        // creates a fresh instance.
        Gson gson = new JsonHelper().buildGson();
        RenderPayload renderPayload = null;
        // Each listed RenderType maps to one concrete payload class, decoded from the same JSON
        // string.
        switch (renderType) {
            case HTML_VIEW:
                renderPayload = gson.fromJson(json, HtmlViewPayload.class);
                break;
            case STANDARD_CARD:
                renderPayload = gson.fromJson(json, StandardCardPayload.class);
                break;
            case TEXT_CARD:
                renderPayload = gson.fromJson(json, TextCardPayload.class);
                break;
            case VOICE_INPUT_TEXT:
                renderPayload = gson.fromJson(json, RenderVoiceInputTextPayload.class);
                break;
            case RENDER_AIR_QUALITY:
                renderPayload = gson.fromJson(json, RenderAirQualityPayload.class);
                break;
            case RENDER_WEATHER:
                renderPayload = gson.fromJson(json, RenderWeatherPayload.class);
                break;
            case RENDER_TRAFFIC_RESTRICTION:
                renderPayload = gson.fromJson(json, RenderTrafficRestrictionPayload.class);
                break;
            case RENDER_ALBUM_LIST:
                renderPayload = gson.fromJson(json, RenderAlbumListPayload.class);
                break;
            case RENDER_ACTIVE_ALARM:
                renderPayload = gson.fromJson(json, RenderActiveAlarmPayload.class);
                break;
            case RENDER_ACTIVE_TIMER:
                renderPayload = gson.fromJson(json, RenderActiveTimerPayload.class);
                break;
            case RENDER_DATE:
                renderPayload = gson.fromJson(json, RenderDatePayload.class);
                break;
            case REDNER_ALARM_LIST:
                renderPayload = gson.fromJson(json, RenderAlarmListPayload.class);
                break;
            // These two results are replaced in getRenderPayload whenever the header name is
            // RenderPlayerInfo or RenderAudioList, because those names are decoded again there.
            case RENDER_PLAYER_INFO:
                renderPayload = gson.fromJson(json, RenderPlayerMessage.class);
                break;
            case RENDER_AUDIO_LIST:
                renderPayload = gson.fromJson(json, RenderPlayListMessage.class);
                break;
            case LIST_CARD:
                renderPayload = gson.fromJson(json, ListCardPayload.class);
                break;
            case IMAGE_LIST_CARD:
                renderPayload = gson.fromJson(json, ImageListCardPayload.class);
                break;
            case RENDER_TIMER_LIST:
                renderPayload = gson.fromJson(json, RenderTimerListPayload.class);
                break;
            case RENDER_STOCK:
                renderPayload = gson.fromJson(json, RenderStockPayload.class);
                break;
            case RENDER_NOTICE_MESSAGE:
                renderPayload = gson.fromJson(json, RenderNoticeMessagePayload.class);
                break;
            case LINK_CLICKED:
                renderPayload = gson.fromJson(json,LinkClickedPayload.class);
                break;
            // Any type without a case leaves the result null, which getRenderPayload replaces with
            // a base RenderPayload.
            default:
                break;
        }
        return renderPayload;
    }

}
