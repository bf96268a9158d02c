package app.zenritro;

import android.view.View;

/** One entry of the package path bar, kept as its view's tag. -1 is the root. */
public class PathItem {
    public final long packageId;
    final View view;

    PathItem(long packageId, View view) {
        this.packageId = packageId;
        this.view = view;
    }
}
