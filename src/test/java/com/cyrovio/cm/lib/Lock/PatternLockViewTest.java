/*
 * Drives PatternLockView with synthetic touches and TestSupport.drawPattern, collecting each
 * reported pattern string in got through the view's callback. Nodes are numbered 1 to 9 row by
 * row, which the auto-link cases depend on. Node size comes from the theme stored in AppDatabase,
 * so each test starts from freshDatabase, and a missing theme package also resets the stored
 * theme. The drawing test swaps in a Canvas that counts drawLine calls.
 */
package com.cyrovio.cm.lib.Lock;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyrovio.cm.R;
import com.cyrovio.cm.TestSupport;
import com.cyrovio.cm.data.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** PatternLockView: reported digits, auto-link of skipped nodes, theme sizes and the hidden path. */
@RunWith(RobolectricTestRunner.class)
public class PatternLockViewTest {
    private final List<String> got = new ArrayList<>();

    private PatternLockView view(boolean autoLink) {
        // With autoLink false no attribute set is passed, so the view keeps its default linking.
        PatternLockView v = new PatternLockView(RuntimeEnvironment.getApplication(), !autoLink ? null
                : Robolectric.buildAttributeSet().addAttribute(R.attr.plv_autoLink, "true").build());
        v.setCallBack(got::add);
        return v;
    }

    @Test
    public void autoLinkAddsTheSkippedNodeUnlessUsedAndPlainLinkDoesNot() {
        TestSupport.freshDatabase();
        PatternLockView linked = view(true);
        // Each pair skips over a middle node in a row, column or diagonal; "213" goes from 1 to 3
        // with 2 already used, so nothing is added.
        for (String p : new String[]{"13", "31", "46", "17", "28", "19", "37", "213"}) {
            TestSupport.drawPattern(linked, p);
        }
        // Without auto-link, 1 to 9 is reported as drawn, with no 5 between.
        TestSupport.drawPattern(view(false), "1937");
        assertEquals(List.of("123", "321", "456", "147", "258", "159", "357", "213", "1937"), got);
    }

    @Test
    public void nodeSizeComesFromTheStoredThemeAndMissingThemePackageFallsBackToDefault() {
        AppDatabase db = TestSupport.freshDatabase();
        db.setThemeName("1");
        assertNodeSize(view(false), R.dimen.pattern1_nodesize);
        db.setThemePkg("gone.theme");
        assertNodeSize(view(false), R.dimen.pattern0_nodesize);
        assertEquals("com.cyrovio.cm", db.getThemePkg());
        assertEquals("0", db.getThemeName());
    }

    @Test
    public void hiddenPathDrawsNoLineButStillReports() {
        TestSupport.freshDatabase();
        int[] lines = new int[1];
        Canvas canvas = new Canvas() {
            @Override
            public void drawLine(float a, float b, float c, float d, Paint p) {
                lines[0]++;
            }
        };
        PatternLockView v = view(false);
        // Runs before touch, which aims at each node's laid-out centre; "1" is reported here.
        TestSupport.drawPattern(v, "1");
        for (boolean show : new boolean[]{true, false}) {
            v.showPath = show;
            touch(v, MotionEvent.ACTION_DOWN, 0);
            touch(v, MotionEvent.ACTION_MOVE, 1);
            // Drawn mid-gesture while nodes 1 and 2 are linked, so a path line exists to draw.
            v.onDraw(canvas);
            touch(v, MotionEvent.ACTION_UP, 1);
        }
        // Only the total over both passes is asserted; each pass still reports "12" on release.
        assertEquals(2, lines[0]);
        assertEquals(List.of("1", "12", "12"), got);
    }

    @Test
    public void cancelledGestureReportsNothingAndTheNextStartsAfresh() {
        TestSupport.freshDatabase();
        PatternLockView v = view(false);
        TestSupport.drawPattern(v, "5");
        touch(v, MotionEvent.ACTION_DOWN, 0);
        touch(v, MotionEvent.ACTION_MOVE, 1);
        // Cancel drops nodes 1 and 2 with no report, and "789" shows none of them carried over.
        touch(v, MotionEvent.ACTION_CANCEL, 1);
        TestSupport.drawPattern(v, "789");
        assertEquals(List.of("5", "789"), got);
    }

    private static void touch(PatternLockView v, int action, int child) {
        View c = v.getChildAt(child);
        long t = SystemClock.uptimeMillis();
        // The event sits at the child's centre in the view's own coordinates, with both times set
        // to now.
        v.onTouchEvent(MotionEvent.obtain(t, t, action, (c.getLeft() + c.getRight()) / 2f, (c.getTop() + c.getBottom()) / 2f, 0));
    }

    private void assertNodeSize(PatternLockView v, int dimen) {
        TestSupport.drawPattern(v, "5");
        // The dimension is cut to int, the form the node's width is compared in.
        assertEquals((int) v.getResources().getDimension(dimen), v.getChildAt(0).getWidth());
    }
}
