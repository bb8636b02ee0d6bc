package com.bm.kukacar.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.bean.ImageBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocalImageListActivityTest extends AppTestBase {

    /** The device's media store: an image table queried with the caller's projection and order. */
    public static class MediaStoreProvider extends ContentProvider {
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        MediaStoreProvider() {
            db.execSQL("create table images (_id integer primary key, _data text, bucket_display_name text, date_modified integer)");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void showsTheImagesNewestFirstAndReturnsThePicked() throws Exception {
        MediaStoreProvider media = new MediaStoreProvider();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        String[] names = {"car", "news", "store"};
        long[] modified = {200, 300, 100};
        for (int i = 0; i < names.length; i++) {
            File file = new File(dir, names[i] + ".png");
            try (InputStream in = getClass().getResourceAsStream("/backend/images/" + names[i] + ".png")) {
                Files.write(file.toPath(), in.readAllBytes());
            }
            media.db.execSQL("insert into images (_data, bucket_display_name, date_modified) values (?, 'Camera', ?)",
                    new Object[] {file.getPath(), modified[i]});
        }
        ShadowContentResolver.registerProviderInternal("media", media);

        Intent start = new Intent().putStringArrayListExtra("selected_path", new ArrayList<>());
        LocalImageListActivity activity = Robolectric.buildActivity(LocalImageListActivity.class, start).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gv_local_image_list);
        waitFor("the images", () -> grid.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertTrue(((ImageBean) grid.getAdapter().getItem(i)).data.endsWith(new String[] {"news", "car", "store"}[i] + ".png"));
        }

        activity.findViewById(R.id.tv_right_operate).performClick();
        assertFalse(activity.isFinishing());
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(2, null, grid).performClick();
        assertEquals(View.VISIBLE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.own_iv_check).getVisibility());
        activity.findViewById(R.id.tv_right_operate).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<String> picked = shadowOf(activity).getResultIntent().getStringArrayListExtra("select_path");
        assertEquals(2, picked.size());
        for (String path : picked) {
            assertTrue(new File(path).length() > 0);
        }
    }
}
