/*
 * Tests MainActivity against a Robolectric package manager holding two launcher apps. setUp stores
 * a user, installs both packages with launcher entries, and sets this app's usage-stats app op to
 * the given mode. open builds the activity, waits for the background load to set an adapter, then
 * measures and lays out the list so that its rows exist as children. rows and toggle read and tap
 * those children by position, so each assertion works on what is on screen.
 */
package com.cyrovio.cm.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.*;
import android.database.Cursor;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovio.cm.R;
import com.cyrovio.cm.TestSupport;
import com.cyrovio.cm.data.AppDatabase;
import com.cyrovio.cm.service.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import static android.app.AppOpsManager.*;
import static android.view.View.MeasureSpec.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app list locks and unlocks apps; menu and usage access lead on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String ALPHA = "com.Alpha", ZETA = "com.Zeta";
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager pm = shadowOf(app.getPackageManager());

    private AppDatabase setUp(int mode) {
        AppDatabase db = TestSupport.setUpUser("pin", "1234");
        for (String pkg : new String[]{ZETA, ALPHA}) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkg;
            pm.installPackage(pi);
            // substring(4) cuts "com." off, which gives the labels Alpha and Zeta that rows()
            // prints.
            pi.applicationInfo.nonLocalizedLabel = pkg.substring(4);
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            ri.activityInfo.applicationInfo = pi.applicationInfo;
            pm.addResolveInfoForIntent(LAUNCHER, ri);
        }
        usage(mode);
        return db;
    }

    private void usage(int mode) {
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(
                OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private static ActivityController<MainActivity> open() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView rv = c.get().findViewById(R.id.rv_apps);
        // The list is filled by background work, so the main looper is run until the load callback
        // sets the adapter.
        TestSupport.waitUntil(() -> rv.getAdapter() != null);
        int spec = makeMeasureSpec(999, EXACTLY);
        // Without a measure and layout pass the RecyclerView creates no row views, and rows()
        // would find none.
        rv.measure(spec, spec);
        rv.layout(0, 0, 999, 999);
        return c;
    }

    /** Rows as label + "+" (on) or "-". */
    private static String rows(MainActivity a) {
        RecyclerView rv = a.findViewById(R.id.rv_apps);
        String s = "";
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            s += ((TextView) r.findViewById(R.id.tv_app_name)).getText()
                    + (((CompoundButton) r.findViewById(R.id.sc_app_lock)).isChecked() ? "+ " : "- ");
        }
        return s;
    }

    private static void toggle(MainActivity a, int row) {
        ((RecyclerView) a.findViewById(R.id.rv_apps)).getChildAt(row).findViewById(R.id.sc_app_lock).performClick();
    }

    @Test
    public void listsInstalledAppsLockedFirstSwitchLocksAndUninstalledGoes() {
        AppDatabase db = setUp(MODE_ALLOWED);
        MainActivity a = open().get();
        // On a fresh start Alpha is listed before Zeta and both are unlocked. Tapping row 1, which
        // is Zeta, locks only that package.
        assertEquals("Alpha- Zeta- ", rows(a));
        toggle(a, 1);
        assertTrue(db.isAppLocked(ZETA));
        assertFalse(db.isAppLocked(ALPHA));

        // A second open reloads from the database. Locked Zeta now comes first, and tapping it
        // unlocks it again.
        MainActivity b = open().get();
        assertEquals("Zeta+ Alpha- ", rows(b));
        toggle(b, 0);
        assertFalse(db.isAppLocked(ZETA));

        // Both the package and its launcher entry are removed, so the next load drops Alpha from
        // the list and deletes its row from the table.
        pm.removePackage(ALPHA);
        pm.removeResolveInfosForIntent(LAUNCHER, ALPHA);
        assertEquals("Zeta- ", rows(open().get()));
        Cursor c = db.getAllApps();
        assertTrue(c.moveToFirst() && c.getString(2).equals(ZETA) && !c.moveToNext());
        c.close();
    }

    @Test
    public void menuOpensSettingsThemesAndRamOptimizer() {
        setUp(MODE_ALLOWED);
        MainActivity a = open().get();
        int[] ids = {R.id.action_setting, R.id.action_theme, R.id.action_ram_clean};
        Class<?>[] screens = {Setting_Activity.class, Theme_Activity.class, Ram_clean_Activity.class};
        for (int i = 0; i < ids.length; i++) {
            // Each item is performed through the toolbar's menu. It must report the item as
            // handled and start the matching screen.
            assertTrue(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(ids[i], 0));
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void resumeAsksForUsageAccessUntilGrantedThenStartsMonitor() {
        setUp(MODE_IGNORED);
        ActivityController<MainActivity> c = open();
        // Without usage access no service starts, and the usage access settings action is opened
        // instead.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(c.get()).getNextStartedActivity().getAction());

        usage(MODE_ALLOWED);
        // A pause followed by a resume runs onResume again. With access now granted, MyService
        // starts and no settings screen opens.
        c.pause().resume();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
}
