/*
 * Keeps the available column names and the selected ones. By default, every column except the
 * pseudo columns in the ignore list is selected.
 */
package offset.nodes.server.view.list;

import java.util.Arrays;

public class DefaultColumnManager implements ColumnInfo {

	/**
	 * Matched by exact, case-sensitive string equality; getPseudoColumns returns this same array.
	 */
	static String[] IGNORE_COLUMNS = { "jcr:score", "jcr:path" };

	String[] availableColumns;

	String[] selectedColumns;

	/**
	 * The array is sized to the columns that remain after the pseudo columns are left out.
	 */
	public DefaultColumnManager(String[] availableColumns) {

		this.availableColumns = availableColumns;

		// all columns, except score and path
		selectedColumns = new String[availableColumns.length];

		int selected = 0;

		for (String column : availableColumns) {
			boolean ignore = false;
			for (String pseudo : IGNORE_COLUMNS) {
				if (column.equals(pseudo)) {
					ignore = true;
				}
			}

			if (!ignore) {
				// selected counts the columns kept so far and is also the next free slot.
				selectedColumns[selected++] = column;
			}

		}
		// Trims the oversized array to the slots actually filled, e.g. three available columns
		// including jcr:path give two selected.
		selectedColumns = Arrays.copyOf(selectedColumns, selected);
	}

	public DefaultColumnManager(String[] availableColumns,
			String[] selectedColumns) {
		this.availableColumns = availableColumns;
		this.selectedColumns = selectedColumns;
	}

	public String[] getAvailableColumns() {
		return availableColumns;
	}

	public void setAvailableColumns(String[] availableColumns) {
		this.availableColumns = availableColumns;
	}

	public String[] getSelectedColumns() {
		return selectedColumns;
	}

	public void setSelectedColumns(String[] columns) {
		this.selectedColumns = columns;
	}

	public String[] getPseudoColumns() {
		return IGNORE_COLUMNS;
	}
}
