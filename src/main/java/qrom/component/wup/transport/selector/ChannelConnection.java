package qrom.component.wup.transport.selector;

import qrom.component.wup.base.net.ConnectInfo;
import qrom.component.wup.channel.Channel2;
import qrom.component.wup.transport.route.Connection;
import qrom.component.wup.transport.route.TransportSelector;

/**
 * 连接: a connection to the server of an IDC channel, which keeps the channel so the result can
 * be reported back to it.
 */
public final class ChannelConnection extends Connection {
    final Channel2 channel;

    public ChannelConnection(Channel2 channel, ConnectInfo connectInfo, TransportSelector selector) {
        // channel must not be null, because its endpoint and runEnv are read before the field is
        // set.
        super(connectInfo, channel.endpoint, channel.runEnv, selector);
        this.channel = channel;
    }
}
