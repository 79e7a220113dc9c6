/*
 * Renders a repository node as the text of its string properties, keeping only the sentences or
 * lines that contain the search query. Each match is bolded, and all text is HTML-escaped. The
 * query is fetched from the SearchBean via FacesUtils on every call. Converting back from a string
 * is not supported and returns null.
 */
package offset.nodes.server.view.list;

import java.util.StringTokenizer;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;

import offset.nodes.server.search.view.SearchBean;
import offset.nodes.server.view.FacesUtils;

public class TextNodeConverter implements Converter {

	public Object getAsObject(FacesContext context, UIComponent component,
			String value) {
		return null;
	}

	public String getAsString(FacesContext context, UIComponent component,
			Object object) {

		return rowToString((Node) object);

	}

	protected String normalizePattern(String pattern) {
		// Strips quotes only when the pattern both starts and ends with one, e.g. "foo bar"
		// becomes foo bar; a lone quote character is kept.
		if (pattern.charAt(0) == '"' && pattern.length() > 1
				&& pattern.charAt(pattern.length() - 1) == '"') {
			return pattern.substring(1, pattern.length() - 1);
		}

		return pattern;
	}

	protected String highlightPattern(String value, String pattern) {

		// strip enclosing double quotes
		pattern = normalizePattern(pattern);

		StringBuffer result = new StringBuffer();

		// Splits into text runs, with each newline and period returned as its own token.
		StringTokenizer tokenizer = new StringTokenizer(value, "\n.", true);
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();

			boolean found = false;

			int index;

			// Case-insensitive search repeated on the rest of the token; the length check stops an
			// empty pattern from matching at index 0 forever.
			for (String upper = token.toUpperCase(); pattern.length() > 0 && (index = upper
					.indexOf(pattern.toUpperCase())) >= 0; upper = token
					.toUpperCase()) {
				found = true;

				result.append(escapeHtml(token.substring(0, index)));
				result.append("<b>");
				result.append(escapeHtml(token.substring(index, index + pattern.length())));

				result.append("</b>");

				// e.g. token "A cat, a Cat" with pattern cat emits "A <b>cat</b>" and continues on
				// ", a Cat".
				token = token.substring(index + pattern.length());
			}

			// Tokens without a match are dropped; a matching one also takes the following
			// delimiter, so its period or newline is kept.
			if (found) {
				result.append(escapeHtml(token));

				if (tokenizer.hasMoreTokens()) {
					result.append(escapeHtml(tokenizer.nextToken()));
				}
			}
		}

		return result.toString();
	}

	private static String escapeHtml(String text) {
		StringBuffer escaped = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			case '\'':
				escaped.append("&#39;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * Keeps only STRING properties and joins their highlighted texts with no separator.
	 */
	public String rowToString(Node node) {
		StringBuffer result = new StringBuffer();

		try {
			//
			// output only the first value of multi-valued string properties
			//
			PropertyIterator i = node.getProperties();

			while (i.hasNext()) {
				Property property = i.nextProperty();

				//
				// Just strip everything including the last '/'
				//
				String relativePath = property.getPath().substring(
						property.getPath().lastIndexOf("/") + 1);

				//
				// only string properties the node actually has
				//
				if (node.hasProperty(relativePath)
						&& property.getType() == PropertyType.STRING) {

					if (property.getDefinition().isMultiple()) {
						if (property.getValues().length == 0) {
							continue;
						}

						result.append(highlightPattern(property.getValues()[0]
								.getString(), getPattern()));
					} else {
						result.append(highlightPattern(property.getString(),
								getPattern()));
					}

				}

			}

		} catch (RepositoryException e) {
			// Repository errors are rethrown unchecked because the Converter methods declare no
			// checked exceptions.
			throw new RuntimeException(e);
		}

		return result.toString();
	}

	public String getPattern() {

		SearchBean searchBean = (SearchBean) FacesUtils
				.getBean(SearchBean.class);

		return searchBean.getQuery();

	}

}
