package offset.nodes.maven.bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.rmi.ServerException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.nodetype.NodeType;
import javax.jcr.nodetype.PropertyDefinition;
import javax.jcr.query.Query;
import javax.jcr.query.QueryManager;

import offset.nodes.maven.RMISession;

import org.apache.maven.model.Resource;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;

/**
 * Synchronizes resource message bundles with repository bundles.
 * The goal works in a 3 step process:
 * <ul>
 * <li>Read the bundles from the repository</li>
 * <li>Add possible existing resource message bundle content to
 * repository</li>
 * <li>Write message bundle resources from the repository bundle values
 * into the generated resources directory</li>
 * </ul>
 *
 * @goal bundle
 * @phase generate-resources
 * @requiresProject
 */

public class BundleMojo extends AbstractMojo {

    /** Directory within target directory where resource message bundles are generated. **/
    public static final String  GENERATED_RESOURCES = "generated-resources";

    /** Extension for message bundles. */
    public static final String  BUNDLE_EXTENSION = "properties";

    public static final String  LANGUAGE_DELIMITER = "_";

    public static final String  EXTENSION_DELIMITER = ".";

    /**
     * Location of the build directory, where the generated message bundles are written
     * before adding them as resource.
     * @parameter expression="${project.build.directory}"
     */
    private File                outputDirectory;

    /**
     * Optional parameter to specify a JCR node path to limit its search of bundle nodes.
     * @parameter expression="${search.path}"
     */
    private String              searchPath = "";

    /**
     * Specify unique name for current module in order to identify nodes in the repository.
     * @parameter expression="${nodes.module.groupId}" default-value="${project.groupId}"
     */
    private String              groupId;

    /**
     * Specify unique name for current module in order to identify nodes in the repository.
     * @parameter expression="${nodes.module.artifactId}" default-value="${project.artifactId}"
     */
    private String              artifactId;

    /**
     * Specify current module.
     * @parameter expression="${project}"
     * @required
     * @readonly
     */
    protected MavenProject      project;

    /**
     * RMI Username to access repository.
     * 
     * @parameter expression="${nodes.maven.username}"
     */
    private String              userName;

    /**
     * RMI Password to access repository.
     * 
     * @parameter expression="${nodes.maven.password}"
     */
    private String              password;

    /**
     * RMI Url to JackRabbit repository.
     * 
     * @parameter expression="${nodes.maven.url}"
     */
    private String              rmiUrl;

    /**
     * Keeps bundle entry nodes in list order plus a name-to-index map, so lookups by message key
     * avoid scanning the list.
     */
    class BundleEntries {

        List<Node>  list = new ArrayList<Node>();

        HashMap<String, Integer> map = new HashMap<String, Integer>();

        public BundleEntries() {
            super();
        }

        public boolean containsName(String name) {
            return map.containsKey(name);
        }

        /**
         * Appends without sorting; only used while reading existing entries, so the list follows
         * the repository child order.
         */
        public void add(Node value) throws RepositoryException {
            list.add(value);
            map.put(value.getName(), new Integer(list.size() - 1));
        }

        /**
         * Inserts before the first entry whose name sorts higher, keeping a name-ordered list in
         * order. Indexes stored in the map for entries from that point on are shifted with it.
         */
        public void insert(Node value) throws RepositoryException {
            int insertedAt = -1;
            for (int i = 0; i < list.size(); i++)
                if (value.getName().compareTo(list.get(i).getName()) < 0) {
                    list.add(i, value);
                    insertedAt = i;
                    break;
                }
            if (insertedAt < 0) {
                list.add(value);
                insertedAt = list.size() - 1;
            }
            for (int i = insertedAt; i < list.size(); i++)
                map.put(list.get(i).getName(), new Integer(i));
        }

        /**
         * Returns null when the name is unknown.
         */
        public Node get(String name) { 
            if (!containsName(name)) return null;
            return list.get(map.get(name));
        }
        
        public List<Node> getList() {
            return list;
        }
    }

    Collection<Node> bundles;

    HashMap<String, BundleEntries> bundleEntriesMap;

    Collection<BundleInfo> bundlesFound = new LinkedList<BundleInfo>();

    Session  session;

    @SuppressWarnings("unchecked")
    public void execute() throws MojoExecutionException {
        try {
            // Later steps depend on this order: updateRepository needs the maps from
            // readRepository, and updateBundles only writes bundles recorded in bundlesFound.
            session = RMISession.initSession(userName, password, rmiUrl);

            readRepository();
            updateRepository();
            updateBundles();
        } catch (ServerException se) {
            getLog().info("Could not connect to the JCR repository");
        } catch (Exception ex) {
            throw new MojoExecutionException(ex.getMessage(), ex);
        }
    }

    /**
     * Read bundles and entries from the repository.
     * 
     * @throws RepositoryException
     */
    protected void readRepository() throws RepositoryException {
        bundles = getBundles();

        bundleEntriesMap = new HashMap<String, BundleEntries>();
        // Bundles are keyed by node path, so each bundle of the module keeps its own entry list.
        for (Node bundle : bundles)
            bundleEntriesMap.put(bundle.getPath(), getBundleEntries(bundle));
    }

    /**
     * Relies on the entry list being sorted by name; the new entry is moved before the first
     * greater name and stays last when none is greater.
     */
    protected void orderBundleEntry(Node bundle, Node newBundleEntry) throws RepositoryException {
        BundleEntries entries = bundleEntriesMap.get(bundle.getPath());
        for (Node bundleEntry : entries.getList())
            if (bundleEntry.getName().compareTo(newBundleEntry.getName()) > 0) {
                //Move the new entry before the first entry with a greater name
                bundle.orderBefore(newBundleEntry.getName(), bundleEntry.getName());
                break;
            }
    }

    /**
     * Get possible message bundles from the resources folder and add them to the repository.
     * 
     * @throws IOException
     * @throws RepositoryException
     */
    @SuppressWarnings("unchecked")
    protected void updateRepository() throws RepositoryException, IOException {
        List resources = project.getResources();

        Iterator i = resources.iterator();
        while (i.hasNext()) {
            Resource resource = (Resource) i.next();
            //For each resource
            for (Node bundle : bundles) {
                //For each bundle
                if (resource.getDirectory() != null && bundle.hasProperty(BundleConstants.PROP_PACKAGE_PATH)) {
                    String bundleDir = resource.getDirectory() + File.separator
                            + packagePathToFilePath(bundle.getProperty(BundleConstants.PROP_PACKAGE_PATH).getString());
                    // The default-language file is <resource dir>/<package path as
                    // folders>/<bundle name>.properties, e.g. package a.b and bundle Msg give
                    // a/b/Msg.properties.
                    File bundleFile = new File(bundleDir + File.separator + bundle.getName() + BundleMojo.EXTENSION_DELIMITER + BundleMojo.BUNDLE_EXTENSION);
                    if (bundleFile.exists()) {
                        //The resource does contain a message bundle of this bundle
                        BundleEntries bundleEntries = bundleEntriesMap.get(bundle.getPath());

                        //Read the messages
                        Properties bundleProperties = new Properties();
                        bundleProperties.load(new FileInputStream(bundleFile));
                        Enumeration propertyNames = bundleProperties.propertyNames();
                        //Create a sorted list of message keys (name of properties to add)
                        ArrayList<String> propertyNamesList = new ArrayList<String>(bundleProperties.size());
                        while (propertyNames.hasMoreElements())
                            propertyNamesList.add((String)propertyNames.nextElement());
                        // Sorting lets keys be added in name order, matching the order kept by
                        // orderBundleEntry and insert.
                        Collections.sort(propertyNamesList);

                        //Add all properties to repository
                        Iterator<String> names = propertyNamesList.iterator();
                        // Taken once before adding, so a bundle that had no entries skips child
                        // reordering even after keys are added here.
                        boolean isEmpty = bundleEntries.getList().size() == 0;
                        while (names.hasNext()) {
                            String propertyName = names.next();
                            // Keys already in the repository keep their repository value; the file
                            // only adds missing keys.
                            if (!bundleEntries.containsName(propertyName)) {
                                Node bundleEntry = addNewBundleEntry(bundle, propertyName, bundleProperties.getProperty(propertyName));
                                //Order the bundle entry if there are existing bundle entries
                                if (!isEmpty)
                                    orderBundleEntry(bundle, bundleEntry);
                                // Must follow orderBundleEntry, which reads the list before the
                                // new entry is in it.
                                bundleEntries.insert(bundleEntry);
                            }
                        }

                        //Exclude the raw property files from gathering output in resources
                        resource.addExclude(packagePathToFilePath(bundle.getProperty(BundleConstants.PROP_PACKAGE_PATH).getString()) + "/" + bundleFile.getName());

                        updateOtherLanguages(resource, bundle, new File(bundleDir));

                        //Record the resource
                        bundlesFound.add(new BundleInfo(resource, bundle));
                    }
                }
            }
        }
        // One save covers every entry and translation added for all resources.
        session.save();
    }

    protected String packagePathToFilePath(String packagePath) {
        // Turns a Java package into a relative folder path, e.g. a.b.c gives a/b/c.
        return packagePath.replaceAll("\\.", "/");
    }

    /**
     * Update any other languages by their repository names.
     * @param resource - the resource containing the bundle files
     * @param bundle - the bundle that the language update applies to
     * @param bundleDir - the bundle directory in resources
     * @throws FileNotFoundException
     * @throws IOException
     * @throws RepositoryException
     */
    protected void updateOtherLanguages(Resource resource, Node bundle, File bundleDir) throws FileNotFoundException, IOException, RepositoryException {
        //Get all properties related to the bundle and store property names by language
        String bundleName = bundle.getName();

        File[] bundleFiles = bundleDir.listFiles(new BundleFilter(bundleName));

        // listFiles returns null if the directory cannot be read, which would fail on this check.
        if (bundleFiles.length == 0)
            return;

        for (File bundleFile : bundleFiles) {
            int languageStart = bundleFile.getName().indexOf(BundleMojo.LANGUAGE_DELIMITER);
            // Files without an underscore carry no language and are neither read nor excluded.
            if (languageStart >= 0) {
                int languageEnd = bundleFile.getName().lastIndexOf(BundleMojo.LANGUAGE_DELIMITER);
                int extensionStart = bundleFile.getName().indexOf("." + BundleMojo.BUNDLE_EXTENSION);
                // With two underscores the text between them is used, e.g. Msg_de_DE.properties
                // gives de; with one it runs up to the extension, e.g. Msg_de.properties gives de.
                // A bundle name containing an underscore shifts these positions.
                String language = languageStart != languageEnd ? bundleFile.getName().substring(languageStart + 1, languageEnd) : bundleFile.getName().substring(languageStart + 1, extensionStart);

                //Read the messages
                Properties bundleProperties = new Properties();
                bundleProperties.load(new FileInputStream(bundleFile));
                BundleEntries bundleEntries = bundleEntriesMap.get(bundle.getPath());
                Enumeration propertyNames = bundleProperties.propertyNames();
                while (propertyNames.hasMoreElements()) {
                    String propertyName = (String)propertyNames.nextElement();
                    // Only keys already in the repository get translations; unknown keys in a
                    // language file are ignored.
                    if (bundleEntries.containsName(propertyName)) {
                        // An existing repository translation is never overwritten by the file.
                        if (!bundleEntries.get(propertyName).hasProperty(BundleConstants.NAMESPACE_NODES + BundleConstants.NAMESPACE_DELIMITER + language)) {
                            bundleEntries.get(propertyName).setProperty(BundleConstants.NAMESPACE_NODES + BundleConstants.NAMESPACE_DELIMITER + language, bundleProperties.getProperty(propertyName));
                        }
                    }
                }
                resource.addExclude(packagePathToFilePath(bundle.getProperty(BundleConstants.PROP_PACKAGE_PATH).getString()) + "/" + bundleFile.getName());
            }
        }
    }

    /**
     * Creates or updates default and translated message bundles in the generated resources directory
     * and adds that directory as resource.
     * 
     * @throws RepositoryException
     * @throws FileNotFoundException
     * @throws IOException
     */
    protected void updateBundles() throws RepositoryException, FileNotFoundException, IOException {
        String resourceDir = outputDirectory.getAbsolutePath() + File.separator + BundleMojo.GENERATED_RESOURCES;
        boolean isEmpty = true;
        for (BundleInfo bundleInfo : bundlesFound) {
            Node bundle = bundleInfo.getBundle();
            // Every found bundle was keyed by its path in readRepository; null is only a safeguard.
            BundleEntries bundleEntries = bundleEntriesMap.get(bundle.getPath()); //This should always find the entries
            if (bundleEntries == null)
                continue;
            // The first entry only serves to read the node type, which declares all languages.
            Node bundleEntry = getFirstEntry(bundleEntries);
            if (bundleEntry == null)
                continue;
            for (String repositoryLanguage : getPossibleLanguages(bundleEntry)) {
                Properties languageProperties = new Properties();
                // Read the repository bundle entries and add to the properties
                Iterator<Node> entries = bundleEntries.getList().iterator();
                while (entries.hasNext()) {
                    bundleEntry = entries.next();
                    if (bundleEntry.hasProperty(repositoryLanguage))
                        languageProperties.setProperty(bundleEntry.getName(), bundleEntry.getProperty(repositoryLanguage).getString());
                }

                // A language with no values gets no file.
                if (languageProperties.size() > 0) {
                    //Resource directory might need to be created
                    File bundleDir = new File(resourceDir + File.separator + packagePathToFilePath(bundle.getProperty(BundleConstants.PROP_PACKAGE_PATH).getString()));
                    bundleDir.mkdirs();

                    //Store the properties
                    String language = LANGUAGE_DELIMITER + repositoryLanguage.substring(repositoryLanguage.lastIndexOf(BundleConstants.NAMESPACE_DELIMITER) + 1);
                    if (repositoryLanguage.equals(BundleConstants.PROP_DEFAULT_LANGUAGE))
                        language = "";

                    File bundleFile = new File(bundleDir.getAbsolutePath() + File.separator + bundle.getName() + language + EXTENSION_DELIMITER + BUNDLE_EXTENSION);
                    FileOutputStream out = new FileOutputStream(bundleFile);
                    languageProperties.store(out, null);

                    isEmpty = false;
                    getLog().info("Generated " + bundleFile.getPath());
                }
            }
        }
        // The output folder is only registered as a resource when at least one file was written.
        if (!isEmpty) {
            Resource resource = new Resource();
            resource.setDirectory(resourceDir);
            project.addResource(resource);
        }
    }

    protected Node getFirstEntry(BundleEntries bundleEntries) {
        if (bundleEntries.getList().size() == 0)
            return null;
        return bundleEntries.getList().get(0);
    }

    /**
     * Adds a new bundle property to repository.
     * 
     * @param bundle - the module bundle representation
     * @param propertyName - the bundle entry name
     * @param value - the default language value
     * @throws RepositoryException
     */
    protected Node addNewBundleEntry(Node bundle, String propertyName, String value) throws RepositoryException {
        Node bundleEntry = bundle.addNode(propertyName, BundleConstants.TYPENAME_BUNDLE_ENTRY);
        bundleEntry.setProperty(BundleConstants.PROP_DEFAULT_LANGUAGE, value);
        return bundleEntry;
    }

    /**
     * get JCR nodes representing the bundles of the current module.
     * 
     * @return the collection of bundles of the current module
     * @throws RepositoryException
     */
    protected Collection<Node> getBundles() throws RepositoryException {
        // Finds bundle nodes below searchPath whose module property equals groupId.artifactId,
        // e.g. org.x and app match 'org.x.app'. Values are inserted into the query as is.
        String queryString = searchPath + "//element(*," + BundleConstants.TYPENAME_BUNDLE + ")" + "[@" + BundleConstants.PROP_MODULE + "='" + groupId + "." + artifactId + "']";
        QueryManager queryManager = session.getWorkspace().getQueryManager();
        Query query = queryManager.createQuery(queryString, "xpath");

        NodeIterator result = query.execute().getNodes();
        LinkedList<Node> bundles = new LinkedList<Node>();
        while (result.hasNext())
            bundles.add(result.nextNode());

        return bundles;
    }

    protected BundleEntries getBundleEntries(Node bundle) throws RepositoryException {
        BundleEntries bundleEntries = new BundleEntries();

        NodeIterator i = bundle.getNodes();
        while (i.hasNext()) {
            Node node = i.nextNode();
            // Children of other types, such as a description node, are not treated as messages.
            if (node.isNodeType(BundleConstants.TYPENAME_BUNDLE_ENTRY))
                bundleEntries.add(node);
        }

        return bundleEntries;
    }

    /**
     * Get all possible languages from property definitions.
     * 
     * @param bundleEntry - A bundle entry node to get the property definitions
     * @return a list of languages declared by the primary node type of the bundle entry
     * @throws RepositoryException
     */
    protected Collection<String> getPossibleLanguages(Node bundleEntry) throws RepositoryException {
        Collection<String> result = new LinkedList<String>();
        NodeType type = bundleEntry.getPrimaryNodeType();
        PropertyDefinition[] propertyDefinitions = type.getDeclaredPropertyDefinitions();

        // Every other declared property, including nodes:default, counts as a language.
        for (PropertyDefinition propertyDefinition : propertyDefinitions)
            if (!propertyDefinition.getName().equals(BundleConstants.PROP_BUNDLE) && !propertyDefinition.getName().equals(BundleConstants.CHILD_DESCRIPTION))
                result.add(propertyDefinition.getName());
        return result;
    }

    class BundleFilter implements FilenameFilter {

        String  bundleName;

        public BundleFilter(String bundleName) {
            super();
            this.bundleName = bundleName;
        }

        @Override
        public boolean accept(File dir, String name) {
            // Accepts language variants like Msg_de.properties while rejecting the default file,
            // which is handled separately. Any name starting with the bundle name also matches,
            // e.g. MsgOther.properties.
            return (name.startsWith(bundleName) && name.endsWith(BundleMojo.BUNDLE_EXTENSION) && !name.equals(bundleName + BundleMojo.EXTENSION_DELIMITER + BundleMojo.BUNDLE_EXTENSION));
        }
    }

    class BundleInfo {

        Resource    resource;

        Node   bundle;

        public BundleInfo(Resource resource, Node bundle) {
            super();
            this.resource = resource;
            this.bundle = bundle;
        }

        public Node getBundle() {
            return bundle;
        }

        public void setBundle(Node bundle) {
            this.bundle = bundle;
        }

        public Resource getResource() {
            return resource;
        }

        public void setResource(Resource resource) {
            this.resource = resource;
        }
    }
}
