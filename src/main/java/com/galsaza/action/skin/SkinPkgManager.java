/*
 * Loads a skin from an APK file off the main thread and reports through ILoadSkinCallBack. An
 * AsyncTask calls onStart first and builds a Resources for the archive in the background. It then
 * calls onSuccess with the path, the Resources and the archive's package name, or onFailure when
 * that object is null. With a null callback the load still runs but reports nothing.
 */
package com.galsaza.action.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.AsyncTask;

/**
 * @ClassName: SkinPkgManager
 * @Description: 皮肤包管理器
 */
public class SkinPkgManager {
    public static void loadSkin(final Context context, final String skinPath, final ILoadSkinCallBack callback) {
        AsyncTask task = new AsyncTask() {
            private String packageName = null;

            @Override
            protected Object doInBackground(Object[] params) {
                // The cast holds because execute is given a String[] as its varargs array, so
                // params arrives as that same array.
                return loadResources((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onResourcesLoaded((Resources) result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            // A path that is not a readable package makes getPackageArchiveInfo return null, and
            // reading packageName then throws; that and any reflection failure end in the catch
            // and yield null.
            protected Resources loadResources(String... params) {
                Resources superRes = null;
                AssetManager assetManager = null;
                try {
                    if (params.length == 1) {
                        String path = params[0];
                        PackageManager mPm = context.getPackageManager();
                        PackageInfo info = mPm
                                .getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                        packageName = info.packageName;
                        // The AssetManager constructor and addAssetPath are not public SDK API, so
                        // both are reached by reflection; adding the path makes the archive's
                        // resources readable through the new Resources.
                        assetManager = AssetManager.class.newInstance();
                        assetManager.getClass().getMethod("addAssetPath", String.class)
                                .invoke(assetManager, path);
                        Resources _superRes = context.getResources();
                        superRes = new Resources(assetManager,
                                _superRes.getDisplayMetrics(), _superRes.getConfiguration());
                    }

                } catch (Exception e) {
                    superRes = null;
                }
                return superRes;
            }

            // Runs on the main thread; AsyncTask orders it after doInBackground, so packageName
            // written there is visible here.
            protected void onResourcesLoaded(Resources skinResource) {
                super.onPostExecute(skinResource);
                if (callback != null) {
                    if (skinResource != null) {
                        callback.onSuccess(skinPath, skinResource, packageName);
                    } else {
                        callback.onFailure();
                    }
                }
            }
        };
        task.execute(new String[]{skinPath});
    }

    public interface ILoadSkinCallBack {

        /**
         * 开始
         */
        void onStart();

        /**
         * 成功的回调
         *
         * @param path        路径
         * @param res         加载的资源
         * @param packageName 包名称
         */
        void onSuccess(String path, Resources res, String packageName);

        /**
         * 失败回掉
         */
        void onFailure();

    }
}
