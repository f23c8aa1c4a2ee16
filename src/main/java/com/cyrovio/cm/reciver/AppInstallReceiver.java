/*
 * Reacts to package broadcasts. It makes sure the shared database and the monitoring service
 * exist. When a package is added, it stores the app's label and package name, then opens an
 * install prompt if the new-app reminder setting is on. The same path runs for fresh installs and
 * for updates.
 */
package com.cyrovio.cm.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.cyrovio.cm.activity.App_install_Activity;
import com.cyrovio.cm.data.AppComponents;
import com.cyrovio.cm.data.AppDatabase;
import com.cyrovio.cm.service.MyService;

public class AppInstallReceiver extends BroadcastReceiver {

    /**
     * Looks up the label through PackageManager and stores it with the flag "false". If the
     * package can't be found, only a stack trace is printed and nothing is stored.
     */
    public void recordInstalledApp(Context context, String pkg_name) {
        String app_name = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appinfo = pm.getApplicationInfo(pkg_name,
                    PackageManager.GET_META_DATA);
            app_name = pm.getApplicationLabel(appinfo).toString();
            AppComponents.appDatabase.insertApp(app_name, pkg_name, "false");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver can run before anything else has created the shared database, so it is
        // created here on demand.
        if (AppComponents.appDatabase == null) {
            AppComponents.appDatabase = new AppDatabase(context);
        }
        Context appContext = context.getApplicationContext();
        // Each broadcast starts MyService, so the foreground monitor is running again after any
        // package event.
        appContext.startService(new Intent(appContext, MyService.class));
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            // in any case add the new version of the app to the list

            Log.i("AppInstallReceiver", "Is app update: " + intent.getBooleanExtra(Intent.EXTRA_REPLACING,false));
            // The data string has the form "package:<name>", and "package:" is 8 characters. So
            // "package:com.example.app" becomes "com.example.app".
            String pkg_name = intent.getDataString().substring(8);
            recordInstalledApp(context, pkg_name);


            Intent promptIntent = new Intent(context, App_install_Activity.class);
            promptIntent.putExtra("pkg", pkg_name);
            promptIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The prompt opens only when the stored reminder setting equals "true", ignoring case.
            if(AppComponents.appDatabase.getNewAppReminder().compareToIgnoreCase("true")==0)
                context.startActivity(promptIntent);


        }
    }
}
