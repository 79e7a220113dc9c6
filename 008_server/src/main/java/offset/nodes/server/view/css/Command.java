package offset.nodes.server.view.css;

/**
 * Allocation between command names and command implementations.
 */
public class Command
{
    /**
     * The type selects the processor in PreProcessor; the name is the word after '@' recognised by
     * Tokenizer. Both must be unique.
     */
    CommandType type;
    String name;
    CommandProcessor processor;

    /**
     * Creates new instance.
     *
     * @param type Type
     * @param name Name of command as denoted in CSS.
     * @param processor Implementation of command in Java.
     */
    public Command(CommandType type, String name, CommandProcessor processor)
    {
        this.type = type;
        this.name = name;
        this.processor = processor;
    }

    /**
     * Gets the associated type
     * @return type
     */
    public CommandType getType()
    {
        return type;
    }

    /**
     * Gets the name of command.
     * @return name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns command processor providing implementation
     * @return command processor
     */
    public CommandProcessor getProcessor()
    {
        return processor;
    }
}
