/*
 * Exposes the snippet tabs layout's view pager and container as fields, looked up once from the
 * inflated root. No cast is made, but with attachToParent true the inflater returns the parent, so
 * root and both lookups then refer to that parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.R;

/** Views of R.layout.snippet_tabs. */
public final class SnippetTabsBinding {
    private final View root;
    public final ViewPager viewPager;
    public final LinearLayout container;

    private SnippetTabsBinding(View root) {
        this.root = root;
        viewPager = root.findViewById(R.id.view_pager);
        container = root.findViewById(R.id.container);
    }

    public View getRoot() {
        return root;
    }

    public static SnippetTabsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new SnippetTabsBinding(inflater.inflate(R.layout.snippet_tabs, parent, attachToParent));
    }
}
