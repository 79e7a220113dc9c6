/*
 * CSS class names for list tables; CLASSES_ROW is a comma-separated pair for alternating rows.
 */
package offset.nodes.server.view.list;

public class ListStyles {

	public static final String CLASSES_ROW = "even,odd";
	public static final String CLASS_HEADER = "header";
	public static final String CLASS_HEADING = "dheading";
	public static final String CLASS_CONTENT = "table";
	public static final String CLASS_CAPTION = "dheading1";
	
}
