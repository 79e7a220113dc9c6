package offset.nodes.server.search.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.nodetype.PropertyDefinition;
import javax.jcr.query.Query;
import javax.jcr.query.QueryManager;
import javax.jcr.query.QueryResult;

import offset.nodes.server.model.RepositoryModel;
import offset.nodes.server.view.list.Sorter;
import offset.nodes.server.view.list.XPathParser;

/**
 * Runs the searches of a session (full text, XPath and SQL queries) and tells the search view which
 * result columns hold references, enumerated values or booleans.
 */
public class SearchModel extends RepositoryModel {

    /**
     * JCR XPath addresses the workspace root as /jcr:root, so absolute paths need this prefix.
     */
    static final String JCR_ROOT = "/jcr:root";
    /**
     * The spaces keep a word such as "border" from matching. The query is lowercased first, so
     * "ORDER BY" is found too.
     */
    static final String ORDER_BY = " order by ";

    public SearchModel(Session session) {
        super(session);
    }

    /**
     * Runs the XPath query filter below root, e.g. root "/a/b/" and filter "element(*, nodes:file)",
     * or root "" and a complete query such as "//element(*, nodes:user)".
     */
    public QueryResult executeXPathQuery(String root, String filter) throws RepositoryException {
        // The parts are joined as they are, so root must end with "/" or filter must start with
        // one.
        return execute(toAbsoluteXPath(root + filter), Query.XPATH);
    }

    /**
     * Runs a search of the given type with the order of the sorter. A full text search finds every
     * node containing the words of query. A non-empty sort order replaces the order clause of the
     * query.
     */
    public QueryResult executeQuery(String query, SearchType type, Sorter sorter) throws RepositoryException {
        String sortString = sorter.getSortString();
        switch (type) {
        case text:
            // Single quotes are doubled so the words cannot end the string literal: "it's" becomes
            // 'it''s'.
            return execute(toAbsoluteXPath("//*[jcr:contains(., '" + query.replace("'", "''") + "')]")
                    + sortString, Query.XPATH);
        case xpath:
            // Rooting comes first and the sort order is appended afterwards. This keeps the order
            // clause after the path.
            return execute(toAbsoluteXPath(withoutOrder(query, sortString)) + sortString, Query.XPATH);
        case sql:
        default:
            // SQL statements are not rooted; only the order clause is replaced.
            return execute(withoutOrder(query, sortString) + sortString, Query.SQL);
        }
    }

    /**
     * Columns of the XPath query's node type that hold references.
     */
    public HashSet<String> getReferenceColumns(String xpath) throws RepositoryException {
        HashSet<String> result = new HashSet<String>();
        for (PropertyDefinition definition : getPropertyDefinitions(xpath)) {
            if (definition.getRequiredType() == PropertyType.REFERENCE) {
                result.add(definition.getName());
            }
        }
        return result;
    }

    /**
     * Columns of the XPath query's node type restricted to a set of values, each with the node type
     * declaring it, under which the icons of its values are found.
     */
    public HashMap<String, String> getEnumeratedColumns(String xpath) throws RepositoryException {
        HashMap<String, String> result = new HashMap<String, String>();
        for (PropertyDefinition definition : getPropertyDefinitions(xpath)) {
            // The value constraints may be null or empty; both mean the column is unrestricted.
            if (definition.getValueConstraints() != null && definition.getValueConstraints().length > 0) {
                result.put(definition.getName(), definition.getDeclaringNodeType().getName());
            }
        }
        return result;
    }

    /**
     * Boolean columns of the XPath query's node type, each with its property type.
     */
    public HashMap<String, Integer> getBooleanColumns(String xpath) throws RepositoryException {
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        for (PropertyDefinition definition : getPropertyDefinitions(xpath)) {
            if (definition.getRequiredType() == PropertyType.BOOLEAN) {
                // The value is always PropertyType.BOOLEAN.
                result.put(definition.getName(), PropertyType.BOOLEAN);
            }
        }
        return result;
    }

    /**
     * Named property definitions of the node type in the query's element(...) test; none when the
     * query has no type constraint.
     */
    protected List<PropertyDefinition> getPropertyDefinitions(String xpath) throws RepositoryException {
        List<PropertyDefinition> result = new ArrayList<PropertyDefinition>();
        String nodeType = new XPathParser(xpath).getTypeConstraint();
        if (nodeType == null) {
            return result;
        }
        for (PropertyDefinition definition : getSession().getWorkspace().getNodeTypeManager().getNodeType(nodeType)
                .getPropertyDefinitions()) {
            // The residual "*" definition names no column.
            if (!definition.getName().equals("*")) {
                result.add(definition);
            }
        }
        return result;
    }

    /**
     * An absolute path such as "/a/b//element(*, t)" is rooted as "/jcr:root/a/b//element(*, t)";
     * queries already starting with /jcr:root and relative ones are kept.
     */
    protected String toAbsoluteXPath(String query) {
        // "//a" becomes "/jcr:root//a", while "/jcr:root/a" and "element(*, t)" stay unchanged.
        if (query.startsWith("/") && !query.startsWith(JCR_ROOT)) {
            return JCR_ROOT + query;
        }
        return query;
    }

    /**
     * Drops the order clause of the query when another sort order is to be appended.
     */
    protected String withoutOrder(String query, String sortString) {
        if (sortString.length() == 0) {
            return query;
        }
        // The last occurrence is used, so an earlier one inside a condition survives. "//x order
        // by @a" with " order by @b" becomes "//x order by @b".
        int order = query.toLowerCase().lastIndexOf(ORDER_BY);
        if (order < 0) {
            return query;
        }
        // The cut falls before the leading space.
        return query.substring(0, order);
    }

    protected QueryResult execute(String statement, String language) throws RepositoryException {
        QueryManager manager = getSession().getWorkspace().getQueryManager();
        return manager.createQuery(statement, language).execute();
    }
}
