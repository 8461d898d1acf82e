package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the push SDK: there is no push service here, so init does nothing and every alias
 * is accepted (code 0). The action and extra names are the ones the app's receiver and manifest use.
 */
public class JPushInterface {

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.api.NOTIFICATION_OPENED";
    public static final String EXTRA_ALERT = "cn.jpush.android.api.ALERT";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.api.MSG_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.api.TITLE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.api.EXTRA";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        // Answers at once; the real SDK answers asynchronously.
        callback.gotResult(0, alias, null);
    }
}
