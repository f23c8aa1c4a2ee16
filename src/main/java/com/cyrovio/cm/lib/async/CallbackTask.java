/*
 * Runs a BackgroundWork on an AsyncTask worker thread and passes the outcome, on the UI thread, to
 * the subclass hooks. onResult gets the returned value and onError gets any caught exception; a
 * cancelled task calls neither.
 */
package com.cyrovio.cm.lib.async;

import android.os.AsyncTask;
import android.util.Log;

abstract class CallbackTask<T> extends AsyncTask<Void, Void, T> {

    private BackgroundWork<T> work;
    private Exception error;

    CallbackTask(BackgroundWork<T> work) {
        this.work = work;
    }

    @Override
    protected final T doInBackground(Void... params) {
        try {
            return work.run();
        } catch (Exception e) {
            // Kept so onPostExecute can tell a failure apart from a legitimately null result.
            error = e;
        }
        return null;
    }

    protected abstract void onError(Exception e);

    protected abstract void onResult(T result);

    @Override
    protected final void onPostExecute(T result) {
        if (!isCancelled()) {
            if (error == null) {
                onResult(result);
            } else {
                Log.w(getClass().getSimpleName(), error);
                onError(error);
            }
        }
    }
}
