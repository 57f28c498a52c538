/*
 * Tells whether this app's given accessibility service is switched on by reading two secure
 * settings, and opens the system accessibility screen so the user can enable it.
 */
package com.priletec.autoclicker.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

public class AccessibilityUtil {

    /**
     * True when accessibility is on and the given service of this app is among the enabled
     * accessibility services.
     */
    public static boolean isSettingOpen(Class<?> service, Context context) {
        int enabled = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // If the flag is anything but 1, or there is no list, no service can be on, so the check
        // stops before splitting.
        if (enabled != 1 || services == null) return false;
        ComponentName wanted = new ComponentName(context, service);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(services);
        for (String name : splitter) {
            // unflattenFromString fills in the package for a leading dot, so "pkg/.service.X" and
            // "pkg/pkg.service.X" both match. An entry it cannot parse gives null, which never
            // equals the wanted name.
            if (wanted.equals(ComponentName.unflattenFromString(name))) return true;
        }
        return false;
    }

    //打开无障碍设置
    public static void jumpToSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
