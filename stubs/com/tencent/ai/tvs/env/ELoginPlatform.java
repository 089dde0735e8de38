// Stand-in for the Tencent TVS sign-in SDK (com.tencent.ai.tvs), a sign-in service that is not rebuilt:
// the account platform a user signs in with.
package com.tencent.ai.tvs.env;

public enum ELoginPlatform {
    WX, QQOpen
}
