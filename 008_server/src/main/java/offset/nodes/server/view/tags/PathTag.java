/*
 * Tag for the nodes.faces.path container component. It passes its path attribute to the component
 * before ContainerTag asks the component to initialize its children, and release resets the path.
 */
package offset.nodes.server.view.tags;

import javax.faces.component.UIComponent;

public class PathTag extends ContainerTag {
    String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getComponentType() {
        return "nodes.faces.path";
    }

    public String getRendererType() {
        return null;
    }

    @Override
    protected void setContainerProperties(UIComponent component) {
        setAttribute(component, "path", path);
    }

    @Override
    public void release() {
        super.release();
        path = null;
    }
}
