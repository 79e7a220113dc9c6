package offset.nodes.client.model.component;

import java.util.Map;

/**
 * Describes an applet found in a page: its class name and its parameters.
 */
public class AppletInfo {

    String name;
    Map<String, String> parameters;

    public AppletInfo(String name, Map<String, String> parameters) {
        this.name = name;
        // The map is kept as passed in, so later changes to it show through getParameters.
        this.parameters = parameters;
    }

    /**
     * The class name of the applet.
     */
    public String getName() {
        return name;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
