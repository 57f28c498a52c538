/*
 * Robolectric tests of the multi-point panel service. The panel starts collapsed, showing scale
 * and close; scale expands it to play, plus, minus and list and shows the numbered point markers.
 * Plus and minus add and remove the last point, and tapping a marker edits its timings while a
 * held drag moves it. The list menu saves the current points into up to ten numbered preference
 * files, calls one back or deletes it. Play replays the points in order for the called set's
 * cycles, and every test begins with a fresh panel from startPanel.
 */
package com.priletec.autoclicker.service;

import static com.priletec.autoclicker.service.Panels.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priletec.autoclicker.R;
import com.priletec.autoclicker.bean.TouchPoint;
import com.priletec.autoclicker.dialog.DelayDialog;
import com.priletec.autoclicker.dialog.MenuDialog;
import com.priletec.autoclicker.dialog.SaveDialog;
import com.priletec.autoclicker.utils.TpUtils;
import com.priletec.autoclicker.utils.WindowUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ServiceController<FloatingService> controller;
    private View panel;

    @Before
    public void startPanel() throws Exception {
        freshProcess();
        // Every test here needs the panel, so it is started before each one and is the only
        // window.
        controller = Robolectric.buildService(FloatingService.class).create().startCommand(0, 1);
        panel = windows().get(0);
    }

    @After
    public void closeWindows() {
        Panels.closeWindows();
    }

    private View button(int id) {
        return panel.findViewById(id);
    }

    private void addPoints(int count) {
        // Plus is visible only while the panel is expanded, so the helper expands it first when
        // needed; later calls add points without collapsing it.
        if (button(R.id.f_plus).getVisibility() != View.VISIBLE) tap(button(R.id.f_scale));
        for (int i = 0; i < count; i++) tap(button(R.id.f_plus));
    }

    @Test
    public void scaleExpandsAndCollapsesThePanelAndItsMarkers() {
        int collapsedY = params(panel).y;
        assertEquals(View.GONE, button(R.id.f_play).getVisibility());
        addPoints(1);
        for (int id : new int[]{R.id.f_play, R.id.f_plus, R.id.f_minus, R.id.f_list}) {
            assertEquals(View.VISIBLE, button(id).getVisibility());
        }
        assertEquals(View.GONE, button(R.id.f_close).getVisibility());
        // Expanded, the window is five 50 dp rows tall and its y moves up by three rows. Its
        // bottom edge therefore stays where the collapsed two-row window ended: y - 150 dp + 250
        // dp = y + 100 dp.
        assertEquals(dp(50) * 5, params(panel).height);
        assertEquals(collapsedY - dp(50) * 3, params(panel).y);
        assertEquals(View.VISIBLE, markers().get(0).getVisibility());

        tap(button(R.id.f_scale));
        assertEquals(View.GONE, button(R.id.f_plus).getVisibility());
        assertEquals(View.VISIBLE, button(R.id.f_close).getVisibility());
        assertEquals(dp(50) * 2, params(panel).height);
        assertEquals(collapsedY, params(panel).y);
        // Collapsing makes the markers INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, markers().get(0).getVisibility());
    }

    @Test
    public void plusAddsNumberedMarkersAtTheCentreAndMinusRemovesTheLast() throws Exception {
        // These values are set after the panel started and still reach new points, so they are not
        // fixed when the panel starts.
        app.getSharedPreferences("Delay", Context.MODE_PRIVATE).edit()
                .putInt("Multi_duration", 30).putInt("Multi_beforeDelay", 700).commit();
        addPoints(3);
        List<View> markers = markers();
        assertEquals(3, markers.size());
        // Markers are numbered from 1 in the order they are added, and each appears at the screen
        // centre.
        assertEquals("3", ((TextView) markers.get(2).findViewById(R.id.textView)).getText().toString());
        assertEquals(WindowUtils.getScreenWidth(app) / 2, params(markers.get(2)).x);
        assertEquals(WindowUtils.getScreenHeight(app) / 2, params(markers.get(2)).y);
        assertEquals(3, points().size());
        assertEquals(30, points().get(2).getDuration());
        assertEquals(700, points().get(2).getBefore_delay());

        tap(button(R.id.f_minus));
        assertEquals(2, markers().size());
        assertEquals(2, points().size());
        tap(button(R.id.f_minus));
        tap(button(R.id.f_minus));
        assertEquals(0, markers().size());
        assertEquals(0, points().size());
        // Minus with no points does nothing, and numbering starts again at 1.
        tap(button(R.id.f_minus));
        tap(button(R.id.f_plus));
        assertEquals("1", ((TextView) markers().get(0).findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void aPressSoonAfterATapIsATapToo() {
        addPoints(1);
        idle(150);
        // A 100 ms press that begins 150 ms after the last tap still counts as a tap, not a hold,
        // and adds a second marker.
        press(button(R.id.f_plus), 100);
        assertEquals(2, markers().size());
    }

    private void saveTimings(DelayDialog dialog, String duration, String delay) {
        ((EditText) dialog.findViewById(R.id.duration_Ed)).setText(duration);
        ((EditText) dialog.findViewById(R.id.beforeDelay_Ed)).setText(delay);
        dialog.findViewById(R.id.delay_button).performClick();
    }

    @Test
    public void markerTapEditsItsTimingsAndHeldDragMovesIt() throws Exception {
        addPoints(2);
        View marker = markers().get(1);
        tap(marker);
        DelayDialog dialog = (DelayDialog) ShadowDialog.getLatestDialog();
        // A fresh point's dialog shows the 10 ms and 500 ms defaults.
        assertEquals("10", ((EditText) dialog.findViewById(R.id.duration_Ed)).getText().toString());
        assertEquals("500", ((EditText) dialog.findViewById(R.id.beforeDelay_Ed)).getText().toString());
        saveTimings(dialog, "40", "900");
        assertFalse(dialog.isShowing());
        assertEquals(40, points().get(1).getDuration());
        assertEquals(900, points().get(1).getBefore_delay());

        int x = params(marker).x, y = params(marker).y;
        // A held drag moves this marker and its point and keeps the saved timings; point 0 stays
        // where it was.
        drag(marker, 30, -40);
        assertEquals(x + 30, params(marker).x);
        TouchPoint moved = points().get(1);
        assertEquals(x + 30, moved.getX());
        assertEquals(y - 40, moved.getY());
        assertEquals(40, moved.getDuration());
        assertEquals(900, moved.getBefore_delay());
        assertEquals(x, points().get(0).getX());

        // A point moved with no stored timings is added with a blank field's timings.
        TpUtils.moveTouchPoint(3, 5, 6);
        assertEquals(6, points().get(2).getY());
        assertEquals(10, points().get(2).getDuration());
        assertEquals(500, points().get(2).getBefore_delay());

        // Timings saved after the drag keep the point where its marker now is.
        tap(marker);
        saveTimings((DelayDialog) ShadowDialog.getLatestDialog(), "", "0");
        assertEquals(x + 30, points().get(1).getX());
        assertEquals(y - 40, points().get(1).getY());
        // A delay of 0 is stored as 1000.
        assertEquals(1000, points().get(1).getBefore_delay());
    }

    @Test
    public void pointTimingsFallBackOnBlankAndZero() throws Exception {
        addPoints(1);
        tap(markers().get(0));
        saveTimings((DelayDialog) ShadowDialog.getLatestDialog(), "", "");
        // Blank fields give 10 and 500, and zeros give 1 and 1000, the same fallbacks the settings
        // dialog uses for the defaults.
        assertEquals(10, points().get(0).getDuration());
        assertEquals(500, points().get(0).getBefore_delay());
        tap(markers().get(0));
        saveTimings((DelayDialog) ShadowDialog.getLatestDialog(), "0", "0");
        assertEquals(1, points().get(0).getDuration());
        assertEquals(1000, points().get(0).getBefore_delay());
    }

    private MenuDialog openMenu() {
        tap(button(R.id.f_list));
        MenuDialog menu = (MenuDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        return menu;
    }

    /**
     * With infinity pressed, the set has no cycle limit and is stored with cycle 0.
     */
    private void saveSet(MenuDialog menu, String name, String cycle, boolean infinity) {
        menu.findViewById(R.id.menu_save).performClick();
        SaveDialog save = (SaveDialog) ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.name_ED)).setText(name);
        ((EditText) save.findViewById(R.id.cycle_ED)).setText(cycle);
        if (infinity) save.findViewById(R.id.infinity_button).performClick();
        save.findViewById(R.id.save_button).performClick();
        // Runs any work posted by the save before the menu's list is read.
        idle(0);
    }

    private RecyclerView rows(MenuDialog menu) {
        RecyclerView rv = menu.findViewById(R.id.rv);
        // A RecyclerView creates no view holders until it is measured and laid out, so the helper
        // lays it out at 350 by 1000 dp before rows are looked up.
        rv.measure(View.MeasureSpec.makeMeasureSpec(dp(350), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dp(1000), View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, dp(350), dp(1000));
        return rv;
    }

    private String row(MenuDialog menu, int position, int id) {
        View item = rows(menu).findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void saveStoresThePointsInTheFirstFreeSlot() {
        addPoints(2);
        MenuDialog menu = openMenu();
        // Three saves fill slots 0, 1 and 2 in order, and each slot's preference file is named by
        // its number.
        saveSet(menu, "Taps", "3", false);
        saveSet(menu, "", "", false);
        saveSet(menu, "Forever", "5", true);

        assertEquals(3, rows(menu).getAdapter().getItemCount());
        assertEquals("Taps", row(menu, 0, R.id.tv_name));
        assertEquals("Cycle : 3", row(menu, 0, R.id.tv_offset));
        // A blank name shows as "Empty", and a blank cycle shows ∞ just like the infinity button.
        assertEquals("Empty", row(menu, 1, R.id.tv_name));
        assertEquals("Cycle : ∞", row(menu, 1, R.id.tv_offset));
        assertEquals("Cycle : ∞", row(menu, 2, R.id.tv_offset));
        // The second set's file "1" records its slot number 1, and the infinity set's file "2"
        // stores cycle 0, the no-limit value.
        assertEquals(1, app.getSharedPreferences("1", 0).getInt("sequenceNumber", 101));
        assertEquals(0, app.getSharedPreferences("2", 0).getInt("cycle", -1));
    }

    @Test
    public void tenSlotsAtMost() {
        addPoints(1);
        MenuDialog menu = openMenu();
        // The eleventh save adds no row, and the last row still holds Set9.
        for (int i = 0; i < 11; i++) saveSet(menu, "Set" + i, "1", false);
        assertEquals(10, rows(menu).getAdapter().getItemCount());
        assertEquals("Set9", row(menu, 9, R.id.tv_name));
    }

    @Test
    public void callReplacesTheMarkersWithTheSelectedSet() throws Exception {
        addPoints(2);
        // Moving marker 2 makes the saved set differ from a fresh set of markers at the centre.
        drag(markers().get(1), 20, 20);
        MenuDialog menu = openMenu();
        saveSet(menu, "Pair", "2", false);
        menu.findViewById(R.id.menu_close).performClick();
        // Clearing the static cycle and rebuilding three centred markers makes every value checked
        // below come from the called set.
        TpUtils.cycle = 0;
        addPoints(1);
        // Three minus taps remove the two saved points and the one just added, and then three new
        // markers are placed at the centre.
        tap(button(R.id.f_minus));
        tap(button(R.id.f_minus));
        tap(button(R.id.f_minus));
        addPoints(3);

        menu = openMenu();
        // Tapping the row selects slot 0; Call then loads it and closes the menu.
        rows(menu).findViewHolderForAdapterPosition(0).itemView.performClick();
        menu.findViewById(R.id.menu_call).performClick();
        assertFalse(menu.isShowing());

        List<View> markers = markers();
        assertEquals(2, markers.size());
        int cx = WindowUtils.getScreenWidth(app) / 2, cy = WindowUtils.getScreenHeight(app) / 2;
        assertEquals(cx + 20, params(markers.get(1)).x);
        assertEquals(cy + 20, params(markers.get(1)).y);
        assertEquals("2", ((TextView) markers.get(1).findViewById(R.id.textView)).getText().toString());
        assertEquals(2, points().size());
        assertEquals(cx + 20, points().get(1).getX());
        assertEquals(2, TpUtils.cycle);
        // Call also sets the static TpUtils.cycle and FloatingService.piece, which are both 2 for
        // this set.
        assertEquals(2, FloatingService.piece);

        // Resetting to the set by its name builds the same markers again.
        TpUtils.resetTouchPoint(app, "Pair");
        assertEquals(2, markers().size());
        assertEquals(cx + 20, params(markers().get(1)).x);
        assertEquals(cx + 20, points().get(1).getX());
    }

    @Test
    public void oneRowAtMostIsSelected() throws Exception {
        addPoints(1);
        MenuDialog menu = openMenu();
        saveSet(menu, "One", "1", false);
        addPoints(1);
        saveSet(menu, "Two", "2", false);
        rows(menu).findViewHolderForAdapterPosition(0).itemView.performClick();
        rows(menu).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Selecting row 1 clears row 0, leaving the selected row blue and the other white. Call
        // then loads "Two" with its two points and cycle 2.
        assertEquals(Color.WHITE, ((ColorDrawable) rows(menu).findViewHolderForAdapterPosition(0).itemView.getBackground()).getColor());
        assertEquals(Color.BLUE, ((ColorDrawable) rows(menu).findViewHolderForAdapterPosition(1).itemView.getBackground()).getColor());
        menu.findViewById(R.id.menu_call).performClick();
        assertEquals(2, markers().size());
        assertEquals(2, TpUtils.cycle);

        // A second tap on the selected row clears the selection, and Call then changes nothing.
        menu = openMenu();
        rows(menu).findViewHolderForAdapterPosition(0).itemView.performClick();
        rows(menu).findViewHolderForAdapterPosition(0).itemView.performClick();
        menu.findViewById(R.id.menu_call).performClick();
        // With nothing selected, Call keeps the two markers of "Two" instead of loading the
        // one-point "One".
        assertEquals(2, markers().size());
    }

    @Test
    public void deleteFreesTheSelectedSlot() {
        addPoints(1);
        MenuDialog menu = openMenu();
        saveSet(menu, "First", "1", false);
        saveSet(menu, "Second", "1", false);
        rows(menu).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Delete empties slot 0: its row goes, Second moves to the top, and file "0" returns the
        // getInt fallback for sequenceNumber.
        menu.findViewById(R.id.menu_delete).performClick();

        assertEquals(1, rows(menu).getAdapter().getItemCount());
        assertEquals("Second", row(menu, 0, R.id.tv_name));
        assertEquals(101, app.getSharedPreferences("0", 0).getInt("sequenceNumber", 101));
        // The next save reuses the freed slot 0, so the rows follow slot order, not save order.
        saveSet(menu, "Third", "1", false);
        assertEquals("Third", row(menu, 0, R.id.tv_name));
    }

    @Test
    public void playTapsEachPointInOrderForTheSetsCycles() throws Exception {
        AutoTouchService replay = connectReplay();
        addPoints(2);
        // Moving marker 2 gives the two taps different coordinates.
        drag(markers().get(1), 40, 60);
        MenuDialog menu = openMenu();
        saveSet(menu, "Twice", "2", false);
        menu.findViewById(R.id.menu_close).performClick();

        View play = button(R.id.f_play);
        long start = SystemClock.uptimeMillis();
        tap(play);
        assertTrue(play.isSelected());
        // While play runs, the markers are FLAG_NOT_TOUCHABLE, so the dispatched taps pass through
        // them to whatever lies beneath.
        assertTrue((params(markers().get(0)).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        List<ShadowAccessibilityService.GestureDispatch> taps = shadowOf(replay).getGesturesDispatched();
        // Each tap waits for its point's delay, the first 500 ms, the next 500 ms plus the 10 ms press.
        idleUntil(start + 499);
        assertEquals(0, taps.size());
        while (taps.isEmpty()) idle(1);
        // Stepping 1 ms at a time finds the first tap's exact time, so the second can be checked
        // at exactly 510 ms after it.
        long firstTap = SystemClock.uptimeMillis();
        idleUntil(firstTap + 509);
        assertEquals(1, taps.size());
        idleUntil(firstTap + 510);
        assertEquals(2, taps.size());

        TouchPoint first = points().get(0), second = points().get(1);
        assertEquals(first.getX() + dp(25), tapAt(taps.get(0))[0]);
        assertEquals(first.getY() + dp(25), tapAt(taps.get(0))[1]);
        // The gesture's third value is its press length, which is the point's 10 ms duration.
        assertEquals(10, tapAt(taps.get(0))[2]);
        assertEquals(second.getX() + dp(25), tapAt(taps.get(1))[0]);
        assertEquals(second.getY() + dp(25), tapAt(taps.get(1))[1]);

        idle(5000);
        // Two points times the set's two cycles gives exactly 4 taps. Play then deselects itself
        // and the markers take touches again.
        assertEquals(4, taps.size());
        assertFalse(play.isSelected());
        assertEquals(0, params(markers().get(0)).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void playWithoutLimitStopsOnPlayOrScreenOff() {
        AutoTouchService replay = connectReplay();
        addPoints(1);
        View play = button(R.id.f_play);
        List<ShadowAccessibilityService.GestureDispatch> taps = shadowOf(replay).getGesturesDispatched();

        tap(play);
        idle(5100);
        // With no set called there is no cycle limit. One point with a 500 ms delay and 10 ms
        // press taps at 500 + 510k ms, and k = 0 to 9 fit within 5100 ms, which gives 10 taps.
        assertEquals(10, taps.size());
        assertPlayStopsOnPlayAndScreenOff(play, taps);
        assertEquals(0, params(markers().get(0)).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void aPostedBooleanDropsThePendingTap() {
        AutoTouchService replay = connectReplay();
        addPoints(1);
        tap(button(R.id.f_play));
        // A Boolean posted on the default EventBus before the first 500 ms delay ends stops the
        // run, so no gesture is dispatched at all.
        EventBus.getDefault().post(true);
        idle(5000);
        assertEquals(0, shadowOf(replay).getGesturesDispatched().size());
    }

    @Test
    public void heldDragMovesThePanelAndKeepsItsBottomOnScreen() {
        int x = params(panel).x, y = params(panel).y;
        drag(button(R.id.f_scale), -30, -20);
        // While collapsed, a held drag on scale moves the panel by the drag amount without
        // expanding it.
        assertEquals(x - 30, params(panel).x);
        assertEquals(y - 20, params(panel).y);
        assertEquals(View.GONE, button(R.id.f_play).getVisibility());

        drag(button(R.id.f_close), 0, 5000);
        // The y limit keeps the window's bottom on screen for its current height: two rows
        // collapsed, five expanded.
        assertEquals(WindowUtils.getScreenHeight(app) - dp(50) * 2, params(panel).y);
        tap(button(R.id.f_scale));
        drag(button(R.id.f_plus), 0, 5000);
        assertEquals(WindowUtils.getScreenHeight(app) - dp(50) * 5, params(panel).y);
        // Dragging from plus adds no marker.
        assertEquals(0, markers().size());
    }

    @Test
    public void closeStopsTheServiceAndRemovesPanelMarkersAndPoints() throws Exception {
        addPoints(3);
        tap(button(R.id.f_scale));
        tap(button(R.id.f_close));
        // Close makes the service stop itself. After destroy, the panel, its markers and its
        // points are gone, and TpUtils.markers is empty.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertEquals(0, windows().size());
        assertEquals(0, points().size());
        assertEquals(0, TpUtils.markers.size());
    }
}
