package offset.nodes.server.view.css;

/**
 * Embodies an instance of one of the predefined commands.
 */
public class Token
{
    CommandType type;
    String value;
    /**
     * Holds the text between this command line and the next one, with definitions already
     * expanded.
     */
    String content;

    /**
     * Creates a new instance
     * @param type of command token
     * @param value of command token
     * @param content text following command token.
     */
    public Token(CommandType type, String value, String content)
    {
        this.type = type;
        this.value = value;
        this.content = content;
    }

    /**
     * Gets type of command
     * @return type
     */
    public CommandType getType()
    {
        return type;
    }

    /**
     * Gets value related to command token.
     * @return value
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Gets the content following command token and preceeding next command.
     */
    public String getContent()
    {
        return content;
    }
}
