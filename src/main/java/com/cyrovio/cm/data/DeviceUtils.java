/*
 * Wraps the Context lookups the lock screen needs: drawables and strings from resources, icons and
 * labels of installed packages, network state and the usage-access check. A missing package gives
 * a fallback instead of an exception: a transparent icon, an empty label or the primary color.
 * isPackageInstalled and getBackgroundDrawable read and write the current theme through
 * AppComponents.appDatabase, so that field must be set before they run. The connectivity service
 * is fetched once at construction and reused.
 */
package com.cyrovio.cm.data;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.core.content.res.ResourcesCompat;

import com.cyrovio.cm.R;
import com.cyrovio.cm.service.MyService;

public class DeviceUtils {
    Context context;
    private ConnectivityManager connectivityManager = null;

    public DeviceUtils(Context con){
        this.context=con;
        connectivityManager=(ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public Drawable getDrawable(Resources res, int id) {
        return ResourcesCompat.getDrawable(res,id,null);
    }

    public Drawable getDrawableByName(Resources res, String pkg, String name) {
        // Looks up the drawable id by name within the given package's resources, e.g. "pin0bg" in
        // "com.cyrovio.cm".
        int id = res.getIdentifier(name, "drawable", pkg);
        return getDrawable(res, id);
    }

    public String getString(int id){
        return context.getResources().getString(id);
    }

    /**
     * Below Lollipop it returns true without starting anything. From Lollipop on, it starts
     * MyService and returns true only when usage-stats access is allowed for this app. When access
     * is not allowed, it returns false and starts nothing. Any exception during the check also
     * returns true.
     */
    public boolean ensureUsageServiceRunning() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = 0;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                            applicationInfo.uid, applicationInfo.packageName);
                }
                if (mode==AppOpsManager.MODE_ALLOWED) {
                    Intent monitorService = new Intent(context, MyService.class);
                    context.startService(monitorService);
                    return true;
                }else
                    return false;
            }catch (Exception e){
                return true;
            }
        }
        return true;
    }

    /**
     * A missing package also resets the lock screen theme to "com.cyrovio.cm" theme "0",
     * whichever package was checked.
     */
    public boolean isPackageInstalled(String pkg){
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            AppComponents.appDatabase.setThemePkg("com.cyrovio.cm");
            AppComponents.appDatabase.setThemeName("0");
            return false;
        }
        return true;
    }

    public Drawable getBackgroundDrawable(){
        String type= AppComponents.appDatabase.getBgThemeType();
        // Starts at a value that no case below handles, so an unknown type falls through to the
        // color fallback.
        char c = 65535;
        // Maps the stored type to a branch number: "app" to 0, "sdcard" to 1, "color" to 2. equals
        // confirms each hash match before the number is set.
        switch (type.hashCode()) {
            case -907216671:
                if (type.equals("sdcard")) {
                    c = 1;
                    break;
                }
            case 96801:
                if (type.equals("app")) {
                    c = 0;
                    break;
                }
            case 94842723:
                if (type.equals("color")) {
                    c = 2;
                    break;
                }
        }
        // Only branch 0 ("app") loads a drawable; "sdcard", "color" and any other type reach the
        // primary-color fallback. With the seeded row (package com.cyrovio.cm, name "0"), the name
        // looked up is "pin0bg".
        switch (c) {
            case 0:
                try {
                    return getDrawableByName(context.getPackageManager().getResourcesForApplication(AppComponents.appDatabase.getBgThemePkg()),
                            AppComponents.appDatabase.getBgThemePkg(), "pin" + AppComponents.appDatabase.getBgThemeName() + "bg");
                } catch (PackageManager.NameNotFoundException e) {
                    // background theme package is gone, use the lock screen theme's background
                    try {
                        // If the lock screen theme package is missing too, break leaves the switch
                        // and the primary color is returned.
                        return getDrawableByName(context.getPackageManager().getResourcesForApplication(AppComponents.appDatabase.getThemePkg()),
                                AppComponents.appDatabase.getThemePkg(), "pin" + AppComponents.appDatabase.getThemeName() + "bg");
                    } catch (PackageManager.NameNotFoundException e1) {
                        e1.printStackTrace();
                        break;
                    }
                }

        }
        return new ColorDrawable(context.getResources().getColor(R.color.primary));
    }

    public Drawable getAppIcon(String pkg){
        try {
            // A package that is not installed yields a transparent drawable rather than an
            // exception.
            return context.getPackageManager().getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return new ColorDrawable(Color.TRANSPARENT);
        }
    }

    public String getAppLabel(String pkg){
        try {
            // Returns the package's display label, or "" when the package is not installed.
            String title = context.getPackageManager().getApplicationLabel(
                    context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA)
            ).toString();
            return title;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public boolean isNetworkConnected() {
        try {
            // Any active network counts as connected. A missing service or an exception gives
            // false.
            if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null)
                return true;
            else
                return false;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
