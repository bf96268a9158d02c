package duplication;

import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.models.SnippetItem;

/** Hands a copy of a snippet to the listener to be saved, while its source still exists. */
public class SnippetDuplicator {
    public interface Listener {
        void onSnippetDuplicated(SnippetItem snippetItem);
    }

    private final SnippetDBAdapter snippetAdapter;
    private final Listener listener;

    public SnippetDuplicator(SnippetDBAdapter snippetAdapter, Listener listener) {
        this.snippetAdapter = snippetAdapter;
        this.listener = listener;
    }

    public void duplicate(SnippetItem copy) {
        if (snippetAdapter.getItemByLocalId(copy.getId()) != null) {
            listener.onSnippetDuplicated(copy);
        }
    }
}
