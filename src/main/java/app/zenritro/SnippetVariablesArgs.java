/*
 * Carries one snippet into a Bundle as screen arguments: the Builder keeps the snippet, build
 * wraps it, and toBundle writes it as a Parcelable under a single key.
 */
package app.zenritro;

import android.os.Bundle;

import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.snippet.SnippetSourceOrigin;

public class SnippetVariablesArgs {

    /**
     * The receiving side must read the snippet back with this same key, or it gets null.
     */
    public static final String SNIPPET = "snippetItem";

    private final SnippetItem snippetItem;

    private SnippetVariablesArgs(SnippetItem snippetItem) {
        this.snippetItem = snippetItem;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(SNIPPET, snippetItem);
        return bundle;
    }

    public static class Builder {
        private final SnippetItem snippetItem;

        // The flags, the id and the origin tune a fuller variables screen; this one needs only the
        // snippet.
        public Builder(boolean flag, int id, SnippetItem snippetItem, boolean otherFlag, SnippetSourceOrigin origin) {
            this.snippetItem = snippetItem;
        }

        public SnippetVariablesArgs build() {
            return new SnippetVariablesArgs(snippetItem);
        }
    }
}
