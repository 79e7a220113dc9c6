package offset.nodes.server.view.css;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits CSS input into tokens of commands along with the content following these commands.
 */
public class Tokenizer
{
    static Pattern pattern;
    static Pattern definitionsPattern;
    static HashMap<String, CommandType> commandTypes = new HashMap<String, CommandType>();
    static
    {
        // Only lines starting with a known command match; other lines, CSS at-rules such as
        // "@media" too, stay in the text between commands.
        StringBuilder buf = new StringBuilder("^[ \t]*@(");
        for (int i = 0; i < CssPreProcessor.getInstance().getPreProcessorCommands().length; i++) {
            if (i > 0) buf.append("|"); 
            buf.append(CssPreProcessor.getInstance().getPreProcessorCommands()[i].getName());
        }
        buf.append(")(.*)$");
        pattern = Pattern.compile(buf.toString(), Pattern.MULTILINE);
        // Matches '@' followed by letters; an empty name also matches a bare '@'.
        definitionsPattern = Pattern.compile("@([a-zA-Z]*)");
        for (Command command : CssPreProcessor.getInstance().getPreProcessorCommands()) {
            commandTypes.put(command.getName(), command.getType());
        }
    }

    String input;
    Matcher matcher;
    CommandType nextType = CommandType.cssInitial;
    String nextValue = null;
    int position = 0;
    HashMap<String, String> definitions;

    /**
     * Creates a new tokenizer.
     *
     * @param input to be split into commands and following texts
     * @param definitions table of definitions to be expanded
     */
    public Tokenizer(String input, HashMap<String, String> definitions)
    {
        this.input = input;
        this.definitions = definitions;
        matcher = pattern.matcher(input);
    }

    /**
     * Test whether more tokens are available.
     * @return true if more tokens are available.
     */
    public boolean hasNext()
    {
        // Each find consumes one line, and next must follow every successful call.
        return matcher.find();
    }

    /**
     * Gets next token.
     * @return next token
     */
    public Token next()
    {
        // The token carries the previous line's command together with the text up to the current
        // match. The current line then becomes the next pending command.
        Token result = new Token(nextType, nextValue, expandDefinitions(trimLeft(input.substring(position, matcher.start()))));
        position = matcher.end();
        nextType = commandTypes.get(matcher.group(1));
        nextValue = matcher.group(2).trim();
        return result;
    }

    /**
     * Expands any definitions found within the given text.
     * @param content with definitions to be expanded
     * @return expanded content
     */
    protected String expandDefinitions(String content)
    {
        Matcher definitionsMatcher = definitionsPattern.matcher(content);
        StringBuffer buf = new StringBuffer();
        while (definitionsMatcher.find()) {
            String definition = definitionsMatcher.group(1);
            String replacement = definitions.get(definition);
            if (replacement != null) {
                definitionsMatcher.appendReplacement(buf, Matcher.quoteReplacement(replacement));
            } else {
                // Unknown names are kept as written; quoteReplacement is used only for definition
                // values.
                definitionsMatcher.appendReplacement(buf, definitionsMatcher.group(0));
            }
        }
        definitionsMatcher.appendTail(buf);
        return buf.toString();
    }

    /**
     * Eliminates spaces on left of input
     * @param input
     * @return input without leading spaces
     */
    protected String trimLeft(String input)
    {
        int i=0;
        while (i < input.length() && Character.isWhitespace(input.charAt(i))) i++;
        return input.substring(i);
    }

    /**
     * Gets tail of input not processed anymore.
     * @return last part of input
     */
    public String tail()
    {
        return expandDefinitions(trimLeft(input.substring(position)));
    }
}
