package com.bm.kukacar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    /**
     * This is true only once Picasso has placed its own drawable in the view, so it tells a
     * finished image load apart from a view that merely holds some drawable.
     */
    private static boolean isLoadedImage(ImageView view) {
        return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    @Test
    public void welcomeShowsStartImageThenOpensGuideOnFirstRun() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.iv_welcome);
        waitFor("the start page reply", () -> image.getDrawable() != null, 0);
        // After 1900 ms of looper time nothing may have started. The next 100 ms below brings the
        // total to 2000 ms, and by then the guide has started, which places the welcome delay
        // between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        waitFor("the start image", () -> isLoadedImage(image));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(GuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void welcomeMovesOnToMainWhenServerIsUnreachable() {
        System.setProperty("kukacar.server", "http://127.0.0.1:1/kuka/");
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit().putBoolean("is_first", false).commit();
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor("the start page to move on", activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideShowsLeadPagesAndLastOneOpensMain() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_guides);
        // Index 2 is the last of the three pages. The test waits for its image and its click
        // listener, because a tap before the listener is set would do nothing.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        idle();
        ImageView last = (ImageView) pager.getChildAt(pager.getChildCount() - 1);
        waitFor("the lead pages", () -> isLoadedImage(last) && last.hasOnClickListeners());
        last.performClick();
        // The read defaults to true, so the check fails unless tapping the last page actually
        // wrote is_first as false.
        assertFalse(activity.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("is_first", true));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens a fresh guide and checks that its last page reaches the main screen. It waits only for
     * the click listener, not an image, so it also works when the server fails.
     */
    private static void lastGuidePageOpensMain() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_guides);
        pager.setCurrentItem(2);
        idle();
        ImageView last = (ImageView) pager.getChildAt(pager.getChildCount() - 1);
        waitFor("the last page's tap", last::hasOnClickListeners);
        last.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startAndGuideMoveOnWhenTheServerFailsOrHasFewPages() throws IOException {
        System.setProperty("kukacar.server", "http://127.0.0.1:1/kuka/");
        lastGuidePageOpensMain();
        // The two replies cover a failed result (flag false) and a success with an empty start
        // page and only one lead page. After each, the welcome screen must still finish and the
        // guide must still reach the main screen through its third page.
        for (String reply : new String[] {"{\"flag\":false}",
                "{\"flag\":true,\"data\":{\"startLoad\":{\"startPage\":\"\",\"leadPage\":\"images/lead1.png\"}}}"}) {
            answerEveryRequestWith(reply);
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            waitFor("the start page to move on", welcome::isFinishing);
            lastGuidePageOpensMain();
        }
    }

    @Test
    public void mainTabsSwitchFragmentsAndWoNeedsLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout map = (LinearLayout) activity.findViewById(R.id.ll_menu_nearwork);
        LinearLayout find = (LinearLayout) activity.findViewById(R.id.ll_menu_onlyhire);
        // Each tab label is the second child of its menu layout. Its colour before any click is
        // the unselected colour that the later checks compare against.
        int normal = ((TextView) find.getChildAt(1)).getCurrentTextColor();

        find.performClick();
        idle();
        Fragment findFragment = activity.getSupportFragmentManager().findFragmentByTag("find");
        assertTrue(findFragment.isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("map").isHidden());
        assertNotEquals(normal, ((TextView) find.getChildAt(1)).getCurrentTextColor());
        assertEquals(normal, ((TextView) map.getChildAt(1)).getCurrentTextColor());

        activity.findViewById(R.id.ll_menu_wokespace).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("store").isVisible());
        assertTrue(findFragment.isHidden());

        map.performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("map").isVisible());

        activity.findViewById(R.id.ll_menu_wo).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // With no user logged in, the wo tab starts LoginActivity instead, and the wo fragment is
        // never added.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("wo"));
    }

    @Test
    public void mainExitsOnBackTwiceWithinTwoSeconds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        // The first press only arms the exit. After 2100 ms, which is past the two-second window,
        // the next press counts as a first press again. Only a third press straight after it
        // finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
