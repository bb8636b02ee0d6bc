/*
 * Stand-in for Fresco's SimpleDraweeView: a plain ImageView. Remote (http/https) images are
 * loaded into it with Picasso; other URIs go to ImageView.setImageURI.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class SimpleDraweeView extends ImageView {

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            Picasso.with(getContext()).load(uri).into(this);
        } else {
            super.setImageURI(uri);
        }
    }
}
