package offset.nodes.client.veditor.model;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for adjusting secondary query numbers. Reads html for secondary queries and
 * resolves any secondary query number conflicts. Top level secondary queries whose number is
 * already in use get a new number, and the hierarchical references to them are renumbered
 * accordingly.
 * 
 */
public class SecondaryQueryAdjuster {

    String html;
    HashMap<String, String> secondaryQueries;

    /**
     * Matches "/secondary" followed by any number of digits, including none.
     */
    static Pattern pattern = Pattern.compile("/secondary[0-9]*");

    public SecondaryQueryAdjuster(String html, HashMap<String, String> secondaryQueries) {
        this.html = html;
        this.secondaryQueries = secondaryQueries;
    }

    /**
     * Adjusts secondary query numbers to avoid conflict.
     */
    public void adjust() {

        // Exit if no secondary queries
        if (html.indexOf("/secondary") < 0) {
            return;
        }

        Matcher matcher = pattern.matcher(html);
        StringBuilder buf = new StringBuilder();
        int start = 0;

        HashMap<String, String> substitutedQueries = new HashMap<String, String>();
        while (matcher.find()) {

            // Add in-between text
            buf.append(html.substring(start, matcher.start()));

            // Get new secondary query and type
            String query = matcher.group().substring(1);
            // The type is the text after the match from its first slash up to the first quote;
            // e.g. `/a/b"` gives "a/b". A missing quote makes substring throw.
            String type = getType(html.substring(matcher.end()));
            if (isTopLevel(type)) { // Top level query, does not contain hierarchy
                if (secondaryQueries.containsKey(query)) { // Already have a query with this name
                    // The new name is derived from the map size; e.g. with 3 entries it becomes
                    // "secondary4".
                    String substitutedQuery =
                            "/secondary".substring(1)
                                    + (secondaryQueries.size() + 1);
                    // Remembered so that later hierarchical references to the old name are
                    // rewritten to the new one.
                    substitutedQueries.put(query, substitutedQuery);
                    secondaryQueries.put(substitutedQuery, type);
                    query = substitutedQuery;
                }
                else { // No conflict, set as is
                    secondaryQueries.put(query, type);
                }
            }
            else if (substitutedQueries.containsKey(query)){ // Hierarchy, may match previous
                 // adjusted query
                query = substitutedQueries.get(query);
            }
            // Else not a top level query and not substituted, leave as is
            buf.append("/" + query);
            // The next piece of in-between text starts after this match.
            start = matcher.end();
        }
        // Add tail end
        buf.append(html.substring(start));
        html = buf.toString();
    }

    /**
     * Returns true if the secondary query does not contain hierarchy.
     */
    protected boolean isTopLevel(String query) {
        return query.indexOf("/") < 0;
    }

    /**
     * Returns the text between the first slash and the first quote.
     */
    protected String getType(String secondaryQuery) {
        // Without a slash, indexOf returns -1 and start becomes 0.
        int start =
                secondaryQuery.indexOf("/")
                        + 1;
        int end = secondaryQuery.indexOf("\"");
        return secondaryQuery.substring(start, end);
    }

    public HashMap<String, String> getSecondaryQueries() {
        return secondaryQueries;
    }

    public String getHtml() {
        return html;
    }
}
