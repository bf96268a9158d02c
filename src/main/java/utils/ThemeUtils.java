/*
 * Static helper that resolves a theme attribute to the colour it holds.
 */
package utils;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeUtils {
    private ThemeUtils() {
    }

    /** The colour the context's theme gives attrRes. */
    public static int getThemeColor(Context context, int attrRes) {
        TypedValue value = new TypedValue();
        // true resolves references, so data holds the final colour and not a reference id.
        context.getTheme().resolveAttribute(attrRes, value, true);
        return value.data;
    }
}
