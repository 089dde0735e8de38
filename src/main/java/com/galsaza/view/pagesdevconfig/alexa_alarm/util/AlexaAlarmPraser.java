/*
 * Turns the device's alarm JSON into model objects. parseAlarm reads the top-level numeric
 * settings, which arrive as strings and go through Integer.parseInt, and hands the allAlarm array
 * to parseStatusList. That method builds one AlarmStatusInfoItem per element through parseStatus.
 * Missing or empty keys leave the model defaults in place.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.util;

import android.text.TextUtils;

import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmStatusInfoItem;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlexaAlarmItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlexaAlarmPraser {
    /**
     * Returns null only when the text is not a JSON object; any later JSONException stops reading
     * and returns the partly filled item. A non-numeric number string throws
     * NumberFormatException, which is not caught here.
     */
    public static AlexaAlarmItem parseAlarm(String json) {
        AlexaAlarmItem item = null;
        try {
            JSONObject object = new JSONObject(json);
            item = new AlexaAlarmItem();
            if (object.has("tonecount")) {
                String toneCount = object.getString("tonecount");
                if (!TextUtils.isEmpty(toneCount)) {
                    item.setToneCount(Integer.parseInt(toneCount));
                }
            }
            if (object.has("toneid")) {
                String toneid = object.getString("toneid");
                if (!TextUtils.isEmpty(toneid)) {
                    item.setToneId(Integer.parseInt(toneid));
                }
            }
            if (object.has("prewake")) {
                String prewake = object.getString("prewake");
                if (!TextUtils.isEmpty(prewake)) {
                    item.setPrewake(Integer.parseInt(prewake));
                }
            }
            if (object.has("volume")) {
                String volume = object.getString("volume");
                if (!TextUtils.isEmpty(volume)) {
                    item.setVolume(Integer.parseInt(volume));
                }
            }
            if (object.has("allAlarm")) {
                // A null or empty array yields null, which replaces the default empty list, so
                // callers of getAlarms must handle null.
                item.setAlarms(parseStatusList(object.getJSONArray("allAlarm")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    private static List<AlarmStatusInfoItem> parseStatusList(JSONArray appList) {
        List<AlarmStatusInfoItem> list = null;
        if (appList == null || appList.length() == 0) {
            return list;
        }
        list = new ArrayList<AlarmStatusInfoItem>();
        for (int i = 0; i < appList.length(); i++) {
            try {
                JSONObject obj = appList.getJSONObject(i);
                AlarmStatusInfoItem ret = parseStatus(obj, i);
                list.add(ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private static AlarmStatusInfoItem parseStatus(JSONObject obj, int i) {
        AlarmStatusInfoItem alarmStatus = new AlarmStatusInfoItem();
        // Each key is optional; the first JSONException ends reading, and the item is returned
        // with the fields set so far.
        try {
            if (obj.has("ID")) {
                String id = obj.getString("ID");
                if (!TextUtils.isEmpty(id)) {
                    alarmStatus.setId(Integer.parseInt(id));
                }
            }
            if (obj.has("Time")) {
                String time = obj.getString("Time");
                // Time is stored only in reformatted form; if formatting fails it keeps the empty
                // default.
                time = AlexaAlarmContextUtil.formatTime(time);
                if (!StringUtils.isEmpty(time)) {
                    alarmStatus.setTime(time);
                }
            }
            if (obj.has("LocalTime")) {
                String localTime = obj.getString("LocalTime");
                // The raw text is stored first so an unparseable LocalTime is kept as it came,
                // then replaced by the reformatted text when formatting succeeds.
                alarmStatus.setLocalTime(localTime);
                localTime = AlexaAlarmContextUtil.formatTime(localTime);
                if (!StringUtils.isEmpty(localTime)){
                    alarmStatus.setLocalTime(localTime);
                }
            }
            if (obj.has("type")) {
                String type = obj.getString("type");
                // Unlike status and repeat, type is stored even when empty.
                alarmStatus.setType(type);
            }
            if (obj.has("status")) {
                String status = obj.getString("status");
                if (!TextUtils.isEmpty(status)) {
                    alarmStatus.setStatus(status);
                }
            }
            if (obj.has("repeat")) {
                String repeat = obj.getString("repeat");
                if (!TextUtils.isEmpty(repeat)) {
                    alarmStatus.setRepeat(repeat);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return alarmStatus;
    }
}
