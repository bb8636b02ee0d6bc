package com.bm.kukacar.utils;

import com.bm.kukacar.App;

// Logging is disabled in this build; each call only touches the App instance.
public class Logger {

    public static void e(String tag, String e) {
        App.getInstance();
    }

    public static void v(String tag, String v) {
        App.getInstance();
    }

    public static void d(String tag, String d) {
        App.getInstance();
    }

    public static void i(String tag, String i) {
        App.getInstance();
    }

    public static void w(String tag, String w) {
        App.getInstance();
    }
}
