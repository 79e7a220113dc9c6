/*
 * Decides Jackrabbit item permissions for a session from access control entry nodes stored in the
 * repository. At init it finds the role nodes that name the session's user and queries every entry
 * whose principal references the user or one of those roles. It condenses those entries, per
 * permission bit, into the fewest grant or deny switch points along sorted paths, and loads each
 * bit's points into a prefix tree of path segments (ACNode). Checks walk that tree, take the
 * deepest explicit decision on the path, and keep results in a bounded per-item cache. An
 * observation listener on the system session rebuilds the trees and drops the cache when entries
 * or roles change; init must run before any check, and close unregisters the listener.
 */
package offset.nodes.server.model.security;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jcr.AccessDeniedException;
import javax.jcr.Item;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.observation.Event;
import javax.jcr.observation.EventIterator;
import javax.jcr.observation.EventListener;

import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.server.model.RepositoryStartupExtension;
import offset.nodes.server.model.XPathQuery;
import offset.nodes.server.search.model.DistinctNodeIterator;

import org.apache.jackrabbit.api.jsr283.security.AccessControlPolicy;
import org.apache.jackrabbit.api.jsr283.security.Privilege;
import org.apache.jackrabbit.core.ItemId;
import org.apache.jackrabbit.core.security.AMContext;
import org.apache.jackrabbit.core.security.AbstractAccessControlManager;
import org.apache.jackrabbit.core.security.AccessManager;
import org.apache.jackrabbit.core.security.AnonymousPrincipal;
import org.apache.jackrabbit.core.security.SystemPrincipal;
import org.apache.jackrabbit.core.security.authorization.AccessControlProvider;
import org.apache.jackrabbit.core.security.authorization.NamedAccessControlPolicyImpl;
import org.apache.jackrabbit.core.security.authorization.PrivilegeRegistry;
import org.apache.jackrabbit.core.security.authorization.WorkspaceAccessManager;
import org.apache.jackrabbit.spi.Name;
import org.apache.jackrabbit.spi.Path;
import org.apache.jackrabbit.spi.commons.name.NameFactoryImpl;
import org.apache.jackrabbit.spi.commons.name.PathFactoryImpl;

public class PathAccessManager extends AbstractAccessControlManager implements AccessManager {
    
    /**
     * Single fixed policy that getEffectivePolicies returns for every path; the entries read from
     * the repository are not exposed through it.
     */
    private static final AccessControlPolicy POLICY = new NamedAccessControlPolicyImpl("Simple AccessControlPolicy");
    
    private AMContext context;
    private WorkspaceAccessManager wspAccessMgr;
    private PrivilegeRegistry privilegeRegistry;
    /**
     * Session from PasswordLoginModule, used for every query, for reading changed items in the
     * listener and for registering that listener.
     */
    Session systemSession;
    
    /**
     * Set during init and cleared by close; checkInitialized guards the public checks with it.
     */
    private boolean initialized = false;
    /**
     * Both flags are derived once in init from whether the subject holds a SystemPrincipal or an
     * AnonymousPrincipal.
     */
    private boolean system = false;
    private boolean anonymous = false;
    
    /**
     * One ACNode tree per permission bit, created lazily by getPermissionRoot; a bit that has no
     * entries gets a bare root that grants.
     */
    HashMap<Integer,ACNode> permissionRoots = new HashMap();
    /**
     * invalidate replaces this map and the cache with new objects rather than clearing them.
     */
    PermissionsCache permissionsCache = new PermissionsCache();
    
    /**
     * Stays null when the subject's first principal is not a UserNodePrincipal; then no entries
     * are read and every non-system check falls back to the default-granting roots.
     */
    UserNodePrincipal user;
    
    /**
     * The role nodes and the condensed entries are rebuilt by initAccessControl and read by the
     * listener to decide whether a change concerns this user.
     */
    Node roles[];
    CondensedACE accessControlEntries[];
    
    static PathAccessManager instance=null;
    
    /**
     * Kept so close can remove it from the system session's observation manager.
     */
    PathAccessManagerStartupExtension listener;
    
    
    /**
     * Passes no workspace access manager, so canAccess allows every workspace.
     */
    public void init(AMContext context) throws AccessDeniedException, Exception {
        init(context, null, null);
    }
    
    /**
     * One condensed grant or deny of a single permission bit on a managed node path;
     * condenseACENodes produces these and initAccessControl adds them to the matching ACNode tree.
     */
    class CondensedACE {
        
        SimpleNamespaceRegistry namespaces = SimpleNamespaceRegistry.getInstance();
        
        public int permission;
        public boolean granted;
        public Path path;
        
        /**
         * The path string is parsed once here by toPath; getManagedNodePathString turns it back
         * into a string for comparisons.
         */
        public CondensedACE(int permission, boolean granted, String pathString) {
            this.permission=permission;
            this.granted=granted;
            this.path = toPath(pathString);
        }
        
        public boolean isGranted() {
            return granted;
        }
        
        public void setGranted(boolean granted) {
            this.granted = granted;
        }
        
        public Path getPath() {
            return path;
        }

        /**
         * Rebuilt from the parsed path on every call, so names come back in prefix form through
         * the namespace registry.
         */
        public String getManagedNodePathString() throws IllegalArgumentException, RepositoryException {
            return getPathString(path);
        }

        /**
         * Joins the element names in prefix form with '/', appending '[n]' only when an element's
         * index is above zero; if the first element renders as an empty name the result starts
         * with '/'.
         */
        protected String getPathString(Path path) {
            StringBuffer buf = new StringBuffer();
            for(int i=0;i<path.getElements().length;i++) {
                Path.Element element = path.getElements()[i];
                if(i>0)
                    buf.append("/");
                buf.append(namespaces.toPrefixName(new QName(element.getName().getNamespaceURI(), element.getName().getLocalName())));
                if(element.getIndex()>0)
                    buf.append("["+element.getIndex()+"]");
            }
            return buf.toString();
        }
        
        public int getPermission() {
            return permission;
        }

        /**
         * Parses '/'-separated components of the form 'name', 'prefix:name' or either with a
         * trailing '[n]', resolving a prefix to its namespace URI through the registry. Example:
         * '/nodes:a/b[2]' yields an element with empty name, then 'a' in the URI registered for
         * 'nodes', then 'b' with index 2.
         */
        protected Path toPath(String pathString) {
            String pathComponents[] = pathString.split("/");
            // "/" splits into nothing; the root is the path of the one empty (root) element
            if (pathComponents.length == 0) pathComponents = new String[] {""};
            Path.Element elements[] = new Path.Element[pathComponents.length];
            for(int i=0;i<pathComponents.length;i++) {
                String pathComponent = pathComponents[i];
                // -1 marks a component without a bracketed index, which gets an element with no
                // explicit index.
                int index = -1;
                String namespaceURI = "";
                String localName;
                // A '[' at position 0 does not start an index, so such a component keeps its whole
                // text as the name.
                if(pathComponent.indexOf("[")>0) {
                    int start = pathComponent.indexOf("[");
                    int end = pathComponent.indexOf("]");
                    index = Integer.valueOf(pathComponent.substring(start+1,end));
                    pathComponent = pathComponent.substring(0,start);
                }
                // Only a ':' after the first character splits off a prefix; anything after a
                // second ':' is dropped by taking parts[1].
                if(pathComponent.indexOf(":")>0) {
                    String parts[] = pathComponent.split(":");
                    namespaceURI = namespaces.getURI(parts[0]);
                    localName = parts[1];
                } else {
                    localName = pathComponent;
                }
                Path.Element element;
                if(index<0) element = PathFactoryImpl.getInstance().createElement(NameFactoryImpl.getInstance().create(namespaceURI,localName));
                else element = PathFactoryImpl.getInstance().createElement(NameFactoryImpl.getInstance().create(namespaceURI,localName),index);
                elements[i]= element;
            }
            return PathFactoryImpl.getInstance().create(elements);
        }
    }

    /**
     * Throws if called twice without close. The subject flags and system session are set before
     * the workspace check; entries are read and the listener registered only for a
     * UserNodePrincipal.
     */
    public void init(AMContext context, AccessControlProvider acProvider, WorkspaceAccessManager wspAccessManager) throws AccessDeniedException, Exception {
        // check if already initialized
        if (initialized) {
            throw new IllegalStateException("already initialized");
        }
        this.context = context;
        privilegeRegistry = new PrivilegeRegistry(context.getNamePathResolver());
        wspAccessMgr = wspAccessManager;
        anonymous = !context.getSubject().getPrincipals(AnonymousPrincipal.class).isEmpty();
        system = !context.getSubject().getPrincipals(SystemPrincipal.class).isEmpty();
        systemSession = PasswordLoginModule.getSystemSession();
        // Set before the workspace check, so a refused workspace still leaves the manager marked
        // initialized.
        initialized = true;
        if (!canAccess(context.getWorkspaceName())) {
            throw new AccessDeniedException("Not allowed to access Workspace " + context.getWorkspaceName());
        }

        // Takes whichever principal comes first in the array built from the subject's principal
        // set; any other principal type ends init here with no entries and no listener.
        Principal principal = (Principal)context.getSubject().getPrincipals().toArray()[0];
        if(!(principal instanceof UserNodePrincipal)) {
            return;
        }
        user = (UserNodePrincipal)principal;

        // read ace-entries
        initAccessControl();
        
        // register for accessControlEntry changes
        listener = new PathAccessManagerStartupExtension();
        // Registered only after initAccessControl, so the listener's reads of roles and
        // accessControlEntries find both arrays set.
        listener.onStartup(systemSession);
    }


    /**
     * Synchronized like the two isGranted methods that walk the trees, so a check never sees a
     * half-built tree; the fresh map and cache discard every cached answer before the entries are
     * reloaded.
     */
    protected synchronized void invalidate() throws RepositoryException {
        this.permissionRoots = new HashMap();
        this.permissionsCache = new PermissionsCache();
        initAccessControl();
    }
    
    
    /**
     * The steps depend on each other in this order: readACENodes and condenseACENodes both need
     * the roles, and the trees are filled only from the condensed entries, each in the tree of its
     * own bit.
     */
    protected void initAccessControl() throws RepositoryException {
        // read roles of user
        roles = readAllRolesOfUser(user);
        
        // query new aceNodes
        Node[] aceNodes = readACENodes(roles,user);
        
        // Optimize
        accessControlEntries = condenseACENodes(aceNodes);
        
        // Example: read granted at /a and read denied at /a/b/c give the read root a child [a]
        // that grants, with a child [b,c] below it that denies. So /a/x is granted and /a/b/c/d is
        // denied.
        for (CondensedACE ace : accessControlEntries) {
            ACNode root = getPermissionRoot(ace.getPermission());
            root.addNode(ace.getPath(),ace.isGranted());
        }
    }


    /**
     * Watches the repository through the system session and rebuilds this manager's trees when an
     * entry or role that may affect the user changes.
     */
    class PathAccessManagerStartupExtension implements RepositoryStartupExtension,EventListener {

        // listen to node and property changes on nodes:accessControlEntry and nodes:role
        @Override
        public void onStartup(Session session) {
            try {
                // Deep listener from the root for node additions, node removals and property
                // additions, removals and changes, filtered by the two node types. The final true
                // is noLocal, which suppresses events caused by the system session itself.
                session.getWorkspace().getObservationManager().addEventListener(this,Event.NODE_ADDED|Event.NODE_REMOVED|Event.PROPERTY_ADDED|Event.PROPERTY_REMOVED|Event.PROPERTY_CHANGED,"/",true,null,new String[] {"nodes:accessControlEntry","nodes:role"},true);
            } catch (RepositoryException ex) {
                // A failed registration is only logged; init still completes, but later changes
                // will not trigger rebuilds.
                Logger.getLogger(PathAccessManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        @Override
        public void onEvent(EventIterator events) {
            // Stops at the first event that calls for a rebuild and calls invalidate once for the
            // whole batch.
            try {
                boolean invalidate = false;
                HashSet processedPathes = new HashSet();
                while(!invalidate && events.hasNext()) {
                    Event event = events.nextEvent();
                    // A removed item cannot be read back to learn its type, so any removal forces
                    // a full rebuild.
                    if(event.getType()==Event.NODE_REMOVED||event.getType()==Event.PROPERTY_REMOVED) {
                        invalidate = true;
                        break;
                    }
                    // For a property event the path points to the property, so its parent node is
                    // the one whose type is tested.
                    Item item = systemSession.getItem(event.getPath());
                    Node node;
                    if(item.isNode()) node=((Node)item);
                    else node=item.getParent();
                    if(node.isNodeType("nodes:accessControlEntry")) {
                        // Entries unrelated to the user, the user's roles and the condensed paths
                        // do not trigger a rebuild.
                        invalidate = accessControlEntryChanged(event,node);
                        processedPathes.add(node.getPath());
                    } else if(node.isNodeType("nodes:role")) {
                        // Any change to a role rebuilds, since role membership decides which
                        // entries apply.
                        invalidate = true;
                        processedPathes.add(node.getPath());
                    }
                }
                
                if(invalidate) invalidate();
            } catch (RepositoryException ex) {
                Logger.getLogger(PathAccessManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        /**
         * True when the event path equals a condensed entry's managed path string, or when the
         * entry's principal child references one of the user's roles or the user itself. If the
         * entry has no principal child, uuid stays null and the result is false unless the path
         * check matched.
         */
        protected boolean accessControlEntryChanged(Event event, Node node) throws RepositoryException {
            for(int i=0;i<accessControlEntries.length;i++) {
                String acePath = accessControlEntries[i].getManagedNodePathString();
                if(acePath.equals(event.getPath())) return true;
            }
            
            String uuid = null;
            NodeIterator it = node.getNodes();
            while(it.hasNext()) {
                Node child = it.nextNode();
                // The principal child is the first child not named nodes:privileges; its
                // nodes:reference property holds the UUID of a user or a role.
                if(!child.getName().equals("nodes:privileges")) {
                    uuid = child.getProperty("nodes:reference").getString();
                    break;
                }
            }
            
            for(int i=0;i<roles.length;i++) {
                if(roles[i].getUUID().equals(uuid)) return true;
            }

            if(user.getUser().getUUID().equals(uuid)) return true;
            
            return false;
        }
    }

    /**
     * Queries, through systemSession, every nodes:role node whose nodes:user property equals the
     * user's UUID. The result is wrapped in a DistinctNodeIterator, and that iterator's getSize
     * sizes the array.
     */
    protected Node[] readAllRolesOfUser(UserNodePrincipal user) throws RepositoryException {
        XPathQuery query = new XPathQuery(systemSession);
        NodeIterator ni = query.executeQuery("/jcr:root//element(*, nodes:role)[@nodes:user='"+user.getUser().getUUID()+"']");
        ni = new DistinctNodeIterator(ni);
        Node result[] = new Node[(int)ni.getSize()];
        int i=0;
        while(ni.hasNext()) {
            Node aceNode = ni.nextNode();
            result[i]=aceNode;
            i++;
        }
        return result;
    }

    protected Node[] readACENodes(Node roles[], UserNodePrincipal user) throws RepositoryException {
         // query accessControlEntries
        XPathQuery query = new XPathQuery(systemSession);
        StringBuffer queryString = new StringBuffer("/jcr:root//nodes:accessControlEntry/element(*, nodes:principal)[@nodes:reference='"+user.getUser().getUUID()+"'");
        for(int i=0;i<roles.length;i++) queryString.append(" or @nodes:reference='"+roles[i].getUUID()+"'");
        queryString.append("]");
        NodeIterator ni = query.executeQuery(queryString.toString());
        Node result[] = new Node[(int)ni.getSize()];
        int i=0;
        while(ni.hasNext()) {
            Node aceNode = ni.nextNode();
            result[i] = aceNode.getParent();
            i++;
        }
        return result;
    }
    
    /**
     * Maps the names of the children of nodes:privileges to Jackrabbit permission bits; only these
     * five bits are condensed and checked, and privilege names outside this map are skipped.
     */
    static HashMap<String,Integer> permissionMappings = new HashMap();
    
    static {
        permissionMappings.put("read",              new Integer(org.apache.jackrabbit.core.security.authorization.Permission.READ));
        permissionMappings.put("addNode",           new Integer(org.apache.jackrabbit.core.security.authorization.Permission.ADD_NODE));
        permissionMappings.put("removeNode",        new Integer(org.apache.jackrabbit.core.security.authorization.Permission.REMOVE_NODE));
        permissionMappings.put("setProperty",       new Integer(org.apache.jackrabbit.core.security.authorization.Permission.SET_PROPERTY));
        permissionMappings.put("removeProperty",    new Integer(org.apache.jackrabbit.core.security.authorization.Permission.REMOVE_PROPERTY));
    }

    /**
     * Throughout this method the managed node of an entry is its grandparent,
     * aceNode.getParent().getParent().
     */
    protected CondensedACE[] condenseACENodes(Node[] aceNodes) throws RepositoryException {
        // sort by the path of the managed node, parents before children
        Arrays.sort(aceNodes,new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                try {
                    Node n1 = (Node)o1, n2 = (Node)o2;
                    // Entries of the same managed node are ordered by their own path. Otherwise
                    // the managed paths are compared segment by segment, and when one is a prefix
                    // of the other the shorter sorts first, so /a precedes /a/b and /a/b precedes
                    // /a/c. A read failure is logged and treated as equal.
                    if(n1.getParent().getParent().getPath().equals(n2.getParent().getParent().getPath()))
                        return n1.getPath().compareTo(n2.getPath());
                    
                    String path1[] = n1.getParent().getParent().getPath().split("/");
                    String path2[] = n2.getParent().getParent().getPath().split("/");
                    
                    int commonLength = Math.min(path1.length,path2.length);
                    for(int i=0;i<commonLength;i++) {
                        int compare = path1[i].compareTo(path2[i]);
                        if(compare!=0) return compare;
                    }
                    return path1.length-path2.length;
                } catch (RepositoryException ex) {
                    Logger.getLogger(PathAccessManager.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 0;
            }
        });
        
        // one stack per permission: an entry is only kept if its grant state differs from the top of the stack;
        // entries are popped before, as long as the top of the stack is not a parent of the current managed node
        HashMap<Integer,ArrayList<CondensedACE>> condensedACEs = new HashMap();
        // Counts only newly created entries, which sizes the result array; a reused stack top is
        // not counted again.
        int condensedCount = 0;
        HashMap<Integer,Stack<CondensedACE>> aceStacks = new HashMap();
        for(int i=0;i<aceNodes.length;i++) {
            Node aceNode = aceNodes[i];
            // Each child of nodes:privileges is one privilege, named like a key of
            // permissionMappings and carrying a nodes:presence property.
            NodeIterator privileges = aceNode.getNode("nodes:privileges").getNodes();
            while(privileges.hasNext()) {
                Node privilege = privileges.nextNode();
                Integer permission = permissionMappings.get(privilege.getName());
                if(permission==null) continue;
                
                // get the condensed ace entry stack
                Stack<CondensedACE> aceStack = aceStacks.get(permission);
                if(aceStack==null) {aceStack=new Stack();aceStacks.put(permission, aceStack);}
                
                // pop entries till stack-peek is a parent of this node
                String managedNodePath = aceNode.getParent().getParent().getPath();
                while(aceStack.size()>0 && !(managedNodePath+"/").startsWith(aceStack.peek().getManagedNodePathString()+"/")) aceStack.pop();

                // current nodes decision (may be overwritten by role)
                boolean granted = privilege.getProperty("nodes:presence").getString().equals("granted");

                // check if it is an entry of the user or of one of its roles
                boolean isUserRole = isUserRole(aceNode);
                
                if(!granted && !isUserRole) continue; //if deny and neither the user's nor a role's skip
                if(granted && !isUserRole) granted = false; //if allow but neither the user's nor a role's deny it first
                
                // decide if its worth to add/use a new condensed entry
                if(aceStack.size()>0 && aceStack.peek().isGranted()==granted) continue;
                
                // add to the condensed aces
                CondensedACE condensedACE = null;
                ArrayList<CondensedACE> condensedACEsPerPermission = condensedACEs.get(permission);
                // A second entry for the same managed node with the opposite decision reuses that
                // node's condensed entry and flips it. The later entry in sorted order wins, and
                // no duplicate path is emitted for this bit.
                if(aceStack.size()>0 && aceStack.peek().getManagedNodePathString().equals(managedNodePath)) {
                    condensedACE = aceStack.peek();
                } else {
                    if(condensedACEsPerPermission==null) {condensedACEsPerPermission=new ArrayList();condensedACEs.put(permission, condensedACEsPerPermission);}
                    condensedACE = new CondensedACE(permission,granted, managedNodePath);
                    condensedACEsPerPermission.add(condensedACE);
                    condensedCount++;
                }
                
                // set to correct grant-state (only important when it equals a "edited" parent)
                condensedACE.setGranted(granted);
                
                // add to stack
                aceStack.push(condensedACE);
            }
        }

        // merge back to one CondensedACE set
        CondensedACE result[] = new CondensedACE[condensedCount];
        int i=0;
        // Flattens the per-permission lists into one array; each entry keeps its own permission
        // bit, so list order does not affect which tree it joins.
        Iterator<ArrayList<CondensedACE>> cACEs = condensedACEs.values().iterator();
        while(cACEs.hasNext()) {
            Iterator<CondensedACE> cACE = cACEs.next().iterator();
            while(cACE.hasNext()) result[i++] = cACE.next();
        }
        
        return result;
    }

    /**
     * Creates the tree on first request, with a root at level 0 that grants, so any path no entry
     * covers inherits this grant.
     */
    public ACNode getPermissionRoot(int permission) throws RepositoryException {
        ACNode permissionRoot = permissionRoots.get(permission);
        if (permissionRoot == null) {
            permissionRoot = new ACNode(PathFactoryImpl.getInstance().create("{}"), 0, new Boolean(true));
            permissionRoots.put(new Integer(permission), permissionRoot);
        } 
        return permissionRoot;
    }


    /**
     * Throws if not initialized; afterwards every guarded check fails until init runs again.
     */
    public synchronized void close() throws Exception {
        checkInitialized();
        initialized = false;
        if (listener != null) systemSession.getWorkspace().getObservationManager().removeEventListener(listener);
    }

    /**
     * Goes through isGranted(ItemId, int), so cached answers are reused.
     */
    public void checkPermission(ItemId id, int permissions) throws AccessDeniedException, RepositoryException {
        if(!isGranted(id,permissions)) throw new AccessDeniedException("Access denied");
    }
    
    /**
     * Remembers, per item and permission bit, whether the bit was granted, with maps only for
     * READ, SET_PROPERTY and ADD_NODE. A ring buffer caps the remembered results at MAX_CACHE.
     */
    class PermissionsCache {
        HashMap<Integer,HashMap<ItemId,Boolean>> caches = new HashMap();

        public PermissionsCache() {
            caches.put(new Integer(org.apache.jackrabbit.core.security.authorization.Permission.READ),new HashMap());
            caches.put(new Integer(org.apache.jackrabbit.core.security.authorization.Permission.SET_PROPERTY),new HashMap());
            caches.put(new Integer(org.apache.jackrabbit.core.security.authorization.Permission.ADD_NODE),new HashMap());
        }

        // returns null if not in the cache
        public Boolean hasPermissions(ItemId id, int permissions) {
            // For each requested mapped bit: a missing answer returns null so the caller computes
            // it, and a cached false returns false. True is returned only when every requested bit
            // is cached as true. Example: READ|ADD_NODE with READ cached true and ADD_NODE absent
            // gives null. The break ends early when the request is a single bit just confirmed.
            Iterator<Integer> it = permissionMappings.values().iterator();
            while(it.hasNext()) {
                int permissionType = it.next().intValue();
                int permission = (permissions&permissionType);
                if(permission<=0) continue;
                Boolean hasPermission = caches.get(new Integer(permissionType)).get(id);
                if(hasPermission==null || !hasPermission) return hasPermission;
                if(permission == permissions) break;
            }
            return true;
        }

        /**
         * Circular record of cached results in insertion order: start is the oldest slot, end the
         * next free slot, and size the number of slots in use.
         */
        class CacheStorage {
            public static final int MAX_CACHE = 500;

            class CacheEntry {
                ItemId id;
                int permission;

                public CacheEntry(ItemId id, int permission) {
                    this.id = id;
                    this.permission = permission;
                }

                public ItemId getId() {
                    return id;
                }

                public int getPermission() {
                    return permission;
                }
            }

            CacheEntry[] entries = new CacheEntry[MAX_CACHE];
            int size = 0;
            int start = 0;
            int end = 0;

            /**
             * Evicts the oldest record, deletes its answer from the matching per-permission map,
             * and wraps start to 0 at MAX_CACHE.
             */
            protected void remove() {
                caches.get(entries[start].getPermission()).remove(entries[start].getId());
                start++;
                if(start>=MAX_CACHE) start=0;
                size--;
            }

            /**
             * When MAX_CACHE records are held the oldest is evicted first, and an oldest record
             * for the same item id is evicted too. end wraps to 0 after slot 499, reusing slots
             * that remove freed.
             */
            public void add(ItemId id, int permission) {
                if(size+1>MAX_CACHE) remove();
                if(size>0 && entries[start].getId().equals(id)) remove();
                entries[end++] = new CacheEntry(id,permission);
                if(end>=MAX_CACHE) end=0;
                size++;
            }
        }

        CacheStorage cacheStorage = new CacheStorage();

        /**
         * Records the id before storing the answer so the buffer can later evict it; permission
         * must be a single bit that has its own map in caches.
         */
        public void addPermission(ItemId id, int permission, boolean granted) {
            cacheStorage.add(id,permission);
            caches.get(permission).put(id,granted);
        }
    }

    /**
     * Returns a cached answer without resolving the item; otherwise the hierarchy manager resolves
     * the id to a path, and the id is passed on so the computed bits get cached.
     */
    public synchronized boolean isGranted(ItemId id, int permissions) throws RepositoryException {
        checkInitialized();
        
        //test if cache contains id and permission
        Boolean hasPermissions = permissionsCache.hasPermissions(id,permissions);
        if(hasPermissions!=null) return hasPermissions;
        
        Path path = context.getHierarchyManager().getPath(id);
        return isGranted(id,path, permissions);
    }
    
     /**
      * Decides on the parent path alone; the child name does not affect the result.
      */
     public boolean isGranted (Path parentPath, Name childName, int permissions) throws RepositoryException {
         return isGranted(parentPath,permissions);
     }
     
     public boolean canRead (Path itemPath) throws RepositoryException {
         return isGranted(itemPath,org.apache.jackrabbit.core.security.authorization.Permission.READ);
     }
     
     /**
      * Passes no id, so answers for bare paths are never cached.
      */
     public boolean isGranted (Path absPath, int permissions) throws RepositoryException {
         return isGranted(null, absPath,permissions);
     }

     /**
      * Checks each mapped bit present in permissions against its own tree and returns false at the
      * first denied bit; bits outside permissionMappings are not checked, so a request with none
      * of them returns true. The system subject skips all trees. Example: READ|SET_PROPERTY with
      * SET_PROPERTY denied returns false, and that denial is cached for the id.
      */
     public synchronized boolean isGranted(ItemId id, Path absPath, int permissions) throws RepositoryException {
         if(!absPath.isAbsolute()) throw new RepositoryException("Absolute path expected");
         checkInitialized();
         if (system) return true;
         
         //test accessControlEntries
         Iterator<Integer> it = permissionMappings.values().iterator();
         while(it.hasNext()) {
             int permissionType = it.next().intValue();
             int permission = (permissions&permissionType);
             if(permission<=0) continue;
             ACNode acNode = getPermissionRoot(permissionType);
             boolean granted = permissionGranted(acNode, absPath);
             if(id!=null) permissionsCache.addPermission(id,permission,granted);
             if(!granted) return false;
         }
         return true;
     }

    /**
     * Finds the entry's principal child, the first child not named nodes:privileges, and reports
     * whether its nodes:reference is the user's UUID or one of the roles' UUIDs. An entry without
     * such a child yields false.
     */
    protected boolean isUserRole(Node aceNode) throws RepositoryException {
        NodeIterator ni = aceNode.getNodes();
        Node found = null;
        while(ni.hasNext()) {
            Node node = ni.nextNode();
            if(!node.getName().equals("nodes:privileges")) {
                found = node;
                break;
            }
        }
        if(found==null) return false;
        String roleId = found.getProperty("nodes:reference").getString();
        if(user.getUser().getUUID().equals(roleId)) return true;
        for(int i=0;i<roles.length;i++) {
            if(roles[i].getUUID().equals(roleId)) return true;
        }
        return false;
    }

    /**
     * Node of a compressed prefix tree over path elements. path holds only this node's run of
     * elements, level is the index in a full path where that run starts, and children are keyed by
     * the first element of their run. granted is null for a pure branching node that inherits the
     * decision from above.
     */
    class ACNode {
        Boolean granted;
        int level;
        Path path;
        HashMap<Path.Element,ACNode> children = new HashMap();

        public ACNode(Path path, int level, Boolean granted) {
            this.path=path;
            this.granted=granted;
            this.level=level;
        }

        /**
         * Walks down while whole runs match. When no child continues the path, a child holding the
         * remaining elements is added; when a child's run matches only in part, that child is
         * split at the common prefix. The equality test succeeds only for a path equal to the
         * root's run, where it sets the root's decision.
         */
        public void addNode(Path path, boolean granted) throws RepositoryException {
            // if its this node, set the granted and return
            if(path.equals(getPath())) {
                this.granted = new Boolean(granted);
                return;
            }

            // go until you have not found a subnode or until this one
            ACNode found = null;
            ACNode node=this;
            while(node!=null) {
                found=node.getChild(path);
                if(found==null) {
                    // create new subnode
                    Path newPath = path.subPath(node.getLevel() + node.getPath().getLength(), path.getLength());
                    ACNode newNode = new ACNode(newPath, node.getLevel()+node.getPath().getLength(), new Boolean(granted));
                    node.getChildren().put(newNode.getPath().getElements()[0], newNode);
                    return;
                }
                // A full match descends; a partial match, or a path that ends inside the child's
                // run, stops the loop with found set to that child.
                if(found.subPathMatches(path)) node=found;
                else break;
            }

            // find common root
            int commonLength=0;
            // Counts how many leading elements of found's run equal the path from found's level
            // onward. Example: run [a,b,c] at level 1 against path [root,a,x] gives 1.
            for (int i = 0; i < path.getLength() - found.getLevel() && i < found.getPath().getLength() && found.getPath().getElements()[i].equals(path.getElements()[i + found.getLevel()]); i++) commonLength = i + 1;

            // is new node above commonNode?
            boolean newNodeIsAboveOldNode=false;
            // True when the path ends within the common prefix, so the new decision belongs on the
            // shortened found node itself.
            if(path.getLength() <= commonLength+found.getLevel())
                newNodeIsAboveOldNode=true;

            if(newNodeIsAboveOldNode) {
                // clone old subnode
                ACNode oldNode = new ACNode(found.getPath().subPath(commonLength, found.getPath().getLength()),found.getLevel() + commonLength, found.getGranted());
                oldNode.getChildren().putAll(found.getChildren());
                found.getChildren().clear();

                // add new node into oldNode
                ACNode newNode = found;
                newNode.setGranted(granted);
                newNode.setPath(found.getPath().subPath(0, commonLength));
                newNode.getChildren().put(oldNode.getPath().getElements()[0], oldNode);
            } else {
                // clone old subnode
                ACNode oldNode = new ACNode(found.getPath().subPath(commonLength, found.getPath().getLength()),found.getLevel() + commonLength, found.getGranted());
                oldNode.getChildren().putAll(found.getChildren());
                found.getChildren().clear();

                // create new subnode
                ACNode newNode = new ACNode(path.subPath(found.getLevel() + commonLength, path.getLength()), found.getLevel() + commonLength, granted);

                // add
                ACNode commonNode = found;
                commonNode.setPath(found.getPath().subPath(0, commonLength));
                // The shared prefix was not an entry itself; its former decision moved to oldNode,
                // so it inherits from its ancestors.
                commonNode.setGranted(null);
                commonNode.getChildren().put(oldNode.getPath().getElements()[0], oldNode);
                commonNode.getChildren().put(newNode.getPath().getElements()[0], newNode);
            }
        }

        protected HashMap<Path.Element,ACNode> getChildren() {
            return children;
        }

        /**
         * Returns the child whose whole run lies on path, or null when there is none;
         * permissionGranted descends with this.
         */
        public ACNode nextNode(Path path) {
            ACNode child = getChild(path);
            if(child==null) return null;
            if(!child.subPathMatches(path)) return null;
            return child;
        }

        /**
         * Looks up the child keyed by the element just after this node's run; null when the path
         * is not longer than that.
         */
        public ACNode getChild(Path searchPath) {
            if(searchPath.getLength()<=level+path.getLength()) return null;
            return children.get(searchPath.getElements()[level+path.getLength()]);
        }
        
        public boolean hasChildren() {
            return children.size()>0;
        }

        /**
         * Element 0 is skipped because the child map key already matched it. The length test
         * rejects a path that ends inside the run, so an entry applies only to its managed node
         * and below.
         */
        public boolean subPathMatches(Path testPath) {
            Path.Element elements[] = this.path.getElements();
            // test path ends above the end of this node
            if(path.getLength()>testPath.getLength()-level) return false;
            for(int i=1;i<path.getLength() && i+level<testPath.getLength();i++)
                if(!elements[i].equals(testPath.getElements()[i+level])) return false;
            return true;
        }
        
        public Boolean getGranted() {
            return granted;
        }

        public void setGranted(Boolean granted) {
            this.granted = granted;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public Path getPath() {
            return path;
        }

        public void setPath(Path path) {
            this.path = path;
        }
    }
    
    /**
     * Starts from grant and replaces it with each explicit decision met on the way down, so the
     * deepest entry on the path wins. Example: root grants, [a] denies, and [b,c] below it grants.
     * Then /a/x is denied and /a/b/c/d granted, while /a/b ends inside [b,c] and stays denied.
     */
    protected boolean permissionGranted(ACNode root, Path path) {
        ACNode node = root;
        boolean granted = true;
        while(node!=null) {
            if(node.getGranted()!=null) granted = node.getGranted();
            if(!node.hasChildren()) break;
            node = node.nextNode(path);
        }
        return granted;
    }


    /**
     * Without a workspace access manager, or for the system subject, every workspace is allowed.
     */
    public boolean canAccess(String workspaceName) throws RepositoryException {
        if (!system && wspAccessMgr != null) {
            return wspAccessMgr.grants(context.getSubject().getPrincipals(), workspaceName);
        } else {
            // system is allowed to access all workspaces
            return true;
        }
    }

   /**
    * Answers from the subject flags only, not from the entry trees. Null or empty privileges and
    * the system subject always pass, anonymous passes only for exactly READ, and every other
    * subject passes.
    */
   public boolean hasPrivileges(String absPath, Privilege[] privileges)
            throws PathNotFoundException, RepositoryException {
        checkInitialized();
        checkValidNodePath(absPath);
        if (privileges == null || privileges.length == 0) {
            return true;
        }

        // for simplicity: system has all privileges.
        int bits = PrivilegeRegistry.getBits(privileges);
        if (system) {
            return true;
        } if (anonymous && bits != PrivilegeRegistry.READ) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Also based only on flags: anonymous gets READ, every other subject gets ALL, whatever the
     * entry trees say.
     */
    public Privilege[] getPrivileges(String absPath) throws PathNotFoundException, RepositoryException {
        checkInitialized();
        checkValidNodePath(absPath);

        if (anonymous) {
            return privilegeRegistry.getPrivileges(PrivilegeRegistry.READ);
        } else if (system) {
            return privilegeRegistry.getPrivileges(PrivilegeRegistry.ALL);
        } else {
            return privilegeRegistry.getPrivileges(PrivilegeRegistry.ALL);
        }
    }
    
    public AccessControlPolicy[] getEffectivePolicies(String absPath)
            throws PathNotFoundException, AccessDeniedException, RepositoryException {
        checkInitialized();
        // checkPrivileges refuses only anonymous subjects, so every other subject receives the
        // fixed policy.
        checkPrivileges(absPath, PrivilegeRegistry.READ_AC);
        return new AccessControlPolicy[] {POLICY};
    }

    //--------------------------------------------------------------------------
    /**
     * @throws IllegalStateException if the manager has not been initialized.
     */
    protected void checkInitialized() throws IllegalStateException {
        if (!initialized) {
            throw new IllegalStateException("not initialized");
        }
    }

    /**
     * Throws an exception if the given privileges are not granted at the given
     * {@code absPath}.
     *
     * @param absPath
     * @param privileges a bit mask composed of the single privilege bits
     * @throws AccessDeniedException
     * @throws PathNotFoundException
     * @throws RepositoryException
     */
    protected void checkPrivileges(String absPath, int privileges)
            throws AccessDeniedException, PathNotFoundException, RepositoryException {
        // first check if absPath is valid.
        checkValidNodePath(absPath);

        if (anonymous && privileges != PrivilegeRegistry.READ) {
            throw new AccessDeniedException("Anonymous may only READ.");
        }
        // for simplicity: system and non-anonymous have all privileges.
    }

    /**
     * @return the privilege registry
     * @throws IllegalStateException if this manager has not been initialized.
     */
    protected PrivilegeRegistry getPrivilegeRegistry() throws RepositoryException {
        checkInitialized();
        return privilegeRegistry;
    }


    /**
     * Converts the string through the context's name/path resolver, then requires an absolute path
     * of an existing node. A path the hierarchy manager cannot resolve raises
     * PathNotFoundException.
     */
    protected void checkValidNodePath(String absPath) throws PathNotFoundException, RepositoryException {
        Path path = context.getNamePathResolver().getQPath(absPath);
        if (!path.isAbsolute()) {
            throw new RepositoryException("Absolute path expected. Found: " + absPath);
        }
        if (context.getHierarchyManager().resolveNodePath(path) == null) {
            // node at 'absPath' doesn't exist => throw
            throw new PathNotFoundException(absPath);
        }
    }}
