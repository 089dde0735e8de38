/*
 * Screen-render payload whose token field is serialized, while renderType and json are kept out of
 * output by Gson's @Expose rule. The static getRenderType maps a directive name to a RenderType;
 * for card directives it uses the card's own type, read from the card JSON. It does not set the
 * renderType field, so callers store its result through setRenderType.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.google.gson.annotations.Expose;
import com.leon.parser.JsonHelper;

/**
 * 投屏的内容。
 */
public class RenderPayload extends Payload {
    private String token;
    @Expose(serialize = false)
    private RenderType renderType;
    @Expose(serialize = false)
    private String json;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public RenderType getRenderType() {
        return renderType;
    }

    public void setRenderType(RenderType renderType) {
        this.renderType = renderType;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }


    /**
     * A null renderType throws NullPointerException at the string switch. Names must match
     * exactly, including case; any name not listed gives UNKNOWN, and json is parsed only for
     * RenderCard.
     */
    public static RenderType getRenderType(String renderType, String json) {
        JsonHelper jsonHelper = new JsonHelper();
        RenderType type;
        switch (renderType) {
            case "RenderCard":
                // The card JSON is parsed to read its type: a type of "ListCard" gives LIST_CARD.
                // A missing or unlisted type such as "Foo" gives UNKNOWN, because each comparison
                // calls equals on the literal and a null type matches none.
                RenderCardPayload renderCardPayload = jsonHelper.fromJson(json, RenderCardPayload.class);
                if ("TextCard".equals(renderCardPayload.getType())) {
                    type = RenderType.TEXT_CARD;
                } else if ("StandardCard".equals(renderCardPayload.getType())) {
                    type = RenderType.STANDARD_CARD;
                } else if ("ListCard".equals(renderCardPayload.getType())) {
                    type = RenderType.LIST_CARD;
                } else if ("ImageListCard".equals(renderCardPayload.getType())) {
                    type = RenderType.IMAGE_LIST_CARD;
                } else {
                    type = RenderType.UNKNOWN;
                }
                break;
            // These names map one to one and ignore json entirely; for example "RenderWeather"
            // gives RENDER_WEATHER even when json is null.
            case "RenderPlayerInfo":
                type = RenderType.RENDER_PLAYER_INFO;
                break;
            case "LinkClicked":
                type = RenderType.LINK_CLICKED;
                break;
            case "RenderVoiceInputText":
                type = RenderType.VOICE_INPUT_TEXT;
                break;
            case "RenderAudioList":
                type = RenderType.RENDER_AUDIO_LIST;
                break;
            case "RenderDate":
                type = RenderType.RENDER_DATE;
                break;
            case "RenderWeather":
                type = RenderType.RENDER_WEATHER;
                break;
            case "RenderAirQuality":
                type = RenderType.RENDER_AIR_QUALITY;
                break;
            case "RenderTrafficRestriction":
                type = RenderType.RENDER_TRAFFIC_RESTRICTION;
                break;
            case "RenderStock":
                type = RenderType.RENDER_STOCK;
                break;
            case "RenderNoticeMessage":
                type = RenderType.RENDER_NOTICE_MESSAGE;
                break;
            case "RenderAlbumList":
                type = RenderType.RENDER_ALBUM_LIST;
                break;
            case "HtmlView":
                type = RenderType.HTML_VIEW;
                break;
            case "RenderAlarmList":
                type = RenderType.REDNER_ALARM_LIST;
                break;
            case "RenderActiveAlarm":
                type = RenderType.RENDER_ACTIVE_ALARM;
                break;
            case "RenderTimerList":
                type = RenderType.RENDER_TIMER_LIST;
                break;
            case "RenderActiveTimer":
                type = RenderType.RENDER_ACTIVE_TIMER;
                break;
            default:
                type = RenderType.UNKNOWN;
                break;
        }
        return type;
    }
}
