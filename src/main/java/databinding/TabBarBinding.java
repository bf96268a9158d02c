/*
 * The tab bar layout is a lone MaterialSwitch, so the binding keeps the switch and returns it as
 * its root. inflate casts the inflater's result, which is the switch only when attachToParent is
 * false.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.server.auditor.ssh.client.R;

/** Views of R.layout.snippet_tab_bar: the close-after-run switch. */
public final class TabBarBinding {
    public final MaterialSwitch switchView;

    private TabBarBinding(MaterialSwitch switchView) {
        this.switchView = switchView;
    }

    public View getRoot() {
        return switchView;
    }

    public static TabBarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new TabBarBinding((MaterialSwitch) inflater.inflate(R.layout.snippet_tab_bar, parent, attachToParent));
    }
}
