/*
 * Runs Start_Password_Activity for a stored PIN and for a stored pattern, feeding a wrong entry
 * and then the right one through TestSupport. A wrong entry must leave the activity open with
 * nothing started; the right one must finish it after starting MainActivity. The PIN case also
 * proves the pad takes fresh digits after a miss.
 */
package com.cyrovio.cm.activity;

import android.content.Intent;

import com.cyrovio.cm.R;
import com.cyrovio.cm.TestSupport;
import com.cyrovio.cm.lib.Lock.PatternLockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher asks for the stored PIN or pattern before it opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    @Test
    public void rightPinOpensMainActivityAndWrongPinClearsThePad() {
        TestSupport.setUpUser("pin", "1234");
        TestSupport.freshStart();
        Start_Password_Activity activity = Robolectric.setupActivity(Start_Password_Activity.class);

        // A full four-digit entry that does not match 1234.
        TestSupport.enterPin(activity.findViewById(R.id.pinlock_view), "9999");
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the pad was cleared: without that the full pad would ignore these digits
        TestSupport.enterPin(activity.findViewById(R.id.pinlock_view), "1234");
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void drawnPatternUnlocks() {
        TestSupport.setUpUser("pattern", "1235789");
        Start_Password_Activity activity = Robolectric.setupActivity(Start_Password_Activity.class);
        PatternLockView pattern = activity.findViewById(R.id.patternlock_view);

        // A complete drawing that differs from the stored 1235789, so it must not unlock.
        TestSupport.drawPattern(pattern, "1478");
        assertFalse(activity.isFinishing());
        TestSupport.drawPattern(pattern, "1235789");
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
