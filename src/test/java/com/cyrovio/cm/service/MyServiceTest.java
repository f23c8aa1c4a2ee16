/*
 * Robolectric test of MyService. On create it schedules one job tagged "job_demo_tag" and runs a
 * static monitorThread that starts Lock_screen_service with "remove" or "lock" commands as the
 * foreground app changes. front fakes a foreground app by adding a usage-stats entry with a newer
 * last-used time. It then polls the started-service intents into log, as "type" or "type:pkg",
 * until the expected count arrives. The @After hook interrupts monitorThread so it does not
 * outlive the test.
 */
package com.cyrovio.cm.service;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;

import com.cyrovio.cm.TestSupport;
import com.cyrovio.cm.data.AppDatabase;
import com.evernote.android.job.JobManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The monitor: MyService schedules its job and tells Lock_screen_service what comes to the front. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> log = new ArrayList<>();
    /**
     * Incremented for every faked entry, so the newest entry always has the latest last-used time.
     */
    private long time;

    @After
    public void stopMonitor() {
        ((Thread) ReflectionHelpers.getStaticField(MyService.class, "monitorThread")).interrupt();
    }

    private void front(String pkg, int commands) {
        // The entry spans timestamp 0 to Long.MAX_VALUE / 2, so it falls inside any query
        // interval.
        shadowOf((UsageStatsManager) app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2).setLastTimeUsed(++time).build());
        // The target count is fixed before polling starts, counting only intents that arrive from
        // this call.
        int n = log.size() + commands;
        TestSupport.waitUntil(() -> {
            // Drains every started intent; each one must be aimed at Lock_screen_service.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                assertEquals(Lock_screen_service.class.getName(), i.getComponent().getClassName());
                log.add(i.getStringExtra("type") + (i.hasExtra("app_pkg") ? ":" + i.getStringExtra("app_pkg") : ""));
            }
            // Uses >= so an extra intent does not stall the wait. Any extra still fails the final
            // list check.
            return log.size() >= n;
        });
    }

    @Test
    public void locksLockedAppsAndTheInstallerOnceAPasswordExistsUntilDestroyed() throws InterruptedException {
        // Starts from a fresh database with Bank locked ("true") and Maps not.
        AppDatabase db = TestSupport.freshDatabase();
        db.insertApp("Bank", "com.bank", "true");
        db.insertApp("Maps", "com.maps", "false");
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
        // Creating the service schedules exactly one job with this tag. The creator returns a
        // DemoJob only for that tag and null for any other.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("job_demo_tag").size());
        assertTrue(new DemoJobCreator().create("job_demo_tag") instanceof DemoJob);
        assertNull(new DemoJobCreator().create("other"));

        // Trace: every switch sends "remove" first. Bank adds "lock:com.bank" only after a
        // password is set (2 intents). The installer adds a lock only while install protection is
        // "true", so the plain installer gives 1 intent and the Google one gives 2.
        front("com.bank", 1);
        front("com.maps", 1);
        db.setPassword("1234");
        front("com.bank", 2);
        db.setProtectFromInstallUninstall("false");
        front("com.android.packageinstaller", 1);
        front("com.maps", 1);
        db.setProtectFromInstallUninstall("true");
        front("com.google.android.packageinstaller", 2);
        assertEquals(Arrays.asList("remove", "remove", "remove", "lock:com.bank", "remove", "remove",
                "remove", "lock:com.google.android.packageinstaller"), log);
        // The thread is read before destroy. It must end within 2 s of the service being
        // destroyed.
        Thread monitor = ReflectionHelpers.getStaticField(MyService.class, "monitorThread");
        service.destroy();
        monitor.join(2000);
        assertFalse(monitor.isAlive());
    }
}
