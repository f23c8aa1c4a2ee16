/*
 * Starts the app the way the launcher would and prints the view tree of the screen it ends on.
 * start resolves the launch intent for the app's package and builds each activity with
 * Robolectric. It follows the next started activity only while the current one is finishing, so a
 * screen that forwards and closes itself is passed over. print walks the decor view depth first
 * and indents the children of each printed view by two more spaces.
 */
package com.cyrovio.cm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the manifest's MAIN/LAUNCHER activity as Android would,
 * follows the screens it forwards to, and prints what the last one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // The loop ends when an activity stays open, or when it finishes without starting another.
        // activity keeps the last one built.
        while (intent != null && intent.getComponent() != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String line = view.getClass().getSimpleName();
        // An id of 0 or below means the view has no id. A lookup that still fails is swallowed,
        // and the line is printed without the name.
        if (view.getId() > 0) {
            try {
                line += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
            }
        }
        if (view instanceof Toolbar) line += " title=\"" + ((Toolbar) view).getTitle() + "\"";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line += " \"" + text.getText() + "\"" + (text.getHint() != null ? " hint=\"" + text.getHint() + "\"" : "");
        }
        if (!view.isEnabled()) line += " (disabled)";
        // Views with neither an id nor text, such as plain layouts, print nothing and add no
        // indent, so their children appear at the parent's level.
        if (view.getId() > 0 || view instanceof TextView) {
            System.out.println(indent + line);
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
