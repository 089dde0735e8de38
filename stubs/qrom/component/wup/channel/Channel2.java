// Stand-in for the Tencent QRom WUP client library (qrom.component.wup), which no registry serves:
// a known server of one service type in one environment, with its failure count.
package qrom.component.wup.channel;

import TRom.EIPType;

import qrom.component.wup.base.RunEnvType;
import qrom.component.wup.transport.route.Endpoint;

public final class Channel2 {
    public final RunEnvType runEnv;
    public final EIPType ipType;
    public final Endpoint endpoint;
    int failures;

    public Channel2(RunEnvType runEnv, EIPType ipType, Endpoint endpoint) {
        this.runEnv = runEnv;
        this.ipType = ipType;
        this.endpoint = endpoint;
    }

    public int getFailures() {
        return failures;
    }
}
