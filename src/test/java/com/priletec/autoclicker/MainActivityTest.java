package com.priletec.autoclicker;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchAsksForAccessibilityFirst() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextView permission = activity.findViewById(R.id.main_permission);
        assertEquals("Access Permission Setting", permission.getText().toString());
    }
}
