package offset.nodes.client.dialog.io.model;

/**
 * Formats a book can be exported in. The server names the page requests that build the book after
 * the type, e.g. the user agent "BookEpub" for {@link #epub}.
 */
public enum BookType {
    /**
     * Requests are Java-serialized, and enums serialize by name, so renaming a constant changes
     * what the server receives.
     */
    epub, html
}
