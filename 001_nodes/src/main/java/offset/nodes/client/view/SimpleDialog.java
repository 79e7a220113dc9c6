/*
 * Shows a caller's panel above right-aligned OK and Cancel buttons. Both buttons end in doClose,
 * which records the result, hides and disposes the dialog, so a caller that shows it modally can
 * read getResult or getReturnStatus once setVisible returns.
 */
package offset.nodes.client.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import offset.nodes.client.model.ActivePanelContainer;

/**
 * A simple dialog, which consists of 2 buttons and a center area.
 */

public class SimpleDialog extends JDialog implements ActivePanelContainer {
	
	/**
	 * OK is 0 and CANCEL 1, the RET_ names are aliases; TreeNodeChooserDialog numbers its RET_
	 * constants the other way round.
	 */
	public static final int OK = 0;
	public static final int RET_OK = OK;
	public static final int CANCEL = 1;
	public static final int RET_CANCEL = CANCEL;
	
	/**
	 * Stays CANCEL unless doClose sets it; closing from the title bar disposes without calling
	 * doClose, so that path reports CANCEL or the last result set.
	 */
	int result = CANCEL;

	JPanel content;
    private JButton cancelButton;
    private JPanel contentPanel;
    private JButton okButton;
   
    /**
     * The panel is added only after initComponents creates contentPanel, and with no constraint it
     * takes the BorderLayout center.
     */
    public SimpleDialog(Frame parent, boolean modal, JPanel content) {
        super(parent, modal);
        initComponents();
        // Enter in the dialog clicks OK, closing with RET_OK.
        getRootPane().setDefaultButton(okButton);
        contentPanel.add(content);
    }
    
    public SimpleDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        getRootPane().setDefaultButton(okButton);
    }
    
    /**
     * doClick runs the same listener as a mouse click; while enableOkButton(false) is in force the
     * button model ignores the press and nothing happens.
     */
    public void executeOk() {
    	okButton.doClick();
    }

    public void enableOkButton(boolean enable) {
    	okButton.setEnabled(enable);
    }
    
    public void addContent(JPanel content) {
    	contentPanel.add(content);
    }
    public int getResult() {
    	return result;
    }

    public int getReturnStatus() {
        return result;
    }
    
    /**
     * The result is stored before setVisible(false) so a caller blocked in a modal
     * setVisible(true) sees it when that call returns.
     */
    public void doClose(int result) {
    	this.result = result;
        setVisible(false);
        dispose();    	
    }
    
    private void initComponents() {
        okButton = new JButton();
        cancelButton = new JButton();
        contentPanel = new JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setLocationByPlatform(true);
        // getBundle and getString throw MissingResourceException if the bundle or a key is absent.
        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/view/resources/ClientBundle");
        okButton.setText(bundle.getString("simple.ok"));
        okButton.setPreferredSize(new Dimension(67, 23));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ok(evt);
            }
        });

        cancelButton.setText(bundle.getString("simple.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancel(evt);
            }
        });

        contentPanel.setLayout(new BorderLayout());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Buttons sit at the trailing edge behind a gap of at least 266 that absorbs extra width;
        // the content panel spans the full width, starting at 414.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(266, Short.MAX_VALUE)
                .addComponent(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(4, 4, 4)
                .addComponent(cancelButton)
                .addContainerGap())
            .addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, 255, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cancelButton))
                .addContainerGap())
        );

        pack();
    }
    
    private void ok(ActionEvent evt) {                                    
        doClose(RET_OK);
    }                                   

    private void cancel(ActionEvent evt) {                                        
        doClose(RET_CANCEL);
    }                                       
}
