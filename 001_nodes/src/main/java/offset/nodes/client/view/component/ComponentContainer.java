/*
 * Callbacks a hosting window offers so a hosted component can end its dialog.
 */
package offset.nodes.client.view.component;

public interface ComponentContainer {
    public void ok();
    public void cancel();
}
