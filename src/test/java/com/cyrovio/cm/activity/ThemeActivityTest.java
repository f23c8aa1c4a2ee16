/*
 * Checks the theme list against AppDatabase: the stored theme's preview carries a check mark, a
 * tap on the preview matching the current lock type stores the theme at once and restarts the lock
 * service, and a tap on the other type first goes through Password_change_Activity with the theme
 * in its extras. The list fills asynchronously, so open waits for both rows, and each change is
 * followed by a main-looper idle before marks are read. art turns a row's mark into the drawable
 * resource it came from.
 */
package com.cyrovio.cm.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.cyrovio.cm.R;
import com.cyrovio.cm.TestSupport;
import com.cyrovio.cm.data.AppDatabase;
import com.cyrovio.cm.lib.Lock.PatternLockView;
import com.cyrovio.cm.lib.Lock.PinLockView;
import com.cyrovio.cm.service.Lock_screen_service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Themes screen: the stored theme is marked; a preview tap stores it, or first asks for a new lock. */
@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    private static int art(RecyclerView rv, int row, int id) {
        Drawable d = ((ImageView) rv.getChildAt(row).findViewById(id)).getDrawable();
        // 0 stands for an empty mark, which lets one assertion add two results and expect 0.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    private static RecyclerView open() {
        RecyclerView rv = Robolectric.setupActivity(Theme_Activity.class).findViewById(R.id.application_recycle_view);
        TestSupport.waitUntil(() -> rv.getChildCount() == 2);
        return rv;
    }

    @Test
    public void previewOfCurrentTypeStoresThemeAndRestartsLock() {
        AppDatabase db = TestSupport.setUpUser("pin", "1234");
        db.setBgThemeType("image");
        RecyclerView rv = open();
        assertEquals(R.drawable.check, art(rv, 0, R.id.iv_selected1));
        // Zero only if both are empty: row 0's pattern mark and row 1's PIN mark.
        assertEquals(0, art(rv, 0, R.id.iv_selected) + art(rv, 1, R.id.iv_selected1));

        rv.getChildAt(1).findViewById(R.id.iv_pin).performClick();
        assertEquals("1", db.getThemeName());
        assertEquals("1", db.getBgThemeName());
        // Storing a lock theme also turns the background type from "image" back to "app".
        assertEquals("app", db.getBgThemeType());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Lock_screen_service.class.getName(), service.getComponent().getClassName());
        assertEquals("init", service.getStringExtra("type"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.check, art(rv, 1, R.id.iv_selected1));
        assertEquals(0, art(rv, 0, R.id.iv_selected1));
        // A newly built pad reads theme "1", so its 5 key shows that theme's art.
        ImageView key = new PinLockView(rv.getContext()).findViewById(R.id.iv_btn5);
        assertEquals(R.drawable.pin1_5, shadowOf(key.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void otherTypeStoresThemeOnlyAfterTheNewLockIsConfirmed() {
        AppDatabase db = TestSupport.setUpUser("pin", "1234");
        RecyclerView rv = open();
        rv.getChildAt(1).findViewById(R.id.iv_pattern).performClick();
        Intent next = shadowOf((Theme_Activity) rv.getContext()).getNextStartedActivity();
        assertEquals(Password_change_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("pattern", next.getStringExtra("type"));
        assertEquals("com.cyrovio.cm", next.getStringExtra("set_theme_pkg"));
        assertEquals("1", next.getStringExtra("set_theme_name"));
        // No service start yet, since nothing is stored until the new lock is confirmed.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        Password_change_Activity p = Robolectric.buildActivity(Password_change_Activity.class, next).setup().get();
        PatternLockView pattern = p.findViewById(R.id.patternlock_view);
        TestSupport.drawPattern(pattern, "1478");
        // The mismatched second drawing leaves the theme unchanged and keeps the first drawing, so
        // the third draw of 1478 confirms it.
        TestSupport.drawPattern(pattern, "1236");
        assertEquals("0", db.getThemeName());
        TestSupport.drawPattern(pattern, "1478");
        assertEquals("1", db.getThemeName());
        assertEquals("1", db.getBgThemeName());
        assertEquals("pattern", db.getPasswordType());
        assertEquals("1478", db.getPassword());
        // Resume is called directly on the theme screen so that it reloads the list from the
        // database.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume((Theme_Activity) rv.getContext());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.check, art(rv, 1, R.id.iv_selected));
    }
}
