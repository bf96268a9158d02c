/*
 * Wraps the one-TextView row layout that PackageViewHolder uses in the hosts list. inflate needs
 * attachToParent to be false, since with true the inflater hands back the parent and the TextView
 * cast fails.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

/** A row of R.layout.hosts_list_item. */
public final class HostItemBinding {
    private final TextView root;

    private HostItemBinding(TextView root) {
        this.root = root;
    }

    public TextView getRoot() {
        return root;
    }

    public static HostItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new HostItemBinding((TextView) inflater.inflate(R.layout.hosts_list_item, parent, attachToParent));
    }
}
