/*
 * Carries the editor's package id in a Bundle under the key packageId. build wraps the builder's
 * own Bundle without copying it, so the args and the builder share it; without setPackageId the
 * key is absent.
 */
package packages;

import android.os.Bundle;

public class PackageEditorArgs {

    public static final String PACKAGE_ID = "packageId";

    private final Bundle bundle;

    private PackageEditorArgs(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle toBundle() {
        return bundle;
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public void setPackageId(long packageId) {
            bundle.putLong(PACKAGE_ID, packageId);
        }

        public PackageEditorArgs build() {
            return new PackageEditorArgs(bundle);
        }
    }
}
