package com.cyrovio.cm.lib.async;

import android.content.pm.PackageManager;

/**
 * @param <T> result type
 */
public interface BackgroundWork<T> {

    /**
     * Performs some work in Background Thread.
     *
     * @return result
     * @throws PackageManager.NameNotFoundException
     */
    T run() throws PackageManager.NameNotFoundException;
}
