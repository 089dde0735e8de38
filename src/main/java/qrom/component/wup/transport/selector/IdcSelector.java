/*
 * Produces a connection only when runEnv is IDC. It fetches the current ConnectInfo, asks
 * ChannelManager for a WUP channel, and wraps that channel in a ChannelConnection that points back
 * to this selector. recycle reports the call's result code for that channel back to
 * ChannelManager, but only when the transport is connected.
 */
package qrom.component.wup.transport.selector;

import TRom.EIPType;

import qrom.component.wup.base.RunEnvType;
import qrom.component.wup.base.net.ConnectInfo;
import qrom.component.wup.base.net.ConnectInfoManager;
import qrom.component.wup.channel.Channel2;
import qrom.component.wup.channel.ChannelManager;
import qrom.component.wup.transport.route.Connection;
import qrom.component.wup.transport.route.TransportSelector;

/**
 * IDC 节点的选择器
 * 
 */
public final class IdcSelector implements TransportSelector {

    /** 运行环境 */
    private RunEnvType  runEnv;

    /**
     * This constructor leaves runEnv null, so select never matches IDC and always returns null.
     */
    public IdcSelector() {
    }

    /**
     * 构造函数.
     * @param runEnv 运行环境
     */
    public IdcSelector(RunEnvType runEnv) {
        this.runEnv = runEnv;
    }

    @Override
  public final Connection select() {
        Connection connection=null;
        if (runEnv == RunEnvType.IDC) {
            // The same connectInfo is used both to choose the channel and inside the resulting
            // connection.
            ConnectInfo connectInfo = ConnectInfoManager.get().getConnectInfo();
            Channel2 channel = ChannelManager.getInstance().selectChannel(runEnv, EIPType.WUP, connectInfo);
            // With no channel available, select returns null, which lets a CompositeSelector go on
            // to its next selector.
            if (channel != null) {
                connection = new ChannelConnection(channel, connectInfo, this);
            }
        }
        return connection;
    }

    @Override
    public final void recycle(Connection connection, int resultCode) {
        
        // connection must be a ChannelConnection, such as those made by select, because it is cast
        // to reach its channel.
        if (connection.transport.isConnected()) {
            ChannelManager.getInstance().reportResult(((ChannelConnection) connection).channel, resultCode);
        }
    }

}
