/*
 * Sends PACKAGE_ADDED for packages installed on the shadow package manager and checks what
 * AppInstallReceiver leaves behind: an app row with status false, a start of MyService, and an
 * App_install_Activity prompt when the new-app reminder is on. The second test runs that prompt
 * and checks that its lock button stores the locked state while cancel stores nothing. setUp
 * installs the packages before storing the user, and row reads a package's stored state back from
 * AppDatabase.
 */
package com.cyrovio.cm.reciver;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.cyrovio.cm.R;
import com.cyrovio.cm.TestSupport;
import com.cyrovio.cm.activity.App_install_Activity;
import com.cyrovio.cm.data.AppDatabase;
import com.cyrovio.cm.service.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A new app is stored unlocked, the monitor restarts and the user may lock it. */
@RunWith(RobolectricTestRunner.class)
public class AppInstallReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private AppDatabase setUp() {
        for (String label : new String[]{"Chat", "Maps"}) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = "com." + label;
            shadowOf(app.getPackageManager()).installPackage(pi);
            // installPackage has filled in applicationInfo, which the label is then set on.
            pi.applicationInfo.nonLocalizedLabel = label;
        }
        return TestSupport.setUpUser("pin", "1234");
    }

    /** PACKAGE_ADDED to its manifest receivers (sendBroadcast drops the scheme); the started activity. */
    private Intent added(String pkg) {
        Intent i = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(i, 0)) {
            // Matching the resolved name proves the manifest registers the receiver for this
            // intent, not only that onReceive works.
            assertEquals(AppInstallReceiver.class.getName(), r.activityInfo.name);
            new AppInstallReceiver().onReceive(app, i);
        }
        return shadowOf(app).getNextStartedActivity();
    }

    /** pkg's row as "name:status", or null. */
    private static String row(AppDatabase db, String pkg) {
        String s = null;
        Cursor c = db.getAllApps();
        while (c.moveToNext()) if (c.getString(2).equals(pkg)) s = c.getString(1) + ":" + c.getString(3);
        c.close();
        return s;
    }

    @Test
    public void packageAddedStoresAppUnlockedStartsMonitorAndPromptsIfReminderOn() {
        AppDatabase db = setUp();
        Intent prompt = added("com.Chat");
        // The stored name is the label lower-cased.
        assertEquals("chat:false", row(db, "com.Chat"));
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(App_install_Activity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("com.Chat", prompt.getStringExtra("pkg"));
        // The prompt starts from a receiver context, which on Android requires the new-task flag.
        assertNotEquals(0, prompt.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        db.setNewAppReminder("false");
        // With the reminder off the app is still stored but no prompt starts.
        assertNull(added("com.Maps"));
        assertEquals("maps:false", row(db, "com.Maps"));
        // An uninstalled package gets neither a prompt nor a row.
        assertNull(added("com.Gone"));
        assertNull(row(db, "com.Gone"));
    }

    @Test
    public void promptLocksOnLockAndLeavesUnlockedOnNotNow() {
        AppDatabase db = setUp();
        App_install_Activity a = Robolectric.buildActivity(App_install_Activity.class, added("com.Chat")).setup().get();
        // The prompt shows the label with its case kept.
        assertEquals("Lock Chat?", ((TextView) a.findViewById(R.id.tv_app_name)).getText().toString());
        a.findViewById(R.id.btn_lock).performClick();
        assertTrue(a.isFinishing());
        assertTrue(db.isAppLocked("com.Chat"));

        App_install_Activity b = Robolectric.buildActivity(App_install_Activity.class, added("com.Maps")).setup().get();
        b.findViewById(R.id.btn_cancel).performClick();
        assertTrue(b.isFinishing());
        assertEquals("maps:false", row(db, "com.Maps"));
    }
}
