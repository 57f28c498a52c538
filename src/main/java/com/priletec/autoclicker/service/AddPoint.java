/*
 * Shows one numbered, draggable touch-point marker as a 50 dp overlay window and keeps TpUtils in
 * step with it. Each instance registers its point with TpUtils under its number when built,
 * reports the new position when a drag ends, and drops the point in remove(). A press must be held
 * 200 ms before moves drag the marker. A quick release instead opens a DelayDialog for the point.
 * lock and unlock swap the window flags and the selected look; AutoTouchService calls unlock on
 * every marker when playback stops.
 */
package com.priletec.autoclicker.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.priletec.autoclicker.R;
import com.priletec.autoclicker.dialog.DelayDialog;
import com.priletec.autoclicker.utils.DensityUtil;
import com.priletec.autoclicker.utils.TpUtils;
import com.priletec.autoclicker.utils.WindowUtils;

/**
 * Field initializers run after super(context), so createView can already use getContext() when it
 * inflates mAddView.
 */
@SuppressLint("ViewConstructor")
public class AddPoint extends View {
    /**
     * Read once when the marker is built, so later changes to FloatingService.piece do not affect
     * it. It is both the label and the key for every TpUtils call.
     */
    private int number = FloatingService.piece;

    private View mAddView = createView(R.layout.layout_addpoint);

    private WindowManager aWindowManager;

    private WindowManager.LayoutParams addLayoutParams;

    /**
     * Window_W and Window_H are read again on every press for the drag limits. f_x and f_y hold
     * the last position sent to TpUtils and the dialog, not the live window position.
     */
    private int Window_W, Window_H, f_x, f_y;

    /**
     * Kept so that a second tap closes this marker's open dialog before it opens a new one.
     */
    private DelayDialog delayDialog;

    // selected: the point window also becomes not touchable
    public void lock() {
        // The flags are overwritten as a whole, not OR-ed, and unlock writes back the other fixed
        // value.
        addLayoutParams.flags = 82872;
        mAddView.setSelected(true);
        // Changing the params alone does not touch the window; updateViewLayout applies them.
        aWindowManager.updateViewLayout(mAddView, addLayoutParams);
    }

    /**
     * Reverses lock: restores the other flag value and clears the selected state, then pushes both
     * to the window.
     */
    public void unlock() {
        addLayoutParams.flags = 82856;
        mAddView.setSelected(false);
        aWindowManager.updateViewLayout(mAddView, addLayoutParams);
    }

    /**
     * INVISIBLE only hides the marker. The overlay stays added and keeps its size and position.
     */
    public void setHidden(boolean hide) {
        if (hide) mAddView.setVisibility(INVISIBLE);
        else mAddView.setVisibility(VISIBLE);
    }

    /**
     * Builds a new marker in the middle of the screen, with its timings taken from the "Delay"
     * preferences.
     */
    public AddPoint(Context context) {
        super(context);

        // Side of the square window in pixels. At density 3 it is 150, so the VIEW_SIZE / 2 limits
        // below are 75.
        int VIEW_SIZE = DensityUtil.dip2px(context, 50);

        addLayoutParams = WindowUtils.newWmParams(VIEW_SIZE, VIEW_SIZE);
        addLayoutParams.gravity = Gravity.START | Gravity.TOP;

        Window_W = WindowUtils.getScreenWidth(context);
        Window_H = WindowUtils.getScreenHeight(context);

        // With START|TOP gravity, x and y place the window's top-left corner. On a 1080x2340
        // screen the corner starts at (540, 1170).
        addLayoutParams.x = Window_W / 2;
        addLayoutParams.y = Window_H / 2;
        f_x = addLayoutParams.x;
        f_y = addLayoutParams.y;

        aWindowManager = WindowUtils.getWindowManager(context);

        addViewToWindow(mAddView, addLayoutParams);

        TextView point_name = mAddView.findViewById(R.id.textView);
        point_name.setText(String.valueOf(number));

        mAddView.setClickable(true);

        SharedPreferences mySharePreferences = context.getSharedPreferences("Delay", Context.MODE_PRIVATE);

        // Falls back to 10 ms and 500 ms when the keys are absent.
        int duration = mySharePreferences.getInt("Multi_duration", 10);
        int before_delay = mySharePreferences.getInt("Multi_beforeDelay", 500);

        // A stored 0 becomes a non-zero value: duration 1 ms, before-delay 1000 ms. Negative
        // values pass through unchanged.
        duration = (duration == 0) ? 1 : duration;
        before_delay = (before_delay == 0) ? 1000 : before_delay;

        // Registers the point at the starting corner position, under this marker's number.
        TpUtils.addTouchPoint(number, f_x, f_y, duration, before_delay);

        // A press starts a 200 ms timer, and moves drag the window only after it fires. On
        // release, a drag commits the new position, while a release before the timer fires opens
        // the delay dialog.
        mAddView.setOnTouchListener(new OnTouchListener() {

            // x and y hold the last raw pointer position, so each move shifts the window by the
            // step since the previous event.
            private int x, y;
            private boolean isMoving;
            private boolean orientation_portrait;
            // Created on the constructing thread, which must have a Looper.
            private Handler handler = new Handler();
            private boolean isLong;
            // dragging is only allowed after holding the point for 200 ms
            private Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    isLong = true;
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isLong = false;
                        // Cancels a timer left over from an earlier press, which could otherwise
                        // set isLong partway through this one.
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 200);
                        x = (int) event.getRawX();
                        y = (int) event.getRawY();
                        // Both branches read the screen size the same way; only
                        // orientation_portrait differs, and it picks the limits used while
                        // dragging.
                        int ort = mAddView.getResources().getConfiguration().orientation;
                        if (ort == Configuration.ORIENTATION_PORTRAIT) {
                            orientation_portrait = true;
                            Window_W = WindowUtils.getScreenWidth(context);
                            Window_H = WindowUtils.getScreenHeight(context);
                        } else {
                            orientation_portrait = false;
                            Window_W = WindowUtils.getScreenWidth(context);
                            Window_H = WindowUtils.getScreenHeight(context);
                        }
                        isMoving = false;
                        // Returning true on the press makes the view receive the move and up
                        // events that follow.
                        return true;
                    case MotionEvent.ACTION_MOVE: {
                        // Moves inside the first 200 ms change neither the window nor x and y. The
                        // first real drag step therefore covers the whole distance moved since the
                        // press.
                        if (!isLong) break;
                        int nowX = (int) event.getRawX();
                        int nowY = (int) event.getRawY();
                        int movedX = nowX - x;
                        int movedY = nowY - y;

                        // Any step of at least one pixel counts as movement.
                        if (Math.abs(movedX) > 0 || Math.abs(movedY) > 0) {
                            isMoving = true;

                            // For example, a corner at x = 540 with a 30 px step to the right
                            // moves to 570.
                            addLayoutParams.x += movedX;
                            addLayoutParams.y += movedY;

                            // In portrait, x stays between -VIEW_SIZE/2 and Window_W -
                            // VIEW_SIZE/2, while y may go down to Window_H + VIEW_SIZE. Landscape
                            // swaps which axis gets the looser limit. With VIEW_SIZE 150 and width
                            // 1080 in portrait, x stays within -75..1005.
                            if (orientation_portrait) {
                                if (addLayoutParams.x >= Window_W - VIEW_SIZE / 2)
                                    addLayoutParams.x = Window_W - VIEW_SIZE / 2;
                                else if (addLayoutParams.x <= -VIEW_SIZE / 2)
                                    addLayoutParams.x = -VIEW_SIZE / 2;
                                if (addLayoutParams.y >= Window_H + VIEW_SIZE)
                                    addLayoutParams.y = Window_H + VIEW_SIZE;
                                else if (addLayoutParams.y <= -VIEW_SIZE / 2)
                                    addLayoutParams.y = -VIEW_SIZE / 2;
                            } else {
                                if (addLayoutParams.x >= Window_W + VIEW_SIZE)
                                    addLayoutParams.x = Window_W + VIEW_SIZE;
                                else if (addLayoutParams.x <= -VIEW_SIZE / 2)
                                    addLayoutParams.x = -VIEW_SIZE / 2;
                                if (addLayoutParams.y >= Window_H - VIEW_SIZE / 2)
                                    addLayoutParams.y = Window_H - VIEW_SIZE / 2;
                                else if (addLayoutParams.y <= -VIEW_SIZE / 2)
                                    addLayoutParams.y = -VIEW_SIZE / 2;
                            }

                            aWindowManager.updateViewLayout(mAddView, addLayoutParams);

                            // Moves the anchor so the next event measures only the new step.
                            x = nowX;
                            y = nowY;

                            return true;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // A drag sends the final corner position to TpUtils and keeps it for the
                        // dialog.
                        if (isMoving) {
                            f_x = addLayoutParams.x;
                            f_y = addLayoutParams.y;
                            TpUtils.moveTouchPoint(number, f_x, f_y);
                        } else if (!isLong) {
                            if (delayDialog != null && delayDialog.isShowing())
                                delayDialog.dismiss();
                            // The dialog receives the committed f_x and f_y, not the live window
                            // position.
                            delayDialog = new DelayDialog(getContext(), number, f_x, f_y);
                            delayDialog.show();
                        }
                        break;
                    }
                }
                // Moves ignored before 200 ms, zero-length steps, and every release end here with
                // false.
                return false;
            }
        });
    }

    /**
     * Rebuilds a marker at a given corner position with the given timings. It reads no preferences
     * and does not replace zeros, so TpUtils receives the values exactly as passed.
     */
    public AddPoint(Context context, int x, int y, int duration, int before_delay) {
        super(context);

        int VIEW_SIZE = DensityUtil.dip2px(context, 50);

        addLayoutParams = WindowUtils.newWmParams(VIEW_SIZE, VIEW_SIZE);
        addLayoutParams.gravity = Gravity.START | Gravity.TOP;

        Window_W = WindowUtils.getScreenWidth(context);
        Window_H = WindowUtils.getScreenHeight(context);

        addLayoutParams.x = x;
        addLayoutParams.y = y;

        aWindowManager = WindowUtils.getWindowManager(context);

        addViewToWindow(mAddView, addLayoutParams);

        TextView point_name = mAddView.findViewById(R.id.textView);
        point_name.setText(String.valueOf(number));

        mAddView.setClickable(true);

        // Uses the arguments directly, so registering before f_x and f_y are set is harmless.
        TpUtils.addTouchPoint(number, x, y, duration, before_delay);

        f_x = x;
        f_y = y;

        // Same listener as in the first constructor. A change to either one needs the same change
        // in the other.
        mAddView.setOnTouchListener(new OnTouchListener() {

            private int x, y;
            private boolean isMoving;
            private boolean orientation_portrait;
            private Handler handler = new Handler();
            private boolean isLong;
            // dragging is only allowed after holding the point for 200 ms
            private Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    isLong = true;
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isLong = false;
                        handler.removeCallbacks(runnable);
                        // The same 200 ms hold is required before a drag can start.
                        handler.postDelayed(runnable, 200);

                        x = (int) event.getRawX();
                        y = (int) event.getRawY();

                        int ort = mAddView.getResources().getConfiguration().orientation;

                        if (ort == Configuration.ORIENTATION_PORTRAIT) {
                            orientation_portrait = true;
                            Window_W = WindowUtils.getScreenWidth(context);
                            Window_H = WindowUtils.getScreenHeight(context);
                        } else {
                            orientation_portrait = false;
                            Window_W = WindowUtils.getScreenWidth(context);
                            Window_H = WindowUtils.getScreenHeight(context);
                        }

                        isMoving = false;

                        return true;
                    case MotionEvent.ACTION_MOVE: {
                        if (!isLong) break;
                        int nowX = (int) event.getRawX();
                        int nowY = (int) event.getRawY();
                        int movedX = nowX - x;
                        int movedY = nowY - y;

                        if (Math.abs(movedX) > 0 || Math.abs(movedY) > 0) {
                            isMoving = true;

                            addLayoutParams.x += movedX;
                            addLayoutParams.y += movedY;

                            // Same limits as in the first constructor, computed from the sizes
                            // read at this press.
                            if (orientation_portrait) {
                                if (addLayoutParams.x >= Window_W - VIEW_SIZE / 2)
                                    addLayoutParams.x = Window_W - VIEW_SIZE / 2;
                                else if (addLayoutParams.x <= -VIEW_SIZE / 2)
                                    addLayoutParams.x = -VIEW_SIZE / 2;
                                if (addLayoutParams.y >= Window_H + VIEW_SIZE)
                                    addLayoutParams.y = Window_H + VIEW_SIZE;
                                else if (addLayoutParams.y <= -VIEW_SIZE / 2)
                                    addLayoutParams.y = -VIEW_SIZE / 2;
                            } else {
                                if (addLayoutParams.x >= Window_W + VIEW_SIZE)
                                    addLayoutParams.x = Window_W + VIEW_SIZE;
                                else if (addLayoutParams.x <= -VIEW_SIZE / 2)
                                    addLayoutParams.x = -VIEW_SIZE / 2;
                                if (addLayoutParams.y >= Window_H - VIEW_SIZE / 2)
                                    addLayoutParams.y = Window_H - VIEW_SIZE / 2;
                                else if (addLayoutParams.y <= -VIEW_SIZE / 2)
                                    addLayoutParams.y = -VIEW_SIZE / 2;
                            }

                            aWindowManager.updateViewLayout(mAddView, addLayoutParams);

                            x = nowX;
                            y = nowY;

                            return true;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // The committed corner becomes the position used for the next tap and the
                        // next dialog.
                        if (isMoving) {
                            f_x = addLayoutParams.x;
                            f_y = addLayoutParams.y;
                            TpUtils.moveTouchPoint(number, f_x, f_y);
                        } else if (!isLong) {
                            if (delayDialog != null && delayDialog.isShowing())
                                delayDialog.dismiss();
                            delayDialog = new DelayDialog(getContext(), number, f_x, f_y);
                            delayDialog.show();
                        }
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * TpUtils calls this when the point is removed or the markers are replaced: it takes the
     * overlay and the point's touch-point entry away.
     */
    public void remove() {
        // Removes the overlay first, then the TpUtils entry under this marker's number.
        removeViewFromWindow(mAddView);
        TpUtils.minusTouchPoint(number);
    }

    private void addViewToWindow(View view, WindowManager.LayoutParams Params) {
        // With no WindowManager, the view is not added and no error is raised.
        if (aWindowManager != null) {
            aWindowManager.addView(view, Params);
        }
    }

    private void removeViewFromWindow(View view) {
        if (aWindowManager != null && view != null) {
            aWindowManager.removeView(view);
        }
    }

    /**
     * Inflating with a null parent drops the root's XML layout size; the window size comes from
     * addLayoutParams. The cast to T is unchecked.
     */
    private <T extends View> T createView(int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return (T) inflater.inflate(layoutId, null);
    }
}
