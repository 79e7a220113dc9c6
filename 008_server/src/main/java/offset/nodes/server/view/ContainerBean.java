package offset.nodes.server.view;

import java.util.HashMap;

import javax.jcr.RepositoryException;

/**
 * Bean for a container
 */
public abstract class ContainerBean {

    HashMap components;

/**
 * initComponents runs from this constructor, before subclass fields are initialized.
 */
public ContainerBean() {
    components= new HashMap();
    initComponents();
}

protected abstract void initComponents();

    /**
     * Reads the bean's values from the current request; nothing to read here.
     */
    protected void init() throws RepositoryException {
    }

    /**
     * The display mode of the container's page; 0 unless a subclass says otherwise.
     */
    public int getMode() {
        return 0;
    }

    public HashMap getComponents() {
        return components;
    }

    public void setComponents(HashMap components) {
        this.components= components;
    }
}
