package offset.nodes.client.tree.view;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Tool bar button that is dragged onto a tree to insert a node. The drag carries the type name
 * as a string.
 */
public class DndButton extends JButton {

    String typeName;

    public DndButton(String typeName) {
        this.typeName = typeName;
        setTransferHandler(new TypeNameTransferHandler());
        // A JButton has no drag gesture of its own, so dragging the mouse starts the export.
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                getTransferHandler().exportAsDrag(DndButton.this, e, TransferHandler.COPY);
            }
        });
    }

    /**
     * Exports the type name of the button.
     */
    class TypeNameTransferHandler extends TransferHandler {

        protected Transferable createTransferable(JComponent c) {
            return new StringSelection(typeName);
        }

        public int getSourceActions(JComponent c) {
            // Only copying is offered, so a drop receives the type name and leaves the button as
            // it is.
            return COPY;
        }
    }
}
