// Stand-in for the Tencent TVS sign-in SDK (com.tencent.ai.tvs), a sign-in service that is not rebuilt:
// the page of the user center to open.
package com.tencent.ai.tvs.env;

public enum EUserAttrType {
    HOMEPAGE
}
