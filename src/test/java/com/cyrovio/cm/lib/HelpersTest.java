/*
 * Covers three small helpers on a real activity. AsyncTaskUtils.execute runs a task and hands the
 * outcome to a ResultCallback, so the test collects into one list and waits for each entry before
 * the next call. The ViewAnimations fades are driven by idling the main looper past their run
 * time, and the two font text views are checked by the asset family their typeface was built from.
 */
package com.cyrovio.cm.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.cyrovio.cm.TestSupport;
import com.cyrovio.cm.lib.Textview.TextviewBold;
import com.cyrovio.cm.lib.Textview.TextviewRegular;
import com.cyrovio.cm.lib.async.AsyncTaskUtils;
import com.cyrovio.cm.lib.async.ResultCallback;
import com.cyrovio.cm.lib.materialsearchview.animation.ViewAnimations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Small helpers: background work callbacks, fade animations and the font-asset text views. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void backgroundWorkDeliversResultOrError() {
        TestSupport.freshStart();
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<Object> out = new ArrayList<>();
        // Both branches write into out, so its order shows which call reached which branch.
        ResultCallback<String> callback = new ResultCallback<String>() {
            public void onResult(Context c, String result) { out.add("result " + result); }
            public void onError(Context c, Exception ex) { out.add(ex); }
        };
        AsyncTaskUtils.execute(activity, () -> "done", callback);
        // Delivery is asynchronous; without this wait the second call's entry could arrive before
        // the first is counted.
        TestSupport.waitUntil(() -> out.size() == 1);
        // The task throws a checked exception, and onError must receive that same instance.
        PackageManager.NameNotFoundException failure = new PackageManager.NameNotFoundException("x");
        AsyncTaskUtils.execute(activity, () -> { throw failure; }, callback);
        TestSupport.waitUntil(() -> out.size() == 2);
        assertEquals(List.of("result done", failure), out);
    }

    @Test
    public void fadesEndHiddenOpaqueOrShownAndTextViewsUseFontAssets() {
        TestSupport.freshStart();
        Activity activity = Robolectric.setupActivity(Activity.class);
        View view = new View(activity);
        activity.setContentView(view);
        ViewAnimations.fadeOut(view);
        // 500 ms of looper time runs the fade to its end.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, view.getVisibility());
        // After the fade-out the view is gone but its alpha is back at 1, so a later show does not
        // stay transparent.
        assertEquals(1f, view.getAlpha(), 0.001);
        ViewAnimations.fadeIn(view);
        assertEquals(View.VISIBLE, view.getVisibility());
        // Fade-in shows the view at alpha 0 at once and raises it over the next 500 ms.
        assertEquals(0f, view.getAlpha(), 0.001);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1f, view.getAlpha(), 0.001);

        TextView regular = new TextviewRegular(activity), bold = new TextviewBold(activity);
        // Style 0 is normal and 2 is italic; each view's own asset family is expected whatever
        // style is requested.
        regular.setTypeface(null, 0);
        bold.setTypeface(null, 2);
        assertEquals("Font-Regular.ttf", shadowOf(regular.getTypeface()).getFontDescription().getFamilyName());
        assertEquals("Font-Bold.ttf", shadowOf(bold.getTypeface()).getFontDescription().getFamilyName());
    }
}
