/*
 * Converts between a restricted XPath-style query and its parts: a path, a node type, and an
 * optional reference property with a direction. getQueryStringFromQueryParameters builds the
 * string from the fields, and setQueryParametersFromString splits one back into them. Parsing a
 * string built this way restores the same path, type, property and direction.
 */
package offset.nodes.client.virtual.model;

public class SimpleQuery {

    String path;
    String nodeType;
    String referenceProperty;
    /**
     * Defaults to no reference, so a new query builds a string with no predicate.
     */
    int referenceDirection = REFERENCE_NONE;
    public static final int REFERENCE_TO_THIS = 1;
    public static final int REFERENCE_FROM_THIS = 2;
    public static final int REFERENCE_NONE = 3;
    protected static final String ELEMENT = "/element(*,";
    protected static final String FROM_THIS = "[@jcr:uuid = 'primary(@";

    public SimpleQuery() {
    }

    public SimpleQuery(String query) {
        setQueryParametersFromString(query);
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * A path containing a dot or the text primary is rejected; for example, /a/b is valid and ./b
     * is not.
     */
    public boolean isValidPath() {
        if (path.indexOf(".") < 0 && path.indexOf("primary") < 0) {
            return true;
        } else {
            return false;
        }
    }

    public int getReferenceDirection() {
        return referenceDirection;
    }

    public void setReferenceDirection(int referenceDirection) {
        this.referenceDirection = referenceDirection;
    }

    public String getReferenceProperty() {
        return referenceProperty;
    }

    public void setReferenceProperty(String referenceProperty) {
        this.referenceProperty = referenceProperty;
    }

    public String getQueryStringFromQueryParameters() {
        String query = path + ELEMENT + nodeType + ")";
        if (referenceProperty != null) {
            switch (referenceDirection) {
            case REFERENCE_TO_THIS:
                query += "[@" + referenceProperty + "= 'primary(@jcr:uuid)']";
                break;
            case REFERENCE_FROM_THIS:
                query += FROM_THIS + referenceProperty
                        + ")']";
                break;
            }
        }
        return query;
    }

    /**
     * A string without the /element(*, marker is taken as a bare node type, and the other fields
     * keep their values.
     */
    public void setQueryParametersFromString(String query) {
        int indexElement = query.indexOf(ELEMENT);
        if (indexElement < 0) {
            nodeType = query;
            return;
        }
        path = query.substring(0, indexElement);
        // The type runs up to the first closing parenthesis after the marker. If there is none,
        // indexOf returns -1 and substring throws.
        nodeType = query.substring(indexElement + ELEMENT.length(), query.indexOf(")", indexElement));

        int indexPrimary = query.indexOf("= 'primary(@jcr:uuid)'");
        if (indexPrimary >= 0) {
            referenceDirection = REFERENCE_TO_THIS;
            // The property name lies between the nearest preceding [@ and the = sign, so
            // /a/element(*,t)[@ref= 'primary(@jcr:uuid)'] yields ref.
            referenceProperty = query.substring(query.lastIndexOf("[@", indexPrimary) + 2, indexPrimary);
        } else {
            int indexFromThis = query.indexOf(FROM_THIS);
            if (indexFromThis >= 0) {
                referenceDirection = REFERENCE_FROM_THIS;
                // For /a/element(*,t)[@jcr:uuid = 'primary(@ref)'] the name is read up to the next
                // closing parenthesis, giving ref.
                referenceProperty = query.substring(indexFromThis + FROM_THIS.length(), query.indexOf(")", indexFromThis));
            } else {
                referenceDirection = REFERENCE_NONE;
            }
        }
    }
}
