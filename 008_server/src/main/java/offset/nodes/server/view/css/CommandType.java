package offset.nodes.server.view.css;

/**
 * Commands and rules supported by pre-processor.
 */
public enum CommandType
{
    /**
     * Subsequent code is appended to output.
     */
    cssInitial,

    /**
     * A condition follows the command.
     * If the condition is met, the code up to the next elseif, else or endif is appended to output.
     */
    cssIf,

    /**
     * A condition follows the command.
     * If the condition is met and no previous branch of the block has matched,
     * the code up to the next elseif, else or endif is appended to output.
     */
    cssElseIf,

    /**
     * If no previous branch of the block has matched, the code up to the end of the block is appended to output.
     */
    cssElse,

    /**
     * The current condition block is terminated.
     */
    cssEndIf,

    /**
     * The command defines a name to be substituted with the text following the instruction.
     */
    cssDef
}
