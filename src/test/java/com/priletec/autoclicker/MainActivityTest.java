/*
 * Robolectric tests of the launcher activity. Its permission label first asks for this app's
 * accessibility service, then for the overlay permission, and it disappears once both are granted.
 * The two start labels start the single-point or multi-point panel service, and finish the
 * activity, only after that. Both setting buttons edit the default timings kept in the "Delay"
 * preferences, and a launch counter shows a toast on every twenty-first launch. The helpers write
 * the same secure settings and overlay flag that AccessibilityUtil and FloatWinPermissionCompat
 * read, so each test picks its permission state before the activity is built.
 */
package com.priletec.autoclicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdView;
import com.priletec.autoclicker.dialog.SettingDialog;
import com.priletec.autoclicker.service.FloatingService;
import com.priletec.autoclicker.service.FloatingService_Simple;
import com.priletec.autoclicker.service.Panels;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeWindows() {
        Panels.closeWindows();
    }

    /**
     * Accessibility counts as on only when ACCESSIBILITY_ENABLED is 1 and the colon-separated
     * service list names this app's AutoTouchService, so this sets both.
     */
    private void turnOnAccessibility(String services) {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services);
    }

    /**
     * Both permissions are granted before setupActivity, so the first resume already finds setup
     * complete.
     */
    private MainActivity setUpComplete() {
        turnOnAccessibility("com.priletec.autoclicker/.service.AutoTouchService");
        ShadowSettings.setCanDrawOverlays(true);
        return Robolectric.setupActivity(MainActivity.class);
    }

    private TextView permissionLabel(MainActivity activity) {
        return activity.findViewById(R.id.main_permission);
    }

    @Test
    public void launchAsksForAccessibilityFirst() {
        // Robolectric starts with accessibility off and no overlay permission, so the label shows
        // the first missing step.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Access Permission Setting", permissionLabel(activity).getText().toString());
    }

    @Test
    public void eachResumeShowsTheNextMissingPermission() {
        // The label is worked out again on each resume, so every change below is followed by a
        // pause and a resume before the label is read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView label = permissionLabel(controller.get());

        // Another service enabled, or this one listed while accessibility is off, is not enough.
        turnOnAccessibility("com.other.app/.TouchService");
        controller.pause().resume();
        assertEquals("Access Permission Setting", label.getText().toString());
        // The fully qualified form names the same component as the short one. With the flag set
        // back to 0, the service still counts as off.
        turnOnAccessibility("com.priletec.autoclicker/com.priletec.autoclicker.service.AutoTouchService");
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        controller.pause().resume();
        assertEquals("Access Permission Setting", label.getText().toString());

        // Listing this service after another one shows that every list entry is checked, not only
        // the first. Accessibility now passes, so the label moves on to the overlay step.
        turnOnAccessibility("com.other.app/.TouchService:com.priletec.autoclicker/.service.AutoTouchService");
        controller.pause().resume();
        assertEquals("Floating Permission Setting", label.getText().toString());
        assertEquals(View.VISIBLE, label.getVisibility());

        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        // With both permissions granted, the label is hidden, not just left with other text.
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void permissionTapLeadsToAccessibilitySettings() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Tapping the label before accessibility is on shows a dialog with the hint_1 message
        // instead of leaving the screen.
        permissionLabel(activity).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.hint_1), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An AlertDialog button's listener runs from a message posted to the main looper, so the
        // looper is idled before the started activity is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void permissionTapLeadsToThisAppsOverlaySetting() {
        turnOnAccessibility("com.priletec.autoclicker/.service.AutoTouchService");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        permissionLabel(activity).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.hint_2), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        // The data URI carries this app's package name, which matches the intent
        // FloatWinPermissionCompat.apply builds and opens the settings on this app's own entry.
        assertEquals("package:com.priletec.autoclicker", intent.getDataString());
    }

    @Test
    public void overlayGrantedMeanwhileCompletesSetupOnTap() {
        turnOnAccessibility("com.priletec.autoclicker/.service.AutoTouchService");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowSettings.setCanDrawOverlays(true);
        // The overlay flag changes after launch with no resume in between, so the tap itself
        // checks again, hides the label and shows no dialog.
        permissionLabel(activity).performClick();

        assertEquals(View.GONE, permissionLabel(activity).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The start label works straight after that tap, still with no resume.
        activity.findViewById(R.id.main_start2).performClick();
        assertEquals(FloatingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void startLabelsWaitForSetup() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.main_start1).performClick();
        activity.findViewById(R.id.main_start2).performClick();
        // Before setup, a start label starts no service and leaves the activity open.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void firstStartLabelStartsTheSinglePointPanel() {
        MainActivity activity = setUpComplete();
        // The first label maps to the single-point service and the second, in the next test, to
        // FloatingService. Both finish the activity once the service is started.
        activity.findViewById(R.id.main_start1).performClick();
        assertEquals(FloatingService_Simple.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondStartLabelStartsTheMultiPointPanel() {
        MainActivity activity = setUpComplete();
        activity.findViewById(R.id.main_start2).performClick();
        assertEquals(FloatingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private SettingDialog openSettings(MainActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button must both create and show a SettingDialog; a hidden dialog or a dialog of
        // another type fails here.
        assertTrue(dialog instanceof SettingDialog && dialog.isShowing());
        return (SettingDialog) dialog;
    }

    /**
     * Fills both timing fields and taps save, which stores the values and closes the dialog.
     */
    private void save(SettingDialog dialog, String duration, String delay) {
        ((EditText) dialog.findViewById(R.id.duration_setting)).setText(duration);
        ((EditText) dialog.findViewById(R.id.beforeDelay_setting)).setText(delay);
        dialog.findViewById(R.id.setting_save_button).performClick();
    }

    private String shown(Dialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void bothSettingButtonsEditTheDefaultTimings() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SettingDialog dialog = openSettings(activity, R.id.simple_setting);
        // On fresh preferences the dialog shows a 100 ms duration and a 500 ms delay.
        assertEquals("100", shown(dialog, R.id.duration_setting));
        assertEquals("500", shown(dialog, R.id.beforeDelay_setting));
        save(dialog, "30", "700");
        assertTrue(!dialog.isShowing());

        // Both buttons share the keys Multi_duration and Multi_beforeDelay in the "Delay" file, so
        // the next activity's multi button shows what the simple button saved.
        SharedPreferences delay = app.getSharedPreferences("Delay", Context.MODE_PRIVATE);
        assertEquals(30, delay.getInt("Multi_duration", -1));
        assertEquals(700, delay.getInt("Multi_beforeDelay", -1));

        MainActivity next = Robolectric.setupActivity(MainActivity.class);
        dialog = openSettings(next, R.id.multi_setting);
        assertEquals("30", shown(dialog, R.id.duration_setting));
        assertEquals("700", shown(dialog, R.id.beforeDelay_setting));
    }

    @Test
    public void defaultTimingsFallBackOnBlankAndZero() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SharedPreferences delay = app.getSharedPreferences("Delay", Context.MODE_PRIVATE);

        // Blank fields store 10 and 500, and zeros store 1 and 1000, so a zero entry is never kept
        // as 0.
        save(openSettings(activity, R.id.multi_setting), "", "");
        assertEquals(10, delay.getInt("Multi_duration", -1));
        assertEquals(500, delay.getInt("Multi_beforeDelay", -1));

        save(openSettings(activity, R.id.multi_setting), "0", "0");
        assertEquals(1, delay.getInt("Multi_duration", -1));
        assertEquals(1000, delay.getInt("Multi_beforeDelay", -1));
    }

    @Test
    public void reviewIsAskedOnEveryTwentyFirstLaunchOnly() {
        SharedPreferences count = app.getSharedPreferences("reviewcount", Context.MODE_PRIVATE);
        // Starting from 19, the next launch raises the count to 20 with no toast. The launch after
        // that shows the toast and resets the count to 0, so counting from 0 the toast comes on
        // the twenty-first launch.
        count.edit().putInt("review_count", 19).commit();

        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(20, count.getInt("review_count", -1));

        Robolectric.setupActivity(MainActivity.class);
        assertEquals("Review Completed, Thank You!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count.getInt("review_count", -1));
    }

    @Test
    public void bannerAdIsLoaded() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The looper is idled so that any ad loading posted during setup runs before the banner's
        // text is read.
        ShadowLooper.idleMainLooper();
        AdView adView = activity.findViewById(R.id.adView);
        assertEquals("Ad", adView.getText().toString());
    }
}
