/*
 * Guards entry to MainActivity behind the stored pin or pattern. onCreate first makes sure the
 * shared AppComponents helpers exist, then sends the user to Question_Activity or
 * Password_change_Activity when setup is incomplete. Otherwise it shows PinLockView or
 * PatternLockView, and both views pass their finished input to checkPassword. A match opens
 * MainActivity and closes this screen. A wrong entry vibrates when enabled and clears the pin
 * view.
 */
package com.cyrovio.cm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrovio.cm.R;
import com.cyrovio.cm.data.AppComponents;
import com.cyrovio.cm.data.AppDatabase;
import com.cyrovio.cm.data.DeviceUtils;
import com.cyrovio.cm.lib.Lock.PatternLockView;
import com.cyrovio.cm.lib.Lock.PinFinishListener;
import com.cyrovio.cm.lib.Lock.PinLockView;

public class Start_Password_Activity extends AppCompatActivity {

    PinLockView pinLockView;
    PatternLockView patternLockView;

    Vibrator vibrator;

    Boolean isPinMode = true;

    /**
     * Both lock views deliver their entry as a string, so one case-insensitive comparison against
     * the stored password serves both modes.
     */
    private void checkPassword(String curPassword) {
        if (AppComponents.appDatabase.getPassword().compareToIgnoreCase(curPassword) == 0) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            if (AppComponents.appDatabase.getVibrate().compareToIgnoreCase("true") == 0) {
                // A 200 ms buzz, given only when the vibrate setting reads "true".
                vibrator.vibrate(200);
            }

            pinLockView.reset();
        }
    }

    private void setLockCallbacks() {
        pinLockView.setOnFinishListner(new PinFinishListener() {
            @Override
            public void onFinish(String curPassword) {
                checkPassword(curPassword);
            }
        });

        patternLockView.setCallBack(new PatternLockView.PatternCallback() {
            @Override
            public void onPatternDetected(String curPassword) {
                checkPassword(curPassword);
            }
        });
    }

    private void setupLockViews() {
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        // A "type" extra from the launching intent overrides the stored password type. Any value
        // other than "pin" (case ignored) selects pattern mode.
        String type = getIntent().getStringExtra("type") != null ? getIntent().getStringExtra("type") : AppComponents.appDatabase.getPasswordType();
        isPinMode = type.equalsIgnoreCase("pin");

        // findLockViews must run before setLockCallbacks, which uses both view fields.
        findLockViews();
        setLockCallbacks();

        View mainView = findViewById(R.id.activity_password_chnage);
        // setBackground exists from API 16; older devices fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mainView.setBackground(AppComponents.deviceUtils.getBackgroundDrawable());
        } else {
            mainView.setBackgroundDrawable(AppComponents.deviceUtils.getBackgroundDrawable());
        }
        if (isPinMode) {
            pinLockView.setVisibility(View.VISIBLE);
            patternLockView.setVisibility(View.GONE);
        } else {
            pinLockView.setVisibility(View.GONE);
            patternLockView.setVisibility(View.VISIBLE);
        }
    }

    private void findLockViews() {
        pinLockView = findViewById(R.id.pinlock_view);
        patternLockView = findViewById(R.id.patternlock_view);
        // A stored "true" for hide-pattern-line sets showPath to false; any other value draws the
        // path.
        patternLockView.showPath = (AppComponents.appDatabase.getHidePatternLine().compareToIgnoreCase("true") != 0);
    }

    public void updateHintText() {
        TextView hintSmallText = findViewById(R.id.tv_text);
        hintSmallText.setText("Enter " + (isPinMode ? "Pin code" : "Pattern"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_password);

        setSupportActionBar(findViewById(R.id.toolbar));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This can be the first screen opened, so the shared components are created here from the
        // application context if they don't exist yet.
        if (AppComponents.appDatabase == null)
            AppComponents.appDatabase = new AppDatabase(getApplicationContext());
        if(AppComponents.deviceUtils == null)
            AppComponents.deviceUtils = new DeviceUtils(getApplicationContext());
        // A question number of "-1" leads to Question_Activity. Otherwise, a password that is
        // blank after trimming leads to Password_change_Activity. The lock is shown only when
        // neither applies.
        if (AppComponents.appDatabase.getQuestionNo().compareToIgnoreCase("-1") == 0) {
            startActivity(new Intent(this, Question_Activity.class));
            finish();
        } else if (AppComponents.appDatabase.getPassword().trim().length() > 0) {
            setupLockViews();
            updateHintText();
        } else {
            startActivity(new Intent(this, Password_change_Activity.class));
            finish();
        }

        // The forgot icon is wired up even on the branches that have just called finish().
        ImageView forgotIcon = findViewById(R.id.iv_forgot_password);
        forgotIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu Forgot_password_poupmenu = new PopupMenu(Start_Password_Activity.this, view);
                Forgot_password_poupmenu.getMenuInflater().inflate(R.menu.actions, Forgot_password_poupmenu.getMenu());
                Forgot_password_poupmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Any item in the popup menu opens Forgot_Activity as a new task. This
                        // screen is closed 150 ms later through a Handler, not at once.
                        Intent intent = new Intent(Start_Password_Activity.this.getBaseContext(), Forgot_Activity.class);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                finish();
                            }
                        }, 150);
                        return false;
                    }
                });
                Forgot_password_poupmenu.show();
            }
        });
    }
}
