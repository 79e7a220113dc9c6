/*
 * Modal dialog that lets the user build an internal or external hyperlink on two tabs, whose
 * indices double as the TYPE constants. The constructor builds the components and then calls init
 * with the editor's mode. Only modes 1 and 4 enable and prepare the tabs; any other mode leaves
 * both disabled. showDialog blocks until OK or Cancel closes the dialog and returns the status.
 * The caller then reads the info for the selected tab. As the PanelContainer, the dialog lets each
 * panel switch the OK button.
 */
package offset.nodes.client.editor.view.hyperlink;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.PanelContainer;
import offset.nodes.client.model.ServerModel;

public class HyperlinkDialog extends JDialog implements PanelContainer {

	Editor editor;

	/**
	 * returnStatus starts as CANCEL and only doClose changes it, so closing the window without a
	 * button also yields CANCEL.
	 */
	public final static int OK = 1;
	public final static int CANCEL = 2;

	/**
	 * Must match the order of addTab calls in initComponents: internal is added first (index 0),
	 * external second (index 1).
	 */
	public final static int TYPE_INTERNAL = 0;
	public final static int TYPE_EXTERNAL = 1;

	int returnStatus = CANCEL;

	/** Creates new form HyperlinkDialog */
	public HyperlinkDialog(Editor editor) throws Exception {
		// No owner frame and modal, so setVisible in showDialog blocks until the dialog is hidden.
		super((Frame) null, true);
		this.editor = editor;
		
		initComponents();
		// Enter activates OK, but only while the panels keep it enabled.
		getRootPane().setDefaultButton(okButton);
		 
		init(editor.getMode());
	}

	/**
	 * The fixed size replaces the size computed by pack; returnStatus is read only after the modal
	 * setVisible returns.
	 */
	public int showDialog() {
		setSize(600, 450);
		setVisible(true);
		return returnStatus;
	}

	public void enableOkButton(boolean enable) {
		okButton.setEnabled(enable);
	}

	public int getHyperlinkType() {
		return tabbedPane.getSelectedIndex();
	}

	/**
	 * Returns null unless the internal tab is selected; getExternalHyperlinkInfo works the same
	 * way for the external tab.
	 */
	public InternalHyperlinkInfo getInternalHyperlinkInfo() {
		if (tabbedPane.getSelectedIndex() != TYPE_INTERNAL) {
			return null;
		}
		return getInternalHyperlinkPanel().getResult();
	}

	public ExternalHyperlinkInfo getExternalHyperlinkInfo() {
		if (tabbedPane.getSelectedIndex() != TYPE_EXTERNAL) {
			return null;
		}
		return getExternalHyperlinkPanel().getResult();
	}

	/**
	 * The status is stored before hiding, so the blocked setVisible in showDialog returns with it
	 * already set.
	 */
	private void doClose(int retStatus) {
		returnStatus = retStatus;
		setVisible(false);
		dispose();
	}

	/**
	 * The tab is enabled before anything can fail. A malformed "uploadTo" URL is only printed, so
	 * the tab stays enabled without its panel being initialized. Properties of the wrong type
	 * raise ClassCastException, which is not caught.
	 */
	protected void initInternalHyperlinkPanel() {
		try {
			tabbedPane.setEnabledAt(TYPE_INTERNAL, true);
			String serverUrl = (String) editor.getProperties().get("uploadTo");
			ServerModel serverModel = new ServerModel(new URL(serverUrl));
			getInternalHyperlinkPanel().init(
					this,
					serverModel,
					(NodeTypes) editor.getProperties().get("nodeTypes"),
					(String) editor.getProperties().get("documentPath"));

			getInternalHyperlinkPanel().setText(
					editor.getBrowserPane().getSelectedText());
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * setText runs before init, so no listener fires yet; init then sets the OK state from both
	 * fields.
	 */
	protected void initExternalHyperlinkPanel() {
		tabbedPane.setEnabledAt(TYPE_EXTERNAL, true);
		getExternalHyperlinkPanel().setText(
				editor.getBrowserPane().getSelectedText());
		getExternalHyperlinkPanel().init(this);
	}

	/**
	 * Both tabs start disabled. In modes 1 and 4 both panels are initialized and the internal tab
	 * selected. In any other mode OK stays disabled from initComponents, leaving Cancel or closing
	 * the window as the way out.
	 */
	public void init(int mode) throws Exception {
		tabbedPane.setEnabledAt(TYPE_INTERNAL, false);
		tabbedPane.setEnabledAt(TYPE_EXTERNAL, false);
		switch (mode) {
		case 1:
		case 4:
			initInternalHyperlinkPanel();
			initExternalHyperlinkPanel();
			tabbedPane.setSelectedIndex(TYPE_INTERNAL);
			break;
		default:
		}
	}

	public ExternalHyperlinkPanel getExternalHyperlinkPanel() {
		return externalHyperlinkPanel;
	}

	public InternalHyperlinkPanel getInternalHyperlinkPanel() {
		return internalHyperlinkPanel;
	}

	public Editor getEditor() {
		return editor;
	}

	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}
	
    /**
     * Builds the buttons, tabs and layout. OK starts disabled until a panel enables it, and pack
     * sizes the dialog from preferred sizes, which showDialog later overrides.
     */
    private void initComponents() {
        okButton = new JButton();
        cancelButton = new JButton();
        tabbedPane = new JTabbedPane();
        internalHyperlinkPanel = new InternalHyperlinkPanel();
        externalHyperlinkPanel = new ExternalHyperlinkPanel();

        setDefaultCloseOperation(2);
        setLocationByPlatform(true);

        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle");
        okButton.setText(bundle.getString("Button.ok"));
        okButton.setEnabled(false);
        okButton.setMaximumSize(new Dimension(67, 23));
        okButton.setMinimumSize(new Dimension(67, 23));
        okButton.setPreferredSize(new Dimension(67, 23));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ok(evt);
            }
        });

        cancelButton.setText(bundle.getString("Button.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancel(evt);
            }
        });

        tabbedPane.setPreferredSize(new Dimension(1000, 488));
        tabbedPane.addTab(bundle.getString("Hyperlink.internal"), internalHyperlinkPanel);

        tabbedPane.addTab(bundle.getString("Hyperlink.external"), externalHyperlinkPanel);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGap(18, 18, 18)
                        .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 364, Short.MAX_VALUE)))
                .addGap(18, 18, 18))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPane, GroupLayout.PREFERRED_SIZE, 236, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(19, 19, 19))
        );

        pack();
    }


	/**
	 * Both button handlers ignore the event and only choose the status passed to doClose.
	 */
	private void ok(ActionEvent evt) {
		doClose(OK);
	}

	private void cancel(ActionEvent evt) {
		doClose(CANCEL);
	}
	
	private ExternalHyperlinkPanel externalHyperlinkPanel;

	private JTabbedPane tabbedPane;
	private InternalHyperlinkPanel internalHyperlinkPanel;
	private JButton cancelButton;
	private JButton okButton;

}
