package offset.nodes.server.view.css;

import java.util.HashMap;
import java.util.Stack;

/**
 * Encapsulates state of pre-processor.
 */
class PreProcessorContext
{
    HashMap<String, String> userSettings;
    String input;
    Stack<ConditionState> conditions = new Stack<ConditionState>();
    HashMap<String, String> definitions = new HashMap<String, String>();

    /**
     * Creates new context object.
     *
     * @param userSettings representation of UI peculiarities from user enviroment
     * @param input text to be preprocessed
     */
    public PreProcessorContext(HashMap<String, String> userSettings, String input)
    {
        this.userSettings = userSettings;
        this.input = input;
    }

    /**
     * Table of definitions
     */
    public HashMap<String, String> getDefinitions()
    {
        return definitions;
    }

    /**
     * Stack of conditions
     */
    public Stack<ConditionState> getConditions()
    {
        return conditions;
    }

    /**
     * Gets the text to be preprocessed.
     */
    public String getInput()
    {
        return input;
    }

    /**
     * Gets user settings.
     */
    public HashMap<String, String> getUserSettings()
    {
        return userSettings;
    }     
}
