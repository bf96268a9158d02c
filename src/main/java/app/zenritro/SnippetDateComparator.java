package app.zenritro;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.Comparator;

/** Newest first; local ids grow with creation. */
public class SnippetDateComparator implements Comparator<SnippetItem> {
    @Override
    public int compare(SnippetItem a, SnippetItem b) {
        return Long.compare(b.getId(), a.getId());
    }
}
