/*
 * Shows RAM usage on a gauge and, when the gauge is tapped, asks the system to kill the background
 * processes of each launcher app, then measures again. refreshMemoryInfo sets the gauge at once.
 * animateGaugeRefresh sweeps the gauge down to zero, rereads memory on a second thread and sweeps
 * back up. animateGaugeToZero only sweeps down. The ready flag coordinates these: an animated
 * refresh clears it, it returns to true when the upward sweep ends, and taps and onResume act only
 * while it is true. A tap runs MemoryOptimizeTask, whose onPreExecute starts the downward sweep,
 * whose doInBackground kills processes, and whose onPostExecute starts the refresh animation and
 * records the time.
 */
package com.cyrovio.cm.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyrovio.cm.R;
import com.cyrovio.cm.data.AppComponents;
import com.cyrovio.cm.data.EmptyInitializer;
import com.cyrovio.cm.lib.CustomGauge;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Ram_clean_Activity extends AppCompatActivity {

    private CustomGauge gauge;
    /**
     * usedPercent is read and written by the animation threads and the UI thread; totalMemory
     * holds bytes.
     */
    long usedPercent = 0, totalMemory = 0;
    private TextView percentText;
    private TextView usageText;

    TextSwitcher statusSwitcher;
    int currentPercent;
    private ActivityManager activityManager;
    /**
     * False from the start of an animated refresh until its upward sweep ends; while false, taps
     * start no new optimization.
     */
    boolean ready = true;
    private AdView adView;

    /**
     * Both arguments are in bytes, shown in MiB with integer division. For example, a total of
     * 4294967296 with 1073741824 available gives "Used 3072M | 4096M".
     */
    private void showUsage(long totalBytes, long availableBytes) {
        long totalMb = totalBytes / 1024 / 1024;
        long usedMb = (totalBytes - availableBytes) / 1024 / 1024;
        String total = totalMb + "M";
        String used = usedMb + "M";
        usageText.setText("Used " + used + " | " + total);
    }

    /**
     * Returns every activity that declares the MAIN action with the LAUNCHER category, which gives
     * the packages the optimizer targets.
     */
    private List<ResolveInfo> getLauncherApps() {
        PackageManager pm = getPackageManager();
        Intent appsIntent = new Intent(Intent.ACTION_MAIN, null);
        appsIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return pm.queryIntentActivities(appsIntent, 0);
    }

    private void refreshMemoryInfo() {
        ActivityManager mInfo = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mInfo.getMemoryInfo(mi);

        long lastTotal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? mi.totalMem : 0;
        long lastAvalible = mi.availMem;
        showUsage(lastTotal, lastAvalible);
        // Integer division truncates the result; for example, 4294967296 total bytes with
        // 1073741824 available gives 3221225472 * 100 / 4294967296 = 75.
        usedPercent = (lastTotal - lastAvalible) * 100 / lastTotal;
        gauge.setValue((int) usedPercent);
        percentText.setText(Integer.toString(gauge.getValue()) + "%");
        // Colors change only above 80 or 90 percent; at or below 80 the gauge keeps its current
        // colors.
        if (usedPercent > 90) {
            gauge.setPointStartColor(Color.RED);
            gauge.setPointEndColor(Color.RED);
        } else if (usedPercent > 80) {
            gauge.setPointStartColor(Color.YELLOW);
            gauge.setPointEndColor(Color.YELLOW);
        }
    }

    /**
     * Compares each running process name with the argument, ignoring case, and returns the pid of
     * the first match, or -1 when nothing matches or activityManager is null.
     */
    public int findPid(String processName) {
        int myPid = -1;
        if (activityManager != null) {
            ActivityManager.RunningAppProcessInfo process;
            List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

            Iterator<ActivityManager.RunningAppProcessInfo> procIterator = procList.iterator();

            while (procIterator.hasNext()) {
                process = procIterator.next();
                if (process.processName.equalsIgnoreCase(processName)) {
                    myPid = process.pid;
                }

                if (myPid != -1) {
                    break;
                }
            }
        }

        return myPid;
    }

    public boolean isProcessRunning(String packageName) {
        int pid = findPid(packageName);

        if (pid == -1)
            return false;
        else
            return true;
    }

    /**
     * Returns true only when, after the kill request, no running process name matches packageName;
     * it always returns false when activityManager is null.
     */
    public boolean killProcess(String packageName) {
        boolean kill = false;
        if (activityManager != null) {
            activityManager.killBackgroundProcesses(packageName);
            kill = !isProcessRunning(packageName);
        }
        return kill;
    }

    /**
     * Runs in two phases on separate threads: a downward sweep from usedPercent to zero, then a
     * fresh memory reading followed by an upward sweep to the new value.
     */
    public void animateGaugeRefresh() {
        ready = false;
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Each step takes 15 ms, so a gauge at 75 needs 76 steps, about 1.1 seconds.
                for (long i = usedPercent; i >= 0; i--) {
                    try {
                        final long finalI = i;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gauge.setValue((int) finalI);
                                percentText.setText(Integer.toString(gauge.getValue()) + "%");
                            }
                        });
                        Thread.sleep(15);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Started only after the downward loop ends, so the upward sweep never overlaps
                // it.
                Thread th = new Thread() {
                    public void run() {
                        ActivityManager mInfo = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                        mInfo.getMemoryInfo(mi);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            totalMemory = mi.totalMem;
                        }
                        final long availMem = mi.availMem;
                        // Measured after any kills have run; for example, 4294967296 total bytes
                        // with 2147483648 available gives 50.
                        usedPercent = ((totalMemory - availMem) * 100 / totalMemory);
                        // Resetting to white first means red or yellow appears only once the sweep
                        // passes 80 or 90.
                        gauge.setPointStartColor(Color.WHITE);
                        gauge.setPointEndColor(Color.WHITE);
                        // Each posted update shows the value currentPercent had when it was posted,
                        // not the one it has when the update runs on the UI thread.
                        for (currentPercent = 0; currentPercent <= usedPercent; currentPercent++) {
                            try {
                                final int percent = currentPercent;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showUsage(totalMemory, availMem);
                                        gauge.setValue(percent);
                                        percentText.setText(Integer.toString(gauge.getValue()) + "%");
                                        if (percent > 90) {
                                            gauge.setPointStartColor(Color.RED);
                                            gauge.setPointEndColor(Color.RED);
                                        } else if (percent > 80) {
                                            gauge.setPointStartColor(Color.YELLOW);
                                            gauge.setPointEndColor(Color.YELLOW);
                                        }
                                    }
                                });
                                // Each upward step takes 20 ms, so reaching 50 takes 51 steps,
                                // about one second.
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Set once the final step has been posted, which allows taps and resume
                        // refreshes again.
                        ready = true;
                    }
                };
                th.start();
            }
        };
        thread.start();
    }

    /**
     * Unlike animateGaugeRefresh, this leaves ready unchanged and only runs the downward sweep.
     */
    public void animateGaugeToZero() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                for (long i = usedPercent; i >= 0; i--) {
                    try {
                        final long finalI = i;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gauge.setValue((int) finalI);
                                percentText.setText(Integer.toString(gauge.getValue()) + "%");
                            }
                        });
                        Thread.sleep(15);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Reset after the sweep so usedPercent agrees with the gauge at zero.
                usedPercent = 0;
            }
        };
        thread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_clean);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Ram optimizer");
        setSupportActionBar(toolbar);
        new EmptyInitializer(this);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e1) {


            e1.printStackTrace();
        }
        // The SDK is initialized with the app id before the banner request is built and loaded.
        MobileAds.initialize(this, getResources().getString(R.string.app_id));
        adView = findViewById(R.id.memory_clean_adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        percentText = findViewById(R.id.textView2);
        usageText = findViewById(R.id.textviewdisplaycpu);
        statusSwitcher = findViewById(R.id.textviewbottomcpu);
        statusSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textSwitchView = new TextView(Ram_clean_Activity.this);
                textSwitchView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                textSwitchView.setTextSize(12);
                textSwitchView.setTextColor(Color.WHITE);
                return textSwitchView;
            }
        });


        statusSwitcher.setInAnimation(fadeIn);
        statusSwitcher.setOutAnimation(fadeOut);

        gauge = findViewById(R.id.gauge2);
        // This text has no percent sign; the first animated step replaces it.
        percentText.setText(Integer.toString(gauge.getValue()));
        // The animation starts during creation, so ready stays false and taps are ignored until
        // its upward sweep ends.
        animateGaugeRefresh();

        gauge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This status text appears on every tap, even when the tap is ignored because an
                // animation is still running.
                statusSwitcher.setText("Releasing the Memory.");
                if (ready) {
                    // Cleared before execute so repeated taps cannot queue a second task; the
                    // refresh started in onPostExecute sets it true again.
                    ready = false;
                    try {
                        new MemoryOptimizeTask().execute();
                    } catch (Exception e) {
                        statusSwitcher.setText("Last Optimize " + AppComponents.appDatabase.getLast());
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Memory is reread on every resume, so the gauge reflects changes made while the screen
        // was away; while an animation runs, it rereads memory itself and owns the gauge.
        if (ready) {
            refreshMemoryInfo();
        }
        // A stored value shorter than two characters counts as never optimized and shows the tap
        // prompt instead.
        statusSwitcher.setText(AppComponents.appDatabase.getLast().length() >= 2 ? "Last Optimize: " + AppComponents.appDatabase.getLast() : "Tap to Optimize");

        super.onResume();
    }

    private class MemoryOptimizeTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            // For each launcher package, killProcess sends one kill request and a second request
            // follows; an exception from the second is caught, so the loop moves on to the next
            // package.
            for (int i = 0; i < getLauncherApps().size(); i++) {
                String packageName = getLauncherApps().get(i).activityInfo.packageName;
                killProcess(packageName);
                try {
                    activityManager.killBackgroundProcesses(packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The downward sweep runs on its own thread while doInBackground sends kill requests,
            // so the gauge falls while processes are being stopped.
            animateGaugeToZero();
            ActivityManager mInfo = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            mInfo.getMemoryInfo(mi);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                totalMemory = mi.totalMem;
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            animateGaugeRefresh();
            // The time is stored as day-month-year with 24-hour hours, minutes and seconds, and is
            // shown later by onResume and by this status line.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String currentDateTimeString = sdf.format(new Date());
            AppComponents.appDatabase.setLast(currentDateTimeString);
            statusSwitcher.setText("Last Optimize " + AppComponents.appDatabase.getLast());
            super.onPostExecute(integer);
        }
    }
}
