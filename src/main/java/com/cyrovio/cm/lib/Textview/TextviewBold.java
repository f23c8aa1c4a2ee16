/*
 * A TextView whose two-argument setTypeface ignores the requested typeface and style and always
 * applies Font-Bold.ttf from the app's assets.
 */
package com.cyrovio.cm.lib.Textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextviewBold extends TextView {
    public TextviewBold(Context context) {
        super(context);
    }

    public TextviewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextviewBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // Each call loads the font from assets again; the one-argument setTypeface is not
        // overridden.
        super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Font-Bold.ttf"));
    }
}
