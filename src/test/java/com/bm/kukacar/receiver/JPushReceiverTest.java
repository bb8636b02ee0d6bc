/*
 * Robolectric test of the push receiver: a "notification opened" broadcast starts MainActivity
 * flagged IS_PUSH_MESSAGE, and MainActivity then opens MessageListActivity. This holds both when
 * MainActivity is created from that intent and when a second such intent reaches the running one
 * through newIntent.
 */
package com.bm.kukacar.receiver;

import android.app.Application;
import android.content.Intent;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.Manifest;
import com.bm.kukacar.activity.MainActivity;
import com.bm.kukacar.activity.MessageListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JPushReceiverTest extends AppTestBase {

    /** The push service's broadcast when the user opens a notification. */
    private static Intent notificationOpened(Application app) {
        // The broadcast carries the app's package as category and is sent with the JPush message
        // permission, and idle() lets the receiver run before the started activity is read.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName()),
                Manifest.permission.JPUSH_MESSAGE);
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedNotificationOpensMessagesThroughMain() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = notificationOpened(app);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra(MainActivity.IS_PUSH_MESSAGE, false));
        // setup() takes MainActivity through create and resume with the push intent, and that is
        // when it starts the message list.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(MessageListActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // Main already running (singleTask): the next opened notification arrives through onNewIntent
        controller.newIntent(notificationOpened(app));
        assertEquals(MessageListActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
