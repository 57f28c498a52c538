package com.priletec.autoclicker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accessibilityservice.GestureDescription;
import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.priletec.autoclicker.MainActivity;
import com.priletec.autoclicker.R;
import com.priletec.autoclicker.bean.TouchPoint;
import com.priletec.autoclicker.utils.TpUtils;
import com.priletec.autoclicker.utils.WindowUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** Touches, windows and shared state for the panel tests: each test starts as a fresh process. */
public class Panels {

    private static AutoTouchService replay;

    @SuppressWarnings("unchecked")
    static List<TouchPoint> points() throws Exception {
        java.lang.reflect.Field field = TpUtils.class.getDeclaredField("touchPoints");
        field.setAccessible(true);
        return (List<TouchPoint>) field.get(null);
    }

    static void freshProcess() throws Exception {
        if (replay != null) EventBus.getDefault().unregister(replay);
        replay = null;
        TpUtils.markers.clear();
        points().clear();
        TpUtils.cycle = 0;
        FloatingService.piece = 0;
        FloatingService.mFloatingView = null;
        FloatingService_Simple.piece = 1;
        MainActivity.interstitialAd = null;
    }

    /** AutoTouchService created and connected as Android does once it is switched on. */
    static AutoTouchService connectReplay() {
        replay = Robolectric.buildService(AutoTouchService.class).create().get();
        replay.onServiceConnected();
        return replay;
    }

    /** With play on, a tap on play stops the taps; played again, the screen turning off stops them. */
    static void assertPlayStopsOnPlayAndScreenOff(View play, List<?> taps) {
        int count = taps.size();
        tap(play);
        assertFalse(play.isSelected());
        idle(5000);
        assertEquals(count, taps.size());

        tap(play);
        idle(600);
        assertEquals(count + 1, taps.size());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(5000);
        assertEquals(count + 1, taps.size());
        assertFalse(play.isSelected());
    }

    /** Where a dispatched tap lands, as x, y and its press in ms. */
    static int[] tapAt(ShadowAccessibilityService.GestureDispatch dispatch) {
        GestureDescription.StrokeDescription stroke = dispatch.description().getStroke(0);
        RectF bounds = new RectF();
        stroke.getPath().computeBounds(bounds, true);
        return new int[]{(int) bounds.left, (int) bounds.top, (int) stroke.getDuration()};
    }

    static int dp(int value) {
        return Math.round(value * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
    }

    private static void touch(View view, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** DOWN then UP within 200 ms. */
    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        ShadowLooper.idleMainLooper();
    }

    /** DOWN, held for millis, then UP. */
    static void press(View view, long millis) {
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        idle(millis);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        ShadowLooper.idleMainLooper();
    }

    /** Held 200 ms, then moved by dx, dy and released. */
    static void drag(View view, int dx, int dy) {
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        idle(200);
        touch(view, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(view, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
        ShadowLooper.idleMainLooper();
    }

    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static void idleUntil(long uptimeMillis) {
        idle(Math.max(0, uptimeMillis - SystemClock.uptimeMillis()));
    }

    private static WindowManager windowManager() {
        return WindowUtils.getWindowManager(RuntimeEnvironment.getApplication());
    }

    static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager())).getViews();
    }

    /**
     * Lets the windows removed so far finish dying (a removal waits for the next frame) and removes
     * the rest at once, so that none is left to die after this test's context is gone.
     */
    public static void closeWindows() {
        idle(1000);
        for (View view : new ArrayList<>(windows())) windowManager().removeViewImmediate(view);
        idle(1000);
    }

    static List<View> markers() {
        List<View> markers = new ArrayList<>();
        for (View view : windows()) {
            TextView number = view.findViewById(R.id.textView);
            if (number != null) markers.add(view);
        }
        return markers;
    }

    static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }
}
