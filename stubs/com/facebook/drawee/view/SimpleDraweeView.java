/*
 * Stand-in for Fresco's SimpleDraweeView: a plain ImageView. Remote (http/https) images are not
 * fetched: the view shows nothing and only keeps the URI (test hook getImageUri()).
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SimpleDraweeView extends ImageView {
    private Uri mImageUri;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageURI(Uri uri) {
        mImageUri = uri;
        String scheme = uri == null ? null : uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            setImageDrawable(null);
        } else {
            super.setImageURI(uri);
        }
    }

    /** Test hook: the URI last given to setImageURI. */
    public Uri getImageUri() {
        return mImageUri;
    }
}
