package offset.nodes.client.xpath.model;

/**
 * A property the query result is ordered by, with its direction.
 */
public class SortColumn {

    String property;
    SortDirection direction;

    public SortColumn(String property, SortDirection direction) {
        this.property = property;
        this.direction = direction;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public SortDirection getDirection() {
        return direction;
    }

    public void setDirection(SortDirection direction) {
        this.direction = direction;
    }

    /**
     * Returns the row of the sort table: the property name, then whether the direction is
     * ascending, then whether it is descending.
     */
    public Object[] toArray() {
        // At most one of the two flags is true. A null direction gives false in both.
        return new Object[] { property, Boolean.valueOf(direction == SortDirection.ascending),
                Boolean.valueOf(direction == SortDirection.descending) };
    }
}
