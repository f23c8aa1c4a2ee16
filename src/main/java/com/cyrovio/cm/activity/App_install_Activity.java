/*
 * Shows the icon and label of the package named by the "pkg" extra and asks whether to lock it.
 * The lock button marks that package locked in the shared app database and closes the screen;
 * cancel only closes it. The shared DeviceUtils is created here when no other screen has made it
 * yet, because both the icon and the label come from it.
 */
package com.cyrovio.cm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrovio.cm.R;
import com.cyrovio.cm.data.AppComponents;
import com.cyrovio.cm.data.DeviceUtils;

/**
 * Opened by AppInstallReceiver with extra "pkg": asks whether to lock the newly installed app.
 */
public class App_install_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_install);
        if (AppComponents.deviceUtils == null)
            AppComponents.deviceUtils = new DeviceUtils(getApplicationContext());
        final String pkg = getIntent().getStringExtra("pkg");
        ((ImageView) findViewById(R.id.iv_app_icon)).setImageDrawable(AppComponents.deviceUtils.getAppIcon(pkg));
        ((TextView) findViewById(R.id.tv_app_name)).setText("Lock " + AppComponents.deviceUtils.getAppLabel(pkg) + "?");
        findViewById(R.id.btn_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored status changes here. MainActivity reads it back through
                // isAppLocked the next time it loads its list.
                AppComponents.appDatabase.setAppStatus(true, pkg);
                finish();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
