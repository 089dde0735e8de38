// Stand-in for the Tencent TVS sign-in SDK (com.tencent.ai.tvs), a sign-in service that is not rebuilt:
// the device a sign-in is bound to.
package com.tencent.ai.tvs.info;

public class DeviceManager {
    public String productId;
    public String dsn;
    public String deviceOEM;
    public String deviceType;
}
