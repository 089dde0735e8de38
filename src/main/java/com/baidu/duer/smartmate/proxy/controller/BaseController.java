/*
 * Base for per-feature controllers: it keeps a list of observers for one payload type T and
 * provides the common send path. A request is built as a header plus a JSON payload, then wrapped
 * with the app's client id. The result is serialized to a string and handed to the device found by
 * id, subject to that device's verification state.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.protocol.dlp.bean.Header;
import com.baidu.duer.smartmate.protocol.dlp.bean.ToServer;
import com.baidu.duer.smartmate.protocol.dlp.bean.ToServerPayload;
import com.baidu.duer.smartmate.proxy.SendMessageStatus;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseController<T> {
    /**
     * Created on the first addObserver call, so it is null until then; every method checks for
     * that.
     */
    protected List<DCSDataObserver> observers;

    public void addObserver(DCSDataObserver<T> observer) {
        if (observers == null) {
            // Copy-on-write lets observers add or remove themselves during notification, because
            // each loop reads a snapshot of the list.
            observers = new CopyOnWriteArrayList();
        }

        // A second registration of an equal observer is ignored, so each observer is notified once
        // per event.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(DCSDataObserver<T> observer) {
        if (observers != null&&observers.contains(observer)) {
            observers.remove(observer);
        }
    }
    public void notifyObservers(String deviceId,T payload) {
        if (observers != null && !observers.isEmpty()) {
            synchronized (observers) {
                for (DCSDataObserver observer : observers){
                    observer.onDataChanaged(deviceId, payload);
                }
            }

        }
    }
    protected void sendToServer(String deviceId, Header header, JsonObject payloadJson, ISendMessageHandler handler) {
        ToServerPayload toServerPayload = new ToServerPayload(header, payloadJson);
        ToServer toServer = new ToServer(toServerPayload, DuerApp.getInstance().getClientId());

        GsonBuilder gsonBuilder = new GsonBuilder();
        // HTML escaping is turned off, so characters such as <, >, & and = stay literal in the
        // sent JSON instead of becoming unicode escapes.
        String content = gsonBuilder.disableHtmlEscaping()
                .create().toJson(toServer);

        sendToDevice(deviceId, header.getNamespace(), content, handler);
    }

    protected void sendToDevice(String deviceId, String namespace, String content, ISendMessageHandler handler) {
        DuerDevice duerDevice = DuerApp.getInstance().getDeviceManager().getDevice(deviceId);
        // An unknown device id reports UNKNOWN to the handler, when one is given, and sends
        // nothing.
        if (duerDevice == null) {
            if (handler != null) {
                handler.onStatus(SendMessageStatus.UNKNOWN, content);
            }


        } else {
            // authentication messages may be sent before the device is verified
            if (duerDevice.getControllerManager().isVerifySucc() || "dlp.authentication".equals(namespace)) {
                duerDevice.sendMessage(content, handler);
            } else {
                duerDevice.notifySendMessageStatus(handler, SendMessageStatus.UNVERIFIED, content);
            }
        }
    }




    protected Header createHeader(String namespace, String name) {

        Header header = new Header(namespace, name);
        return header;
    }

    /**
     * Round-trips through a JSON string to get a tree. The object must serialize to a JSON object,
     * otherwise getAsJsonObject throws.
     */
    protected JsonObject toJsonObject(Object object, Type type) {
        String json = new GsonBuilder().create().toJson(object, type);
        JsonParser jsonParser = new JsonParser();
        return jsonParser.parse(json).getAsJsonObject();
    }

    public void clear() {
        if (observers != null){
            observers.clear();
        }
    }

}
