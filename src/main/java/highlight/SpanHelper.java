/*
 * Marks search tags in bold inside a mutable text and returns that same builder.
 */
package highlight;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.util.Locale;

public final class SpanHelper {
    private SpanHelper() {
    }

    /** Makes every occurrence of each tag bold, ignoring case. */
    public static SpannableStringBuilder applyTags(String[] tags, SpannableStringBuilder text) {
        String lower = text.toString().toLowerCase(Locale.ENGLISH);
        for (String tag : tags) {
            String t = tag.toLowerCase(Locale.ENGLISH);
            // An empty tag would match at index 0 again and again, looping forever.
            if (t.isEmpty()) continue;
            // Each search resumes after the previous match, so overlaps count once: "aa" in "aaa"
            // is bolded only from 0 to 2.
            for (int i = lower.indexOf(t); i >= 0; i = lower.indexOf(t, i + t.length())) {
                text.setSpan(new StyleSpan(Typeface.BOLD), i, i + t.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}
