package offset.nodes.server.controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.rmi.AlreadyBoundException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.jcr.ImportUUIDBehavior;
import javax.jcr.NamespaceRegistry;
import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.Workspace;
import javax.jcr.observation.EventListenerIterator;
import javax.jcr.observation.ObservationManager;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.server.model.RepositoryExtensionsManager;

import org.apache.jackrabbit.core.TransientRepository;
import org.apache.jackrabbit.rmi.remote.RemoteRepository;
import org.apache.jackrabbit.rmi.server.RemoteAdapterFactory;
import org.apache.jackrabbit.rmi.server.ServerAdapterFactory;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plugin to load the repository in a web based environment.
 */
public class RepositoryPlugIn implements PlugIn {
    private static Logger logger = LoggerFactory.getLogger(RepositoryPlugIn.class);
    /**
     * Startup progress goes to its own named logger, so it can be routed apart from the class
     * logger.
     */
    private static Logger startup = LoggerFactory.getLogger("offset.nodes.startup");
    
    /**
     * The jackrabbit repository.
     */
    static Repository repository = null;

    /**
     * The initialisation session.
     */
    Session initSession = null;

    /**
     * The environment variable to set for the repository home directory.
     */
    private static final String REPOSITORY_HOME = "NODES_REPOSITORY_HOME";

    /**
     * The system property that sets the port of the RMI registry, 1099 by default.
     */
    private static final String RMI_PORT = "nodes.rmi.port";
    
    /**
     * The path of the embedded repository ZIP file.
     */
    private static final String REPOSITORY_ZIP = "/repository.zip";

    /**
     * The path of the embedded repository content ZIP file.
     */
    private static final String REPOSITORY_CONTENT_ZIP = "/repositoryContent.zip";

    /**
     * The name of the repository configuration file.
     */
    private static final String REPOSITORY_CONFIG_NAME = "repository.xml";

    /**
     * The name of the application
     */
    private static final String APPLICATION_NAME = "nodes";
    
    /**
     * Subdirectory of the repository home that holds repository.xml and the repository data, see
     * getRepositoryVersionPath().
     */
    private static final String REPOSITORY_BASE = "schema-1.0";
    
    private static final String TOMCAT_HOME = "catalina.home";

    public static Repository getRepository() {
        return repository;
    }

    /**
     * Class to return parameters from createRepository().
     */
    class RepositoryInfo {
        Repository repository;
        boolean newRepository;

        public RepositoryInfo(Repository repository, boolean newRepository) {
            this.repository = repository;
            this.newRepository = newRepository;
        }

        public RepositoryInfo(Repository repository) {
            this(repository, false);
        }

        public boolean isNewRepository() {
            return newRepository;
        }

        public Repository getRepository() {
            return repository;
        }
    }
    
    /**
     * The order matters: namespaces are registered before the default content is imported, and the
     * extensions start last so they see that content. Any failure is rethrown as a
     * ServletException, so the module does not start.
     */
    public void init(ActionServlet servlet, ModuleConfig config) throws ServletException {
        startup.info("Initializing repository at \"" + getRepositoryVersionPath() + "\"");

        try {
            // open the repository
            RepositoryInfo repositoryInfo = createRepository(servlet.getServletContext());
            repository = repositoryInfo.getRepository();
            // initSession stays logged in while the plugin runs; destroy() uses it to remove the
            // registered listeners.
            initSession = repository.login();
            
            // register all the namespaces in Nodes
            registerNodesNamespaces(initSession);
            
            // enable RMI access
            allowRMIAccess(repository);

            // Default content is imported only right after the repository files were extracted, so
            // a restart never imports it a second time; IMPORT_UUID_COLLISION_THROW would fail on
            // UUIDs that already exist.
            if(repositoryInfo.isNewRepository()) {
                addDefaultRepositoryContent(servlet.getServletContext(), initSession);
            }
            
            // start the plugins, on the content just imported
            RepositoryExtensionsManager.startUp(initSession);
            
            startup.info("Repository started");
        } catch (Exception e) {
            logger.error("Exception during initialization", e);
            throw new ServletException(e);
        }
    }
    
    /**
     * Maps a ZIP entry path to its JCR parent path: '#' becomes ':' and the text from the first
     * '/' up to the last '/' is kept. Example: "content/a#b/x.xml" gives "/a:b", and
     * "content/x.xml" gives "" and so "/".
     */
    protected String getZipFileParentPath(String path) {
        String parentPath = path.replaceAll("#",":")
            .substring(path.indexOf("/"), path.lastIndexOf("/"));
        if(parentPath.length() == 0) {
            parentPath = "/";
        }
        return parentPath;
    }
    
    /**
     * Called only when the repository is initialized for the first time.
     * @param context
     * @param session
     * @throws IOException 
     * @throws RepositoryException 
     */
    protected void addDefaultRepositoryContent(ServletContext context, Session session)
            throws IOException, RepositoryException {
        startup.info("Adding default content ...");
        
        // read from ZIP file
        InputStream in = context.getResourceAsStream(REPOSITORY_CONTENT_ZIP);
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry fileEntry = null;
        // Entries are handled in ZIP order, so a directory entry has to come before the files and
        // subdirectories inside it.
        while((fileEntry = zip.getNextEntry()) != null){
            // Entry names use '#' where the JCR name has ':'. The top-level folder before the
            // first '/' is not part of the JCR path.
            String name = fileEntry.getName().replaceAll("#",":");
            int start = name.indexOf("/");
            int end = name.lastIndexOf("/");
            if(fileEntry.isDirectory()) {
                // Directory names end with '/', so the first and last slash coincide only for the
                // top-level folder, e.g. "content/".
                if(start == end) {
                    // top level directory, do not import this
                    continue;
                }
                // Example: "content/a#b/c/" becomes the relative path "a:b/c". A node is added
                // only if it is missing, and it is saved at once so that later imports can find
                // it.
                String path = name.substring(start + 1, name.lastIndexOf("/"));
                if(path.length() > 0 && ! session.getRootNode().hasNode(path)) {
                    session.getRootNode().addNode(path);
                    session.save();
                }
                
            } else {
                // Example: "content/a#b/x.xml" is imported under "/a:b"; a file directly in the
                // top folder goes under the root.
                String parentPath = name.substring(start, end);

                if(parentPath.length() == 0) {
                    parentPath = "/";
                }
            
                // The wrapper keeps a close by the importer from closing the ZIP stream, which
                // still has entries to read. Each read stops at the end of the current entry.
                session.getWorkspace().importXML(parentPath, new UncloseableInputStream(zip),
                    ImportUUIDBehavior.IMPORT_UUID_COLLISION_THROW);
            }
        }
        
        // close the streams only at the end
        zip.close();
    }
    
    /**
     * Extracts the embedded repository ZIP file into the repository home directory.
     * @param context
     * @throws IOException
     */
    void extractRepository(ServletContext context) throws IOException {
        startup.info("Creating the repository ...");
        
        // read from ZIP file
        InputStream in = context.getResourceAsStream(REPOSITORY_ZIP);
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry fileEntry = null;
        while((fileEntry = zip.getNextEntry()) != null){
            if(fileEntry.isDirectory()) {
                // The trailing '/' of the directory name is cut off, and any missing parent
                // directories are created too.
                File file = new File(getRepositoryHome() + "/" + fileEntry.getName()
                    .substring(0, fileEntry.getName().length()-1));
                file.mkdirs();
                
            } else {
                // create the file
                File outFile = new File(getRepositoryHome() + "/" + fileEntry.getName());
                // The file's directory has to exist already, created by an earlier directory
                // entry.
                FileOutputStream out = new FileOutputStream(outFile);
                
                // write all the bytes
                byte[] buf = new byte[8192];
                int count = 0;
                // read returns -1 at the end of the current entry, not at the end of the whole
                // archive.
                while((count=zip.read(buf)) >= 0) {
                    out.write(buf, 0, count);
                }
                
                // close the output stream
                out.close();
            }
        }
        
        // close the streams only at the end
        zip.close();
    }
    
    /**
     * Creates the repository if it does not exist, copying from the embedded repository.zip
     * file, and opens it. The returned info tells whether the repository was newly created.
     * @param context
     * @return The repository and whether it is new
     * @throws IOException 
     */
    protected RepositoryInfo createRepository(ServletContext context) throws IOException {
        // Whether repository.xml exists under the version path decides if the repository is
        // treated as new.
        File config = new File(getRepositoryConfigPath());
        
        if(config.exists()) {
            // TransientRepository gets the config file and uses the version path as its home
            // directory.
            return new RepositoryInfo(new TransientRepository(getRepositoryConfigPath(),
                getRepositoryVersionPath() /* dir */));
        } else {
            extractRepository(context);
        
            return new RepositoryInfo(new TransientRepository(getRepositoryConfigPath(),
                    getRepositoryVersionPath() /* dir */), true /* isNewRepository */);
        }
    }
    
    /**
     * Instantiates an RMI repository listener, creating a new registry if necessary.
     * @param repository
     * @throws RemoteException
     * @throws AlreadyBoundException
     * @throws MalformedURLException
     */
    protected void allowRMIAccess(Repository repository)
            throws RemoteException, AlreadyBoundException, MalformedURLException {
        // The port comes from the system property nodes.rmi.port, with the standard registry port
        // 1099 as the default.
        int port = Integer.getInteger(RMI_PORT, Registry.REGISTRY_PORT);
        try {
            // getRegistry only builds a stub without contacting anything. list() makes the remote
            // call, so a missing registry shows up as an exception, and a new one is then created
            // in this JVM.
            Registry registry = LocateRegistry.getRegistry(port);
            registry.list(); // trigger the real operations of this method
        } catch (Exception e) {
            // "connection" could not be established, create the registry
            LocateRegistry.createRegistry(port);
        }

        RemoteAdapterFactory factory = new ServerAdapterFactory();
        RemoteRepository remote = factory.getRemoteRepository(repository);
        // rebind replaces any earlier binding, so binding again in the same registry does not
        // fail. Example name: "//localhost:1099/nodes".
        Naming.rebind("//localhost:" + port + "/" + APPLICATION_NAME, remote);
    }
    
    /**
     * Registers the namespaces in SimpleNamespaceRegistry but not already in the repository.
     * @param session
     * @throws RepositoryException
     */
    protected void registerNodesNamespaces(Session session) throws RepositoryException {
        // Only prefixes are compared. A prefix that already exists in the repository keeps its
        // current URI, even if the URI differs.
        SimpleNamespaceRegistry nodesNamespaces = SimpleNamespaceRegistry.getInstance();
        String[] nodesPrefixes = nodesNamespaces.getPrefixes();
        Workspace workspace = session.getWorkspace();
        NamespaceRegistry repositoryNamespaces = workspace.getNamespaceRegistry();
        String[] repositoryPrefixes = repositoryNamespaces.getPrefixes();
        
        for (int i=0; i<nodesPrefixes.length; i++) {
            boolean found = false;
            for (int j=0; j<repositoryPrefixes.length; j++) {
                if (nodesPrefixes[i].equals(repositoryPrefixes[j])) {
                    found = true;
                    break;
                }
            }
            
            if (!found) {
                repositoryNamespaces.registerNamespace(nodesPrefixes[i],
                        nodesNamespaces.getURI(nodesPrefixes[i]));
                logger.info("Registered " + nodesPrefixes[i]);
            }
        }
    }

    /**
     * Listeners are removed before shutdown. If that fails, the error is logged and shutdown still
     * goes ahead.
     */
    public void destroy() {
        logger.info("Repository shutdown");
        try {
            // The startup extensions' listeners save through initSession; its logout during the
            // shutdown would wait for a listener that waits for the session.
            ObservationManager observation = initSession.getWorkspace().getObservationManager();
            for (EventListenerIterator i = observation.getRegisteredEventListeners(); i.hasNext();) {
                observation.removeEventListener(i.nextEventListener());
            }
        } catch (RepositoryException e) {
            logger.error("Listeners not removed", e);
        }
        ((TransientRepository)repository).shutdown();
    }
    
    /**
     * Gets the path to the repository config file.
     * @return The path to the repository config file.
     */
    public String getRepositoryConfigPath() {
        return getRepositoryVersionPath() + File.separator + REPOSITORY_CONFIG_NAME;
    }
    
    /**
     * Gets the path to the respository version path.
     * @return The path to the respository version path
     */
    public String getRepositoryVersionPath() {
        return getRepositoryHome() + File.separator + REPOSITORY_BASE;
    }
    
    /**
     * Gets the repository home directory.
     * @return The repository home directory
     */
    public String getRepositoryHome() {
        // Lookup order: the system property NODES_REPOSITORY_HOME, then the environment variable
        // of the same name, then catalina.home, then user.home. "nodes" is always appended.
        // Example: user.home "/home/u" gives "/home/u/nodes", and the version path
        // "/home/u/nodes/schema-1.0".
        String home = System.getProperty(REPOSITORY_HOME);
        if (home == null) {
            home = System.getenv(REPOSITORY_HOME);
        }
        
        if (home == null) {
            home = System.getProperty(TOMCAT_HOME);
        }

        if (home == null) {
            home = System.getProperty("user.home");
        }

        return home + File.separator + APPLICATION_NAME;
    }
    
    /**
     * Passes every call on to the wrapped stream except close(), which does nothing; the owner
     * closes the wrapped stream itself.
     */
    class UncloseableInputStream extends InputStream {
        InputStream in = null;

        public UncloseableInputStream(InputStream in) {
            this.in = in;
        }

        public long skip(long n) throws IOException {
            return in.skip(n);
        }

        public synchronized void reset() throws IOException {
            in.reset();
        }

        public int read(byte[] b, int off, int len) throws IOException {
            return in.read(b, off, len);
        }

        public int read(byte[] b) throws IOException {
            return in.read(b);
        }

        public int read() throws IOException {
            return in.read();
        }

        public boolean markSupported() {
            return in.markSupported();
        }

        public synchronized void mark(int readlimit) {
            in.mark(readlimit);
        }

        public void close() throws IOException {
            // nothing, stream CANNOT be closed
        }

        public int available() throws IOException {
            return in.available();
        }
    };
}
