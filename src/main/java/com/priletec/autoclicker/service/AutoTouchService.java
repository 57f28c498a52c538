/*
 * Replays the touch points as taps through an accessibility service. playNext receives the point
 * list over EventBus and schedules one tap. When that tap is dispatched, its runnable calls
 * playNext again, so the list is walked one point per call. The walk wraps to the start and counts
 * finished rounds. It stops once TpUtils.cycle rounds are done (0 means no limit) or the list is
 * empty. Stopping unlocks every marker and clears the play button's selected state. tpNumber,
 * cycle and after_delay carry state between calls; reset(Boolean) clears the counters and drops
 * the pending tap.
 */
package com.priletec.autoclicker.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.priletec.autoclicker.R;
import com.priletec.autoclicker.bean.TouchPoint;
import com.priletec.autoclicker.utils.DensityUtil;
import com.priletec.autoclicker.utils.TpUtils;
import com.priletec.autoclicker.utils.WindowUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutoTouchService extends AccessibilityService {
    /**
     * Screen position for the pending tap, set by playNext before it posts autoTouchRunnable.
     */
    private int x, y;
    private List<TouchPoint> tp;
    private Handler handler = new Handler(Looper.getMainLooper());
    private int cycle = 0;
    /**
     * tpNumber is the index of the next point to schedule. after_delay is the previous tap's
     * length, added to the next wait.
     */
    private int tpNumber, duration = 1, before_delay = 0, after_delay = 0;
    private WindowManager windowManager;
    private float countDownTime;
    private Runnable touchViewRunnable;
    /**
     * Taps at the current x, y for duration ms, then calls playNext with the same list to schedule
     * the next point.
     */
    private Runnable autoTouchRunnable = new Runnable() {
        @Override
        public void run() {
            Path clickPath = new Path();
            clickPath.moveTo(x, y);

            GestureDescription.Builder builder = new GestureDescription.Builder();
            // A one-point path with start time 0 and length duration gives a press held at a
            // single spot.
            GestureDescription gestureDescription = builder.addStroke(new GestureDescription.StrokeDescription(clickPath, 0, duration)).build();
            // The callbacks only call super, so a cancelled gesture does not stop the sequence. A
            // null handler runs them on the main thread.
            dispatchGesture(gestureDescription, new GestureResultCallback() {
                @Override
                public void onCompleted(GestureDescription gestureDescription) {
                    super.onCompleted(gestureDescription);
                }

                @Override
                public void onCancelled(GestureDescription gestureDescription) {
                    super.onCancelled(gestureDescription);
                }
            }, null);

            // dispatchGesture returns at once, so the next wait is lengthened by this tap's
            // length. With a 10 ms tap and a 500 ms before-delay, the next tap is posted 510 ms
            // later.
            after_delay = duration;

            playNext(tp);
        }
    };

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        // Replaces the main-looper handler with one bound to the thread running this callback.
        handler = new Handler();

        // playNext and reset receive posted events only after this registration.
        EventBus.getDefault().register(this);
        windowManager = WindowUtils.getWindowManager(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(autoTouchRunnable);
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        //unused
    }

    @Override
    public void onInterrupt() {
        //unused
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playNext(List<TouchPoint> tp) {
        this.tp = tp;
        int tpLen = tp.size();
        // Stops playback. The else-if below then cannot schedule anything, because tpNumber 0 is
        // not less than tpLen 0.
        if (tpLen == 0) {
            cycle = 0;
            tpNumber = 0;
            after_delay = 0;
            handler.removeCallbacks(autoTouchRunnable);

            int sLen = TpUtils.markers.size();
            for (int i = 0; i < sLen; i++) TpUtils.markers.get(i).unlock();
            //disable start
            View startBtn = FloatingService.mFloatingView.findViewById(R.id.f_play);
            startBtn.setSelected(false);
        }
        // cycle rises each time the index wraps. With TpUtils.cycle = 2 and three points, the
        // seventh call stops playback instead of scheduling.
        if (TpUtils.cycle != 0 && cycle >= TpUtils.cycle) {
            cycle = 0;
            tpNumber = 0;
            after_delay = 0;
            handler.removeCallbacks(autoTouchRunnable);

            int sLen = TpUtils.markers.size();
            for (int i = 0; i < sLen; i++) TpUtils.markers.get(i).unlock();
            //disable start
            View startBtn = FloatingService.mFloatingView.findViewById(R.id.f_play);
            startBtn.setSelected(false);
        } else if (tpNumber < tpLen) {

            duration = tp.get(tpNumber).getDuration();
            // The wait is this point's own delay plus the previous tap's length.
            before_delay = tp.get(tpNumber).getBefore_delay() + after_delay;

            // Stored positions are a marker's top-left corner. Adding 25 dp, half of the 50 dp
            // marker, puts the tap on the marker's center.
            x = tp.get(tpNumber).getX() + DensityUtil.dip2px(getApplicationContext(), 25);
            y = tp.get(tpNumber).getY() + DensityUtil.dip2px(getApplicationContext(), 25);
            handler.postDelayed(autoTouchRunnable, before_delay);

            // Wraps to the first point and counts one finished round.
            if (++tpNumber >= tpLen) {
                tpNumber = 0;
                cycle++;
            }
        }
    }

    /**
     * The value is ignored; any posted Boolean resets the counters and drops the pending tap (the
     * bus matches a posted event by its class, so the parameter is the boxed type).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reset(Boolean b) {
        // Clears neither after_delay nor the markers' lock state.
        tpNumber = 0;
        cycle = 0;
        handler.removeCallbacks(autoTouchRunnable);
    }

    /**
     * Counts down from the first point's duration in 100 ms steps until the value is no longer
     * positive, for example 250, 150, 50, -50. Needs a non-empty tp.
     */
    private void showTouchView() {
        countDownTime = tp.get(0).getDuration();
        if (touchViewRunnable == null) {
            touchViewRunnable = new Runnable() {
                @Override
                public void run() {
                    // Drops any pending copy before posting again, so only one countdown step
                    // stays queued.
                    handler.removeCallbacks(touchViewRunnable);
                    if (countDownTime > 0) {
                        countDownTime -= 100;
                        handler.postDelayed(touchViewRunnable, 100);
                    }
                }
            };
        }
        handler.post(touchViewRunnable);
    }
}
