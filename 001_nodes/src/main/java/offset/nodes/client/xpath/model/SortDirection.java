package offset.nodes.client.xpath.model;

/**
 * Direction of a sort column. The constant names are written as they are into the
 * "order by" clause, so they stay lower case.
 */
public enum SortDirection {
    /**
     * A further constant would show as false in both direction columns of SortColumn.toArray.
     */
    ascending, descending
}
