/*
 * Holds a numbered secondary query, built either from an index and query text or parsed from a
 * "name=query" string.
 */
package offset.nodes.client.veditor.model;

/**
 * Secondary query information.
 * 
 */
public class SecondaryQuery {

    int index;
    String name;
    String query;

    public SecondaryQuery(int index, String query) {
        this.index = index;
        this.query = query;
    }

    /**
     * Constructs and parses string
     */
    public SecondaryQuery(String secondaryQuery) {
        // Example: "secondary3=foo" gives name "secondary3", query "foo" and index 2. A string
        // without "=" throws StringIndexOutOfBoundsException, and a name whose tail is not a
        // number throws NumberFormatException.
        int indexEqualSign = secondaryQuery.indexOf("=");
        name = secondaryQuery.substring(0, indexEqualSign);
        query = secondaryQuery.substring(indexEqualSign + 1);
        // -1 since array index starts at zero
        index =
                Integer.parseInt(name.substring("/secondary".length() - 1)) - 1;
    }

    public int getIndex() {
        return index;
    }

    public String getQuery() {
        return query;
    }

    public String getName() {
        return name;
    }

    public String getString() {
        return "/secondary" + index + "=" + query;
    }
}
