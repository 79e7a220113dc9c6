package offset.nodes.server.virtual.model.sax;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.jcr.RepositoryException;

import offset.nodes.client.model.DummyContentHandler;
import offset.nodes.client.model.StringArrayConverter;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The concatenator content source streams the results of several components into
 * one result element set.
 * 
 * 
 */
public class ConcatenatorContentSource implements SAXContentSource {

	UpdatableSAXContentSource[] sources;
	String[] prefixes;
	ContentHandler target;
	Attributes empty = new AttributesImpl();

	ConcatenatorFilter filter;

	class ConcatenatorFilter extends DummyContentHandler implements
			ContentHandler {

		ContentHandler target;
		List<ExpandedQuery> queries = new ArrayList<ExpandedQuery>();

		/**
		 * Flag, if the top-level path is already processed
		 */
		boolean primaryProcessed = false;

		/**
		 * This stack holds the root paths
		 */
		Stack<String> path = new Stack<String>();

		/**
		 * Return the query at a specific index
		 * 
		 * @param i
		 *            index of query
		 * @return query string
		 */
		public String getQuery(int i) {
			// Falls back to the original query until substitution has expanded it at least once.
			String query = queries.get(i).getExpanded();
			if (query == null) {
				query = queries.get(i).getOriginal();
			}
			return query;
		}

		/**
		 * Return the path for a fixed query
		 * 
		 * @param i
		 *            index of query
		 * @return path part of the expanded query, or null
		 */
		public String getPath(int i) {
			return queries.get(i).getPath();
		}

		class ExpandedQuery {

			public String PRIMARY = "primary(";
			public String ELEMENT = "element(*,";

			/**
			 * Untransformed query
			 */
			String original;

			/**
			 * Expanded query (all variables substituted)
			 */
			String expanded;

			public ExpandedQuery(String original) {
				super();
				this.original = original;
				this.expanded = null;
			}

			public String getOriginal() {
				return original;
			}

			public String getExpanded() {
				return expanded;
			}
			
			public String getPath() {
				if (expanded == null) {
					return null;
				}
				return getPath(expanded);
			}

			public void setExpanded(String expanded) {
				this.expanded = expanded;
			}

			protected String substituteArray(String input, String[] values) {
				int startPrimary = input.indexOf(PRIMARY);
				// Searches backwards from "primary(" for the "@" of the property being compared,
				// e.g. "[@id=primary(@ref)]" gives "@id".
				int start = input.lastIndexOf("@", startPrimary);
				int end = input.indexOf("=", start);
				String propertyName = input.substring(start, end);
				StringBuffer buf = new StringBuffer();
				buf.append("(");
				for (int i = 0; i < values.length; i++) {
					if (i > 0) {
						buf.append(" or ");
					}
					// Values are inserted between single quotes, with apostrophes doubled.
					buf.append(propertyName + "='" + values[i].replace("'", "''") + "'");
				}
				buf.append(")");
				// Replacement runs up to the first quote after "primary(", or up to its closing
				// brace if no quote follows.
				int quote = input.indexOf("'", startPrimary);
				end = (quote < 0 ? input.indexOf(")", startPrimary) : quote) + 1;
				return input.substring(0, start) + buf.toString()
						+ input.substring(end);
			}

			/**
			 * Apply a substitution method
			 * 
			 * @param input
			 *            input query
			 * @param value
			 *            attribute value
			 * @return transformed query
			 */
			public String substitute(String input, String value) {
				if (StringArrayConverter.isArray(value)) {
					StringArrayConverter converter = new StringArrayConverter(
							value);
					return substituteArray(input, converter.toArray());
				}
				int start = input.indexOf(PRIMARY);
				// Plain values replace "primary(...)" up to its closing brace:
				// "[@id=primary(@ref)]" with value "'7'" gives "[@id='7']".
				return input.substring(0, start) + value
						+ input.substring(input.indexOf(")", start) + 1);
			}

			protected String substituteAttributes(String input, Attributes atts) {
				// Only the first "[...]" constraint is looked at, and only the right side of its
				// first "=".
				String[] parts = getAttributeConstraint(input).split("=");
				if (parts.length < 2) {
					return input;
				}
				String argument = getArgument(parts[1]);
				if (argument.startsWith("@")) {
					argument = argument.substring(1);
				}
				String value = atts.getValue(argument);
				if (value == null) {
					return input;
				}
				return substitute(input, value);
			}

			/**
			 * Get the path part from the query element
			 * 
			 * @param query
			 *            to explode
			 * @return path part
			 */
			protected String getPath(String query) {
				int filter = query.lastIndexOf("/");
				if (filter < 0) {
					return query;
				} else {
					return query.substring(0, filter);
				}
			}

			/**
			 * Get the element part from the query element
			 * 
			 * @param query
			 *            to explode
			 * @return element part
			 */
			protected String getConstraint(String query) {
				int filter = query.lastIndexOf("/");
				if (filter < 0) {
					return query;
				} else {
					return query.substring(filter + 1);
				}
			}

			/**
			 * Get the result constraint. which is an xpath expression in
			 * brackets after an element
			 * 
			 * @param query
			 * @return constraint string
			 */
			protected String getAttributeConstraint(String query) {
				int start = query.indexOf("[");
				int end = query.indexOf("]");
				if ((start < 0) || (end < 0)) {
					return query;
				} else {
					return query.substring(start + 1, end);
				}
			}

			/**
			 * Get the method argument from the method call
			 * 
			 * @param method
			 *            method call including braces
			 * @return method argument string
			 */
			protected String getArgument(String method) {
				int start = method.indexOf("(");
				int end = method.indexOf(")");
				if ((start < 0) || (end < 0)) {
					return method;
				} else {
					return method.substring(start + 1, end);
				}
			}

			/**
			 * Substitute the path inside a query
			 * 
			 * @param input
			 * @return
			 */
			protected String substitutePath(String input, Stack<String> basis) {
				StringBuffer result = new StringBuffer();
				String path = getPath(input);
				// A "primary(PATH)" segment expands to the whole basis stack; ".." pops the last
				// segment and "." is dropped. An unbalanced ".." throws EmptyStackException.
				String[] folders = path.split("/");
				Stack<String> newPath = new Stack<String>();
				for (String folder : folders) {
					if (folder.startsWith(PRIMARY) &&getArgument(folder).equals("PATH")) {
						for (int i = 0; i < basis.size(); i++) {
							newPath.push(basis.get(i));
						}
					} else if (folder.equals("..")) {
						newPath.pop();
					} else if (!folder.equals(".")) {
						newPath.push(folder);
					}
				}
				for (int i = 0; i < newPath.size(); i++) {
					String folder = newPath.get(i);
					if (i > 0) {
						result.append("/");
					}
					result.append(folder);
				}
				// The rebuilt path has no leading "/", and the constraint is joined with "//",
				// which is the boundary that iso9075 in RepositoryDataContentSource relies on.
				return result.toString() + "//" + getConstraint(input);
			}

			/**
			 * Substitute all conditions by XML properties
			 * 
			 * @param atts
			 */
			public void substitute(Stack<String> path,Attributes atts) {
				String query = original;
				// Substitution builds on earlier expansions, so each nested element further
				// narrows the query.
				if (expanded != null) {
					query = expanded;
				}
				if (path != null) {
					expanded = substitutePath(query, path);
				}
				// If path is null and nothing has been expanded yet, expanded is still null here
				// and substituteAttributes throws NullPointerException.
				expanded = substituteAttributes(expanded, atts);
			}
		}

		/**
		 * Initialize the queries from the sources
		 * 
		 * @param path
		 *            initial path stack
		 * @param target
		 *            handler receiving the events
		 */
		public ConcatenatorFilter(Stack<String>path,ContentHandler target) {
			super();
			// Starts with an empty stack when path is null, which setContentHandler passes when
			// the first source is not an AbstractContentSource.
			this.path = (path == null) ? new Stack<String>() : (Stack)path.clone();
			this.target = target;
			for (int i = 0; i < sources.length; i++) {
				queries.add(new ExpandedQuery(sources[i].getQueryString()));
			}
		}

		public String getName(String uri, String localName, String qName)  {
			return qName;
		}

		/**
		 * {@inheritDoc}
		 */
		public void startPrefixMapping(String prefix, String uri)
				throws SAXException {
			target.startPrefixMapping(prefix, uri);
		}

		/**
		 * Get the whole part for the property query
		 * 
		 * @param attName
		 *            attribute name
		 * @return attribute part of query
		 */
		protected String toPathName(String attName) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < path.size(); i++) {
				if (i > 0) {
					buf.append("/");
				}
				buf.append((String) path.get(i));
			}
			buf.append("@" + attName);
			return buf.toString();
		}

		/**
		 * {@inheritDoc}
		 */
		public void startElement(String uri, String localName, String qName,
				Attributes atts) throws SAXException {
			// Only the first source's top-level subtree drives query substitution; once it closes,
			// events are only passed on.
			if (!primaryProcessed) {
				path.push(getName(uri, localName, qName));
				for (int j = 0; j < queries.size(); j++) {
					queries.get(j).substitute(path,atts);
				}
			}
			target.startElement(uri, localName, qName, atts);
		}

		/**
		 * {@inheritDoc}
		 */
		public void skippedEntity(String name) throws SAXException {
			target.skippedEntity(name);
		}

		/**
		 * {@inheritDoc}
		 */
		public void setDocumentLocator(Locator locator) {
			target.setDocumentLocator(locator);
		}

		/**
		 * {@inheritDoc}
		 */
		public void processingInstruction(String target, String data)
				throws SAXException {
			this.target.processingInstruction(target, data);
		}

		/**
		 * {@inheritDoc}
		 */
		public void ignorableWhitespace(char[] ch, int start, int length)
				throws SAXException {
			target.ignorableWhitespace(ch, start, length);
		}

		/**
		 * {@inheritDoc}
		 */
		public void endPrefixMapping(String prefix) throws SAXException {
			target.endPrefixMapping(prefix);
		}

		/**
		 * {@inheritDoc}
		 */
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (!primaryProcessed) {
				path.pop();
			}
			// The primary part ends when the stack has emptied, which means the initial root path
			// from the first source has also been popped.
			if ((path.size() == 0) && !primaryProcessed) {
				primaryProcessed = true;
			}
			target.endElement(uri, localName, qName);
		}

		/**
		 * {@inheritDoc}
		 */
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			target.characters(ch, start, length);
		}
	}

	/**
	 * Construct the concatenator
	 * 
	 * @param sources
	 *            sources for feeding output
	 * @throws RepositoryException
	 *             if source and prefix array sizes differ
	 */
	public ConcatenatorContentSource(
			UpdatableSAXContentSource[] sources, String[] prefixes) throws RepositoryException {
		super();
		if (sources.length != prefixes.length) {
			throw new RepositoryException("Invalid argument");
		}
		this.sources = sources;
		this.prefixes = prefixes;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setContentHandler(ContentHandler target) {
		this.target = target;
		Stack<String> path = null;
		// The first source's open path starts the filter stack, so the first source's root must
		// match where its events start.
		if (sources[0] instanceof AbstractContentSource) {
			path = ((AbstractContentSource)sources[0]).getPath();
		}
		filter = new ConcatenatorFilter(path,target);
		for (int i = 0; i < sources.length; i++) {
			sources[i].setContentHandler(filter);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void writeContent() throws RepositoryException, SAXException {

		target.startDocument();
		// Every source writes to the filter, so each one's startDocument and endDocument also
		// reach the target, after this startDocument.
		for (int i = 0; i < sources.length; i++) {
			if (sources[i] != null) {
				// A wrapper element is opened only when the prefix changes, so consecutive sources
				// with equal prefixes share one wrapper.
				if ((i > 0) && (prefixes[i - 1] != null)
						&& !prefixes[i - 1].equals(prefixes[i])) {
					target.endElement("", prefixes[i - 1], "");
				}
				if ((prefixes[i] != null)
						&& ((i == 0) || !prefixes[i].equals(prefixes[i - 1]))) {
					target.startElement("", prefixes[i], "", empty);
				}
				// The query is read right before each source runs, so it includes substitutions
				// made while earlier sources were streaming.
				sources[i].setQueryString(filter.getQuery(i));
				if ((filter.getPath(i) != null) && (sources[i] instanceof AbstractContentSource)) {
					((AbstractContentSource)sources[i]).setPath(filter.getPath(i));
				}
				sources[i].writeContent();
			}
		}
		// Only the last prefix is closed here; the end of a previous wrapper is sent when the
		// prefix changes.
		if ((prefixes[prefixes.length - 1] != null)
				&& (prefixes[prefixes.length - 1].length() > 0)) {
			target.endElement("", prefixes[prefixes.length - 1], "");
		}
		target.endDocument();
	}
}
