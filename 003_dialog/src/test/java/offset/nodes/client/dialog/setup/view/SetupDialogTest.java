/*
 * Checks two things about SetupDialog: prependStep puts the type list in front of a type's own
 * steps only once, and Next, Back, Finish and Cancel move through a chosen type's steps. The first
 * test calls the static prependStep directly. The second drives a real dialog through executeOk
 * and through buttons found by their bundle text.
 */
package offset.nodes.client.dialog.setup.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JPanel;

import org.junit.Assume;
import org.junit.Test;

import offset.nodes.client.dialog.newnode.model.FolderNewNodeConfigurator;
import offset.nodes.client.dialog.newnode.model.ObjectType;
import offset.nodes.client.dialog.newnode.model.Processor;
import offset.nodes.client.dialog.newnode.model.SetupModel;
import offset.nodes.client.dialog.newnode.model.Step;
import offset.nodes.client.dialog.newnode.view.FolderPanel;
import offset.nodes.client.model.Validator;

/**
 * The type choice step of the wizard goes in front of a configurator's own steps, so its
 * processor finds its panel at getSteps()[1], also when a second dialog runs on the same model.
 */
public class SetupDialogTest {

    @Test
    public void typeChoiceStepPrecedesOwnStepsOnce() {
        FolderNewNodeConfigurator configurator = new FolderNewNodeConfigurator();
        configurator.init("/docs", null, null);
        ObjectType type = configurator.getObjectType();
        // Kept before any prepend so the test can show the configurator's own step ends up at
        // index 1.
        Step own = type.getSteps()[0];
        ObjectType[] types = { type };

        // Two prepends on the same types stand for two dialogs on one model. The second one
        // replaces step 0 because its key matches, so the length ends at 1 own step + 1 type step
        // = 2, not 3.
        SetupDialog.prependStep(types, firstStep());
        Step second = firstStep();
        SetupDialog.prependStep(types, second);

        assertEquals(2, type.getSteps().length);
        assertSame(second, type.getSteps()[0]);
        assertSame(own, type.getSteps()[1]);
        assertTrue(type.getSteps()[1].getPanel() instanceof FolderPanel);
    }

    private Step firstStep() {
        // Only the name matters here, since prependStep matches steps by their key; the bundle is
        // not needed for that.
        Step step = new Step(null);
        step.setName(SetupDialog.FIRST_STEP_KEY);
        return step;
    }

    /**
     * The chosen type's steps follow the type list in order; Back returns through them, a step
     * whose panel refuses its input is not left, Finish on the last step ends with RET_OK and
     * Cancel with RET_CANCEL.
     */
    @Test
    public void nextAndBackWalkTheStepsOfTheChosenType() {
        // The dialog needs a display, so the test is skipped on a headless machine rather than
        // failing.
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle");
        JPanel folder = new JPanel();
        NamePanel name = new NamePanel();
        // The file type has 1 own step and the folder type has 2. After the type list is put in
        // front, folder's steps are [type list, folder, name], so step 2 is the last one.
        SetupModel model = new SetupModel(new ObjectType[] {
            type(bundle, "file.name", new Step(bundle, "file.step1.name", new JPanel())),
            type(bundle, "folder.name", new Step(bundle, "folder.step1.name", folder),
                new Step(bundle, "xpathSearch.step2.name", name)) });
        SetupDialog dialog = new SetupDialog(null, false, model);
        try {
            dialog.setVisible(true);
            assertEquals(0, model.getCurrentStep());
            // The list's selection listener makes index 1, the folder type, the model's current
            // object type.
            list(dialog).setSelectedIndex(1);
            // Step 0 is never validated, so Next goes straight to the folder panel.
            dialog.executeOk();
            assertEquals(1, model.getCurrentStep());
            assertTrue(folder.isShowing());
            press(dialog, bundle.getString("setup.back"));
            assertEquals(0, model.getCurrentStep());
            dialog.executeOk();
            // The folder panel is a plain JPanel and not a Validator, so step 1 is left without a
            // check.
            dialog.executeOk();
            assertEquals(2, model.getCurrentStep());
            assertTrue(name.isShowing());

            // NamePanel refuses its input, so next returns early and the dialog stays on step 2.
            dialog.executeOk();
            assertEquals(2, model.getCurrentStep());
            assertTrue(dialog.isVisible());
            name.valid = true;
            // Step 2 equals getSteps().length - 1 = 2, so Next acts as Finish and closes the
            // dialog with RET_OK.
            dialog.executeOk();
            assertFalse(dialog.isVisible());
            assertEquals(SetupDialog.RET_OK, dialog.getReturnStatus());
            assertEquals(1, model.getCurrentObjectType());

            // The same model gets a second dialog; its type step replaces the old one instead of
            // adding a fourth step.
            SetupDialog cancelled = new SetupDialog(null, false, model);
            cancelled.setVisible(true);
            press(cancelled, bundle.getString("setup.cancel"));
            assertEquals(SetupDialog.RET_CANCEL, cancelled.getReturnStatus());
        } finally {
            dialog.dispose();
        }
    }

    /**
     * A panel that refuses its input until it is valid.
     */
    static class NamePanel extends JPanel implements Validator {
        boolean valid = false;

        public boolean isValidPane() {
            return valid;
        }
    }

    private ObjectType type(ResourceBundle bundle, String name, Step... steps) {
        return new ObjectType(bundle, name, name, steps, new Processor() {
            // The processor is never run by these tests, so it just returns null.
            public URL process() {
                return null;
            }
        });
    }

    /**
     * Searches depth-first and returns the first JList found, or null when the tree holds none.
     */
    private JList<?> list(Container container) {
        for (Component component : container.getComponents()) {
            JList<?> list = component instanceof JList ? (JList<?>) component
                    : component instanceof Container ? list((Container) component) : null;
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * Clicks every button in the tree whose text matches, not only the first one.
     */
    private void press(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
                ((AbstractButton) component).doClick();
            } else if (component instanceof Container) {
                press((Container) component, text);
            }
        }
    }
}
