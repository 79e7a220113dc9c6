package offset.nodes.client.virtual.model.jcr.nodetype;

import java.io.Serializable;

/**
 * A value constraint of a property definition, kept as the raw constraint text of the node type
 * XML (an enumerated value, or a prefixed type name for a REFERENCE property).
 */
public class ValueConstraintDefinition implements Serializable {

    String definition;

    public ValueConstraintDefinition(String definition) {
        this.definition = definition;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    /**
     * Two constraints are equal when their texts are equal. Whitespace inside the text counts.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ValueConstraintDefinition)) {
            return false;
        }
        return NodeTypeDefinition.equal(definition, ((ValueConstraintDefinition) o).definition);
    }

    public int hashCode() {
        return NodeTypeDefinition.hash(definition);
    }
}
