package offset.nodes.client.editor.view.image;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileFilter;

import offset.nodes.client.dialog.newnode.model.ContentType;
import offset.nodes.client.dialog.newnode.view.FilePanel;
import offset.nodes.client.editor.Editor;
import offset.nodes.client.model.PanelContainer;
import offset.nodes.client.model.ServerModel;

/**
 * @class ImageDialog
 * A dialog to select an image from the repository or from the local file system.
 */
public class ImageDialog extends JDialog implements PanelContainer {
    Editor editor;

    /** Return status OK. */
    public static final int OK     = 1;
    /** Return status CANCEL. */
    public static final int CANCEL = 2;

    /** Refer to a file on a repository. */
    public static final int TYPE_REPOSITORY = 0;
    /** Refer to a local file. */
    public static final int TYPE_LOCAL = 1;
    
    /** Stores the dialog return status. */
    int returnStatus = CANCEL;

    /**
     * Creates a new instance.
     * @param e the editor.
    */
    public ImageDialog(final Editor e) throws Exception {
        // Modal and without an owner frame, so showDialog blocks the caller until the dialog is
        // closed.
        super((Frame) null, true);
        editor = e;

        // Components must exist before init, which enables tabs and fills both panels.
        initializeComponents();
        init(editor.getMode());
    }


    /**
     * Delegates to the initialization of the GUI components.
     */
    protected void initializeComponents() {
        initComponents();
    }
            
            
    /** @return Returns the editor. */
    public Editor getEditor() {
        return editor;
    }
            
    /** @return Returns the tabbed pane. */
    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    /**
     * @return Returns the dialog return status.  Depends on which button
     * has been clicked..
     */
    public int showDialog() {
        // Modal: setVisible returns only after doClose or a window close, and returnStatus is read
        // afterwards.
        setSize(600,450);
        setVisible(true);
        return returnStatus;
    }


    /** Enable or disable the OK button. */
    public void enableOkButton(boolean enable) {
        okButton.setEnabled(enable);
    }


    /** @return Returns the index of the selected image source. */
    public int getImageType() {
        // Tab indices match TYPE_REPOSITORY and TYPE_LOCAL only because initComponents adds the
        // repository tab first and the local tab second.
        return tabbedPane.getSelectedIndex();
    }

    /** @return Returns the selected image file. */
    public LocalFileInfo getLocalFile() {
        return new LocalFileInfo(localImagePanel.getFileName(), localImagePanel.getFilePath(), localImagePanel.getContentType());
    }


    /** @return Returns the selected repository path. */
    public String getRepositoryPath() {
        return repositoryImagePanel.getPath();
    }


    /** @return Returns the uuid of the selected repository node. */
    public String getRepositoryUuid() {
        return repositoryImagePanel.getUuid();
    }


    /**
     * Closes the dialog and sets the return status.
     * @param retStatus the return status.
     */
    private void doClose(final int retStatus) {
        // The status is stored before hiding, because hiding releases the blocked showDialog,
        // which then returns returnStatus.
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }


    /**
     * File chooser filter that accepts directories and files whose extension is in the set, as
     * added by addExtension.
     */
    class FileExtensionFilter extends FileFilter {
        HashSet<String> extensions = new HashSet<>();
        StringBuffer description = new StringBuffer();

        /**
         * Adds an extension to the set of accepted extensions and appends its description.
         * @param extension the extension.
         * @param extensionDescription the description.
         */
        public void addExtension(String extension, String extensionDescription) {
            extensions.add(extension);
            // Descriptions are joined with ",\n", so two entries "A" and "B" read "A,\nB".
            if ( description.length() > 0 ) {
                description.append(",\n");
            }
            description.append(extensionDescription);
        }


        public boolean accept(File f) {
            // Directories always pass so the user can browse into them.
            if ( f.isDirectory() ) return true;
            String name = f.getName();
            // The extension is the text after the last dot: "a.b.png" gives "png"; a name without
            // a dot is rejected. The comparison is exact, including case.
            int i = name.lastIndexOf(".");
            if ( i < 0 ) return false;
            String extension = name.substring(i+1);

            return extensions.contains(extension);
        }

        public String getDescription() {
            return description.toString();
        }

    }




    /**
     * Initializes the {@link RepositoryImagePanel}.
     */
    protected void initRepositoryImagePanel() {
        try {
            // The tab is enabled before the URL is parsed; if "uploadTo" is malformed the
            // exception is printed and the tab stays enabled without its panel initialized.
            getTabbedPane().setEnabledAt(TYPE_REPOSITORY, true);
            String serverUrl    = (String) getEditor().getProperties().get("uploadTo");
            ServerModel serverModel = new ServerModel(new URL(serverUrl));
            
            repositoryImagePanel.init(this, serverModel);

        } catch (final MalformedURLException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Initializes the local image panel.
     */
    protected void initLocalImagePanel() {
        tabbedPane.setEnabledAt(TYPE_LOCAL, true);

        
        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle"); // NOI18N

        ContentType[] fileContentTypes = {
            new ContentType("png", "png", "image/png", bundle),
            new ContentType("gif", "gif", "image/gif", bundle),
            new ContentType("tif", "tiff", "image/tiff", bundle),
            new ContentType("jpg", "jpeg", "image/jpeg", bundle),
        };

        localImagePanel.init(fileContentTypes, this);

        // The filter takes its extensions from the same content types given to the panel, so the
        // chooser offers exactly the types the panel knows.
        FileExtensionFilter extensionFilter = new FileExtensionFilter();
        for ( ContentType contentType : fileContentTypes ) {
            extensionFilter.addExtension(contentType.getExtension(), contentType.getDescription());
        }
        localImagePanel.getFileChooser().setFileFilter(extensionFilter);
    }


    /**
     * Initializes the dialog.
     */
    public void init(int mode) throws Exception {
        // Both sources start disabled; any mode other than those handled below leaves them
        // disabled and the OK button off.
        tabbedPane.setEnabledAt(TYPE_REPOSITORY, false);
        tabbedPane.setEnabledAt(TYPE_LOCAL, false);

        // modes 1 and 4 allow adding or replacing an image
        switch(mode) {
        case 1:
        case 4: {
            // The repository tab is the one shown first when images may be added or replaced.
            getTabbedPane().setSelectedIndex(TYPE_REPOSITORY);
            initRepositoryImagePanel();
            initLocalImagePanel();
        }
        break;
        default:
        }
    }




    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        okButton = new JButton();
        cancelButton = new JButton();
        tabbedPane = new JTabbedPane();
        repositoryImagePanel = new RepositoryImagePanel();
        localImagePanel = new FilePanel();

        // Closing through the window bypasses doClose, so returnStatus keeps its initial CANCEL.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle"); // NOI18N
        okButton.setText(bundle.getString("Button.ok")); // NOI18N
        // OK starts disabled; only a panel calling enableOkButton turns it on.
        okButton.setEnabled(false);
        okButton.setMaximumSize(new Dimension(67, 23));
        okButton.setMinimumSize(new Dimension(67, 23));
        okButton.setPreferredSize(new Dimension(67, 23));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ok(evt);
            }
        });

        cancelButton.setText(bundle.getString("Button.cancel")); // NOI18N
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancel(evt);
            }
        });

        tabbedPane.addTab(bundle.getString("Image.Repository.title"), repositoryImagePanel); // NOI18N

        GroupLayout localImagePanelLayout = new GroupLayout(localImagePanel);
        localImagePanel.setLayout(localImagePanelLayout);
        localImagePanelLayout.setHorizontalGroup(
            localImagePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 371, Short.MAX_VALUE)
        );
        localImagePanelLayout.setVerticalGroup(
            localImagePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 211, Short.MAX_VALUE)
        );

        tabbedPane.addTab(bundle.getString("Image.Local.title"), localImagePanel); // NOI18N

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
                        .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 376, Short.MAX_VALUE)))
                .addGap(18, 18, 18))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 236, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(19, 19, 19))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents



    private void ok(ActionEvent evt) {//GEN-FIRST:event_ok
        doClose(OK);
    }//GEN-LAST:event_ok

    /**
     * Sets the return status to {@link #CANCEL} and closes the dialog.
     */
    private void cancel(ActionEvent evt) {//GEN-FIRST:event_cancel
        doClose(CANCEL);
    }//GEN-LAST:event_cancel


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cancelButton;
    private FilePanel localImagePanel;
    private JButton okButton;
    private RepositoryImagePanel repositoryImagePanel;
    private JTabbedPane tabbedPane;
    // End of variables declaration//GEN-END:variables

}
