/*
 * Lists the launcher apps installed on the device, each with a lock switch, and keeps the shared
 * apps table in step with what is installed. loadApps does this work on a background thread
 * through AsyncTaskUtils. It inserts a row for each launcher package, reads the table back,
 * deletes rows whose package is gone, and passes the AppInfo list to a callback that sets an
 * AppAdapter on the list. onCreate has to create the shared AppDatabase and DeviceUtils before
 * loadApps runs, because the background work uses both. Each switch writes its state straight to
 * the database, and onResume sends the user to usage access settings while the check fails.
 */
package com.cyrovio.cm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovio.cm.R;
import com.cyrovio.cm.data.AppComponents;
import com.cyrovio.cm.data.AppDatabase;
import com.cyrovio.cm.data.DeviceUtils;
import com.cyrovio.cm.data.model.AppInfo;
import com.cyrovio.cm.lib.async.AsyncTaskUtils;
import com.cyrovio.cm.lib.async.BackgroundWork;
import com.cyrovio.cm.lib.async.ResultCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the installed launcher apps from the apps table, locked first, each with a switch that
 * locks or unlocks it, and opens the settings, theme and RAM optimizer screens from the menu.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate before loadApps runs. The result callback gives it its layout manager and
     * adapter once the background work ends.
     */
    RecyclerView appRecyclerView;

    /**
     * Shows the progress bar while the list is built. Both the result path and the error path hide
     * it again, so a failure leaves no adapter set and no spinner running.
     */
    private void loadApps() {
        showLoading(true);
        AsyncTaskUtils.execute(this, new BackgroundWork<List<AppInfo>>() {
            @Override
            public List<AppInfo> run() {
                // Every launcher app other than this one gets a row, unlocked when it is new;
                // rows of packages that are no longer there are dropped.
                PackageManager pm = getPackageManager();
                Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                Set<String> installed = new HashSet<>();
                for (ResolveInfo info : pm.queryIntentActivities(launcherIntent, 0)) {
                    String pkg = info.activityInfo.packageName;
                    // installed.add returns false for a package already seen, so an app with
                    // several launcher activities gets only one insertApp call. For example, two
                    // launcher activities of com.Alpha give one insert. This app's own package is
                    // never listed.
                    if (!pkg.equals(getPackageName()) && installed.add(pkg)) {
                        AppComponents.appDatabase.insertApp(info.loadLabel(pm).toString(), pkg, "false");
                    }
                }
                List<AppInfo> apps = new ArrayList<>();
                Cursor cursor = AppComponents.appDatabase.getAllApps();
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("app_name"));
                    String pkg = cursor.getString(cursor.getColumnIndex("app_pkg"));
                    // Whether a row is shown or deleted depends on the set built earlier in this
                    // same run. Rows come out in the order getAllApps returns them. The label
                    // shown comes from DeviceUtils, not from the stored app_name, which is used
                    // only for deleting.
                    if (installed.contains(pkg)) {
                        apps.add(new AppInfo(AppComponents.deviceUtils.getAppLabel(pkg), pkg,
                                AppComponents.appDatabase.isAppLocked(pkg), AppComponents.deviceUtils.getAppIcon(pkg)));
                    } else {
                        AppComponents.appDatabase.deleteApp(name, pkg);
                    }
                }
                cursor.close();
                return apps;
            }
        }, new ResultCallback<List<AppInfo>>() {
            @Override
            public void onResult(Context ctx, List<AppInfo> apps) {
                showLoading(false);
                // Each load sets a new layout manager and adapter, replacing whatever list was
                // shown before.
                appRecyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                appRecyclerView.setAdapter(new AppAdapter(apps));
            }

            @Override
            public void onError(Context ctx, Exception e) {
                showLoading(false);
            }
        });
    }

    public void showLoading(boolean loading) {
        findViewById(R.id.pb_loading).setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        // Each shared instance is created only when it is null, so one made by an earlier screen
        // or by the install prompt is reused. Both must exist before loadApps, because its
        // background work and its rows call them.
        if (AppComponents.appDatabase == null)
            AppComponents.appDatabase = new AppDatabase(getApplicationContext());
        if (AppComponents.deviceUtils == null)
            AppComponents.deviceUtils = new DeviceUtils(getApplicationContext());
        appRecyclerView = findViewById(R.id.rv_apps);
        loadApps();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The monitor needs usage access; without it the user is sent to grant it.
        if (!AppComponents.deviceUtils.ensureUsageServiceRunning()) {
            // This runs on every resume, so the check is repeated when the user comes back from
            // the settings screen. The prompt keeps coming back until the check passes.
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_setting:
                startActivity(new Intent(this, Setting_Activity.class));
                return true;
            case R.id.action_theme:
                startActivity(new Intent(this, Theme_Activity.class));
                return true;
            case R.id.action_ram_clean:
                startActivity(new Intent(this, Ram_clean_Activity.class));
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {

        /**
         * The list passed in by the load callback. A switch change updates its AppInfo items in
         * place.
         */
        private List<AppInfo> apps;

        public AppAdapter(List<AppInfo> apps) {
            this.apps = apps;
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        /**
         * Holds the three views of item_app so that binding does not look them up again.
         */
        class AppViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView name;
            SwitchCompat lockSwitch;

            AppViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.iv_app_icon);
                name = itemView.findViewById(R.id.tv_app_name);
                lockSwitch = itemView.findViewById(R.id.sc_app_lock);
            }
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false));
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int i) {
            final AppInfo item = apps.get(i);
            holder.icon.setImageDrawable(item.getIcon());
            holder.name.setText(item.getLabel());
            // Rows are recycled, so the old listener goes before the switch shows this row.
            holder.lockSwitch.setOnCheckedChangeListener(null);
            holder.lockSwitch.setChecked(item.isChecked());
            // The listener captures this row's item. A toggle therefore updates both the in-memory
            // AppInfo, which is used when the row is bound again after scrolling, and the stored
            // status.
            holder.lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    item.setChecked(checked);
                    AppComponents.appDatabase.setAppStatus(checked, item.getPackageName());
                }
            });
        }
    }
}
