/*
 * Stand-in for Fresco's entry class. The stand-in SimpleDraweeView needs no image pipeline, so
 * initialising does nothing.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    public static void initialize(Context context) {
    }
}
