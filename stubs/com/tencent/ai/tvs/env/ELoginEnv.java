// Stand-in for the Tencent TVS sign-in SDK (com.tencent.ai.tvs), a sign-in service that is not rebuilt:
// the server environment of the sign-in.
package com.tencent.ai.tvs.env;

public enum ELoginEnv {
    FORMAL, TEST, EXP
}
