package offset.nodes.server.view;

import java.util.HashMap;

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

    public HashMap getComponents() {
        return components;
    }

    public void setComponents(HashMap components) {
        this.components= components;
    }
}
