/*
 * Holds no state; its constructor takes a Context and ignores it.
 */
package com.cyrovio.cm.data;

import android.content.Context;

public class EmptyInitializer {

    public EmptyInitializer(Context context){
    }
}
