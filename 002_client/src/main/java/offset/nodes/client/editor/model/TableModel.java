package offset.nodes.client.editor.model;

import java.io.IOException;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

/**
 * Editing operations on HTML tables in the editor document, addressed by a caret position inside a
 * cell; most methods expect pos to lie in a table cell.
 */
public class TableModel extends EditorModel {

	public final static int COLUMN_WIDTH_TYPE_FIXED = 1;
	public final static int COLUMN_WIDTH_TYPE_FIXED_PERCENT = 2;
	public final static int COLUMN_WIDTH_TYPE_VARIABLE = 3;
	
	public final static String LABEL_STYLE = "label";
	
	public TableModel(final DocumentContext documentContext) {
		super(documentContext);
	}

	public boolean isTable(int pos) { 
		Element table = getAncestor(pos, HTML.Tag.TABLE); 
		return table != null;
	}
	
	
	/**
	 * Check if the caret is at the end of the table.
	 * @param pos
	 * @return
	 */
	public boolean isEndOfTable(int pos) {
	    // Assumes pos is inside a row; outside a table getAncestor yields no row and the next line
	    // fails.
	    Element row = getAncestor(pos, HTML.Tag.TR);
		Element table = row.getParentElement();
		// Any row after this one means the caret cannot be at the table end.
		if (table.getElementCount() > getChildIndex(row) + 1) {
			return false;
		}
		Element cell = row.getElement(row.getElementCount() - 1);
		// End offsets are exclusive, so the last caret position in the cell is one less.
		return pos == cell.getEndOffset() - 1;
	}
	
	/**
	 * Check if the caret is in the last cell of the row.
	 * @param pos
	 * @return
	 */
	public boolean isLastCellOfRow(int pos) {
	    Element cell = getAncestor(pos, HTML.Tag.TD);
	    if (cell == null) {
	    	// Header cells are accepted when no data cell encloses pos.
	    	cell = getAncestor(pos, HTML.Tag.TH);
	    }
	    int childIndex = getChildIndex(cell);
	    return childIndex == cell.getParentElement().getElementCount() - 1;
	}
	
	/**
	 * Is the row containing the cell at the position the first row of the table?
	 * @param pos
	 * @return
	 */
	public boolean isFirstRow(int pos) {
	    Element row = getAncestor(pos, HTML.Tag.TR);
	    return getChildIndex(row) == 0;
	}

	/**
	 * Is the row containing the cell at the position the last row of the table?
	 * @param pos
	 * @return
	 */
	public boolean isLastRow(int pos) {
	    Element row = getAncestor(pos, HTML.Tag.TR);
		Element table = row.getParentElement();
		return getChildIndex(row) == table.getElementCount() - 1;
	}
	
	/**
	 * Are both position in the same column of the table?
	 * @param pos1
	 * @param pos2
	 * @return
	 */
	public boolean isSameColumn(int pos1, int pos2) {
	    Element cell1 = getAncestor(pos1, HTML.Tag.TD);
	    // Only TD cells count, so a position in a TH cell is never reported as the same column.
	    Element cell2 = getAncestor(pos2, HTML.Tag.TD);
	    if (cell1 != null && cell2 != null) {
		    return getChildIndex(cell1) == getChildIndex(cell2);
	    } else {
	    	return false;
	    }
	}
	
	/**
	 * Get the start of the table containing the cell at position pos.
	 * @param pos
	 * @return
	 */
	public int getStartOfTable(int pos) {
		Element table = getAncestor(pos, HTML.Tag.TABLE);
		return table.getStartOffset();
	}

	/**
	 * Get the end of the table containing the cell at position pos.
	 * @param pos
	 * @return
	 */
	public int getEndOfTable(int pos) {
		Element table = getAncestor(pos, HTML.Tag.TABLE);
		return table.getEndOffset();
	}

	/**
	 * Get the start of cell containing position pos.
	 * @param pos
	 * @return
	 */
	public int getStartOfCell(int pos) {
		// The cell is taken as the direct parent of the paragraph, so this holds only for a
		// paragraph sitting straight inside a cell.
		Element paragraph = getDocument().getParagraphElement(pos);
		Element cell = paragraph.getParentElement();
		return cell.getStartOffset();
	}
	
	/**
	 * Get a range corresponding to the current cell.
	 * @param pos
	 * @return
	 */
	public Range getCurrentCellRange(int pos) {
		Element paragraph = getDocument().getParagraphElement(pos);
		Element cell = paragraph.getParentElement();
		return new Range(cell.getStartOffset(), cell.getEndOffset());
	}

	/**
	 * Get the start of the next cell. Assumption: There is a next cell. 
	 * @param pos
	 * @return
	 */
	public int getStartOfNextCell(int pos) {
	    Element cell = getAncestor(pos, HTML.Tag.TD);
	    if (cell == null) {
	    	cell = getAncestor(pos, HTML.Tag.TH);
	    }
	    int childIndex = getChildIndex(cell);
	    // No bounds check: in the last cell of a row, getElement returns null and the offset
	    // lookup fails.
	    cell = cell.getParentElement().getElement(childIndex + 1);
	    return cell.getStartOffset();
	}
	
	/**
	 * This method returns one of the three possible table width types: fixed, fixed percent and variable.
	 * @param pos
	 * @return
	 */
	public int getTableWidthType(int pos) {
		Element paragraph = getDocument().getParagraphElement(pos);
		Element cell = paragraph.getParentElement();
		Element row = cell.getParentElement();
		Element table = row.getParentElement();
		// The width type is read from the table element, not from the cell.
		String width = (String)table.getAttributes().getAttribute(HTML.Attribute.WIDTH);
		if (width == null) {
			return COLUMN_WIDTH_TYPE_VARIABLE;
		}
		if (width.endsWith("%")) {
			return  COLUMN_WIDTH_TYPE_FIXED_PERCENT;
		}
		return COLUMN_WIDTH_TYPE_FIXED;
	}

	/**
	 * Returns the table width with it's percent/fixed specification, e.g. "20%" or "210".
	 * @param pos
	 * @return
	 */
	public String getTableWidthValue(int pos) {
		Element paragraph = getDocument().getParagraphElement(pos);
		Element cell = paragraph.getParentElement();
		Element row = cell.getParentElement();
		Element table = row.getParentElement();
		return(String)table.getAttributes().getAttribute(HTML.Attribute.WIDTH);
	}
	
	/**
	 * Get the width of the current column.
	 * @param pos
	 * @param totalWidth
	 * @return
	 */
	public int getColumnWidth(int pos, int totalWidth) {
		Element paragraph = getDocument().getParagraphElement(pos);
		Element cell = paragraph.getParentElement();
		return getOuterColumnWidth(cell, totalWidth);
	}
	
	/**
	 * Get the width of the current column.
	 * @param cell The corresponding table cell.
	 * @param tableWidth
	 * @return
	 */
	protected int getOuterColumnWidth(Element cell, int tableWidth) {
		// An explicit cell width wins; percent values are relative to tableWidth, e.g. "25%" of
		// 400 gives 100.
		if (cell.getAttributes().getAttribute(HTML.Attribute.WIDTH) != null) {
			String width = (String)cell.getAttributes().getAttribute(HTML.Attribute.WIDTH);
			if (width.endsWith("%")) {
				int perCent = Integer.parseInt(width.substring(0, width.indexOf("%")));
				return tableWidth * perCent / 100;
			}
			return Integer.parseInt(width);
		}
		// Without an explicit width, a nested table takes its width from the enclosing column,
		// found recursively.
		int tabWidth = tableWidth;
		Element outerCell = getAncestor(cell.getParentElement(), HTML.Tag.TD);
		if (outerCell != null) {
			tabWidth = getOuterColumnWidth(outerCell, tableWidth);
		}				
	    Element row = getAncestor(cell, HTML.Tag.TR);
	    if (row == null) {
	    	row = getAncestor(cell, HTML.Tag.TH);
	    }
		// The width is split evenly among the row's cells, e.g. 400 over 4 cells gives 100 per
		// column.
		return tabWidth /row.getElementCount();
	}

	/**
	 * Get the width of the outer column.
	 * @param pos The position of one cell in the column.
	 * @param tableWidth The width of the table.
	 * @return
	 */
	protected int getOuterColumnWidth(int pos, int tableWidth) {
		if (!isTable(pos)) {
			// Outside a table the whole available width is used.
			return tableWidth;
		}
		Element cell = getAncestor(pos, HTML.Tag.TD);
		if (cell == null) {
			cell = getAncestor(pos, HTML.Tag.TH);
		}
		return getOuterColumnWidth(cell, tableWidth);
	}
	
	/**
	 * Builds the width attribute for each new cell; the result starts with a space so it can
	 * follow the tag name directly.
	 */
	protected String encodeWidth(int columnCount, int columnWidthType, int tableWidth, int totalWidth) {
		String columnWidth = null;
		switch (columnWidthType) {
		case COLUMN_WIDTH_TYPE_FIXED:
			columnWidth = " width=\"" + tableWidth/columnCount + "\"";
			break;
		case COLUMN_WIDTH_TYPE_FIXED_PERCENT:
			// The percentage is the table's share of totalWidth split over the columns, e.g. 300
			// of 600 with 2 columns gives 25%.
			columnWidth = " width=\"" + (tableWidth*100/totalWidth)/columnCount + "%\"";
			break;
		case COLUMN_WIDTH_TYPE_VARIABLE:
			columnWidth = "";
			break;
		}
		// An unknown width type returns null, which is then appended as the text "null".
		return columnWidth;
	}
	
	/**
	 * rowCount is the index of the row being built; label styling goes on every cell of row 0 and
	 * on every even-numbered column.
	 */
	protected String createRow(int rowCount, int columnCount, int columnWidthType, int tableWidth, int totalWidth, boolean headerLabels, boolean columnLabels) {
		StringBuffer buf = new StringBuffer("<tr valign=\"top\">");
		for (int i = 0; i < columnCount; i++) {
			String style = "";
			if ((headerLabels && rowCount == 0) ||
			    (columnLabels && i%2 == 0)) {
				style = " class='" + LABEL_STYLE + "'";
			}
			// Each new cell holds its column index as placeholder text.
			buf.append("<td" + encodeWidth(columnCount, columnWidthType, tableWidth, totalWidth) + style + ">" + i + "</" + HTML.Tag.TD + ">");
		}
		buf.append("</tr>");
		return buf.toString();
	}

	/**
	 * Insert a new table at the specified position.
	 * @param pos
	 * @param rowCount
	 * @param columnCount
	 * @param columnWidthType There are three column with types implemented: COLUMN_WIDTH_TYPE_FIXED, COLUMN_WIDTH_TYPE_FIXED_PERCENT, COLUMN_WIDTH_TYPE_VARIABLE
	 * @param totalWidth The available width for the table (paragraph)
	 * @param headerLabels
	 * @param columnLabels
	 * @return
	 * @throws BadLocationException
	 * @throws IOException
	 */
	public Range insertTable(int pos, int rowCount, int columnCount, int columnWidthType, 
			int totalWidth, boolean headerLabels, boolean columnLabels) throws BadLocationException, IOException {
		
		int tableWidth = totalWidth;
		// Inside a table the new table is sized to the enclosing column rather than the full
		// width.
		if (isTable(pos)) {
			tableWidth = getOuterColumnWidth(pos, totalWidth);
		}
		
		StringBuffer buf = new StringBuffer("<" + HTML.Tag.TABLE.toString());
		switch (columnWidthType) {
		case COLUMN_WIDTH_TYPE_FIXED:
			buf.append(" width=\"" + (tableWidth) + "\"");
			break;
		case COLUMN_WIDTH_TYPE_FIXED_PERCENT:
			// totalWidth must be non-zero; for example, a table inside a 200-wide column of 800
			// gets 25%.
			buf.append(" width=\"" + (tableWidth*100/totalWidth) + "%\"");
			break;
		case COLUMN_WIDTH_TYPE_VARIABLE:
			break;
		}
		buf.append(">");
		for (int i = 0; i < rowCount; i++) {
			buf.append(createRow(i, columnCount, columnWidthType, tableWidth, totalWidth, headerLabels, columnLabels));
		}
		buf.append("</" + HTML.Tag.TABLE.toString() + ">");
		Element e = getDocument().getParagraphElement(pos);
		// The paragraph is written back after the table, so existing content follows the new
		// table.
		getDocument().setOuterHTML(e, buf.toString() + getOuterHTML(e));
		// The paragraph is looked up again because setOuterHTML replaced the elements, so the old
		// reference no longer matches the document.
		e = getDocument().getParagraphElement(pos);
		// The returned range leaves out the trailing end-of-paragraph position.
		return new Range(e.getStartOffset(), e.getEndOffset() - 1);
	}

	/**
	 * Add a row after the cell at position pos.
	 * @param pos
	 * @throws BadLocationException
	 * @throws IOException
	 */
	public Range addRowAfter(int pos) throws BadLocationException, IOException {
	    Element row = getAncestor(pos, HTML.Tag.TR);
		
		// The existing row is kept and the new row is appended after it, so one setOuterHTML
		// replaces both.
		StringBuffer buf = new StringBuffer(getOuterHTML(row));
		buf.append(getStartTag(row.getAttributes()));
		for (int i = 0; i < row.getElementCount(); i++) {
			Element cell = row.getElement(i);
			SimpleAttributeSet atts = new SimpleAttributeSet(cell.getAttributes());
			// Cells are rewritten as TD even when the source is TH, while the other attributes,
			// such as width, are kept.
			atts.removeAttribute(StyleConstants.NameAttribute);
			atts.addAttribute(StyleConstants.NameAttribute, HTML.Tag.TD.toString());
			buf.append(getStartTag(atts));
			buf.append(""+i);
			buf.append("</td>");
		}
		buf.append("</tr>");
		getDocument().setOuterHTML(row, buf.toString());
	    // pos + 1 is taken to fall into the first cell of the new row after replacement.
	    Element firstNewCell = getAncestor(pos + 1, HTML.Tag.TD);
		return new Range(firstNewCell.getStartOffset(), firstNewCell.getEndOffset() - 1);
	}


	/**
	 * Get a range corresponding to the next cell.
	 * @param pos
	 * @return
	 */
	public Range nextCell(int pos) {
	    Element cell = getAncestor(pos, HTML.Tag.TD);
	    if (cell == null) {
	    	cell = getAncestor(pos, HTML.Tag.TH);
	    }
	    Element row = cell.getParentElement();
	    if (row.getElementCount() > getChildIndex(cell) + 1) {
	    	cell = row.getElement(getChildIndex(cell) + 1);
	    	return new Range(cell.getStartOffset(), cell.getEndOffset() - 1);
	    }
	    Element table = row.getParentElement();
	    if (table.getElementCount() > getChildIndex(row) + 1) {
	    	row = table.getElement(getChildIndex(row) + 1);
	    	cell = row.getElement(0);
	    	return new Range(cell.getStartOffset(), cell.getEndOffset() - 1);
	    }
	    // Returns null when pos is already in the last cell of the table.
	    return null;
	}

	/**
	 * Get a range corresponding to the previous cell.
	 * @param pos
	 * @return
	 */
	public Range previousCell(int pos) {
	    Element cell = getAncestor(pos, HTML.Tag.TD);
	    if (cell == null) {
	    	cell = getAncestor(pos, HTML.Tag.TH);
	    }
	    Element row = cell.getParentElement();
	    if (getChildIndex(cell) > 0) {
	    	cell = row.getElement(getChildIndex(cell) - 1);
	    	return new Range(cell.getStartOffset(), cell.getEndOffset() - 1);
	    }
	    Element table = row.getParentElement();
	    if (getChildIndex(row) > 0) {
	    	row = table.getElement(getChildIndex(row) - 1);
	    	cell = row.getElement(row.getElementCount() - 1);
	    	return new Range(cell.getStartOffset(), cell.getEndOffset() - 1);
	    }
	    // Returns null when pos is already in the first cell of the table.
	    return null;
	}

	
	/**
	 * Update the column widths of the table.
	 * @param pos
	 * @param startX
	 * @param endX
	 * @param newEndX
	 * @throws BadLocationException
	 * @throws IOException
	 */
	public void updateColumnWidth(int pos, int startX, int endX, int newEndX) throws BadLocationException, IOException {
	    // startX, endX and newEndX are screen x-coordinates of the dragged column's left edge, old
	    // right edge and new right edge.
	    Element cell = getDocument().getParagraphElement(pos).getParentElement();

	    int tableWidthType = getTableWidthType(pos);
		
	    String oldWidth = (String) cell.getAttributes().getAttribute(HTML.Attribute.WIDTH);
	    // Columns without an explicit width are not resized.
	    if (oldWidth == null) {
	    	return;
	    }
	    
	    int difference = 0;
	    if (oldWidth.endsWith("%")) {
	    	oldWidth = oldWidth.substring(0, oldWidth.length() - 1);
	    	int oldW = Integer.parseInt(oldWidth);
	    	// For percentages the change is scaled by the pixel ratio, e.g. 20% dragged from 100px
	    	// to 150px becomes 30%, a difference of 10. Requires endX != startX.
	    	int newW = (oldW * (newEndX - startX)) / (endX - startX);
	    	difference = newW - oldW;
	    } else {
	    	// Only checks that the width is numeric; the pixel difference is taken directly from
	    	// the drag.
	    	Integer.parseInt(oldWidth);
	    	difference = newEndX - endX;
	    }

	    Element table = getAncestor(cell.getStartOffset(), HTML.Tag.TABLE);
	    int cellIndex = getChildIndex(cell);
	    // Becomes true once a right-hand neighbour absorbs the change, so the overall table width
	    // stays the same.
	    boolean tableWidthChangeIsBalanced = false;
	    for (int i = 0; i < table.getElementCount(); i++) {
	    	Element row = table.getElement(i);
	    	// Assumes every row has a cell at cellIndex and that each has a width attribute;
	    	// otherwise this fails.
	    	cell = row.getElement(cellIndex);
	 	    SimpleAttributeSet atts = new SimpleAttributeSet(cell.getAttributes());
			oldWidth = (String) atts.getAttribute(HTML.Attribute.WIDTH);
			String newWidth = null;
			// The table's width type decides the format, so cell widths must use the same unit as
			// the table.
			if (tableWidthType == COLUMN_WIDTH_TYPE_FIXED_PERCENT) {
				int oldW = Integer.parseInt(oldWidth.substring(0, oldWidth.length() - 1));
				newWidth = ""+(oldW + difference)+"%";
			} else {
				int oldW = Integer.parseInt(oldWidth);
				newWidth = ""+(oldW + difference);
			}
			atts.removeAttribute(HTML.Attribute.WIDTH);
			atts.addAttribute(HTML.Attribute.WIDTH, newWidth);
		    getDocument().setElementAttributes(cell, atts, true);
		    
		    // The next column shrinks by as much as this column grows.
		    if (row.getElementCount() > cellIndex + 1) {
	    	    cell = row.getElement(cellIndex + 1);
	     	    atts = new SimpleAttributeSet(cell.getAttributes());
	    	    oldWidth = (String) atts.getAttribute(HTML.Attribute.WIDTH);
	    		newWidth = null;
	    		if (tableWidthType == COLUMN_WIDTH_TYPE_FIXED_PERCENT) {
	    			int oldW = Integer.parseInt(oldWidth.substring(0, oldWidth.length() - 1));
	    			newWidth = ""+(oldW - difference)+"%";
	    		} else {
	    			int oldW = Integer.parseInt(oldWidth);
	    			newWidth = ""+(oldW - difference);
	    		}   		    
	    		atts.removeAttribute(HTML.Attribute.WIDTH);
	    		atts.addAttribute(HTML.Attribute.WIDTH, newWidth);
	    	    getDocument().setElementAttributes(cell, atts, true);
	    	    tableWidthChangeIsBalanced = true;
		    }
	    }
	    
	    // For the last column there is no neighbour, so the table itself grows by the difference
	    // and must have a width attribute.
	    if (!tableWidthChangeIsBalanced) {    
	 	    SimpleAttributeSet atts = new SimpleAttributeSet(table.getAttributes());
			oldWidth = (String) atts.getAttribute(HTML.Attribute.WIDTH);
			String newWidth = null;
			if (tableWidthType == COLUMN_WIDTH_TYPE_FIXED_PERCENT) {
				int oldW = Integer.parseInt(oldWidth.substring(0, oldWidth.length() - 1));
				newWidth = ""+(oldW + difference)+"%";
			} else {
				int oldW = Integer.parseInt(oldWidth);
				newWidth = ""+(oldW + difference);
			}   		    
			atts.removeAttribute(HTML.Attribute.WIDTH);
			atts.addAttribute(HTML.Attribute.WIDTH, newWidth);
		    getDocument().setElementAttributes(table, atts, true);
	    }	
	}

	/**
	 * Reset the table containing the cell at postion pos by replacing it
	 * with its own HTML.
	 * @param pos
	 * @throws BadLocationException
	 * @throws IOException
	 */
	public void reset(int pos) throws BadLocationException, IOException {
	    Element table = getAncestor(pos, HTML.Tag.TABLE);
	    if (table != null) {
	    	// Reparsing its own HTML rebuilds the table's element structure.
	    	getDocument().setOuterHTML(table, getOuterHTML(table));
	    }
	}
	
	/**
	 * Insert a row below the cell at the given position.
	 * @param pos
	 * @throws BadLocationException
	 * @throws IOException
	 */
	public void insertRowBelow(int pos) throws BadLocationException, IOException {
	    Element row = getAncestor(pos, HTML.Tag.TR);
		
		StringBuffer buf = new StringBuffer(getOuterHTML(row));
		buf.append(getStartTag(row.getAttributes()));
		for (int i = 0; i < row.getElementCount(); i++) {
			Element cell = row.getElement(i);
			// The copied cells keep their attributes but are left empty.
			buf.append(getStartTag(cell.getAttributes()));
			buf.append(getEndTag(cell.getAttributes()));
		}
		buf.append(getEndTag(row.getAttributes()));
		getDocument().setOuterHTML(row, buf.toString());
	}

	/**
	 * Insert a row above the cell at the given position.
	 * @param pos
	 * @throws BadLocationException
	 * @throws IOException
	 */
	public void insertRowAbove(int pos) throws BadLocationException, IOException {
	    Element row = getAncestor(pos, HTML.Tag.TR);
		
		StringBuffer buf = new StringBuffer();
		buf.append(getStartTag(row.getAttributes()));
		for (int i = 0; i < row.getElementCount(); i++) {
			Element cell = row.getElement(i);
			buf.append(getStartTag(cell.getAttributes()));
			buf.append(getEndTag(cell.getAttributes()));
		}
		buf.append(getEndTag(row.getAttributes()));
		// The new empty row comes before the existing row in the replacement.
		buf.append(getOuterHTML(row));
		getDocument().setOuterHTML(row, buf.toString());
	}

	/**
	 * Delete curent row.
	 * @param pos
	 * @throws BadLocationException
	 * @throws IOException
	 */
	public void deleteRow(int pos) throws BadLocationException, IOException {
	    Element row = getAncestor(pos, HTML.Tag.TR);
	    Element table = row.getParentElement();

		StringBuffer buf = new StringBuffer();
		// The whole table is rebuilt without this row rather than removing the row element.
		buf.append(getStartTag(table.getAttributes()));
		for (int i = 0; i < table.getElementCount(); i++) {
			Element e = table.getElement(i);
			if (e != row) {
				buf.append(getOuterHTML(e));
			}
		}
		buf.append(getEndTag(table.getAttributes()));
		getDocument().setOuterHTML(table, buf.toString());
	}
	
	/**
	 * Insert column right to cell at position pos.
	 * @param pos
	 * @throws BadLocationException
	 * @throws IOException
	 */
	public void insertColumnRight(int pos) throws BadLocationException, IOException {
	    Element cell = getAncestor(pos, HTML.Tag.TD);
	    if (cell == null) {
	    	cell = getAncestor(pos, HTML.Tag.TH);
	    }
	    int cellIndex = getChildIndex(cell);
	    Element table = getAncestor(pos, HTML.Tag.TABLE);
	    for (int i = 0; i < table.getElementCount(); i++) {
	    	Element row = table.getElement(i);
	    	cell = row.getElement(cellIndex);
		    
	 	    SimpleAttributeSet atts = new SimpleAttributeSet(cell.getAttributes());
	 	    if (atts.getAttribute(HTML.Attribute.WIDTH) != null) {
	 	    	String value = (String)atts.getAttribute(HTML.Attribute.WIDTH);
	 	    	if (value.endsWith("%")) {
	 	    		int width = Integer.parseInt(value.substring(0, value.length() - 1));
	 	    		// The cell's width is halved and the same width goes to the new cell, e.g. 30%
	 	    		// becomes two cells of 15%; odd values lose one through integer division.
	 	    		width = width/2;
	 	    		value = "" + width + "%";
	 	    	} else {
	 	    		int width = Integer.parseInt(value);
	 	    		width = width/2;
	 	    		value = "" + width;
	 	    	}
	 	    	atts.removeAttribute(HTML.Attribute.WIDTH);
	 	    	atts.addAttribute(HTML.Attribute.WIDTH, value);
	 	    }
		    // The original content stays in the left cell and an empty copy follows on the right.
		    getDocument().setOuterHTML(cell, 
		    		getStartTag(atts) + getInnerHTML(cell) + getEndTag(atts) +
		    		getStartTag(atts) + getEndTag(atts));
	    }
	}

	/**
	 * Insert column left to cell at position pos.
	 * @param pos
	 * @throws BadLocationException
	 * @throws IOException
	 */
	public void insertColumnLeft(int pos) throws BadLocationException, IOException {
	    Element cell = getAncestor(pos, HTML.Tag.TD);
	    if (cell == null) {
	    	cell = getAncestor(pos, HTML.Tag.TH);
	    }
	    int cellIndex = getChildIndex(cell);
	    Element table = getAncestor(pos, HTML.Tag.TABLE);
	    for (int i = 0; i < table.getElementCount(); i++) {
	    	Element row = table.getElement(i);
	    	cell = row.getElement(cellIndex);
		    
	 	    SimpleAttributeSet atts = new SimpleAttributeSet(cell.getAttributes());
	 	    if (atts.getAttribute(HTML.Attribute.WIDTH) != null) {
	 	    	String value = (String)atts.getAttribute(HTML.Attribute.WIDTH);
	 	    	if (value.endsWith("%")) {
	 	    		int width = Integer.parseInt(value.substring(0, value.length() - 1));
	 	    		width = width/2;
	 	    		value = "" + width + "%";
	 	    	} else {
	 	    		int width = Integer.parseInt(value);
	 	    		width = width/2;
	 	    		value = "" + width;
	 	    	}
	 	    	atts.removeAttribute(HTML.Attribute.WIDTH);
	 	    	atts.addAttribute(HTML.Attribute.WIDTH, value);
	 	    }
		    // The empty copy goes on the left and the original content moves to the right cell.
		    getDocument().setOuterHTML(cell, 
		    		getStartTag(atts) + getEndTag(atts) +
		    		getStartTag(atts) + getInnerHTML(cell) + getEndTag(atts));
	    }
	}
	
	/**
	 * Delete column containing the cell at postion pos.
	 * @param pos
	 * @throws BadLocationException
	 * @throws IOException
	 */
	public void deleteColumn(int pos) throws BadLocationException, IOException {
		Element cell = getAncestor(pos, HTML.Tag.TD);
		if (cell == null) {
			cell = getAncestor(pos, HTML.Tag.TH);
		}
		int cellIndex = getChildIndex(cell);
		Element table = getAncestor(pos, HTML.Tag.TABLE);
		for (int i = 0; i < table.getElementCount(); i++) {
			Element row = table.getElement(i);
			// Assumes every row has a cell at cellIndex; shorter rows make this null.
			cell = row.getElement(cellIndex);
			remove(cell);
		}
	}
	

}
