/*
 * An editor that runs inside a ComponentContainer, receives ok and cancel, and produces an HTML
 * string.
 */
package offset.nodes.client.view.component;

public interface ComponentDialog extends ComponentEditor {
    public void setContainer(ComponentContainer container);
    public void ok();
    public void cancel();
    public String getHtml();
}
