/*
 * Adapts CallbackTask to a ResultCallback, passing the caller's Context along with each outcome.
 * The Context is held only weakly, so the task does not keep it alive. If the Context has been
 * collected, or no listener was given, the outcome is dropped.
 */
package com.cyrovio.cm.lib.async;

import android.content.Context;

import java.lang.ref.WeakReference;

class ContextCallbackTask<T> extends CallbackTask<T> {

    private WeakReference<Context> contextRef;
    private ResultCallback<T> listener;

    ContextCallbackTask(Context context, BackgroundWork<T> work, ResultCallback<T> listener) {
        super(work);
        this.contextRef = new WeakReference<Context>(context);
        this.listener = listener;
    }

    @Override
    protected void onError(Exception e) {
        Context context = contextRef.get();
        if (listener != null && context != null) {
            listener.onError(context, e);
        }
    }

    @Override
    protected void onResult(T result) {
        Context context = contextRef.get();
        if (listener != null && context != null) {
            listener.onResult(context, result);
        }
    }
}
