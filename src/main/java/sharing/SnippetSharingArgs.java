/*
 * Packs the ids of the snippets to share into a Bundle under IDS; the Builder only carries the
 * array through to the private constructor.
 */
package sharing;

import android.os.Bundle;

public class SnippetSharingArgs {

    /**
     * Readers take the array back with this key; SnippetsScreenTest reads it from the started
     * intent.
     */
    public static final String IDS = "snippetIds";

    private final long[] ids;

    private SnippetSharingArgs(long[] ids) {
        this.ids = ids;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLongArray(IDS, ids);
        return bundle;
    }

    public static class Builder {
        private final long[] ids;

        public Builder(long[] ids) {
            this.ids = ids;
        }

        public SnippetSharingArgs build() {
            return new SnippetSharingArgs(ids);
        }
    }
}
