/*
 * Looks up a resource by name and type in a given package through the context's Resources and
 * returns a fallback instead of throwing. A missing dimension gives -1, a missing string gives an
 * empty string, and a missing drawable gives a ColorDrawable in the primary color.
 */
package com.cyrovio.cm.lib.Lock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.cyrovio.cm.R;

public class ResourceHelper {

    public static float getDimension(String key, String pkg, Context context) {
        Resources resources = context.getResources();

        try {
            return resources.getDimension(resources.getIdentifier(key, "dimen", pkg));
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getString(String key, String pkg, Context context) {
        Resources resources = context.getResources();

        try {
            return resources.getString(resources.getIdentifier(key, "string", pkg));
        } catch (Exception e) {
            return "";
        }
    }

    public static Drawable getDrawable(String key, String pkg, Context context) {
        Resources resources = context.getResources();

        try {
            int id = resources.getIdentifier(key, "drawable", pkg);
            return ResourcesCompat.getDrawable(resources, id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An unknown name makes getIdentifier return 0, which makes the drawable lookup throw; the
        // stack trace is printed and this fallback is returned.
        return new ColorDrawable(resources.getColor(R.color.primary));
    }
}
