package offset.nodes.server.view.css;

/**
 * Implementation of a Command
 */
public interface CommandProcessor
{
    /**
     * Processes an instance of a command.
     * @param token embodies command
     * @param context provides access to configuration and current state of user settings.
     * @return text to be inserted in place of the command token.
     */
    String process(Token token, PreProcessorContext context);
}
