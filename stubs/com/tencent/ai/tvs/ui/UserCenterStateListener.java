// Stand-in for the Tencent TVS sign-in SDK (com.tencent.ai.tvs), a sign-in service that is not rebuilt:
// told how the user center ended: onSuccess with the platform and 0 (signed in) or 1 (signed
// out), or onError / onCancel.
package com.tencent.ai.tvs.ui;

import com.tencent.ai.tvs.env.ELoginPlatform;

public interface UserCenterStateListener {
    void onSuccess(ELoginPlatform platform, int status);

    void onError(int code);

    void onCancel(int code);
}
