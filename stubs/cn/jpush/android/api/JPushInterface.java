/*
 * Stand-in for JPush's JPushInterface, a push service that is not there: the calls do nothing,
 * except that setAliasAndTags keeps the alias (test hook getAlias()) and answers success (0)
 * through the callback later, posted to the main looper.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    private static String sAlias;

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void resumePush(Context context) {
    }

    public static void clearAllNotifications(Context context) {
    }

    /**
     * A null alias leaves the alias as it was; "" clears it.
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (alias != null) {
            sAlias = alias;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }

    /** Test hook: the alias last set ("" after clearing, null if never set). */
    public static String getAlias() {
        return sAlias;
    }
}
