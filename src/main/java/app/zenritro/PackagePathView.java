/*
 * Builds a row of tappable path items: a root entry, then one entry for the open package, labeled
 * from the database. Each item is a TextView inflated from path_item, with a PathItem tag holding
 * the package id and the view. The shared click and drag listeners recover their target through
 * findPathItem, and highlight and clearHighlight toggle the item's activated state.
 */
package app.zenritro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.adapters.SnippetPackageDBAdapter;

/** The path bar: the root item, then the open package's label. */
public class PackagePathView {
    private final FragmentActivity activity;
    private final ViewGroup layout;
    private final View.OnClickListener clickListener;
    private final View.OnDragListener dragListener;
    private final SnippetPackageDBAdapter packageAdapter;

    public PackagePathView(FragmentActivity activity, ViewGroup layout, View.OnClickListener clickListener,
                           View.OnDragListener dragListener, SnippetPackageDBAdapter packageAdapter) {
        this.activity = activity;
        this.layout = layout;
        this.clickListener = clickListener;
        this.dragListener = dragListener;
        this.packageAdapter = packageAdapter;
    }

    /** -1 shows the root alone. */
    public void showPackage(long packageId) {
        // Clearing first makes repeated calls replace the path instead of appending to it.
        layout.removeAllViews();
        addItem(-1L, activity.getString(R.string.snippets_title));
        if (packageId != -1L) {
            // The label comes from a lookup by local id; if no row has that id the lookup gives
            // null and getLabel throws.
            addItem(packageId, "/ " + packageAdapter.getItemByLocalId(packageId).getLabel());
        }
    }

    private void addItem(long packageId, String label) {
        TextView view = (TextView) activity.getLayoutInflater().inflate(R.layout.path_item, layout, false);
        view.setText(label);
        view.setTag(new PathItem(packageId, view));
        view.setOnClickListener(clickListener);
        view.setOnDragListener(dragListener);
        layout.addView(view);
    }

    /** The view's path item, or null for any other view. */
    public PathItem findPathItem(View view) {
        return view.getTag() instanceof PathItem ? (PathItem) view.getTag() : null;
    }

    public void highlight(PathItem item) {
        item.view.setActivated(true);
    }

    public void clearHighlight(PathItem item) {
        item.view.setActivated(false);
    }
}
