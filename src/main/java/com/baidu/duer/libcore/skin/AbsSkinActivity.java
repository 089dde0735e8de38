/*
 * Base activity that installs a skin-aware layout inflater factory at creation. It registers
 * itself with the SkinManager singleton on every resume and detaches in onDestroy. Concrete
 * subclasses supply the dynamic-view and skin-update callbacks that the two interfaces require.
 */
package com.baidu.duer.libcore.skin;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import cn.feng.skin.manager.listener.IDynamicNewView;
import cn.feng.skin.manager.listener.ISkinUpdate;
import cn.feng.skin.manager.loader.SkinInflaterFactory;
import cn.feng.skin.manager.loader.SkinManager;

import java.lang.reflect.Field;

/**
 * 支持换肤的Activity
 */
public abstract class AbsSkinActivity extends FragmentActivity implements IDynamicNewView, ISkinUpdate {
    private SkinInflaterFactory skinInflaterFactory;
    private boolean skinEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // 重置mFactorySet，以便重新设置Factory
            Field field = LayoutInflater.class.getDeclaredField("mFactorySet");
            field.setAccessible(true);
            field.setBoolean(getLayoutInflater(), false);
            skinInflaterFactory = new SkinInflaterFactory(false);
            getLayoutInflater().setFactory(skinInflaterFactory);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SkinManager.getInstance().attach(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SkinManager.getInstance().detach(this);
    }

}
