// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (SDK not available here).
package cn.sharesdk.framework;

/** The signed-in account of one platform (shared by every Platform object of that name). */
public class PlatformDb {
    private volatile String userId;
    private volatile String userName;
    private volatile String userIcon;

    PlatformDb() {
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    synchronized void set(String id, String name, String icon) {
        userId = id;
        userName = name;
        userIcon = icon;
    }

    synchronized void clear() {
        set(null, null, null);
    }
}
