/*
 * Turns the router's address for runEnv and the WUP type into a Connection to that endpoint. The
 * address must split on ':' into exactly two parts, with the second parsing as an integer port;
 * otherwise select returns null. Any exception while building the endpoint or connection is
 * printed and yields null. recycle does nothing.
 */
package qrom.component.wup.transport.selector;

import TRom.EIPType;

import qrom.component.wup.base.RunEnvType;
import qrom.component.wup.base.net.ConnectInfoManager;
import qrom.component.wup.base.utils.StringUtil;
import qrom.component.wup.transport.ITransportRouter;
import qrom.component.wup.transport.route.Connection;
import qrom.component.wup.transport.route.Endpoint;
import qrom.component.wup.transport.route.TransportSelector;

/**
 * 节点选择器，根据路由结果选择节点.
 * 
 */
public final class RouterSelector implements TransportSelector {
    /** 路由接口 */
    private ITransportRouter  router;
    /** 运行环境 */
    private RunEnvType runEnv  ;

    /**
     * 构造函数.
     * @param router 路由接口
     * @param runEnv 运行环境
     */
    public RouterSelector(ITransportRouter router, RunEnvType runEnv) {
        this.router = router;
        this.runEnv = runEnv;
    }

    @Override
  public final Connection select() {
        String ipPort=null;
        Connection connection =null;
        // A null router makes select return null at once.
        if (router != null) {
            ipPort = router.getAddress(runEnv, EIPType.WUP);
            if (StringUtil.isEmpty(ipPort) == false) {
                // 地址格式为 ip:port
                String[] array = ipPort.split(":");
                // For example, host:8080 splits into two parts and is used; host alone or a value
                // with extra colons gives a different count and falls through to return null.
                if (array.length == 2) {
                    // A non-numeric port makes Integer.valueOf throw, and the catch prints the
                    // error, leaving connection null for the return.
                    try {
                        Endpoint endPoint = new Endpoint(array[0], Integer.valueOf(array[1]));
                        connection = new Connection(ConnectInfoManager.get().getConnectInfo(), endPoint, runEnv, this);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return connection;
                }
            }
        }
        return connection;
    }

    @Override
  public final void recycle(Connection connection, int resultCode) {
    }

}
