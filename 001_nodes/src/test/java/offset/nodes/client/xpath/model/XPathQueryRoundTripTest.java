package offset.nodes.client.xpath.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Reading an XPath query into the query model and writing it back gives the same text.
 */
public class XPathQueryRoundTripTest {

    private static String roundTrip(String query) {
        XPathQueryReader reader = new XPathQueryReader();
        reader.read(query);

        XPathQueryWriter writer = new XPathQueryWriter();
        writer.setPathConstraint(reader.getPathConstraint());
        writer.setTypeConstraint(reader.getTypeConstraint());
        writer.setColumnSpecifier(reader.getColumnSpecifier());
        writer.setOrderingSpecifier(reader.getOrderingSpecifier());
        writer.setValueConstraint(reader.getValueConstraint());
        return writer.getXPathQuery();
    }

    /**
     * The queries of XPathQueryReader.main: path, type, nested and/or filter with quoted string
     * and unquoted numeric values, columns and ordering; and the two-character operators.
     */
    @Test
    public void operatorQueriesSurviveRoundTrip() {
        String[] queries = new String[] {
                "/templates/tableTemplate//element(*, nt:childNodeDefinition) [(@jcr:onParentVersion = 'x' and @jcr:requiredPrimaryTypes = 'y' and (@a = 1 or @b > 2))]/(@jcr:onParentVersion | @jcr:requiredPrimaryTypes | @jcr:defaultPrimaryType | @jcr:name | @jcr:path) order by @jcr:name descending, @jcr:path ascending",
                "//element(*, nodes:task) [@nodes:priority = 'HIGH']/(@jcr:path)",
                "//element(*, nodes:task) [(@nodes:size >= 2.5 and @nodes:age <= 3 and @nodes:state != 'done')]/(@jcr:path)",
                "//element(*, nt:childNodeDefinition) [(@jcr:onParentVersion = 'x' and @jcr:requiredPrimaryTypes = 'x' and @abc:def = 'y' and (@a = 1 or @b > 2))]/(@jcr:onParentVersion | @jcr:requiredPrimaryTypes | @jcr:defaultPrimaryType | @jcr:name | @jcr:path) order by @jcr:name descending, @jcr:path ascending",
                "/templates/tableTemplate//element(*, nt:childNodeDefinition) [(@jcr:onParentVersion = 'x' and @jcr:requiredPrimaryTypes = 'x')] order by @jcr:name descending, @jcr:path ascending"
        };
        for (String query : queries)
            assertEquals(query, roundTrip(query));
    }

    /**
     * jcr:like and jcr:contains are written as function calls on an optional child's property,
     * with the value always quoted.
     */
    @Test
    public void functionQueriesSurviveRoundTrip() {
        String query = "//element(*, nodes:task) [(jcr:like(@nodes:title, 'a%') or jcr:contains(child/@nodes:text, 'big deal'))]/(@jcr:path)";
        assertEquals(query, roundTrip(query));
    }

    /**
     * A parenthesised group followed by a further condition keeps that condition, and values are
     * read for property names with digits and for quoted values with spaces.
     */
    @Test
    public void groupedFilterAndSpecialValuesSurviveRoundTrip() {
        String[] queries = new String[] {
                "//element(*, nodes:task) [((@a = 1 or @b = 2) and @c = 3)]/(@jcr:path)",
                "//element(*, nodes:task) [@nodes:a1 = 1]/(@jcr:path)",
                "//element(*, nodes:task) [@nodes:title = 'big deal']/(@jcr:path)"
        };
        for (String query : queries)
            assertEquals(query, roundTrip(query));
    }

    /** A writer whose path was not set queries any path. */
    @Test
    public void defaultPathWritesAnyPath() {
        XPathQueryWriter writer = new XPathQueryWriter();
        writer.setTypeConstraint("nodes:task");
        assertEquals("//element(*, nodes:task)", writer.getXPathQuery());
    }
}
