package offset.nodes.client.dialog.setup.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import offset.nodes.client.dialog.newnode.model.ObjectType;
import offset.nodes.client.dialog.newnode.model.SetupModel;
import offset.nodes.client.dialog.newnode.model.Step;
import offset.nodes.client.model.ActivePanelContainer;
import offset.nodes.client.model.Initializable;
import offset.nodes.client.model.Validator;

/**
 * Wizard of the new node applet. Step 0 lists the object types of the model; Next then walks
 * through the steps of the chosen type and Finish on its last step closes the dialog with RET_OK.
 * The type list is put in front of the steps of every object type, so a type's own panels are at
 * getSteps()[1] and following, where the processors read them.
 */
public class SetupDialog extends JDialog implements ActivePanelContainer {

    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;

    /**
     * Bundle key of the name of the type choice step; also marks an object type whose steps
     * already start with that step.
     */
    static final String FIRST_STEP_KEY = "setup.step0.name";

    SetupModel model;
    Step firstStep;
    /**
     * Only doClose(RET_OK) changes this. Closing the window by its frame leaves RET_CANCEL, as
     * DISPOSE_ON_CLOSE does not touch it.
     */
    int returnStatus = RET_CANCEL;
    ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle");

    private JLabel stepLabel;
    private JPanel contentPanel;
    private JList<String> typeList;
    private JTextArea descriptionTextArea;
    private JButton backButton;
    private JButton nextButton;
    private JButton cancelButton;

    public SetupDialog(Frame parent, boolean modal, SetupModel model) {
        super(parent, modal);
        this.model = model;
        // Must run before setSelectedIndex below. The selection listener enables nextButton, which
        // initComponents creates.
        initComponents();

        firstStep = new Step(bundle);
        firstStep.setName(FIRST_STEP_KEY);
        firstStep.setPanel(createTypePanel());
        // Changes the model's step arrays; the type step stays in them after the dialog.
        prependStep(model.getObjectTypes(), firstStep);

        // Fires the selection listener, which makes type 0 current, shows its description and
        // enables Next.
        typeList.setSelectedIndex(0);
        showStep(0);
        pack();
    }

    /**
     * Puts the given step in front of the steps of each object type. A type whose steps already
     * start with a step of the same key, from an earlier dialog on the same model, gets it
     * replaced instead, so its own steps stay at index 1 and following.
     */
    static void prependStep(ObjectType[] types, Step first) {
        // Every type needs at least one step; steps[0] is read unguarded.
        for (ObjectType type : types) {
            Step[] steps = type.getSteps();
            // Replaced in place in the same array, so a second dialog leaves the length unchanged:
            // [first, A] stays two long.
            if (steps[0].getKey().equals(first.getKey())) {
                steps[0] = first;
            } else {
                // Steps [A, B] become [first, A, B].
                Step[] all = new Step[steps.length + 1];
                all[0] = first;
                System.arraycopy(steps, 0, all, 1, steps.length);
                type.setSteps(all);
            }
        }
    }

    /**
     * @return RET_OK if the wizard was finished, RET_CANCEL otherwise
     */
    public int getReturnStatus() {
        return returnStatus;
    }

    /**
     * Lets the panel of the current step enable or disable Next/Finish.
     */
    public void enableOkButton(boolean enable) {
        // One button serves as both Next and Finish.
        nextButton.setEnabled(enable);
    }

    /**
     * Presses Next/Finish; does nothing while it is disabled.
     */
    public void executeOk() {
        nextButton.doClick();
    }

    protected Step[] getSteps() {
        // Needs a current object type of 0 or more; -1 would throw.
        return model.getObjectTypes()[model.getCurrentObjectType()].getSteps();
    }

    /**
     * Shows the step with the given index of the current object type. The panel is initialized
     * each time it is shown, so it can take up the choices of earlier steps.
     */
    protected void showStep(int index) {
        // Step 0 is the shared type step held by every type, so it can be shown before any type is
        // chosen.
        Step step = index == 0 ? firstStep : getSteps()[index];
        model.setCurrentStep(index);

        stepLabel.setText(step.getName());
        contentPanel.removeAll();
        contentPanel.add(step.getPanel(), BorderLayout.CENTER);
        contentPanel.revalidate();
        contentPanel.repaint();

        backButton.setEnabled(index > 0);
        // Step 0 is never Finish. With two own steps the array is 3 long, and Finish shows on
        // index 2.
        boolean last = index > 0 && index == getSteps().length - 1;
        nextButton.setText(bundle.getString(last ? "setup.finish" : "setup.next"));
        // On step 0, Next needs a chosen type; on later steps it starts enabled and the panel may
        // disable it in init.
        nextButton.setEnabled(index > 0 || model.getCurrentObjectType() >= 0);

        // init runs after setCurrentStep and after the panel is placed, so the panel sees the
        // current state.
        if (step.getPanel() instanceof Initializable)
            ((Initializable) step.getPanel()).init(this);
    }

    /**
     * Leaves the current step if its panel accepts the input: to the next step, or on the last
     * step out of the dialog with RET_OK.
     */
    private void next(ActionEvent evt) {
        int index = model.getCurrentStep();
        // The type step is not validated; any selected type is accepted.
        if (index > 0) {
            JPanel panel = getSteps()[index].getPanel();
            if (panel instanceof Validator && !((Validator) panel).isValidPane())
                return;
        }

        if (index == getSteps().length - 1)
            doClose(RET_OK);
        else
            showStep(index + 1);
    }

    private void back(ActionEvent evt) {
        // Back is disabled on step 0, so this never goes below 0.
        showStep(model.getCurrentStep() - 1);
    }

    private void doClose(int returnStatus) {
        this.returnStatus = returnStatus;
        // Hiding returns control to a caller blocked in a modal setVisible(true).
        setVisible(false);
        dispose();
    }

    /**
     * The list of object types with the description of the selected one. Selecting a type makes it
     * the model's current object type; a double click goes on to its first step.
     */
    private JPanel createTypePanel() {
        ObjectType[] types = model.getObjectTypes();
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++)
            names[i] = types[i].getName();
        typeList = new JList<String>(names);
        typeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        typeList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // -1 when the selection is cleared. The model then has no current type and Next is
                // disabled.
                int index = typeList.getSelectedIndex();
                model.setCurrentObjectType(index);
                descriptionTextArea.setText(index >= 0 ? types[index].getDescription() : "");
                nextButton.setEnabled(index >= 0);
            }
        });
        typeList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Goes through executeOk, so the same checks apply as for Next.
                if (e.getClickCount() == 2 && typeList.getSelectedIndex() >= 0)
                    executeOk();
            }
        });

        descriptionTextArea = new JTextArea(4, 40);
        descriptionTextArea.setEditable(false);
        descriptionTextArea.setLineWrap(true);
        descriptionTextArea.setWrapStyleWord(true);
        descriptionTextArea.setOpaque(false);

        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JScrollPane(typeList), BorderLayout.CENTER);
        panel.add(descriptionTextArea, BorderLayout.SOUTH);
        return panel;
    }

    private void initComponents() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("setup.title"));

        stepLabel = new JLabel();
        stepLabel.setFont(stepLabel.getFont().deriveFont(Font.BOLD));
        stepLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        contentPanel = new JPanel(new BorderLayout());

        backButton = new JButton(bundle.getString("setup.back"));
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                back(evt);
            }
        });
        nextButton = new JButton(bundle.getString("setup.next"));
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                next(evt);
            }
        });
        cancelButton = new JButton(bundle.getString("setup.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doClose(RET_CANCEL);
            }
        });
        // Enter presses Next/Finish.
        getRootPane().setDefaultButton(nextButton);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(backButton);
        buttonPanel.add(nextButton);
        buttonPanel.add(cancelButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(stepLabel, BorderLayout.NORTH);
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }
}
