/*
 * Stand-in for the device's media store (authority "media"), which a host without one lacks. An
 * app targeting SDK 22 that hands a camera Intent a file:// output has the platform ask the media
 * store to scan that file first; this answers the scanned file's own Uri, so the camera writes
 * to the file the app named. Registered with the host by the tests, where a device provides it.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class MediaProvider extends ContentProvider {

    @Override
    public Bundle call(String method, String path, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
