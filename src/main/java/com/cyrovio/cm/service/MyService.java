/*
 * A background monitor that polls the foreground app every 250 ms. When the foreground package
 * changes, it first sends "remove" to Lock_screen_service. Then it sends "lock" if a password is
 * set and either the app is marked locked, or it is a package installer and install/uninstall
 * protection is "true". lastPackage and currentPackage carry state between polls. START_STICKY
 * asks the system to restart the service after it is killed.
 */
package com.cyrovio.cm.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.cyrovio.cm.data.AppComponents;
import com.cyrovio.cm.data.AppDatabase;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class MyService extends Service {


    /**
     * The field is static but is assigned anew in each onCreate. onDestroy interrupts whichever
     * thread was started last.
     */
    private static Thread monitorThread;
    String lastPackage = "";
    String currentPackage = "";

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The creator is registered before the request is scheduled, so the library can turn
        // "job_demo_tag" into a DemoJob. The execution window opens and closes at 1 second.
        JobManager.create(this).addJobCreator(new DemoJobCreator());
        JobRequest.Builder builder = new JobRequest.Builder("job_demo_tag");
        builder.setExecutionWindow(TimeUnit.SECONDS.toMillis(1L), TimeUnit.SECONDS.toMillis(1L));
        builder.build().schedule();
        monitorThread = new MonitorThread();
        monitorThread.start();
    }

    @Override
    public void onDestroy() {
        // The interrupt ends the loop. A sleeping thread gets InterruptedException, and the
        // handler below restores the flag and returns.
        monitorThread.interrupt();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    private class MonitorThread extends Thread {

        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            while (!isInterrupted()) {
                try {
                    Thread.sleep(250);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        ActivityManager am = (ActivityManager) getBaseContext().getSystemService(ACTIVITY_SERVICE);
                        // Before Lollipop, the top activity of the first running task gives the
                        // foreground package.
                        ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
                        currentPackage = foregroundTaskInfo.topActivity.getPackageName();
                    } else {
                        try {
                            UsageStatsManager usage = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
                            long time = System.currentTimeMillis();
                            // Only apps used in the last 10 seconds are returned. The service
                            // needs usage-access permission for any results.
                            List<UsageStats> stats = usage.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 10, time);
                            if (stats != null) {
                                // Keying by last-used time makes lastKey the most recent app. With
                                // A at 1000 and B at 1500, B is chosen. Entries with equal times
                                // overwrite each other.
                                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                                for (UsageStats usageStats : stats) {
                                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                                }
                                // If nothing was used in the window, currentPackage keeps its
                                // earlier value, so no change is detected.
                                if (!mySortedMap.isEmpty()) {
                                    currentPackage = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    // Package names are compared ignoring case. Any change removes the current
                    // overlay, so an overlay for the previous app does not cover the new one.
                    if (currentPackage.compareToIgnoreCase(lastPackage) != 0) {
                        Intent intent = new Intent(MyService.this, Lock_screen_service.class);
                        intent.putExtra("type", "remove");
                        startService(intent);
                        lastPackage = currentPackage;
                        if (AppComponents.appDatabase == null) {
                            AppComponents.appDatabase = new AppDatabase(MyService.this);
                        }
                        // Locks are requested only when the stored password has two or more
                        // characters after trimming.
                        if (AppComponents.appDatabase.getPassword().trim().length() >= 2) {
                            if (AppComponents.appDatabase.isAppLocked(lastPackage)) {
                                startService(new Intent(MyService.this, Lock_screen_service.class).putExtra("type", "lock").putExtra("app_pkg", lastPackage));
                            } else if (lastPackage.compareToIgnoreCase("com.android.packageinstaller") == 0 || lastPackage.compareToIgnoreCase("com.google.android.packageinstaller") == 0) {
                                if (AppComponents.appDatabase.getProtectFromInstallUninstall().compareToIgnoreCase("true") == 0) {
                                    startService(new Intent(MyService.this, Lock_screen_service.class).putExtra("type", "lock").putExtra("app_pkg", lastPackage));
                                }
                            }
                        }
                    }

                } catch (InterruptedException e) {
                    // Restores the interrupt flag and stops the thread.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
