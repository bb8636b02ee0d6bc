/*
 * Checks that the about screen loads the page bundled in the app's assets into its web view.
 */
package com.bm.kukacar.activity;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.views.CustomWebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AboutActivityTest extends AppTestBase {

    @Test
    public void aboutShowsTheBundledPage() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        CustomWebView page = (CustomWebView) activity.findViewById(R.id.wv_protocol);
        // The web view's shadow records the last URL loaded, so the test reads the loaded address
        // without rendering anything.
        assertEquals("file:///android_asset/about_me.html", shadowOf(page).getLastLoadedUrl());
    }
}
