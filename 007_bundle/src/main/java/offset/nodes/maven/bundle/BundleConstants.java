/*
 * Names used by BundleMojo to query a module's bundle nodes, create entry nodes, and build
 * per-language property names from namespace, delimiter and language.
 */
package offset.nodes.maven.bundle;

/**
 * Node type and property names used for message bundles in the repository.
 */
public class BundleConstants {

    public static final String  TYPENAME_BUNDLE = "nodes:bundle";

    public static final String  TYPENAME_BUNDLE_ENTRY = "nodes:bundleEntry";

    public static final String  PROP_BUNDLE = "nodes:bundle";

    public static final String  PROP_MODULE = "nodes:module";

    public static final String  PROP_PACKAGE_PATH = "nodes:packagePath";

    /**
     * Holds an entry's default-language text; its generated bundle file gets no language suffix.
     */
    public static final String  PROP_DEFAULT_LANGUAGE = "nodes:default";

    public static final String  CHILD_DESCRIPTION = "nodes:description";

    public static final String  PATH_SEPARATOR = "/";

    public static final String  NAMESPACE_DELIMITER = ":";

    public static final String NAMESPACE_NODES = "nodes";

}
