/*
 * Checks the password recovery path from the launcher screen for a user stored by setUpUser, with
 * question "2", answer "rex" and PIN 1234. openForgotFromLauncher taps the forgot icon, picks the
 * popup's first item and builds Forgot_Activity from the intent the launcher started. Before
 * returning, it checks that the question is fixed to the stored one and that the answer field
 * starts empty. unlocks opens a fresh launcher and reports whether entering a PIN made it start
 * another screen, which is how the tests find out which password is stored.
 */
package com.cyrovio.cm.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.cyrovio.cm.R;
import com.cyrovio.cm.TestSupport;
import com.cyrovio.cm.data.AppComponents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's menu opens the security question; the right answer lets the user set a new PIN. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private static Activity openForgotFromLauncher() {
        TestSupport.setUpUser("pin", "1234");
        Start_Password_Activity launcher = Robolectric.setupActivity(Start_Password_Activity.class);
        launcher.findViewById(R.id.iv_forgot_password).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener with its first item, as a tap on that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Forgot_Activity.class.getName(), intent.getComponent().getClassName());
        // The launcher must start Forgot_Activity with the FLAG_ACTIVITY_NEW_TASK bit set in the
        // intent's flags.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Activity forgot = Robolectric.buildActivity(Forgot_Activity.class, intent).setup().get();
        Spinner question = forgot.findViewById(R.id.spinnerquestion);
        // Stored question "2" shows as spinner position 2. The spinner is disabled, so the user
        // cannot change the question.
        assertEquals(2, question.getSelectedItemPosition());
        assertFalse(question.isEnabled());
        assertEquals("", ((EditText) forgot.findViewById(R.id.input_email)).getText().toString());
        return forgot;
    }

    private static boolean unlocks(String pin) {
        Start_Password_Activity launcher = Robolectric.setupActivity(Start_Password_Activity.class);
        TestSupport.enterPin(launcher.findViewById(R.id.pinlock_view), pin);
        return shadowOf(launcher).getNextStartedActivity() != null;
    }

    @Test
    public void rightAnswerFromLauncherMenuLetsANewPinReplaceTheOld() {
        Activity forgot = openForgotFromLauncher();
        ((EditText) forgot.findViewById(R.id.input_email)).setText(" REX ");
        // " REX " matches the stored "rex" because Forgot_Activity trims the input and compares it
        // ignoring case.
        forgot.findViewById(R.id.btn_next).performClick();
        Intent intent = shadowOf(forgot).getNextStartedActivity();
        assertEquals(Password_change_Activity.class.getName(), intent.getComponent().getClassName());

        Activity change = Robolectric.buildActivity(Password_change_Activity.class, intent).setup().get();
        TestSupport.enterPin(change.findViewById(R.id.pinlock_view), "5678");
        TestSupport.enterPin(change.findViewById(R.id.pinlock_view), "5678");
        // After the change the PIN screen only finishes and starts nothing, unlike the first-run
        // path, which goes on to MainActivity.
        assertTrue(change.isFinishing());
        assertNull(shadowOf(change).getNextStartedActivity());
        assertFalse(unlocks("1234"));
        assertTrue(unlocks("5678"));
    }

    @Test
    public void wrongAnswerKeepsTheOldPassword() {
        Activity forgot = openForgotFromLauncher();
        ((EditText) forgot.findViewById(R.id.input_email)).setText("cat");
        forgot.findViewById(R.id.btn_next).performClick();
        assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(forgot).getNextStartedActivity());
        // The stored password is still 1234 and no screen starts, so a wrong answer changes
        // nothing except showing the toast.
        assertEquals("1234", AppComponents.appDatabase.getPassword());
    }
}
