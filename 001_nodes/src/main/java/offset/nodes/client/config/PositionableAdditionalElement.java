/*
 * Lets an additional element name the existing element it precedes.
 */
package offset.nodes.client.config;

public interface PositionableAdditionalElement {

    public Object getInsertBefore();

    public void setInsertBefore(Object insertBefore);

}
