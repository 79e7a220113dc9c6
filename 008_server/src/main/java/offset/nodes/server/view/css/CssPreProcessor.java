package offset.nodes.server.view.css;

import java.io.FileInputStream;
import java.util.HashMap;

/**
 * Some extension to CSS:
 * <ul>
 * <li>@def name text
 * <li>@if condition text @elseif condition @else text @endif
 * </ul>
 */
public class CssPreProcessor extends PreProcessor
{
    static CssPreProcessor instance;

    /**
     * The order of the names here fixes the alternation order in Tokenizer's pattern.
     */
    Command[] preProcessorCommands = {
            new Command(CommandType.cssInitial, "initial", new InitialProcessor()),
            new Command(CommandType.cssIf, "if", new IfProcessor()),
            new Command(CommandType.cssElseIf, "elseif", new ElseIfProcessor()),
            new Command(CommandType.cssElse, "else", new ElseProcessor()),
            new Command(CommandType.cssEndIf, "endif", new EndIfProcessor()),
            new Command(CommandType.cssDef, "def", new DefinitionProcessor())
        };

    /**
     * Synchronized because Tokenizer's static initializer and the request threads both reach the
     * shared instance.
     */
    public static synchronized CssPreProcessor getInstance()
    {
        if (instance == null) {
            instance = new CssPreProcessor();
        }
        return instance;
    }

    private CssPreProcessor()
    {
        init(preProcessorCommands);
    }

    public Command[] getPreProcessorCommands()
    {
        return preProcessorCommands;
    }

    /**
     * Evaluates a condition.
     * <pre>
     * @if language en de
     *  A comment for English or German users
     * @elseif !os windows
     *  A comment for users of any other system than windows
     * @endif
     * </pre>
     * The first term is the name of a user setting, optionally prefixed by '!' for negation.
     * The remaining terms are alternative values; the condition holds if the setting equals any of them.
     * @param token represents the current token
     * @param context represents current input, settings and state of conditional parsing.
     * @return result true, if condition holds
     */
    protected boolean evaluateCondition(Token token, PreProcessorContext context)
    {
        boolean result = false;
        // Split on single spaces, so doubled spaces create empty values that never match.
        String[] words = token.getValue().split(" ");
        String name = words[0];
        boolean not = false;
        if (name.startsWith("!")) {
            not = true;
            // With '!' the result starts true and becomes false on any match, e.g. "!os windows"
            // holds for every os except windows, including when os is unset.
            result = true;
            name = name.substring(1);
        }
        for (int i = 1; i < words.length; i++) {
            if (context.getUserSettings().get(name) != null &&
                    context.getUserSettings().get(name).equals(words[i])) {
                result = !not;
                break;
            }
        }
        return result;
    }

    /**
     * Processes an @if command and appends the subsequent code, if the condition is true
     */
    class IfProcessor implements CommandProcessor
    {
        public String process(Token token, PreProcessorContext context)
        {
            String result = "";
            // Inside a block that is not active, a nested @if pushes done, so none of its branches
            // is taken and the next @endif closes the nested block.
            if (context.getConditions().size() > 0 &&
                    !context.getConditions().peek().equals(ConditionState.active)) {
                context.getConditions().push(ConditionState.done);
                return result;
            }
            if (!evaluateCondition(token, context)) {
                // Pushing initial even when false lets a later @elseif or @else take over this
                // block.
                context.getConditions().push(ConditionState.initial);
                return result;
            }
            context.getConditions().push(ConditionState.active);
            return token.getContent();
        }
    }

    /**
     * Processes an @elseif command and appends the subsequent code, if the condition is true and
     * no previous branch of the block has matched.
     */
    class ElseIfProcessor implements CommandProcessor
    {
        public String process(Token token, PreProcessorContext context)
        {
            String result = "";
            // An active branch ends here and the rest of the block becomes done.
            if (context.getConditions().size() > 0) {
                if (context.getConditions().peek().equals(ConditionState.active)) {
                    context.getConditions().pop();
                    context.getConditions().push(ConditionState.done);
                    return result;
                } else if (context.getConditions().peek().equals(ConditionState.done)) {
                    return result;
                }
            }
            if (!evaluateCondition(token, context)) {
                return result;
            }
            // Reached with initial on top; an @elseif with an empty stack makes pop throw
            // EmptyStackException.
            context.getConditions().pop();
            context.getConditions().push(ConditionState.active);
            return token.getContent();
        }
    }

    /**
     * Processes @else command and appends the subsequent code, if no previous branch
     * of the block has matched.
     */
    class ElseProcessor implements CommandProcessor
    {
        public String process(Token token, PreProcessorContext context)
        {
            String result = "";
            if (context.getConditions().size() > 0) {
                if (context.getConditions().peek().equals(ConditionState.active)) {
                    context.getConditions().pop();
                    context.getConditions().push(ConditionState.done);
                    return result;
                } else if (context.getConditions().peek().equals(ConditionState.done)) {
                    return result;
                }
            }
            // An @else with an empty stack makes pop throw EmptyStackException.
            context.getConditions().pop();
            context.getConditions().push(ConditionState.active);
            return token.getContent();
        }
    }

    /**
     * Processes any ordinary CSS content.
     */
    class InitialProcessor implements CommandProcessor
    {
        public String process(Token token, PreProcessorContext context)
        {
            return token.getContent();
        }
    }

    /**
     * Processes an @endif command: closes the current condition block and appends the subsequent code.
     */
    class EndIfProcessor implements CommandProcessor
    {
        public String process(Token token, PreProcessorContext context)
        {
            // The text after @endif belongs to the enclosing level and is emitted only if that level
            // is top level or active; a stray @endif with an empty stack is ignored.
            String result = token.getContent();
            if (context.getConditions().size() > 0) {
                context.getConditions().pop();
                if (context.getConditions().size() > 0 &&
                        !context.getConditions().peek().equals(ConditionState.active)) {
                    return "";
                }
                return result;
            }
            return result;
        }
    }

    /**
     * Processes an @def command and adds the substitution given to the definitions table.
     */
    class DefinitionProcessor implements CommandProcessor
    {
        public String process(Token token, PreProcessorContext context)
        {
            String result = "";
            // Definitions count only at top level or in an active branch.
            if (context.getConditions().size() > 0 && 
                    !context.getConditions().peek().equals(ConditionState.active)) {
                return result;
            }
            int startValue = token.getValue().indexOf(" ");
            if (startValue < 0) return result;
            // "@def main #fff" maps "main" to "#fff"; a definition without a space is ignored. A
            // later @def overwrites an earlier one.
            context.getDefinitions().put(token.getValue().substring(0, startValue), token.getValue().substring(startValue+1));
            return result;
        }
    }
    
    /**
     * Test whether CSS processing properly works
     * @param arguments
     * @throws Exception
     */
    public static void main(String[] arguments)
        throws Exception
    {
        HashMap<String, String> userSettings = new HashMap<String, String>();
        userSettings.put("uaType", "applet");
        userSettings.put("os","windows");
        userSettings.put("language","en");
        FileInputStream in = new FileInputStream("D:/Sources/maven/nodes/web/src/test/resources/offset/nodes/server/test/menu.css");
        byte[] buf = new byte[in.available()];
        in.read(buf);
        String input = new String(buf);
        System.out.print(getInstance().preProcess(userSettings, input));
    }

}
