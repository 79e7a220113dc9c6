package offset.nodes.server.workflow.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A workflow read from a nodes:workflow node: its states by name, in the order of the state nodes,
 * so the first permitted new state is the one a document is created in.
 */
public class Workflow {

    String name;
    String description;
    /**
     * Insertion order is what makes "first new state" meaningful. Putting an existing name again
     * replaces the state but keeps its position.
     */
    Map<String, State> states = new LinkedHashMap<String, State>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the live map; states are added through it.
     */
    public Map<String, State> getStates() {
        return states;
    }
}
