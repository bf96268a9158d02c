package widgets;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

/**
 * Shows the empty view with its hint when the list is empty without a search, and the search hint
 * when a search finds nothing.
 */
public class EmptyViewHelper {
    private View emptyView;
    private TextView searchHintView;
    private int hint;

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setSearchHintView(TextView searchHintView) {
        this.searchHintView = searchHintView;
    }

    public void setHint(int hint) {
        this.hint = hint;
    }

    public void update(boolean empty, boolean teamFilter, String query) {
        boolean searching = !TextUtils.isEmpty(query);
        ((TextView) emptyView.findViewById(R.id.empty_hint)).setText(hint);
        emptyView.setVisibility(empty && !searching ? View.VISIBLE : View.GONE);
        searchHintView.setText(searchHintView.getContext().getString(R.string.empty_search_hint, query));
        searchHintView.setVisibility(empty && searching ? View.VISIBLE : View.GONE);
    }
}
