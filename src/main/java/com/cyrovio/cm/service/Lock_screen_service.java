/*
 * Draws a full-screen lock overlay above other apps through WindowManager. Callers send a "type"
 * extra. "init" rebuilds the overlay. "lock" fills in the icon and label for "app_pkg" and adds
 * the overlay. "remove" takes it down. A PIN or pattern that matches the stored password, ignoring
 * case, removes the overlay. A wrong one vibrates if that setting is on. The Back key sends the
 * user home. setupWindow must have run before a lock request, because it creates rootLayout,
 * lytParams and every view field that the request updates.
 */
package com.cyrovio.cm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.cyrovio.cm.R;
import com.cyrovio.cm.activity.Forgot_Activity;
import com.cyrovio.cm.data.AppComponents;
import com.cyrovio.cm.data.EmptyInitializer;
import com.cyrovio.cm.lib.Lock.PatternLockView;
import com.cyrovio.cm.lib.Lock.PinFinishListener;
import com.cyrovio.cm.lib.Lock.PinLockView;
import com.cyrovio.cm.lib.Textview.TextviewRegular;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Lock_screen_service extends Service implements View.OnClickListener {

    private WindowManager windowManager;
    private LinearLayout rootLayout;
    WindowManager.LayoutParams lytParams;
    Vibrator vibrator;
    TextviewRegular appnamefirst, appnamesecond;
    ImageView applogofirst, applogosecond;
    RelativeLayout rl_second_defence;

    PinLockView pinLockView;
    PatternLockView patternLockView;
    private AdView mAdView;
    /**
     * Starts as this app's own package, so the overlay shows this app's icon and label until a
     * lock request names another package.
     */
    private String currentPack = "com.cyrovio.cm";

    public Lock_screen_service() {
    }

    /**
     * WindowManager throws when asked to remove a view that is not attached. The exception is
     * swallowed, so this can be called whether or not the overlay is showing.
     */
    private void removeView() {

        try {
            windowManager.removeView(rootLayout);
        } catch (Exception ex) {
        }
    }

    /**
     * The launcher is started first and the overlay is removed 100 ms later, so it keeps covering
     * the screen while home comes forward.
     */
    private void goHome() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);

        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                removeView();
            }
        }, 100);
    }

    /**
     * A match removes the overlay and returns true. A mismatch returns false and leaves the
     * overlay up, with a 200 ms vibration when the vibrate setting is "true".
     */
    private boolean checkPassword(String passwd) {
        if (AppComponents.appDatabase.getPassword().compareToIgnoreCase(passwd) == 0) {
            removeView();
            return true;
        } else {
            if (AppComponents.appDatabase.getVibrate().compareToIgnoreCase("true") == 0) {
                vibrator.vibrate(200);
            }
            return false;
        }
    }

    /**
     * Binding is not supported. The service is driven only by startService intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onClick(View v) {

    }

    private void showNoInternet() {
        rl_second_defence.setVisibility(View.VISIBLE);
        AppComponents.deviceUtils.isNetworkConnected();
    }

    /**
     * Takes down the overlay that is shown, if any, then builds a fresh rootLayout; removeView only
     * ever acts on the layout last built here.
     */
    private void setupWindow() {
        removeView();
        // TYPE_SYSTEM_ALERT draws above other apps' windows and needs the system-alert-window
        // permission.
        lytParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,

                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);


        lytParams.gravity = Gravity.CENTER;
        lytParams.alpha = 1;

        lytParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        lytParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        lytParams.flags &= ~(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        lytParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        lytParams.token = null;
        // This anonymous subclass catches Back so that the overlay cannot be dismissed through it.
        // Back instead goes home and removes the overlay.
        rootLayout = new LinearLayout(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Only fire on the ACTION_DOWN event, or you'll get two events (one for _DOWN, one for _UP)
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    goHome();
                    // If you return true here, you eat the back button event
                    return true;
                }

                return super.dispatchKeyEvent(event);
            }
        };
        rootLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));


        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        LayoutInflater layoutInflater = LayoutInflater.from(this);

        // With attachToRoot set to true, inflate returns rootLayout itself, so each lookup below
        // searches the inflated lock screen.
        View contentView = layoutInflater.inflate(R.layout.lock_screen, rootLayout, true);
        applogofirst = contentView.findViewById(R.id.iv_internet_icon);
        appnamefirst = contentView.findViewById(R.id.tv_internet_appname);


        //  Ads
        MobileAds.initialize(this, getResources().getString(R.string.app_id));


        mAdView = contentView.findViewById(R.id.lock_screen_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        rl_second_defence = contentView.findViewById(R.id.rl_no_internet);
        applogosecond = contentView.findViewById(R.id.iv_no_internet_icon);
        appnamesecond = contentView.findViewById(R.id.tv_no_internet_appname);
        ImageView ivResetPassword = contentView.findViewById(R.id.iv_forgot_password);
        // Whichever menu item is picked, Forgot_Activity opens and the overlay is removed 150 ms
        // later.
        ivResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(Lock_screen_service.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.actions, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {


                        Intent startMain = new Intent(Lock_screen_service.this.getBaseContext(), Forgot_Activity.class);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                removeView();
                            }
                        }, 150);


                        return false;
                    }
                });
                popup.show();
            }
        });

        // These fill in currentPack's icon and label when the overlay is first built. A lock
        // request sets them again for the app being opened.
        applogofirst.setImageDrawable(AppComponents.deviceUtils.getAppIcon(currentPack));
        appnamefirst.setText(AppComponents.deviceUtils.getAppLabel(currentPack));
        applogosecond.setImageDrawable(AppComponents.deviceUtils.getAppIcon(currentPack));
        appnamesecond.setText(AppComponents.deviceUtils.getAppLabel(currentPack));

        showNoInternet();

        LinearLayout backLayout = contentView.findViewById(R.id.ll_mainlayout);
        // setBackground exists from API 16. Older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            backLayout.setBackground(AppComponents.deviceUtils.getBackgroundDrawable());
        } else {
            backLayout.setBackgroundDrawable(AppComponents.deviceUtils.getBackgroundDrawable());
        }

        pinLockView = contentView.findViewById(R.id.pinlock_view);
        patternLockView = contentView.findViewById(R.id.patternlock_view);
        // Any stored type other than "pin", ignoring case, shows the pattern view instead.
        if (AppComponents.appDatabase.getPasswordType().equalsIgnoreCase("pin")) {
            pinLockView.setVisibility(View.VISIBLE);
            patternLockView.setVisibility(View.GONE);
        } else {
            pinLockView.setVisibility(View.GONE);
            patternLockView.setVisibility(View.VISIBLE);
        }
        pinLockView.setOnFinishListner(new PinFinishListener() {
            @Override
            public void onFinish(String password) {
                checkPassword(password);
                // The PIN entry is cleared 200 ms after each check, whether it matched or not, so
                // the next attempt starts empty.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pinLockView.reset();
                    }
                }, 200);
            }
        });
        patternLockView.setCallBack(new PatternLockView.PatternCallback() {
            @Override
            public void onPatternDetected(String password) {
                checkPassword(password);
            }
        });


    }

    @Override
    public void onCreate() {
        super.onCreate();
        new EmptyInitializer(this);
        // windowManager must be set before setupWindow, because the later addView calls use it.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        setupWindow();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system may restart this service with a null intent, and an intent may carry no
        // "type". Both return at once without changing the overlay.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String type = intent.getStringExtra("type");
        if (type == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        switch (type) {
            case "init":

                setupWindow();

                break;

            case "lock":
                if (windowManager == null) {
                    // Service is not initialized yet
                    setupWindow();
                }

                // The icon and label are set again for the requested package, because the overlay
                // may have been built for a different one.
                currentPack = intent.getStringExtra("app_pkg");
                applogofirst.setImageDrawable(AppComponents.deviceUtils.getAppIcon(currentPack));
                appnamefirst.setText(AppComponents.deviceUtils.getAppLabel(currentPack));
                applogosecond.setImageDrawable(AppComponents.deviceUtils.getAppIcon(currentPack));
                appnamesecond.setText(AppComponents.deviceUtils.getAppLabel(currentPack));

                showNoInternet();

                try {
                    if (!AppComponents.deviceUtils.isPackageInstalled(currentPack)) {
                        // If the package is not ready the whole overlay is rebuilt, taking down and
                        // replacing the current layout.
                        setupWindow();
                    }

                    // Clears any digits left from an earlier unlock attempt.
                    pinLockView.reset();

                    boolean show = false;
                    if (!(AppComponents.appDatabase.getHidePatternLine().compareToIgnoreCase("true") == 0)) {
                        show = true;
                    }
                    // The pattern path is drawn unless the hide-pattern-line setting is "true".
                    patternLockView.showPath = show;

                    // Adding a view that is already attached throws. That is caught below, and
                    // MyService sends "remove" before each "lock".
                    windowManager.addView(rootLayout, lytParams);


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "remove":
                removeView();

                break;

        }
        return super.onStartCommand(intent, flags, startId);
    }


}
