// Stand-in for the push service's JPushInterface: no push connection. setAliasAndTags keeps the alias and tags
// (in the app's SharedPreferences "jpush"; getAlias reads the alias) and answers gotResult(0, alias, tags)
// on the main thread; setPushNotificationBuilder keeps the builder under its id.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JPushInterface {
    private static final Map<Integer, BasicPushNotificationBuilder> BUILDERS = new HashMap<>();

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
        SharedPreferences.Editor editor = prefs(context).edit().putString("alias", alias);
        if (tags == null) {
            editor.remove("tags");
        } else {
            editor.putStringSet("tags", tags);
        }
        editor.apply();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }

    // The alias last set, or null if none was ever set.
    public static String getAlias(Context context) {
        return prefs(context).getString("alias", null);
    }

    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
        BUILDERS.put(id, builder);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }
}
