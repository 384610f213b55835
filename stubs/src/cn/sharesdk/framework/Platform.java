// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (SDK not available here).
// Sign-in answers on a background thread with an identity read, at that moment, from the
// system properties signin.<NAME>.id / signin.<NAME>.name / signin.<NAME>.icon.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String defaultId;
    private final String defaultName;
    private volatile PlatformActionListener listener;

    protected Platform(Context context, String defaultId, String defaultName) {
        this.defaultId = defaultId;
        this.defaultName = defaultName;
    }

    public abstract String getName();

    public PlatformDb getDb() {
        return ShareSDK.dbOf(getName());
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    public boolean isAuthValid() {
        String id = getDb().getUserId();
        return id != null && id.length() > 0;
    }

    public void removeAccount(boolean removeCookie) {
        getDb().clear();
    }

    /** Signs in; the listener gets onComplete(this, ACTION_AUTHORIZING, res) off the main thread. */
    public void authorize() {
        signIn(ACTION_AUTHORIZING);
    }

    /** Signs in if needed and reports the user; onComplete(this, ACTION_USER_INFOR, res). */
    public void showUser(String account) {
        signIn(ACTION_USER_INFOR);
    }

    /** Shares through this platform: records "Name: text [url]" in {@link ShareSDK#shareLog}. */
    public void share(String text, String url) {
        String line = text == null ? "" : text;
        if (url != null && url.length() > 0 && !line.contains(url)) {
            line = line.length() == 0 ? url : line + " " + url;
        }
        ShareSDK.shareLog.add(getName() + ": " + line);
    }

    private void signIn(final int action) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String prefix = "signin." + getName() + ".";
                String id = System.getProperty(prefix + "id", defaultId);
                String name = System.getProperty(prefix + "name", defaultName);
                String icon = System.getProperty(prefix + "icon", "");
                getDb().set(id, name, icon);
                HashMap<String, Object> res = new HashMap<String, Object>();
                res.put("id", id);
                res.put("nickname", name);
                res.put("icon", icon);
                PlatformActionListener l = listener;
                if (l != null) {
                    l.onComplete(Platform.this, action, res);
                }
            }
        }, "ShareSDK-" + getName());
        t.start();
    }
}
