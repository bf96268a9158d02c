/*
 * Orders snippets alphabetically by title, ignoring case; a null title on either side throws a
 * NullPointerException.
 */
package app.zenritro;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.Comparator;

public class SnippetNameComparator implements Comparator<SnippetItem> {
    @Override
    public int compare(SnippetItem a, SnippetItem b) {
        return a.getTitle().compareToIgnoreCase(b.getTitle());
    }
}
