/*
 * Base for panels shown as cards, each keyed by its getCardName result.
 */
package offset.nodes.client.dialog.navigation.view;

import javax.swing.JPanel;

public abstract class AbstractCardPanel extends JPanel {

    public abstract String getCardName();
    
}
