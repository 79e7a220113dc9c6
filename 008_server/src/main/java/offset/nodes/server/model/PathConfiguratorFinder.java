package offset.nodes.server.model;

import javax.jcr.Node;

/**
 *  Finds all path configurators responsible for a specific path.
 *
 * 
 */
public interface PathConfiguratorFinder {

    /**
     * Finds all path configurators responsible for a specific path.
     * @param path the path searched relative to the root node.
     * @return all responsible path configurators.
     */
    public Node[] findPathConfigurators(String path);
}
