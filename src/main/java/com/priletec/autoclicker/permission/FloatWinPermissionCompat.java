/*
 * Checks and requests the draw-over-other-apps permission through the platform Settings API. The
 * class keeps no state, so one shared instance serves every caller.
 */
package com.priletec.autoclicker.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Checks and requests the permission to draw over other apps.
 */
public class FloatWinPermissionCompat {

    private static final FloatWinPermissionCompat instance = new FloatWinPermissionCompat();

    public static FloatWinPermissionCompat getInstance() {
        return instance;
    }

    public boolean check(Context context) {
        return Settings.canDrawOverlays(context);
    }

    // Opens this app's own overlay-permission screen.
    public void apply(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        // A service or application context can start an activity only with NEW_TASK set; without
        // it startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
