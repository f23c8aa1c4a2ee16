/*
 * Collects a new PIN or pattern twice and, when both entries match, stores it with its type,
 * optionally applies a theme passed in the intent, and starts the lock-screen service. onCreate
 * picks the mode and shows only the matching lock view, and both views' listeners feed every
 * finished entry into handleInput. The field firstPin holds the first entry between the two steps;
 * while it is empty the screen is waiting for the first entry, and updateHint reads it to choose
 * the prompt. Pressing back after the first entry clears it and restarts the process instead of
 * leaving the screen.
 */
package com.cyrovio.cm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyrovio.cm.R;
import com.cyrovio.cm.data.AppComponents;
import com.cyrovio.cm.lib.Lock.PatternLockView;
import com.cyrovio.cm.lib.Lock.PinFinishListener;
import com.cyrovio.cm.lib.Lock.PinLockView;
import com.cyrovio.cm.lib.toast.ToastUtils;
import com.cyrovio.cm.service.Lock_screen_service;

public class Password_change_Activity extends AppCompatActivity {
    PatternLockView patternLockView;
    PinLockView pinLockView;
    Vibrator vibrator;
    /**
     * True selects the PIN view and false the pattern view; it also chooses the stored type string
     * and the wording of prompts and toasts.
     */
    Boolean pinMode = true;
    String firstPin = "";
    /**
     * Set only when the intent carries "set_theme_pkg"; themePkg and themeName are written to
     * storage only after a successful confirmation.
     */
    boolean fromTheme = false;
    String themePkg = "";
    String themeName = "";


    /**
     * Each entry takes one of three paths: with no first entry yet it stores the entry and asks
     * for it again; when it matches the stored first entry it saves and closes; otherwise it
     * reports a mismatch.
     */
    private void handleInput(String pin) {
        if (firstPin.length() <= 0) {
            firstPin = pin;
            if (pinMode)
                pinLockView.reset();
            updateHint();
        } else if (firstPin.compareToIgnoreCase(pin) == 0) {
            // Checked before setPassword overwrites the value, so MainActivity opens only when no
            // password was stored before this change.
            if (AppComponents.appDatabase.getPassword().trim().length() <= 0) {
                startActivity(new Intent(this, MainActivity.class));
            }
            AppComponents.appDatabase.setPassword(firstPin);
            AppComponents.appDatabase.setPasswordType(pinMode ? "pin" : "pattern");
            if (fromTheme) {
                AppComponents.appDatabase.setThemePkg(themePkg);
                AppComponents.appDatabase.setThemeName(themeName);
                AppComponents.appDatabase.setBgThemeName(themeName);
                AppComponents.appDatabase.setBgThemePkg(themePkg);
                AppComponents.appDatabase.setBgThemeType("app");
            }
            // The service receives the type "init" right after the new password and type are
            // stored.
            finish();
            ToastUtils.success(this, pinMode ? "Pin code set successfully" : "Pattern set successfully").show();
            startService(new Intent(this, Lock_screen_service.class)
                    .putExtra("type", "init"));
        } else {
            // Vibration happens only when the stored setting equals "true", ignoring case.
            if (AppComponents.appDatabase.getVibrate().compareToIgnoreCase("true") == 0)
                vibrator.vibrate(200);
            ToastUtils.error(this, pinMode ? "Pin code Not Match" : "Pattern not match").show();
        }
    }

    private void setListeners() {
        pinLockView.setOnFinishListner(new PinFinishListener() {
            @Override
            public void onFinish(String pincode) {
                handleInput(pincode);
            }

        });
        patternLockView.setCallBack(new PatternLockView.PatternCallback() {
            @Override
            public void onPatternDetected(String pincode) {
                handleInput(pincode);
            }
        });
    }

    private void bindViews() {
        pinLockView = findViewById(R.id.pinlock_view);
        patternLockView = findViewById(R.id.patternlock_view);
        // The pattern path is drawn unless the hide-line setting is "true"; for example, "TRUE"
        // also hides it.
        patternLockView.showPath = AppComponents.appDatabase.getHidePatternLine().compareToIgnoreCase("true") != 0;
    }

    public void updateHint() {
        if (firstPin.trim().length() <= 0) {
            ((TextView) findViewById(R.id.tv_text)).setText("Enter new " + (pinMode ? "Pin code" : "Pattern"));
        } else {
            ((TextView) findViewById(R.id.tv_text)).setText("Re-Enter " + (pinMode ? "Pin code" : "Pattern"));
        }
    }

    @Override
    public void onBackPressed() {
        // With a first entry present, back only resets to the "Enter new" prompt; a second press
        // then leaves the screen.
        if (firstPin.trim().length() >= 1) {
            firstPin = "";
            updateHint();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The "type" extra overrides the stored type. For example, an extra of "PIN" gives PIN
        // mode, and with no extra a stored "pattern" gives pattern mode; any value other than
        // "pin" means pattern.
        pinMode = ((getIntent().getStringExtra("type") != null ? getIntent().getStringExtra("type") : AppComponents.appDatabase.getPasswordType()).equalsIgnoreCase("pin"));
        if (getIntent().getStringExtra("set_theme_pkg") != null) {
            fromTheme = true;
            themePkg = getIntent().getStringExtra("set_theme_pkg");
            themeName = getIntent().getStringExtra("set_theme_name");
        }
        bindViews();
        setListeners();
        View view = findViewById(R.id.activity_password_chnage);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(AppComponents.deviceUtils.getBackgroundDrawable());
        } else {
            view.setBackgroundDrawable(AppComponents.deviceUtils.getBackgroundDrawable());
        }
        if (pinMode) {
            pinLockView.setVisibility(View.VISIBLE);
            patternLockView.setVisibility(View.GONE);
        } else {
            pinLockView.setVisibility(View.GONE);
            patternLockView.setVisibility(View.VISIBLE);
        }
        // Runs last so the prompt matches the mode that was just chosen.
        updateHint();
    }
}
