// Stand-in for the Tencent QRom WUP client library (qrom.component.wup), which no registry serves:
// the known servers; selectChannel gives the one with the fewest failures for the environment
// and type (none are known unless added: this build reaches no Tencent server), reportResult
// counts failures (result code < 0) and clears them on success.
package qrom.component.wup.channel;

import TRom.EIPType;

import java.util.ArrayList;
import java.util.List;

import qrom.component.wup.base.RunEnvType;
import qrom.component.wup.base.net.ConnectInfo;

public final class ChannelManager {
    private static final ChannelManager INSTANCE = new ChannelManager();
    private final List<Channel2> channels = new ArrayList<Channel2>();

    private ChannelManager() {
    }

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addChannel(Channel2 channel) {
        channels.add(channel);
    }

    public synchronized Channel2 selectChannel(RunEnvType runEnv, EIPType ipType, ConnectInfo connectInfo) {
        if (connectInfo == null || !connectInfo.isConnected()) {
            return null;
        }
        Channel2 best = null;
        for (Channel2 c : channels) {
            if (c.runEnv == runEnv && c.ipType == ipType && (best == null || c.failures < best.failures)) {
                best = c;
            }
        }
        return best;
    }

    public synchronized void reportResult(Channel2 channel, int resultCode) {
        if (resultCode < 0) {
            channel.failures++;
        } else {
            channel.failures = 0;
        }
    }
}
