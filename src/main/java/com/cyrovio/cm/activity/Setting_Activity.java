/*
 * Shows the lock settings screen. Each option is read from AppComponents.appDatabase into a radio
 * button or switch, and each switch change is written straight back as "true" or "false". onCreate
 * sets up the toolbar and a banner ad, then initViews fills the widgets before attaching any
 * listener, so the first fill writes nothing back. Tapping a row flips its switch, and the
 * switch's own listener does the saving. Tapping a lock-type radio or the password row opens
 * Password_change_Activity instead of changing anything here. onResume fills the widgets again so
 * values changed on other screens show on return.
 */
package com.cyrovio.cm.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.cyrovio.cm.R;
import com.cyrovio.cm.data.AppComponents;
import com.cyrovio.cm.data.EmptyInitializer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Setting_Activity extends AppCompatActivity implements View.OnClickListener {

    private AdView adView;

    AppCompatRadioButton pinLockRadio;
    AppCompatRadioButton patternLockRadio;

    TextView passwordChangeText;
    RelativeLayout passwordChangeLayout;
    RelativeLayout changeForgotQuestionLayout;

    RelativeLayout protectInstallLayout;
    SwitchCompat protectInstallSwitch;

    RelativeLayout hidePatternLineLayout;
    SwitchCompat hidePatternLineSwitch;

    RelativeLayout newAppReminderLayout;
    SwitchCompat newAppReminderSwitch;

    RelativeLayout vibrateLayout;
    SwitchCompat vibrateSwitch;

    RelativeLayout aboutUsLayout;
    RelativeLayout feedbackLayout;

    /**
     * Any password type other than "pin" (case ignored) is shown as pattern, and the
     * hide-pattern-line row is hidden in pin mode. A switch is on only when its stored string
     * equals "true" ignoring case, so any other value shows as off. setChecked notifies listeners
     * only when the state actually changes, so calling this again from onResume writes a setting
     * only if the stored value differs from the screen.
     */
    private void refreshSettingValues() {
        if (AppComponents.appDatabase.getPasswordType().compareToIgnoreCase("pin") == 0) {
            pinLockRadio.setChecked(true);
            hidePatternLineLayout.setVisibility(View.GONE);
            passwordChangeText.setText("Pin password");
        } else {
            hidePatternLineLayout.setVisibility(View.VISIBLE);
            patternLockRadio.setChecked(true);
            passwordChangeText.setText("Pattern password");
        }

        protectInstallSwitch.setChecked(AppComponents.appDatabase.getProtectFromInstallUninstall().equalsIgnoreCase("true"));
        hidePatternLineSwitch.setChecked(AppComponents.appDatabase.getHidePatternLine().equalsIgnoreCase("true"));
        newAppReminderSwitch.setChecked(AppComponents.appDatabase.getNewAppReminder().equalsIgnoreCase("true"));
        vibrateSwitch.setChecked(AppComponents.appDatabase.getVibrate().equalsIgnoreCase("true"));
    }

    /**
     * Must run after setContentView. Views are filled before listeners are attached so that the
     * initial fill cannot trigger the change listeners.
     */
    private void initViews() {
        pinLockRadio = findViewById(R.id.rb_pin_lock);
        patternLockRadio = findViewById(R.id.rb_pattern_lock);
        passwordChangeLayout = findViewById(R.id.rl_password_change);
        changeForgotQuestionLayout = findViewById(R.id.rl_change_forgot_question);
        passwordChangeText = findViewById(R.id.tv_password_change);
        protectInstallLayout = findViewById(R.id.rl_protect_from_install_uninstall);
        hidePatternLineLayout = findViewById(R.id.rl_hide_pattern_line);
        newAppReminderLayout = findViewById(R.id.rl_new_app_reminder);
        vibrateLayout = findViewById(R.id.rl_vibrate);
        feedbackLayout = findViewById(R.id.rl_feedback);
        aboutUsLayout = findViewById(R.id.rl_about_us);

        protectInstallSwitch = findViewById(R.id.sc_protect_from_install_uninstall);
        hidePatternLineSwitch = findViewById(R.id.sc_hide_pattern_line);
        newAppReminderSwitch = findViewById(R.id.sc_new_app_reminder);
        vibrateSwitch = findViewById(R.id.sc_vibrate);

        refreshSettingValues();
        setListeners();
    }

    /**
     * Rows and radio buttons share the activity's onClick, while each switch gets its own listener
     * that saves its new state. A tap on a row and a tap on the switch itself therefore end in the
     * same store call.
     */
    public void setListeners() {
        pinLockRadio.setOnClickListener(this);
        patternLockRadio.setOnClickListener(this);
        passwordChangeLayout.setOnClickListener(this);
        protectInstallLayout.setOnClickListener(this);
        hidePatternLineLayout.setOnClickListener(this);
        newAppReminderLayout.setOnClickListener(this);
        vibrateLayout.setOnClickListener(this);
        changeForgotQuestionLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);

        protectInstallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // b + "" stores "true" or "false", the same strings refreshSettingValues compares
                // against.
                AppComponents.appDatabase.setProtectFromInstallUninstall(b + "");
            }
        });
        hidePatternLineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppComponents.appDatabase.setHidePatternLine(b + "");
            }
        });
        newAppReminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppComponents.appDatabase.setNewAppReminder(b + "");
            }
        });
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppComponents.appDatabase.setVibrate(b + "");
            }
        });

    }

    @Override
    public void onClick(View view) {
        // One intent is built up front and reused by the radio and password-row cases; only the
        // radios add a "type" extra.
        Intent intent = new Intent(this, Password_change_Activity.class);
        switch (view.getId()) {
            // A radio tap saves no lock type here. The radio shown as checked is set again from
            // the database by refreshSettingValues in onResume.
            case R.id.rb_pattern_lock:
                intent.putExtra("type", "pattern");
                startActivity(intent);
                break;
            case R.id.rb_pin_lock:
                intent.putExtra("type", "pin");
                startActivity(intent);
                break;
            case R.id.rl_password_change:
                startActivity(intent);
                break;
            case R.id.rl_change_forgot_question:
                startActivity(new Intent(this, Question_Activity.class));
                break;
            case R.id.rl_about_us:
                // Opens this app's store listing through the market: scheme first. If nothing
                // handles that scheme, ActivityNotFoundException is thrown and the same listing
                // opens as a web page. The returns leave onClick, so no break is needed.
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    return;
                } catch (ActivityNotFoundException unused) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    return;
                }
            case R.id.rl_feedback:
                // The message/rfc822 type makes the chooser offer mail apps. The subject is the
                // app name plus " Feedback" and the body is empty; if no app can take it, the
                // exception is caught and nothing happens.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, AppComponents.deviceUtils.getString(R.string.app_name) + " Feedback");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                } catch (android.content.ActivityNotFoundException ex) {

                }
                break;
            case R.id.rl_protect_from_install_uninstall:
                // Row taps only flip the switch; the switch's change listener then saves the
                // value.
                protectInstallSwitch.setChecked(!protectInstallSwitch.isChecked());
                break;
            case R.id.rl_hide_pattern_line:
                hidePatternLineSwitch.setChecked(!hidePatternLineSwitch.isChecked());
                break;
            case R.id.rl_new_app_reminder:
                newAppReminderSwitch.setChecked(!newAppReminderSwitch.isChecked());
                break;
            case R.id.rl_vibrate:
                vibrateSwitch.setChecked(!vibrateSwitch.isChecked());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Setting");
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the up-arrow setup is wrapped and the screen
        // still opens without it.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MobileAds.initialize(this, getResources().getString(R.string.app_id));
        adView = findViewById(R.id.setting_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        initViews();
        new EmptyInitializer(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar's up arrow (android.R.id.home) is handled, by closing this screen;
        // other items go to the default handling.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume this repeats the fill done in onCreate; later it shows changes made
        // in Password_change_Activity or Question_Activity.
        refreshSettingValues();
    }
}
