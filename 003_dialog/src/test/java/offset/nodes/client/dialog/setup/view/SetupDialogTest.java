package offset.nodes.client.dialog.setup.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import offset.nodes.client.dialog.newnode.model.FolderNewNodeConfigurator;
import offset.nodes.client.dialog.newnode.model.ObjectType;
import offset.nodes.client.dialog.newnode.model.Step;
import offset.nodes.client.dialog.newnode.view.FolderPanel;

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
        Step own = type.getSteps()[0];
        ObjectType[] types = { type };

        SetupDialog.prependStep(types, firstStep());
        Step second = firstStep();
        SetupDialog.prependStep(types, second);

        assertEquals(2, type.getSteps().length);
        assertSame(second, type.getSteps()[0]);
        assertSame(own, type.getSteps()[1]);
        assertTrue(type.getSteps()[1].getPanel() instanceof FolderPanel);
    }

    private Step firstStep() {
        Step step = new Step(null);
        step.setName(SetupDialog.FIRST_STEP_KEY);
        return step;
    }
}
