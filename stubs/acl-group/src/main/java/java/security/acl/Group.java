/*
 * Stand-in for java.security.acl.Group, which JDK 14 removed. Jackrabbit 1.5 (its security
 * managers, principals and login modules) and offset.nodes.server.model.security.PasswordLoginModule
 * still use it. Patched into the JDK with
 *   --patch-module java.base=<stubs-acl-group jar> --add-exports java.base/java.security.acl=ALL-UNNAMED
 * It declares the same members as the removed interface.
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

/**
 * A principal that stands for a group of principals.
 */
public interface Group extends Principal {

    /**
     * Adds a member to the group.
     * @param user the principal to add
     * @return true if it was added, false if it was a member already
     */
    boolean addMember(Principal user);

    /**
     * Removes a member from the group.
     * @param user the principal to remove
     * @return true if it was removed, false if it was no member
     */
    boolean removeMember(Principal user);

    /**
     * Tells whether a principal is a member of the group, also through member groups.
     * @param member the principal to check
     * @return true if it is a member
     */
    boolean isMember(Principal member);

    /**
     * Gets the members of the group.
     * @return the members
     */
    Enumeration<? extends Principal> members();
}
