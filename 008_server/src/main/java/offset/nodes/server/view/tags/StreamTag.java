/*
 * Tag for the nodes.faces.stream component that binds its content attribute. An expression is
 * bound with InputStream as its expected type, while a literal is stored as a string.
 */
package offset.nodes.server.view.tags;

import java.io.InputStream;

import javax.faces.component.UIComponent;

public class StreamTag extends BasicTag {

    String content = null;

    public String getComponentType() {
        return "nodes.faces.stream";
    }

    public String getRendererType() {
        return null;
    }

    @Override
    protected void setProperties(UIComponent component) {
        super.setProperties(component);
        setAttribute(component, "content", content, InputStream.class);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void release() {
        super.release();
        content = null;
    }
}
