/*
 * Robolectric tests that drive Lock_screen_service through start commands and check the overlay by
 * looking at the views Robolectric records as added to the WindowManager. Each test installs a
 * package "com.bank" with a label and an icon, sets the user's lock type and password through
 * TestSupport, and sends a "lock" command. The overlay is then the only view in that list. The
 * tests enter PINs, draw patterns, press Back or pick the forgot item, then check whether the list
 * has emptied, whether the vibrator ran and which activity was started.
 */
package com.cyrovio.cm.service;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrovio.cm.R;
import com.cyrovio.cm.TestSupport;
import com.cyrovio.cm.data.AppComponents;
import com.cyrovio.cm.activity.Forgot_Activity;
import com.cyrovio.cm.lib.Lock.PatternLockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock overlay: shown over a locked app, removed by the right PIN or pattern, Back or forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Drawable icon = new ColorDrawable(Color.RED);
    /**
     * Set by lockBank. Later commands go through this same controller with rising start ids, so
     * they reach the same service instance.
     */
    private ServiceController<Lock_screen_service> service;

    /**
     * Lists the views currently added through the WindowManager as Robolectric tracks them. An
     * empty list means the overlay has been removed.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    /**
     * Asserts exactly one window after the lock command, so a test that calls this twice needs the
     * first overlay gone before the second call.
     */
    private View lockBank(String type, String password) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.bank";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.bank";
        info.applicationInfo.nonLocalizedLabel = "Bank";
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.bank", icon);
        TestSupport.setUpUser(type, password);
        // Calls create before startCommand, as a running service would; flags are 0 and the start
        // id is 1.
        service = Robolectric.buildService(Lock_screen_service.class, command("lock")).create().startCommand(0, 1);
        assertEquals(1, windows().size());
        return windows().get(0);
    }

    /**
     * Every command targets "com.bank". Putting "app_pkg" again on the returned intent replaces
     * that value.
     */
    private static Intent command(String type) {
        return new Intent().putExtra("type", type).putExtra("app_pkg", "com.bank");
    }

    private boolean vibrated() {
        return shadowOf(app.getSystemService(Vibrator.class)).isVibrating();
    }

    @Test
    public void lockShowsTheAppAndOnlyTheRightPinRemovesIt() {
        View root = lockBank("pin", "1234");
        assertEquals("Bank", ((TextView) root.findViewById(R.id.tv_internet_appname)).getText().toString());
        assertEquals("Bank", ((TextView) root.findViewById(R.id.tv_no_internet_appname)).getText().toString());

        assertSame(icon, ((ImageView) root.findViewById(R.id.iv_no_internet_icon)).getDrawable());

        // A wrong PIN keeps the overlay and makes the device vibrate.
        TestSupport.enterPin(root, "9999");
        assertEquals(1, windows().size());
        assertTrue(vibrated());
        // Advances the main looper by 300 ms so delayed work queued by the failed attempt can run
        // before the next entry.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        TestSupport.enterPin(root, "1234");
        assertTrue(windows().isEmpty());
        // After unlocking, a new lock command shows the overlay again, and a "remove" command
        // clears it without a PIN.
        service.withIntent(command("lock")).startCommand(0, 2);
        assertEquals(1, windows().size());
        service.withIntent(command("remove")).startCommand(0, 3);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void aRebuiltOverlayLeavesNoOldOneOnScreen() {
        lockBank("pin", "1234");
        // Locks the uninstalled "com.gone" while "com.bank" is still locked. Only one window
        // remains, so the earlier overlay was replaced rather than stacked.
        service.withIntent(command("lock").putExtra("app_pkg", "com.gone")).startCommand(0, 2);
        assertEquals(1, windows().size());
        TestSupport.enterPin(windows().get(0), "1234");
        assertTrue(windows().isEmpty());
        service.withIntent(command("lock")).startCommand(0, 3);
        // An "init" that follows a "lock" must not leave behind an overlay that the next "remove"
        // misses.
        service.withIntent(command("init")).startCommand(0, 4);
        service.withIntent(command("remove")).startCommand(0, 5);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void drawnPatternRemovesTheOverlay() {
        View root = lockBank("pattern", "1235789");
        // With vibration turned off in the database, a wrong pattern leaves the overlay but does
        // not vibrate.
        AppComponents.appDatabase.setVibrate("false");
        PatternLockView pattern = root.findViewById(R.id.patternlock_view);
        TestSupport.drawPattern(pattern, "1478");
        assertEquals(1, windows().size());
        assertFalse(vibrated());
        TestSupport.drawPattern(pattern, "1235789");
        assertTrue(windows().isEmpty());
    }

    @Test
    public void backGoesHomeAndForgotOpensTheForgotScreen() {
        View root = lockBank("pin", "1234");
        // Back starts a home-category activity at once. The overlay stays until the main looper
        // has run 100 ms.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(1, windows().size());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(windows().isEmpty());

        root = lockBank("pin", "1234");
        root.findViewById(R.id.iv_forgot_password).performClick();
        ShadowPopupMenu menu = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        // The first menu item must start Forgot_Activity with FLAG_ACTIVITY_NEW_TASK, which
        // Android requires for an activity started from a non-activity context.
        menu.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0));
        Intent forgot = shadowOf(app).getNextStartedActivity();
        assertEquals(Forgot_Activity.class.getName(), forgot.getComponent().getClassName());
        assertTrue((forgot.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
