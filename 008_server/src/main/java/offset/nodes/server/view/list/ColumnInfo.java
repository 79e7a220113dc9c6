/*
 * Holds the full set of column names and the subset chosen for display.
 */
package offset.nodes.server.view.list;

public interface ColumnInfo {

	public String[] getAvailableColumns();
	
	public void setAvailableColumns(String[] availableColumns);

	public String[] getSelectedColumns();
	
	public void setSelectedColumns(String[] selectedColumns);

}
