package com.cyrovio.cm.lib.async;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;

public final class AsyncTaskUtils {

    /**
     * Executes the work on the thread pool executor where available.
     *
     * @param context
     * @param work
     * @param listener
     * @param <T>
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static <T> void execute(Context context, BackgroundWork<T> work,
                                  ResultCallback<T> listener) {
        // On API 11 and up, tasks go to the shared thread pool and can run in parallel. Below
        // that, plain execute() is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(context, work, listener, AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ContextCallbackTask<T> callbackTask = new ContextCallbackTask<T>(context, work, listener);
            callbackTask.execute();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static <T> void executeOnExecutor(Context context, BackgroundWork<T> work,
                                              ResultCallback<T> listener, Executor executor) {
        // execute only calls this on API 11 and up, so this branch is not reached from there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            throw new RuntimeException("you cannot use a custom executor on pre honeycomb devices");
        } else {
            ContextCallbackTask<T> callbackTask = new ContextCallbackTask<T>(context, work, listener);
            callbackTask.executeOnExecutor(executor);
        }
    }
}
