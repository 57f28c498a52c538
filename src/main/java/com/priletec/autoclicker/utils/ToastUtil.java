package com.priletec.autoclicker.utils;

import android.content.Context;

public class ToastUtil {

    private static Context context;

    // Keeps the application context for toasts.
    public static void init(Context cxt) {
        context = cxt.getApplicationContext();
    }
}
