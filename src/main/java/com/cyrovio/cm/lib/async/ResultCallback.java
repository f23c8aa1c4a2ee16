package com.cyrovio.cm.lib.async;

import android.content.Context;

/**
 * Call Back for BackgroundWork
 *
 * @param <T> result type
 */
public interface ResultCallback<T> {

    /**
     * Fires when result was calculated successfully.
     *
     * @param context
     * @param result
     */
    void onResult(Context context, T result);

    /**
     * Fires when {@link BackgroundWork#run()} throws an exception.
     *
     * @param context
     * @param ex
     */
    void onError(Context context, Exception ex);
}
