/*
 * Tests the RAM optimizer against a fake memory state of 1000 MB in total, set on the shadow
 * ActivityManager. usedMb sets the available memory so that used memory equals the given amount.
 * openIdle builds the screen and runs the looper until the activity's ready flag is set and its
 * posted work has run. The tests check the used-memory texts, the gauge pointer colour at
 * different percentages, and that one tap optimizes once and stores the time of the last optimize.
 */
package com.cyrovio.cm.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.cyrovio.cm.R;
import com.cyrovio.cm.TestSupport;
import com.cyrovio.cm.data.AppDatabase;
import com.cyrovio.cm.lib.CustomGauge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** RAM optimizer: memory gauge and texts, and one optimize per gauge tap. */
@RunWith(RobolectricTestRunner.class)
public class RamCleanActivityTest {

    private static void usedMb(long mb) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 1000L << 20 is 1000 MB in bytes. With mb = 100, availMem is 900 << 20, so the screen
        // shows Used 100M | 1000M.
        mi.totalMem = 1000L << 20;
        mi.availMem = (1000 - mb) << 20;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
    }

    private static String text(Ram_clean_Activity a, int id) {
        View v = a.findViewById(id); // under Robolectric setText fills getNextView()
        // A TextSwitcher is read through its next view, and a plain TextView is read directly.
        return ((TextView) (v instanceof TextSwitcher ? ((TextSwitcher) v).getNextView() : v)).getText().toString();
    }

    private static ActivityController<Ram_clean_Activity> openIdle() {
        ActivityController<Ram_clean_Activity> c = Robolectric.buildActivity(Ram_clean_Activity.class).setup();
        TestSupport.waitUntil(() -> c.get().ready);
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    @Test
    public void gaugeTapOptimizesOnceAndShowsLastOptimize() {
        AppDatabase db = TestSupport.freshDatabase();
        usedMb(100);
        Ram_clean_Activity a = openIdle().get();
        assertEquals("Used 100M | 1000M", text(a, R.id.textviewdisplaycpu));
        assertEquals("Tap to Optimize", text(a, R.id.textviewbottomcpu));

        usedMb(500);
        a.findViewById(R.id.gauge2).performClick();
        assertEquals("Releasing the Memory.", text(a, R.id.textviewbottomcpu));
        // The optimize runs in the background, so the test waits until it has stored a non-empty
        // last-optimize time.
        TestSupport.waitUntil(() -> !db.getLast().isEmpty());
        assertTrue(db.getLast().matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Last Optimize " + db.getLast(), text(a, R.id.textviewbottomcpu));

        // ready is still false after an optimize. The "x" written here survives the second tap, so
        // that tap stores no new time, while the used-memory text refreshes to 500M.
        assertFalse(a.ready);
        db.setLast("x");
        a.findViewById(R.id.gauge2).performClick();
        TestSupport.waitUntil(() -> a.ready);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("x", db.getLast());
        assertEquals("Used 500M | 1000M", text(a, R.id.textviewdisplaycpu));
    }

    @Test
    public void usedPercentSetsTextsPointerColourAndLastOptimize() {
        AppDatabase db = TestSupport.freshDatabase();
        usedMb(100);
        ActivityController<Ram_clean_Activity> c = openIdle();
        CustomGauge gauge = c.get().findViewById(R.id.gauge2);
        assertEquals(Color.WHITE, gauge.getPointStartColor());

        usedMb(910);
        c.pause().resume();
        assertEquals("91%", text(c.get(), R.id.textView2));
        assertEquals("Used 910M | 1000M", text(c.get(), R.id.textviewdisplaycpu));
        // 91% used gives a red pointer, 90% a yellow one and 10% a white one, so 91 is at or above
        // the red threshold and 90 is below it.
        assertEquals(Color.RED, gauge.getPointStartColor());
        usedMb(900);
        // When a time is stored, the idle bottom text reads "Last Optimize: " followed by that
        // time. This one has a colon, unlike the text shown right after an optimize.
        db.setLast("05-03-2024 14:07:09");
        c.pause().resume();
        assertEquals("90%", text(c.get(), R.id.textView2));
        assertEquals(Color.YELLOW, gauge.getPointStartColor());
        assertEquals("Last Optimize: 05-03-2024 14:07:09", text(c.get(), R.id.textviewbottomcpu));
    }
}
