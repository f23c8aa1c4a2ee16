/*
 * Drives the settings screen under Robolectric for a user stored with a PIN, tapping rows and
 * reading back either the intent each tap starts or the values written to AppDatabase. tap and on
 * are the two probes: tap clicks a view and returns the next started intent, and on reads a
 * toggle's checked state. Pausing and resuming the controller makes the screen reread stored
 * values, which is how both tests tell a stored change from one that only touched the view.
 */
package com.cyrovio.cm.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;

import com.cyrovio.cm.R;
import com.cyrovio.cm.TestSupport;
import com.cyrovio.cm.data.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings screen: lock type and password rows, question, feedback, about us and the stored switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Returns null when the click started nothing, so the same helper also serves switch rows
     * whose only effect is a database write.
     */
    private static Intent tap(Setting_Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static boolean on(Setting_Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    @Test
    public void rowsOpenTheirScreens() {
        TestSupport.setUpUser("pin", "1234");
        ActivityController<Setting_Activity> c = Robolectric.buildActivity(Setting_Activity.class).setup();
        Setting_Activity a = c.get();
        assertTrue(on(a, R.id.rb_pin_lock));
        assertEquals(View.GONE, a.findViewById(R.id.rl_hide_pattern_line).getVisibility());
        // The pattern radio only opens a screen with type "pattern" and stores nothing, so the
        // resume below still shows PIN checked.
        assertEquals("pattern", tap(a, R.id.rb_pattern_lock).getStringExtra("type"));
        c.pause().resume();
        assertTrue(on(a, R.id.rb_pin_lock));
        assertEquals(Question_Activity.class.getName(), tap(a, R.id.rl_change_forgot_question).getComponent().getClassName());
        Intent chooser = tap(a, R.id.rl_feedback);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals("market://details?id=com.cyrovio.cm", tap(a, R.id.rl_about_us).getDataString());

        Intent change = tap(a, R.id.rl_password_change);
        assertEquals(Password_change_Activity.class.getName(), change.getComponent().getClassName());
        // Unlike the pattern radio, this row sends no type extra.
        assertFalse(change.hasExtra("type"));

        // no store app: the web listing opens instead
        shadowOf(a.getApplication()).checkActivities(true);
        // With activity checking on, an intent that no component resolves is refused, so the
        // market URI fails; the web URL is registered here with a bare ResolveInfo so that it
        // resolves.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cyrovio.cm"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(web, browser);
        assertEquals(web.getData(), tap(a, R.id.rl_about_us).getData());
    }

    @Test
    public void switchTapsPersistAndResumeShowsStoredValues() {
        AppDatabase db = TestSupport.setUpUser("pin", "1234");
        ActivityController<Setting_Activity> c = Robolectric.buildActivity(Setting_Activity.class).setup();
        Setting_Activity a = c.get();
        // rl_vibrate is a row and sc_new_app_reminder a switch, so both click paths are covered;
        // each turns a stored "true" default into "false".
        tap(a, R.id.rl_vibrate);
        tap(a, R.id.sc_new_app_reminder);
        // Row then switch toggle protection twice, true to false to true, so the final "true"
        // shows both taps wrote.
        tap(a, R.id.rl_protect_from_install_uninstall);
        tap(a, R.id.sc_protect_from_install_uninstall);
        assertEquals("false", db.getVibrate());
        assertEquals("false", db.getNewAppReminder());
        assertEquals("true", db.getProtectFromInstallUninstall());

        // Uppercase "TRUE" still shows checked after resume, so the flag is read without regard to
        // case.
        db.setVibrate("TRUE");
        db.setPasswordType("pattern");
        c.pause().resume();
        assertTrue(on(a, R.id.sc_vibrate));
        assertTrue(on(a, R.id.rb_pattern_lock));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_hide_pattern_line).getVisibility());
        // This row is visible only for the pattern type; one tap turns its "false" default into
        // "true".
        tap(a, R.id.rl_hide_pattern_line);
        assertEquals("true", db.getHidePatternLine());
    }
}
