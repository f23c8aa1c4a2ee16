/*
 * Lists the lock-screen themes stored in the database, each shown as a pattern preview and a pin
 * preview. Each row is a KeyValuePair whose key is the theme's package and whose value is its
 * name. findViews reads the current selection and calls loadThemes, which fills the shared themes
 * list on a background task through AsyncTaskUtils. Only after that task finishes are ThemeAdapter
 * and the layout manager attached. Tapping the preview that matches the current password type
 * saves the theme and sends Lock_screen_service an "init" intent. Tapping the other type's preview
 * goes through Password_change_Activity instead.
 */
package com.cyrovio.cm.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovio.cm.R;
import com.cyrovio.cm.data.AppComponents;
import com.cyrovio.cm.data.EmptyInitializer;
import com.cyrovio.cm.data.model.KeyValuePair;
import com.cyrovio.cm.lib.Lock.ResourceHelper;
import com.cyrovio.cm.lib.async.AsyncTaskUtils;
import com.cyrovio.cm.lib.async.BackgroundWork;
import com.cyrovio.cm.lib.async.ResultCallback;
import com.cyrovio.cm.service.Lock_screen_service;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class Theme_Activity extends AppCompatActivity {

    RecyclerView themeRecyclerView;

    ThemeAdapter themeAdapter;
    /**
     * Filled on the background thread in loadThemes and handed by reference to ThemeAdapter, which
     * reads this same list.
     */
    List<KeyValuePair> themes = new ArrayList<>();
    /**
     * Package and name of the stored selection; a row is marked only when both match, ignoring
     * case.
     */
    String selectedThemePkg = "";
    String selectedThemeName = "";

    private AdView adView;

    private void setupAdapter() {
        themeAdapter = new ThemeAdapter(themes);
        themeRecyclerView.setAdapter(themeAdapter);
    }

    private void loadThemes() {
        // The spinner stays up until a callback hides it. On error no adapter is created, so the
        // list stays empty and onResume skips its refresh.
        showLoading(true);

        AsyncTaskUtils.execute(this, new BackgroundWork<Boolean>() {
            @Override
            public Boolean run() {
                // Cleared first so that running the load again does not add duplicate rows.
                themes.clear();
                Cursor themeCur = AppComponents.appDatabase.getAllThemes();
                // The loop runs getCount times, and each moveToNext advances one row from before
                // the first. With 3 rows it reads rows 0, 1 and 2, then closes the cursor.
                for (int i = 0; i < themeCur.getCount(); i++) {
                    themeCur.moveToNext();
                    KeyValuePair keyValuePair = new KeyValuePair(themeCur.getString(themeCur.getColumnIndex("theme_pkg")), themeCur.getString(themeCur.getColumnIndex("theme_name")));
                    themes.add(keyValuePair);
                }
                themeCur.close();
                return true;
            }
        }, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Context ctx, Boolean result) {
                // Runs after the background work. The RecyclerView has no adapter or layout
                // manager until this point.
                showLoading(false);
                setupAdapter();
                setupRecyclerView();
            }

            @Override
            public void onError(Context ctx, Exception e) {
                showLoading(false);
            }
        });
    }

    private void setupRecyclerView() {
        themeRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        themeRecyclerView.setLayoutManager(layoutManager);
    }

    private void findViews() {
        themeRecyclerView = findViewById(R.id.application_recycle_view);

        // The selection is read before loadThemes so that the first bind can already mark the
        // current theme.
        selectedThemePkg = AppComponents.appDatabase.getThemePkg();
        selectedThemeName = AppComponents.appDatabase.getThemeName();
        loadThemes();
    }

    public void showLoading(boolean loading) {
        findViewById(R.id.pb_loading).setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theme);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Setting");
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MobileAds.initialize(this, getResources().getString(R.string.app_id));
        adView = findViewById(R.id.theme_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        findViews();
        new EmptyInitializer(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        // themeAdapter is null until loading finishes, so the first resume skips this block. On
        // later returns, for example from Password_change_Activity, the selection is read again
        // and every row is rebound.
        if (themeAdapter != null) {
            selectedThemePkg = AppComponents.appDatabase.getThemePkg();
            selectedThemeName = AppComponents.appDatabase.getThemeName();
            themeAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Binds each KeyValuePair to one row and reads the current selection from the outer activity's
     * fields.
     */
    public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

        private List<KeyValuePair> themes = new ArrayList<>();

        public ThemeAdapter(List<KeyValuePair> themes) {
            this.themes = themes;
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }

        /**
         * patternCheck and pinCheck are the check-mark images over the pattern and pin previews,
         * bound to iv_selected and iv_selected1.
         */
        class ThemeViewHolder extends RecyclerView.ViewHolder {
            ImageView patternPreview;
            ImageView pinPreview;
            ImageView patternCheck;
            ImageView pinCheck;

            ThemeViewHolder(View itemView) {
                super(itemView);
                this.patternPreview = itemView.findViewById(R.id.iv_pattern);
                this.pinPreview = itemView.findViewById(R.id.iv_pin);
                this.patternCheck = itemView.findViewById(R.id.iv_selected);
                this.pinCheck = itemView.findViewById(R.id.iv_selected1);
            }

        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false);
            return new ThemeViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ThemeViewHolder holder, int i) {
            final KeyValuePair item = themes.get(i);
            // Previews are looked up by resource name in the theme's package. For example, a row
            // whose value is "2" asks for "theme2_pattern_preview" and "theme2_pin_preview".
            holder.patternPreview.setImageDrawable(ResourceHelper.getDrawable("theme" + item.getValue() + "_pattern_preview",
                    item.getKey(), Theme_Activity.this));
            holder.pinPreview.setImageDrawable(ResourceHelper.getDrawable("theme" + item.getValue() + "_pin_preview",
                    item.getKey(), Theme_Activity.this));

            // Every branch sets both color filters and both check images, because a recycled
            // holder keeps the previous row's state. In the selected row, only the preview
            // matching the password type gets a black filter of alpha 100 (out of 255) and the
            // check mark. An alpha of 0 leaves an image unchanged.
            if (selectedThemePkg.compareToIgnoreCase(item.getKey()) == 0 &&
                    selectedThemeName.compareToIgnoreCase(item.getValue()) == 0) {
                if (AppComponents.appDatabase.getPasswordType().compareToIgnoreCase("pin") == 0) {
                     holder.pinPreview.setColorFilter(Color.argb(100, 0, 0, 0));
                    holder.patternPreview.setColorFilter(Color.argb(0, 0, 0, 0));
                    holder.patternCheck.setImageDrawable(null);
                    holder.pinCheck.setImageResource(R.drawable.check);
                } else {
                    holder.patternPreview.setColorFilter(Color.argb(100, 0, 0, 0));
                    holder.pinPreview.setColorFilter(Color.argb(0, 0, 0, 0));
                    holder.patternCheck.setImageResource(R.drawable.check);
                    holder.pinCheck.setImageDrawable(null);
                }
            } else {
                holder.patternPreview.setColorFilter(Color.argb(0, 0, 0, 0));
                holder.pinPreview.setColorFilter(Color.argb(0, 0, 0, 0));
                holder.patternCheck.setImageDrawable(null);
                holder.pinCheck.setImageDrawable(null);
            }
            holder.patternPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the lock is not already a pattern, nothing is saved here.
                    // Password_change_Activity opens with type "pattern" and the theme's package
                    // and name as extras, and onResume later reads back whatever selection is
                    // stored.
                    if (AppComponents.appDatabase.getPasswordType().compareToIgnoreCase("pattern") != 0) {
                        Intent intent = new Intent(Theme_Activity.this, Password_change_Activity.class);
                        intent.putExtra("type", "pattern");
                        intent.putExtra("set_theme_pkg", "" + item.getKey());
                        intent.putExtra("set_theme_name", "" + item.getValue());
                        startActivity(intent);
                        return;
                    }

                    // The theme is saved both as the lock theme and as the background theme, with
                    // background type "app". The selection fields are then read back from the
                    // database and the list is redrawn.
                    AppComponents.appDatabase.setThemeName(item.getValue());
                    AppComponents.appDatabase.setThemePkg(item.getKey());
                    AppComponents.appDatabase.setBgThemeName(item.getValue());
                    AppComponents.appDatabase.setBgThemePkg(item.getKey());
                    AppComponents.appDatabase.setBgThemeType("app");

                    selectedThemePkg = AppComponents.appDatabase.getThemePkg();
                    selectedThemeName = AppComponents.appDatabase.getThemeName();
                    themeAdapter.notifyDataSetChanged();
                    // The service intent is sent only after all database writes above.
                    startService(new Intent(Theme_Activity.this, Lock_screen_service.class).putExtra("type", "init"));
                }
            });
            holder.pinPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same flow as the pattern preview, but for "pin": a different current type
                    // goes through Password_change_Activity, and a matching one saves at once.
                    if (AppComponents.appDatabase.getPasswordType().compareToIgnoreCase("pin") != 0) {
                        Intent intent = new Intent(Theme_Activity.this, Password_change_Activity.class);
                        intent.putExtra("type", "pin");
                        intent.putExtra("set_theme_pkg", "" + item.getKey());
                        intent.putExtra("set_theme_name", "" + item.getValue());
                        startActivity(intent);
                        return;
                    }
                    AppComponents.appDatabase.setThemeName(item.getValue());
                    AppComponents.appDatabase.setThemePkg(item.getKey());
                    AppComponents.appDatabase.setBgThemeName(item.getValue());
                    AppComponents.appDatabase.setBgThemePkg(item.getKey());
                    AppComponents.appDatabase.setBgThemeType("app");

                    selectedThemePkg = AppComponents.appDatabase.getThemePkg();
                    selectedThemeName = AppComponents.appDatabase.getThemeName();
                    themeAdapter.notifyDataSetChanged();
                    startService(new Intent(Theme_Activity.this, Lock_screen_service.class).putExtra("type", "init"));
                }
            });
        }
    }
}
