package app.zenritro;

/** What the snippets screen asks of its host. */
public interface SnippetsListener {
    void onEditSnippet(long snippetId);

    void onSnippetsDeleted();
}
