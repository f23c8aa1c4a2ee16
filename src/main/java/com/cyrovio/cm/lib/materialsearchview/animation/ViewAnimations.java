/*
 * Helpers that show and hide a view with short animations. A circular reveal grows from or shrinks
 * to the middle of the view's right edge, and defaults to 250 ms. A fade changes alpha and
 * defaults to 150 ms. The fade-out hides the view only once its animation has ended.
 */
package com.cyrovio.cm.lib.materialsearchview.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ViewAnimations {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void circularShow(View view){
        circularShow(view, 250);
    }


    // The centre sits at the middle of the right edge, so the radius hypot(width, height/2)
    // reaches the far left corners. For a 400x100 view the centre is (400,50) and the radius is
    // about 403.1. Any duration of zero or less falls back to 250 ms.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void circularShow(View view, int duration){
        int cx = view.getWidth();
        int cy = view.getHeight() / 2;

        float finalRadius = (float) Math.hypot(cx, cy);

        Animator anim =
                ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
        anim.setDuration(duration > 0 ? duration : 250);
        // The view must be visible before the reveal starts, or nothing is drawn as it grows.
        view.setVisibility(View.VISIBLE);
        anim.start();
    }


    // The view's visibility is left unchanged, so the listener must hide the view when the
    // animation ends, or it reappears at full size.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void circularHide(View view, int duration, AnimatorListenerAdapter listenerAdapter){
        int cx = view.getWidth();
        int cy = view.getHeight() / 2;

        float initialRadius = (float) Math.hypot(cx, cy);

        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, initialRadius, 0);
        anim.addListener(listenerAdapter);
        anim.setDuration(duration > 0 ? duration : 250);
        anim.start();
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void circularHide(View view, AnimatorListenerAdapter listenerAdapter){
        circularHide(view, 250, listenerAdapter);
    }


    public static void fadeIn(View view){
        fadeIn(view, 150);
    }


    public static void fadeIn(View view, int duration){
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        // Clearing the listener stops a fadeOut listener left on this view's shared animator from
        // hiding the view when the fade-in ends.
        ViewCompat.animate(view).alpha(1f).setDuration(duration).setListener(null);
    }


    public static void fadeOut(View view){
        fadeOut(view, 150);
    }


    public static void fadeOut(View view, int duration){
        ViewCompat.animate(view).alpha(0f).setDuration(duration).setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationCancel(View view) {

            }

            // Alpha is put back to 1 after hiding, so a later plain setVisibility(VISIBLE) shows
            // the view fully opaque.
            @Override
            public void onAnimationEnd(View view) {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
                view.setDrawingCacheEnabled(false);
            }

            @Override
            public void onAnimationStart(View view) {
                view.setDrawingCacheEnabled(true);
            }
        });
    }
}
