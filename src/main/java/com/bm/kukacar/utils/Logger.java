package com.bm.kukacar.utils;

import com.bm.kukacar.App;

// Logging is disabled in this build; each call only touches the App instance.
public class Logger {

    public static void e(String tag, String msg) {
        App.getInstance();
    }

    public static void v(String tag, String msg) {
        App.getInstance();
    }

    public static void d(String tag, String msg) {
        App.getInstance();
    }

    public static void i(String tag, String msg) {
        App.getInstance();
    }

    public static void w(String tag, String msg) {
        App.getInstance();
    }
}
