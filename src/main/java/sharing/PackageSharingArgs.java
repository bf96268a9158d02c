/*
 * Packs the ids of the packages to share into a Bundle under IDS; the Builder only carries the
 * array through to the private constructor.
 */
package sharing;

import android.os.Bundle;

public class PackageSharingArgs {

    /**
     * Readers take the array back with this key; SnippetsScreenTest reads it from the started
     * intent.
     */
    public static final String IDS = "packageIds";

    private final long[] ids;

    private PackageSharingArgs(long[] ids) {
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

        public PackageSharingArgs build() {
            return new PackageSharingArgs(ids);
        }
    }
}
