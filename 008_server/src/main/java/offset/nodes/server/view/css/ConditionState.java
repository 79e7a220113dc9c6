package offset.nodes.server.view.css;

/**
 * Enumeration for conditional parsing of CSS.
 * @see PreProcessor
 */
public enum ConditionState
{
    /**
     * No branch of the current condition block has matched yet.
     */
    initial,

    /**
     * The current branch has matched and its code is appended to the output.
     */
    active,

    /**
     * A branch has already matched; the rest of the block is skipped up to the next endif.
     */
    done
}
