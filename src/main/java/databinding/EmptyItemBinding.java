/*
 * Wraps a row whose whole layout is one TextView. inflate casts what the inflater returns, so
 * attachToParent must be false, because with true the inflater returns the parent instead of the
 * row.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

/** A row of R.layout.hosts_list_item. */
public final class EmptyItemBinding {
    private final TextView root;

    private EmptyItemBinding(TextView root) {
        this.root = root;
    }

    public TextView getRoot() {
        return root;
    }

    public static EmptyItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new EmptyItemBinding((TextView) inflater.inflate(R.layout.hosts_list_item, parent, attachToParent));
    }
}
