// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (SDK not available here).
// Hands out one Platform per name and keeps a log of everything shared.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public final class ShareSDK {
    /** Every share made through the stand-in, as "PlatformName: text". Tests may read or clear it. */
    public static final List<String> shareLog = Collections.synchronizedList(new ArrayList<String>());

    private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();
    private static final Map<String, PlatformDb> DBS = new HashMap<String, PlatformDb>();
    private static Context appContext;

    private ShareSDK() {
    }

    public static synchronized void initSDK(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /** The platform of that name (one instance per name), or null for an unknown name. */
    public static synchronized Platform getPlatform(String name) {
        Platform p = PLATFORMS.get(name);
        if (p == null) {
            if (Wechat.NAME.equals(name)) {
                p = new Wechat(appContext);
            } else if (QQ.NAME.equals(name)) {
                p = new QQ(appContext);
            } else if (SinaWeibo.NAME.equals(name)) {
                p = new SinaWeibo(appContext);
            } else {
                return null;
            }
            PLATFORMS.put(name, p);
        }
        return p;
    }

    static synchronized PlatformDb dbOf(String name) {
        PlatformDb db = DBS.get(name);
        if (db == null) {
            db = new PlatformDb();
            DBS.put(name, db);
        }
        return db;
    }
}
