/*
 * Feeds digits into a PinLockView built on a fresh database and collects each finished PIN. A PIN
 * fires once on the fourth digit and later digits are ignored; delete frees one place, so a single
 * digit completes the PIN again; reset clears all four. assertDots checks that the filled dot art
 * tracks the digit count.
 */
package com.cyrovio.cm.lib.Lock;

import android.view.View;
import android.widget.ImageView;

import com.cyrovio.cm.R;
import com.cyrovio.cm.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** PinLockView: a full PIN fires once, delete and reset reopen the pad, the dots follow the count. */
@RunWith(RobolectricTestRunner.class)
public class PinLockViewTest {

    @Test
    public void fourDigitsFireOnceDeleteAndResetReopenAndDotsFollowCount() {
        TestSupport.freshDatabase();
        PinLockView pad = new PinLockView(RuntimeEnvironment.getApplication());
        List<String> pins = new ArrayList<>();
        pad.setOnFinishListner(pins::add);
        assertDots(pad, 0);
        TestSupport.enterPin(pad, "12");
        assertDots(pad, 2);
        // Only 3 and 4 fit; 5 and 6 hit a full pad and fire nothing more.
        TestSupport.enterPin(pad, "3456");
        assertEquals(List.of("1234"), pins);
        assertDots(pad, 4);
        pad.findViewById(R.id.iv_btndel).performClick();
        assertDots(pad, 3);
        TestSupport.enterPin(pad, "9");
        assertEquals(List.of("1234", "1239"), pins);
        pad.reset();
        assertDots(pad, 0);
        TestSupport.enterPin(pad, "5678");
        assertEquals(List.of("1234", "1239", "5678"), pins);
    }

    private static void assertDots(View pad, int entered) {
        int[] dots = {R.id.iv_dot1, R.id.iv_dot2, R.id.iv_dot3, R.id.iv_dot4};
        for (int i = 0; i < 4; i++) {
            ImageView dot = pad.findViewById(dots[i]);
            // Theme "0" from the fresh database selects the pin0 dot art; the message names the
            // failing dot.
            assertEquals("dot " + (i + 1), i < entered ? R.drawable.pin0_dot1 : R.drawable.pin0_dot,
                    shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
    }
}
