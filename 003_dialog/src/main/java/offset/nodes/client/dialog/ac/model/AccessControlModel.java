/*
 * Reads and writes the access control configuration of one node through the server. getInfo sends
 * a GetAccessControl request once and caches the response, whose serialized nodes:accessControl
 * trees getPrincipals turns into User and Role principals carrying their privileges.
 * setNodeAccessControl goes the other way: it builds a nodes:accessControl tree from the
 * principals that are not inherited, serializes it with NodeWriter and sends it in a
 * SetAccessControl request. Because getUuid reads only the cached response, a save carries the
 * existing jcr:uuid only when getInfo ran before it.
 */
package offset.nodes.client.dialog.ac.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.jcr.Node;
import javax.jcr.NodeIterator;

import offset.nodes.client.dialog.ac.view.Principal;
import offset.nodes.client.dialog.ac.view.Privilege;
import offset.nodes.client.dialog.ac.view.Role;
import offset.nodes.client.dialog.ac.view.User;
import offset.nodes.client.model.Server;
import offset.nodes.client.virtual.model.jcr.NodeReader;
import offset.nodes.client.virtual.model.jcr.NodeWriter;
import offset.nodes.client.virtual.model.jcr.PrintHandler;
import offset.nodes.client.virtual.model.jcr.SimpleNode;

public class AccessControlModel
{
    /**
     * Server used for both the get and the set request.
     */
    Server server = null;
    /**
     * Cached response of the first getInfo call; it stays null until then, and getUuid depends on
     * it.
     */
    GetAccessControl.Response info = null;

    /**
        Constructor
    */
    public AccessControlModel(Server server) throws IOException, ClassNotFoundException
    {
        this.server = server;
    }

    /**
        Returns the <i>server</i>
    */
    public Server getServer()
    {
        return server;
    }

    /**
        Returns the access control info
    */
    protected GetAccessControl.Response getInfo(String path) throws Exception
    {
        // Once filled, the cache is returned for every later call, whatever path is passed.
        if (info == null)
        {
            GetAccessControl.Request request = new GetAccessControl.Request();
            request.setPath(path);
            // The cast expects the server to answer a GetAccessControl.Request with a
            // GetAccessControl.Response.
            info = (GetAccessControl.Response)server.sendRequest(request);
        }
        return info;
    }

    /**
        Returns the inherited <i>nodes:accessControl</i> configuration
    */
    public Collection<Principal> getInheritedAccessControlNode(String path) throws Exception
    {
        // Passing true marks these principals as inherited, so setNodeAccessControl leaves them
        // out when saving.
        return getPrincipals(getInfo(path).getInheritedAccessControl(), true);
    }

    /**
        Returns the node's <i>nodes:accessControl</i> configuration
    */
    public Collection<Principal> getNodeAccessControlNode(String path) throws Exception
    {
        return getPrincipals(getInfo(path).getNodeAccessControl(), false);
    }

    /**
        Returns the UUID, if the node is referenceable
    */
    protected String getUuid() throws Exception
    {
        // Null when no info has been fetched yet or the node has no configuration of its own; the
        // saved tree then has no jcr:uuid.
        if (info == null || info.getNodeAccessControl() == null)
        {
          return null;
        }

        // Parses the serialized string into a detached tree under an empty-named root; getBytes
        // uses the platform default charset.
        Node root = new SimpleNode("");
        NodeReader reader = new NodeReader(root);
        reader.read(new ByteArrayInputStream(info.getNodeAccessControl().getBytes()));

        // The parsed text must hold a top-level child named nodes:accessControl.
        Node accessControlNode = root.getNode("nodes:accessControl");
        if (!accessControlNode.hasProperty("jcr:uuid"))
        {
            return null;
        }

        return accessControlNode.getProperty("jcr:uuid").getString();
    }

    /**
        Returns the principles of the access control configuration

        @param accessControlString <i>nodes:accessControl</i> configuration node as string
        @param inherited Flag, if the information is from an inherited node or the actual node
    */
    public Collection<Principal> getPrincipals(String accessControlString, boolean inherited) throws Exception
    {
        // A node without its own configuration gives an empty list rather than a parse attempt.
        if (accessControlString == null)
        {
            return new LinkedList<Principal>();
        }

        Node root = new SimpleNode("");
        NodeReader reader = new NodeReader(root);
        reader.read(new ByteArrayInputStream(accessControlString.getBytes()));

        Node accessControlNode = root.getNode("nodes:accessControl");
        LinkedList<Principal> result = new LinkedList<Principal>();

        // AccessControlEntries
        NodeIterator aci = accessControlNode.getNodes();
        while (aci.hasNext())
        {
            // Each entry holds a principal child, typed user or role, and a nodes:privileges
            // child.
            Node accessControlEntryNode = aci.nextNode();
            
            Principal principal = null;
            LinkedList<Privilege> privileges = new LinkedList<Privilege>();

            NodeIterator acei = accessControlEntryNode.getNodes();
            while (acei.hasNext())
            {
                Node n = acei.nextNode();

                // Children are told apart by primary node type; any other type is ignored.
                String type = n.getPrimaryNodeType().getName();
                if (type.equals("nodes:acUser"))
                {
                    // The child's node name becomes the principal name, and its nodes:reference
                    // property becomes the reference.
                    principal = new User(n.getName(), n.getProperty("nodes:reference").getString());
                }
                else
                if (type.equals("nodes:acRole"))
                {
                    principal = new Role(n.getName(), n.getProperty("nodes:reference").getString());
                }
                else
                if (type.equals("nodes:privileges"))
                {
                    // Privileges
                    NodeIterator pi = n.getNodes();
                    while (pi.hasNext())
                    {
                        Node privilegeNode = pi.nextNode();
                        // For example, presence "granted" gives granted=true and denied=false,
                        // "denied" gives false and true, and any other value gives false for both.
                        Privilege privilege = new Privilege(privilegeNode.getName(),
                                privilegeNode.getProperty("nodes:presence").getString().equals("granted"),
                                privilegeNode.getProperty("nodes:presence").getString().equals("denied"));
                        privileges.add(privilege);
                    }
                }
            }

            // Privileges are gathered first and attached after the loop, so the privileges child
            // may come before or after the principal child.
            principal.getPrivileges().addAll(privileges);
            // setNodeAccessControl relies on this flag to skip entries that belong to ancestors.
            principal.setInherited(inherited);
            result.add(principal);
        }

        return result;
    }

    /**
        Sets this node's access control configuration

        @param path Path of the node
        @param principals Principals configuration
    */
    public void setNodeAccessControl(String path, Collection<Principal> principals) throws Exception
    {
        // Root of the tree that is serialized and sent; it mirrors the structure getPrincipals
        // reads.
        Node accessControl = new SimpleNode("nodes:accessControl");
        String uuid = getUuid();
        if (uuid != null)
        {
            accessControl.setProperty("jcr:uuid", uuid);
        }

        // Entries are written in the order the collection iterates its principals.
        for (Iterator<Principal> i = principals.iterator(); i.hasNext();)
        {
            Principal principal = i.next();
            // entries of the ancestors, which the panel shows too, stay theirs
            if (principal.isInherited())
            {
                continue;
            }

            // Each principal gets its own child named nodes:accessControlEntry, so these are
            // same-name siblings.
            Node accessControlEntry = accessControl.addNode("nodes:accessControlEntry");
            Node principalNode = null;

            // Any principal that is not a Role is written as a user.
            if (principal instanceof Role)
            {
                principalNode = accessControlEntry.addNode(principal.getName(), "nodes:acRole");
                principalNode.setProperty("jcr:primaryType", "nodes:acRole");
            }
            else
            {
                principalNode = accessControlEntry.addNode(principal.getName(), "nodes:acUser");
                principalNode.setProperty("jcr:primaryType", "nodes:acUser");
            }
            // Written back under the same property name that getPrincipals reads.
            principalNode.setProperty("nodes:reference", principal.getReference());

            // The privileges child is written even when no privilege follows.
            Node privileges = accessControlEntry.addNode("nodes:privileges");

            for (Iterator<Privilege> j = principal.getPrivileges().iterator(); j.hasNext();)
            {
                Privilege privilege = j.next();
                // Privileges that are neither granted nor denied are left out, so reading the tree
                // back simply omits them.
                if (privilege.isGranted() || privilege.isDenied())
                {
                    Node privilegeNode = privileges.addNode(privilege.getName(), "nodes:privilege");

                    // Granted is checked first, so a privilege flagged both ways is saved as
                    // granted.
                    if (privilege.isGranted())
                    {
                         privilegeNode.setProperty("nodes:presence", "granted");
                    }
                    else
                    if (privilege.isDenied())
                    {
                         privilegeNode.setProperty("nodes:presence", "denied");
                    }
                }
            }
        }

        // The tree is serialized into memory and sent as text; toString uses the default charset.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NodeWriter writer = new NodeWriter(accessControl, new PrintHandler(out));
        writer.write();

        SetAccessControl.Request request = new SetAccessControl.Request();
        request.setNodeAccessControl(out.toString());
        request.setPath(path);

        // The response is not inspected; only an exception signals a failure.
        server.sendRequest(request);
    }
}
