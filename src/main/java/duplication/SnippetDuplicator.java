package duplication;

import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.models.SnippetItem;

/** Hands a copy of a snippet to the listener to be saved. */
public class SnippetDuplicator {
    public interface Listener {
        void onSnippetDuplicated(SnippetItem snippetItem);
    }

    private final Listener listener;

    public SnippetDuplicator(SnippetDBAdapter snippetAdapter, Listener listener) {
        this.listener = listener;
    }

    public void duplicate(SnippetItem copy) {
        listener.onSnippetDuplicated(copy);
    }
}
