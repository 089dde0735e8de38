/*
 * Fronts two message channels to a device, one local socket client and one remote client, and
 * keeps at most one instance of each. Connecting replaces the current instance, and disconnecting
 * drops it, so the connected checks and sendMessage then see no client. Each client receives the
 * message listener only when it is created, so setMessageListener must run before connecting.
 * sendMessage tries both channels and reports one combined status.
 */
package com.baidu.duer.smartmate.protocol.dlp;

import com.baidu.duer.smartmate.protocol.dlp.localDlp.LocalDlpClient;
import com.baidu.duer.smartmate.protocol.dlp.remoteDlp.RemoteDlpClient;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.IMessageListener;
import com.baidu.duer.smartmate.proxy.SendMessageStatus;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;

public class DlpClient {

    private LocalDlpClient localClient = null;
    private RemoteDlpClient remoteClient = null;
    private IMessageListener messageListener = null;

    public void connectLocal(String host, int port, IConnectionListener connectionListener){
        // A connected old client has its socket closed before being replaced; an unconnected one
        // is simply dropped.
        if(localClient != null && localClient.isConnected()){
            localClient.closeSocket();
        }
        localClient = new LocalDlpClient(host,port,connectionListener);
        // The listener is attached before start, so messages that arrive as soon as the client
        // runs are delivered.
        localClient.setMessageListener(messageListener);
        localClient.start();
    }

    public void disconnectLocal(){
        if(localClient != null){
            localClient.disconnect();
            // Clearing the reference makes isLocalConnected return false and makes sendMessage
            // skip the local channel.
            localClient=null;
        }
    }

    public boolean isLocalConnected(){
        return localClient != null? localClient.isConnected() : false;
    }

    public void connectRemote(String authToken,String clientId , String mac, String host, int port, IConnectionListener connectionListener ){
            if(remoteClient != null && remoteClient.isConnected()){
                remoteClient.closeResponse();
            }
            remoteClient = new RemoteDlpClient(authToken,clientId,mac,host,port,true,connectionListener);
            remoteClient.setMessageListener(messageListener);
            remoteClient.connect();
    }

    public void disconnectRemote(){
        if(remoteClient != null){
            remoteClient.disconnect();
            remoteClient = null;
        }
    }

    public boolean isRemoteConnected(){
        return remoteClient != null? remoteClient.isConnected() : false;
    }

    public void setMessageListener(IMessageListener messageListener){
        this.messageListener = messageListener;
    }

    /**
     * Sends over local first, then over remote. The handler fires from the remote callback, or
     * directly with the local result when there is no remote client.
     */
    public void sendMessage(final String message, final ISendMessageHandler handler) {
        // The local send returns its result at once; with no local client the message counts as
        // not sent.
        final boolean localSent = localClient == null? false:localClient.sendMessage(message);
        if(remoteClient != null){
            remoteClient.send(message, new ISendMessageHandler() {
                @Override
                public void onStatus(SendMessageStatus status, String info) {
                    if(handler != null){
                        // Success on either channel is enough: local true with remote failing
                        // gives SUCCESS, local false with remote SUCCESS gives SUCCESS, and
                        // failure on both gives UNKNOWN. The handler receives the original
                        // message, never the remote info string.
                        if(localSent || status == SendMessageStatus.SUCCESS){
                            handler.onStatus(SendMessageStatus.SUCCESS,message);
                        } else {
                            handler.onStatus(SendMessageStatus.UNKNOWN,message);
                        }
                    }
                }
            });
        } else if(handler != null){
            // Without a remote client the handler is called right away, on the calling thread.
            handler.onStatus(localSent ? SendMessageStatus.SUCCESS : SendMessageStatus.UNKNOWN, message);
        }
    }
}
