// Stand-in for the Tencent TVS sign-in SDK (com.tencent.ai.tvs), a sign-in service that is not rebuilt:
// the sign-in SDK's start-up; it keeps the chosen environment and reaches no server.
package com.tencent.ai.tvs;

import android.content.Context;

import com.tencent.ai.tvs.env.ELoginEnv;

import qrom.component.wup.base.ContextHolder;

public class LoginWupManager {
    private static LoginWupManager instance;
    private final Context context;
    private ELoginEnv loginEnv = ELoginEnv.FORMAL;
    private boolean started;

    private LoginWupManager(Context context) {
        this.context = context;
    }

    public static synchronized LoginWupManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginWupManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void startup() {
        ContextHolder.setApplicationContext(context);
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public void setLoginEnv(ELoginEnv env) {
        loginEnv = env;
    }

    public ELoginEnv getLoginEnv() {
        return loginEnv;
    }
}
