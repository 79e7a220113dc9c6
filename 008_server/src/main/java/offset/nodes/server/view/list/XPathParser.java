package offset.nodes.server.view.list;

/**
 * Splits an XPath query string into path, type constraint and column list by plain text search,
 * not by grammar.
 */
public class XPathParser {

	public static final String TYPE_CONSTRAINT = "element(";
	
	public static final String VALUE_CONSTRAINT =  "[";
	
	String query;

	public XPathParser(String query) {
		this.query = query;
	}

	/**
	 * Path is everything before the first element( or, failing that, before the first [.
	 */
	public String getPath() {

		// truncate at type constraint
		int start = query.indexOf(TYPE_CONSTRAINT);
		if (start >= 0) {
			return query.substring(0, start);
		}

		// truncate at value constraint
		start = query.indexOf(VALUE_CONSTRAINT);
		if (start >= 0) {
			return query.substring(0, start);
		}

		return query;

	}

	/**
	 * Returns the node type, the text between the comma and the closing bracket of the first
	 * element(...), or null when either is missing.
	 */
	public String getTypeConstraint() {

		// 
		// Find the two strings that indicate the start and end of a type constraint
		//
		int start = query.indexOf(TYPE_CONSTRAINT);
		if (start < 0) {
			return null;
		}

		start = query.indexOf(",", start);
		int end = query.indexOf(")", start);

		if (start < 0 || end < 0 || start >= end) {
			return null;
		}

		// 
		// extract the substring in between, one could argue that we should do
		// a little more syntax checking here
		//
		return query.substring(start + 1, end).trim();

	}

	public String [] getColumnSpecifier() {

		String[] result = null;
		
		//
		// Column selection is a type constraint that has only properties as arguments,
		// so we can safely assume that it is the last argument of the last type constraint.
		//
		
		//
		// starting position for search
		//
		int endPropertyConstraint = query.indexOf("]");
		
		int start = -1;
		int end = -1;
		
		if ( endPropertyConstraint > 0) {
			start = query.indexOf("(", endPropertyConstraint);
		} else {
			start = query.lastIndexOf("(");
		}
		
		if (start > 0) {
			//
			// only parse between '(' and ')'. No exception handling here, it will simply not work
			// when user types invalid xpath
			//			
			String columnSpecifier = query.substring(start+1, query.indexOf(")",start));
			
			//
			// No leading @ means it is not a property
			//			
			if (columnSpecifier.trim().startsWith("@")) {
				result = columnSpecifier.split("\\|");
				
				for (int i = 0; i < result.length; i++) {
					final String column = result[i].trim();

					if (column.length() == 0) {
						continue;
					}

					// Only the @ is dropped; entries without a leading @ lose their first
					// character.
					result[i] = column.substring(1);
				}
			}
		}
		
		return result;
	}
	
	
	
	public static void main(String[] arguments) {

		XPathParser parser = new XPathParser(
				"/jcr:root/Project/Software development//element(*, nodes:accessControl) [jcr:contains(@nodes:text, 'nodes')/(@jcr:path )");
		
		parser.getPath();

	}

}
