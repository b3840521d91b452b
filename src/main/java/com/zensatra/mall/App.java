/*
 * Sets up process-wide services when the app starts and then restores a saved user. It keeps
 * itself as a static singleton and builds the xUtils database handle, a Gson instance, the WeChat
 * API client, preferences and the image loader. It then rebuilds the user from JSON stored in
 * preferences. Other code reaches these through App.get(), which returns null until onCreate has
 * run.
 */
package com.zensatra.mall;

import android.app.Application;

import com.common.core.PrefsManager;
import com.common.utils.CUtil;
import com.common.utils.LogUtil;
import com.google.gson.Gson;
import com.zensatra.mall.bean.User;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.xutils.DbManager;
import org.xutils.x;

public class App extends Application {


    private static App my;
    /**
     * Stays null when no non-empty "user" string is stored in preferences.
     */
    public User user;
    public DbManager dbManager;
    public Gson gson;
    public IWXAPI wxApi;
    public static App get() {
        return my;
    }
    public int cartNum;
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so the calls below, and any code calling get() during
        // them, see a non-null instance.
        my = this;

        x.Ext.init(my);
        x.Ext.setDebug(false);
        // Needs x.Ext.init above to have run first; the database name and version come from
        // Config.daoConfig.
        dbManager = x.getDb(Config.daoConfig);
        gson = new Gson();
        wxApi = WXAPIFactory.createWXAPI(this, Config.WX_APP_ID, false);
        // 将该app注册到微信
        wxApi.registerApp(Config.WX_APP_ID);
        PrefsManager.init(my);
        // The memory cache is 26214400 bytes (25 × 1024 × 1024, i.e. 25 MiB), and the disk cache
        // is 83886080 bytes (80 MiB) with at most 100 files.
        ImageLoader.getInstance().init(
                new ImageLoaderConfiguration.Builder(my)
                        .denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache())
                        .memoryCacheSize(26214400)
                        .diskCacheSize(83886080).diskCacheFileCount(100).build());
        LogUtil.init(true);
        // Depends on PrefsManager.init and gson being created above; reordering would break the
        // restore.
        String suser = PrefsManager.get().getString("user");
        if(!CUtil.isEmpty(suser)){
            user = gson.fromJson(suser, User.class);
        }


    }
}
