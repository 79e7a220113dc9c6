/*
 * Contract for an editor that supplies its own toolbar, menu bar, main pane, tree pane and nested
 * editors, and can be set up either embedded or as a dialog.
 */
package offset.nodes.client.view.component;

import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public interface ComponentEditor extends Saveable  {
    public JToolBar getToolBar();
    public JMenuBar getMenuBar();
    public JComponent getMainPane();
    public JPanel getTreePane();
    public Collection<ComponentEditor> getComponentEditors();
    public void initComponentEmbedded();
    public void initComponentDialog();
}
