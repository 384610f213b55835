// Stand-in for JPush's cn.jpush.android.api.TagAliasCallback (push SDK not available here).
package cn.jpush.android.api;

import java.util.Set;

/** Told the outcome of {@link JPushInterface#setAlias}; code 0 means success. */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
