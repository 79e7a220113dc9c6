/*
 * Tag base for container components: after the common properties it sets the subclass's
 * attributes, then lets the component build its children, so initComponents already sees those
 * attributes.
 */
package offset.nodes.server.view.tags;

import javax.faces.component.UIComponent;

import offset.nodes.server.view.component.ContainerComponent;

public abstract class ContainerTag extends BasicTag {

    @Override
    protected void setProperties(UIComponent component) {
        super.setProperties(component);
        if (!(component instanceof ContainerComponent)) {
            return;
        }
        setContainerProperties(component);
        ContainerComponent container = (ContainerComponent) component;
        container.initComponents();
    }

    protected abstract void setContainerProperties(UIComponent component);
}
