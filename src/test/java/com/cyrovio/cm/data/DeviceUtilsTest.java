/*
 * Checks DeviceUtils, reached through AppComponents, against states written to AppDatabase. The
 * background drawable falls from the background theme to the lock theme's background and then to
 * the primary colour as packages go missing. Asking about a missing package also resets the stored
 * lock theme to the app's own package and name "0".
 */
package com.cyrovio.cm.data;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.cyrovio.cm.R;
import com.cyrovio.cm.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DeviceUtils: background fallbacks, theme reset for a missing package, empty label and icon. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    /**
     * Read once from the app resources when the class loads.
     */
    private static final int PRIMARY = RuntimeEnvironment.getApplication().getColor(R.color.primary);

    @Test
    public void backgroundFallsBackToLockThemeThenToPrimaryColour() {
        AppDatabase db = TestSupport.freshDatabase();
        DeviceUtils utils = AppComponents.deviceUtils;
        db.setBgThemeName("1");
        assertEquals(R.drawable.pin1bg, shadowOf(utils.getBackgroundDrawable()).getCreatedFromResId());
        db.setBgThemePkg("gone.bg");
        // With the background package gone, the lock theme (own package, name "0") supplies
        // pin0bg.
        assertEquals(R.drawable.pin0bg, shadowOf(utils.getBackgroundDrawable()).getCreatedFromResId());
        db.setThemePkg("gone.theme");
        assertEquals(PRIMARY, ((ColorDrawable) utils.getBackgroundDrawable()).getColor());
        // A "color" type on a reset database also gives the plain primary colour; deviceUtils is
        // read again after the reset.
        TestSupport.freshDatabase().setBgThemeType("color");
        assertEquals(PRIMARY, ((ColorDrawable) AppComponents.deviceUtils.getBackgroundDrawable()).getColor());
    }

    @Test
    public void missingPackageResetsThemeAndGivesEmptyLabelAndTransparentIcon() {
        AppDatabase db = TestSupport.freshDatabase();
        DeviceUtils utils = AppComponents.deviceUtils;
        db.setThemePkg("some.theme");
        db.setThemeName("3");
        // An installed package leaves the stored theme alone.
        assertTrue(utils.isPackageInstalled("com.cyrovio.cm"));
        assertEquals("some.theme", db.getThemePkg());
        // The reset follows from any missing package, here one other than the stored some.theme.
        assertFalse(utils.isPackageInstalled("gone.theme"));
        assertEquals("com.cyrovio.cm", db.getThemePkg());
        assertEquals("0", db.getThemeName());
        assertEquals("", utils.getAppLabel("gone.app"));
        Drawable icon = utils.getAppIcon("gone.app");
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) icon).getColor());
    }
}
