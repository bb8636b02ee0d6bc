/*
 * Stand-in for the Baidu map SDK's SDKInitializer. There is no native engine or key check, so
 * initialising does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
