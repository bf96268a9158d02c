/*
 * Inflates a snippet row and finds its title and script text views once, so SnippetItemViewHolder
 * can set them on every bind without new lookups.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

/** Binding of layout package_item (a snippet row). */
public final class PackageItemBinding {
    private final View root;
    public final TextView title;
    public final TextView script;

    private PackageItemBinding(View root) {
        this.root = root;
        title = root.findViewById(R.id.title);
        script = root.findViewById(R.id.script);
    }

    public static PackageItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching returns the row itself, which root must hold; when asked,
        // the row is then added to the parent directly.
        View root = inflater.inflate(R.layout.package_item, parent, false);
        if (attachToParent) parent.addView(root);
        return new PackageItemBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
