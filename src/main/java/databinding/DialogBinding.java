/*
 * Wraps the inflated dialog layout, whose root is a CoordinatorLayout, and looks up its positive
 * and negative buttons once in the constructor so callers use them as fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.server.auditor.ssh.client.R;

/** Binding of layout dialog (the add action sheet). */
public final class DialogBinding {
    private final CoordinatorLayout root;
    public final Button positiveButton;
    public final Button negativeButton;

    private DialogBinding(CoordinatorLayout root) {
        this.root = root;
        positiveButton = root.findViewById(R.id.positive_button);
        negativeButton = root.findViewById(R.id.negative_button);
    }

    public static DialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches here, so it returns the layout root and the cast holds;
        // attaching is then done by hand on the next line.
        CoordinatorLayout root = (CoordinatorLayout) inflater.inflate(R.layout.dialog, parent, false);
        if (attachToParent) parent.addView(root);
        return new DialogBinding(root);
    }

    public CoordinatorLayout getRoot() {
        return root;
    }
}
