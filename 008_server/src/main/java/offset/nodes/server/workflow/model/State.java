package offset.nodes.server.workflow.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * A state of a workflow: how a document in it is shown (a template editor through a virtual page
 * instance, or a built-in editor at a relative path with a content type), the states it may change
 * to, and the roles allowed to enter it.
 */
public class State {

    /**
     * Editor kind of a state; null when the state has no editor.
     */
    public enum DisplayType {
        template, builtIn
    }

    String name;
    String description;
    /**
     * Only states marked new are candidates for the state a document is created in.
     */
    boolean newState = false;
    /**
     * Null when the state has no editor.
     */
    DisplayType displayType;
    /**
     * Used when the display type is template.
     */
    String virtualPageInstanceUUID;
    boolean tree = false;
    boolean directEdit = false;
    /**
     * Used together with the content type when the display type is builtIn.
     */
    String relativePath;
    String contentType;
    /**
     * Names of the states this one changes to; for an editor state the first is taken on "ok", the
     * second on "cancel".
     */
    List<String> transitionNames = new ArrayList<String>();
    /**
     * A role added twice is kept once, and the set has no order.
     */
    Collection<String> roleUUIDs = new HashSet<String>();

    /**
     * Only the name is set here, and it has no setter. It is the key under which Workflow holds
     * the state.
     */
    public State(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isNewState() {
        return newState;
    }

    public void setNewState(boolean newState) {
        this.newState = newState;
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
    }

    public String getVirtualPageInstanceUUID() {
        return virtualPageInstanceUUID;
    }

    public void setVirtualPageInstanceUUID(String virtualPageInstanceUUID) {
        this.virtualPageInstanceUUID = virtualPageInstanceUUID;
    }

    public boolean isTree() {
        return tree;
    }

    public void setTree(boolean tree) {
        this.tree = tree;
    }

    public boolean isDirectEdit() {
        return directEdit;
    }

    public void setDirectEdit(boolean directEdit) {
        this.directEdit = directEdit;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Returns the live list. Its order matters: the first name is taken on "ok", the second on
     * "cancel".
     */
    public List<String> getTransitionNames() {
        return transitionNames;
    }

    /**
     * Returns the live set; roles are added through it.
     */
    public Collection<String> getRoleUUIDs() {
        return roleUUIDs;
    }
}
