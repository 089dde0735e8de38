// Stand-in for the Tencent QRom WUP client library (qrom.component.wup), which no registry serves:
// gives the "ip:port" address of a service type in an environment.
package qrom.component.wup.transport;

import TRom.EIPType;

import qrom.component.wup.base.RunEnvType;

public interface ITransportRouter {
    String getAddress(RunEnvType runEnv, EIPType ipType);
}
