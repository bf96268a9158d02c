/*
 * Hand-written view binding for the snippet run sheet; inflate creates the layout and looks up
 * both buttons once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.server.auditor.ssh.client.R;

/** Views of R.layout.snippet_run_sheet: the run and restore buttons in one ViewSwitcher. */
public final class BottomSheetBinding {
    private final View root;
    public final Button firstButton;
    public final Button secondButton;

    private BottomSheetBinding(View root) {
        this.root = root;
        firstButton = root.findViewById(R.id.first_button);
        secondButton = root.findViewById(R.id.second_button);
    }

    public View getRoot() {
        return root;
    }

    /**
     * When attachToParent is true, LayoutInflater returns parent itself, so getRoot is then parent
     * and the buttons are found inside it.
     */
    public static BottomSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new BottomSheetBinding(inflater.inflate(R.layout.snippet_run_sheet, parent, attachToParent));
    }
}
