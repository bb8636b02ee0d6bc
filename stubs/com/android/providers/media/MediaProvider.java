/*
 * Stand-in for the device's media store (authority "media"). It scans external storage for image
 * files when queried and answers one row per image (_id, _data, bucket_display_name,
 * date_modified), ordered by date_modified as asked. An app targeting SDK 22 that hands a camera
 * Intent a file:// output has the platform ask the media store to scan that file first; that call
 * answers the file's own Uri, so the camera writes to the file the app named. The tests register
 * it with the host, where a device provides it.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaProvider extends ContentProvider {

    @Override
    public Bundle call(String method, String path, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> images = new ArrayList<File>();
        scan(Environment.getExternalStorageDirectory(), images);
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        if (sortOrder != null && sortOrder.endsWith(" DESC")) {
            Collections.reverse(images);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File image : images) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) {
                if (MediaStore.Images.Media._ID.equals(column)) {
                    row.add(image.getPath().hashCode() & 0x7fffffff);
                } else if (MediaStore.Images.Media.DATA.equals(column)) {
                    row.add(image.getPath());
                } else if (MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(column)) {
                    row.add(image.getParentFile().getName());
                } else {
                    row.add(image.lastModified() / 1000);
                }
            }
        }
        return cursor;
    }

    private static void scan(File dir, List<File> images) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                scan(file, images);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file);
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
