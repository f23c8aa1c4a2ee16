package com.cyrovio.cm;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyrovio.cm.data.AppComponents;
import com.cyrovio.cm.data.AppDatabase;
import com.cyrovio.cm.data.DeviceUtils;
import com.cyrovio.cm.lib.Lock.PatternLockView;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: a fresh app state, waiting for background work, and user input. */
public final class TestSupport {

    /** Forgets the shared instances of an earlier test, so the app creates them as on a first start. */
    public static void freshStart() {
        AppComponents.appDatabase = null;
        AppComponents.deviceUtils = null;
    }

    /** A fresh start with the shared instances made, as the launcher screen makes them. */
    public static AppDatabase freshDatabase() {
        AppComponents.appDatabase = new AppDatabase(RuntimeEnvironment.getApplication());
        AppComponents.deviceUtils = new DeviceUtils(RuntimeEnvironment.getApplication());
        return AppComponents.appDatabase;
    }

    /** Stores what a finished first run stores: a question, its answer and a password. */
    public static AppDatabase setUpUser(String type, String password) {
        AppDatabase db = freshDatabase();
        db.setQuestionNo("2");
        db.setAnswer("rex");
        db.setPasswordType(type);
        db.setPassword(password);
        return db;
    }

    /** Runs the main looper until the condition holds, for AsyncTasks and threads that post to it. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Taps the PIN pad's keys under root, one per digit. */
    public static void enterPin(View root, String digits) {
        int[] keys = {R.id.iv_btn0, R.id.iv_btn1, R.id.iv_btn2, R.id.iv_btn3, R.id.iv_btn4,
                R.id.iv_btn5, R.id.iv_btn6, R.id.iv_btn7, R.id.iv_btn8, R.id.iv_btn9};
        for (char digit : digits.toCharArray()) {
            root.findViewById(keys[digit - '0']).performClick();
        }
    }

    /** Lays the pattern out at 300 px square and drags a finger over the given nodes (1 to 9). */
    public static void drawPattern(PatternLockView view, String nodes) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        long time = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        float x = 0, y = 0;
        for (char node : nodes.toCharArray()) {
            View child = view.getChildAt(node - '1');
            x = (child.getLeft() + child.getRight()) / 2f;
            y = (child.getTop() + child.getBottom()) / 2f;
            view.onTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
    }
}
