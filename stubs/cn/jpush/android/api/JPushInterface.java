// Stand-in for the JPush push service SDK (not served here): keeps the alias and tags it is
// given and reports success; nothing is sent anywhere.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    private static String alias;
    private static Set<String> tags;

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags;
        // Always reports success (0) at once; the SDK answers later, after its server replies.
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }

    public static String getAlias() {
        return alias;
    }
}
