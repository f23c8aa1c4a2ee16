/*
 * Drives the first-run path through the real activities under Robolectric. The launcher forwards
 * to the question screen, the question screen to the PIN screen, and the PIN screen to
 * MainActivity once the same PIN has been entered twice. next asserts which activity the previous
 * one started and builds it from that same intent, so each step gets the extras the app actually
 * sent. freshStart clears the shared instances first, so the launcher behaves as it does on a
 * first start.
 */
package com.cyrovio.cm.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyrovio.cm.R;
import com.cyrovio.cm.TestSupport;
import com.cyrovio.cm.data.AppDatabase;
import com.cyrovio.cm.data.AppComponents;
import com.cyrovio.cm.service.Lock_screen_service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user picks a question and answer, then sets a PIN twice, and reaches MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private static Activity next(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static Activity toPinScreen() {
        TestSupport.freshStart();
        Activity question = next(Robolectric.setupActivity(Start_Password_Activity.class), Question_Activity.class);
        ((Spinner) question.findViewById(R.id.spinnerquestion)).setSelection(3);
        ((EditText) question.findViewById(R.id.input_email)).setText("  Rex ");
        // Spinner position 3 and the padded "  Rex " typed above are expected to be stored as
        // question "3" and answer "Rex", so the answer is trimmed but keeps its case.
        question.findViewById(R.id.btn_next).performClick();
        return next(question, Password_change_Activity.class);
    }

    @Test
    public void launcherQuestionAndPinTwiceStoreTheLockAndOpenMainActivity() {
        Activity pinScreen = toPinScreen();
        TestSupport.enterPin(pinScreen.findViewById(R.id.pinlock_view), "1234");
        // Nothing starts after the first entry. The second, matching entry is what saves the PIN
        // and moves on.
        assertNull(shadowOf(pinScreen).getNextStartedActivity());
        TestSupport.enterPin(pinScreen.findViewById(R.id.pinlock_view), "1234");

        assertEquals(MainActivity.class.getName(), shadowOf(pinScreen).getNextStartedActivity().getComponent().getClassName());
        AppDatabase db = AppComponents.appDatabase;
        assertEquals("1234", db.getPassword());
        assertEquals("pin", db.getPasswordType());
        assertEquals("3", db.getQuestionNo());
        assertEquals("Rex", db.getAnswer());
        // The PIN screen also starts Lock_screen_service with type "init", read here as the next
        // service the application started.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Lock_screen_service.class.getName(), service.getComponent().getClassName());
        assertEquals("init", service.getStringExtra("type"));
    }

    @Test
    public void blankAnswerKeepsNextDisabledAndMismatchedPinIsRefused() {
        TestSupport.freshStart();
        Activity question = next(Robolectric.setupActivity(Start_Password_Activity.class), Question_Activity.class);
        EditText answer = question.findViewById(R.id.input_email);
        answer.setText("x");
        assertTrue(question.findViewById(R.id.btn_next).isEnabled());
        // An answer of only spaces counts as blank, so Next is enabled only when the answer
        // contains some other text.
        answer.setText("   ");
        assertFalse(question.findViewById(R.id.btn_next).isEnabled());

        // toPinScreen calls freshStart again, so the mismatch check begins from a fresh start
        // rather than from the question screen above.
        Activity pinScreen = toPinScreen();
        TestSupport.enterPin(pinScreen.findViewById(R.id.pinlock_view), "1234");
        TestSupport.enterPin(pinScreen.findViewById(R.id.pinlock_view), "5678");
        assertEquals("Pin code Not Match", ShadowToast.getTextOfLatestToast());
        // An empty stored password shows that the mismatch saved nothing, and the screen stays
        // open for another try.
        assertEquals("", AppComponents.appDatabase.getPassword());
        assertNull(shadowOf(pinScreen).getNextStartedActivity());
        assertFalse(pinScreen.isFinishing());
    }
}
