package offset.nodes.server.view.css;

import java.util.HashMap;

/**
 * Base class for CSS pre processors.
 */
public class PreProcessor
{
    HashMap<CommandType, CommandProcessor> commands = new HashMap<CommandType, CommandProcessor>();

    /**
     * Initialize with commands.
     *
     * @param commands
     */
    public void init(Command[] commands)
    {
        // A later command with the same type replaces an earlier one.
        for (Command command : commands) {
            this.commands.put(command.getType(), command.getProcessor());
        }
    }

    /**
     * Process CSS input
     * @param userSettings expressions which evaluate to true contribute to output
     * @param input CSS
     * @return output according to CSS commands executed
     */
    public String preProcess(HashMap<String, String> userSettings, String input)
    {
        PreProcessorContext context = new PreProcessorContext(userSettings, input);
        Tokenizer tokenizer = new Tokenizer(input, context.getDefinitions());
        StringBuilder buf = new StringBuilder();

        // Each token emits the output of its own command plus the text that follows it, up to the
        // next command line.
        while (tokenizer.hasNext()) {
            Token token = tokenizer.next();
            CommandProcessor processor = commands.get(token.getType());
            if (processor != null) {
                buf.append(processor.process(token, context));
            }
        }
        // The tail holds the text after the last command line, and goes to that command.
        Token last = new Token(tokenizer.nextType, tokenizer.nextValue, tokenizer.tail());
        buf.append(commands.get(last.getType()).process(last, context));
        return buf.toString();
    }
}
