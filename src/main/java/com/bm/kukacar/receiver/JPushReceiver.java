/*
 * Reacts only to the broadcast sent when the user taps a push notification, launching MainActivity
 * with IS_PUSH_MESSAGE set to true; other push actions are ignored.
 */
package com.bm.kukacar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bm.kukacar.activity.MainActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送：用户点开通知后打开主界面，由主界面进入消息列表
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent i = new Intent(context, MainActivity.class);
            i.putExtra(MainActivity.IS_PUSH_MESSAGE, true);
            // A receiver's Context is not an Activity, so startActivity needs
            // FLAG_ACTIVITY_NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
